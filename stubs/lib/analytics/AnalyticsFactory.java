// Stand-in for the analytics client's AnalyticsFactory (package `analytics`, an outside analytics SDK that is
// not served here): hands out the one client of the process.
package analytics;

public final class AnalyticsFactory {
    private AnalyticsFactory() {
    }

    public static AnalyticsClient getClient() {
        return AnalyticsClient.getInstance();
    }
}
