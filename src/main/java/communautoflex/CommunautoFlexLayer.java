package communautoflex;

import androidx.fragment.app.FragmentActivity;

import app.quanorex.FlexLayer;

/**
 * Communauto free-floating (flex) car share: the flex layer (code-checked unlock and lock, bookings through
 * the shared Communauto layer) for the Communauto branch.
 */
public class CommunautoFlexLayer extends FlexLayer {
    private static CommunautoFlexLayer instance;

    protected CommunautoFlexLayer(FragmentActivity context) {
        super(context);
    }

    public static CommunautoFlexLayer getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new CommunautoFlexLayer(activity);
        }
        instance.setContext(activity);
        return instance;
    }

    /**
     * The backend's branch number of this service, used for bookings, sign-in and reservations.
     */
    @Override
    protected int getResultCount() {
        return 2;
    }
}
