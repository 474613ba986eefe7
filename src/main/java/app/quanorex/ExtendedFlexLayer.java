/*
 * A second process-wide flex layer, kept apart from FlexLayer's own singleton, that acts the same
 * but hands a result count of 10 to the shared layer.
 */
package app.quanorex;

import androidx.fragment.app.FragmentActivity;

public class ExtendedFlexLayer extends FlexLayer {
    private static ExtendedFlexLayer instance2;

    protected ExtendedFlexLayer(FragmentActivity context) {
        super(context);
    }

    public static ExtendedFlexLayer getInstance2(FragmentActivity context) {
        if (instance2 == null) {
            instance2 = new ExtendedFlexLayer(context);
        }
        instance2.setContext(context);
        return instance2;
    }

    // Overridden from FlexLayer
    @Override
    protected int getResultCount() {
        return 10;
    }
}
