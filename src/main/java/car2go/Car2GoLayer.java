package car2go;

import android.content.Context;

import com.calvalio.droid.shared.layer.MapLayerActionHandler;

/**
 * Layer of the car2go car-share service. Its booked vehicles carry an open-app action and a cancel
 * action (MapLayerPlacemark.CreateCar2GoVehicle); both go through the shared action handler.
 */
public class Car2GoLayer extends MapLayerActionHandler {
    private static Car2GoLayer instance;

    protected Car2GoLayer(Context context) {
        super(context);
    }

    /**
     * One layer per process; each call hands it the latest activity.
     */
    public static Car2GoLayer getInstance(Context context) {
        if (instance == null) {
            instance = new Car2GoLayer(context);
        }
        instance.setContext(context);
        return instance;
    }
}
