package carsharehfx;

import androidx.fragment.app.FragmentActivity;

import app.quanorex.communauto.CommunautoLayer;

/**
 * Carsharehfx round-trip car share: the Communauto round-trip layer (same account, sign-in and requests) for
 * the Carsharehfx branch instead of branch 1.
 */
public class CarsharehfxLayer extends CommunautoLayer {
    private static CarsharehfxLayer instance;

    protected CarsharehfxLayer(FragmentActivity context) {
        super(context);
    }

    public static CarsharehfxLayer getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new CarsharehfxLayer(activity);
        }
        instance.setContext(activity);
        return instance;
    }

    /**
     * The backend's branch number of this service, used for sign-in.
     */
    @Override
    protected int getLayerType() {
        return 4;
    }
}
