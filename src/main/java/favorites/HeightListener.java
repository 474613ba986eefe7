package favorites;

import android.view.View;
import android.widget.ImageView;

import com.calvalio.droid.shared.model.cpp.NearbyService;

/**
 * What a nearby service cell holds to report its pager's height (it is the shared
 * height.HeightListener), plus the binder of the cell's favourite star.
 */
public class HeightListener extends height.HeightListener {

    /**
     * The star shows only on a favourite service, tinted with the service's detail colour; it is
     * hidden, not removed, so the cell keeps its layout.
     */
    public static void bindFavorite(ImageView favorite, NearbyService service) {
        if (service.isFavorite()) {
            favorite.setColorFilter(service.getForegroundDetailColor(favorite.getContext()));
            favorite.setVisibility(View.VISIBLE);
        } else {
            favorite.setVisibility(View.INVISIBLE);
        }
    }
}
