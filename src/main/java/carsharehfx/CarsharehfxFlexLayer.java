package carsharehfx;

import androidx.fragment.app.FragmentActivity;

import app.quanorex.FlexLayer;

/**
 * Carsharehfx free-floating (flex) car share: the flex layer (code-checked unlock and lock, bookings through
 * the shared Communauto layer) for the Carsharehfx branch.
 */
public class CarsharehfxFlexLayer extends FlexLayer {
    private static CarsharehfxFlexLayer instance;

    protected CarsharehfxFlexLayer(FragmentActivity context) {
        super(context);
    }

    public static CarsharehfxFlexLayer getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new CarsharehfxFlexLayer(activity);
        }
        instance.setContext(activity);
        return instance;
    }

    /**
     * The backend's branch number of this service, used for bookings, sign-in and reservations.
     */
    @Override
    protected int getResultCount() {
        return 4;
    }
}
