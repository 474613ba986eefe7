package tileoverlay;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

import com.google.android.gms.maps.model.TileOverlayOptions;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;

import io.reactivex.Observable;

/**
 * Keeps the native map view model of a screen's overlay (the connecting lines of a stop) and
 * turns it into tile overlays through the injected MapController.
 */
public class TileOverlayViewModel extends AndroidViewModel {
    MapController mapController;
    private MapViewModel mapViewModel;

    public TileOverlayViewModel(Application application) {
        super(application);
        TransitApp.getComponent().inject(this);
    }

    public void attachViewModel(MapViewModel mapViewModel) {
        this.mapViewModel = mapViewModel;
    }

    public Observable<TileOverlayOptions> loadTileOverlay(Context context) {
        return mapController.createMapViewTileOverlayOptions(context, mapViewModel);
    }
}
