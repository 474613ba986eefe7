package vrtucar;

import androidx.fragment.app.FragmentActivity;

import app.quanorex.communauto.CommunautoLayer;

/**
 * Vrtucar round-trip car share: the Communauto round-trip layer (same account, sign-in and requests) for
 * the Vrtucar branch instead of branch 1.
 */
public class VrtucarLayer extends CommunautoLayer {
    private static VrtucarLayer instance;

    protected VrtucarLayer(FragmentActivity context) {
        super(context);
    }

    public static VrtucarLayer getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new VrtucarLayer(activity);
        }
        instance.setContext(activity);
        return instance;
    }

    /**
     * The backend's branch number of this service, used for sign-in.
     */
    @Override
    protected int getLayerType() {
        return 3;
    }
}
