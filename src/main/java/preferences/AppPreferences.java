package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences store, the "Transit" file that the rest of the code also opens by name.
 * init opens it once at startup so the first screen finds it loaded.
 */
public final class AppPreferences {
    private static final String NAME = "Transit";

    private AppPreferences() {
    }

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

    public static SharedPreferences getTransitPreferences(Context context) {
        return get(context);
    }

    public static SharedPreferences preferences(Context context) {
        return get(context);
    }
}
