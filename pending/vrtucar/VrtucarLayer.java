package vrtucar;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.droid.shared.layer.CarActionResult;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;

import java.util.List;

import quanorex.communauto.CommunautoLayer;

/**
 * Vrtucar round-trip car share: the Communauto booking layer (same account, sign-in and requests),
 * for the Vrtucar branch instead of branch 1.
 */
public class VrtucarLayer extends CommunautoLayer {
    /**
     * The backend's branch number of this service.
     */
    private static final int BRANCH_ID = 3;
    private static VrtucarLayer instance;

    protected VrtucarLayer(Context context) {
        super(context);
    }

    public static VrtucarLayer getInstance(Context context) {
        if (instance == null) {
            instance = new VrtucarLayer(context);
        }
        instance.setContext(context);
        return instance;
    }

    @Override
    protected void onSignInRequested(MapLayer layer, LatLng location, MapLayerPlacemark placemark) {
        showSignInPage(layer, placemark, BRANCH_ID, this, sourceId);
    }

    @Override
    public CarActionResult requestCancel(MapLayerPlacemark placemark) {
        return reserveVehicle(placemark, BRANCH_ID);
    }

    @Override
    protected List<MapLayerPlacemark> loadPlacemarks(int color) {
        return fetchBookings(color, BRANCH_ID);
    }
}
