package communautoparis;

import androidx.fragment.app.FragmentActivity;

import app.quanorex.communauto.CommunautoLayer;

/**
 * Paris round-trip car share: the Communauto round-trip layer (same account, sign-in and requests) for
 * the Paris branch instead of branch 1.
 */
public class CommunautoParisLayer extends CommunautoLayer {
    private static CommunautoParisLayer instance;

    protected CommunautoParisLayer(FragmentActivity context) {
        super(context);
    }

    public static CommunautoParisLayer getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new CommunautoParisLayer(activity);
        }
        instance.setContext(activity);
        return instance;
    }

    /**
     * The backend's branch number of this service, used for sign-in.
     */
    @Override
    protected int getLayerType() {
        return 5;
    }
}
