package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings file ("Transit"), the one the rest of the code reads by name. */
public final class AppPreferences {
    public static final String NAME = "Transit";

    private AppPreferences() {
    }

    /** Opens the file once at start, so later reads do not wait for it to load. */
    public static void init(Context context) {
        get(context);
    }

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefault(Context context) {
        return get(context);
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return get(context);
    }

    public static SharedPreferences preferences(Context context) {
        return get(context);
    }

    public static SharedPreferences getTransitPreferences(Context context) {
        return get(context);
    }
}
