// Stand-in for the analytics client's Removals (package `analytics`, an outside analytics SDK that is not served
// here): the user property keys to drop, handed to AnalyticsClient.removeProperties.
package analytics;

import java.util.ArrayList;
import java.util.List;

public class Removals {
    final List<String> keys = new ArrayList<>();

    public Removals add(String key) {
        keys.add(key);
        return this;
    }
}
