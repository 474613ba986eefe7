package app.analytics2;

/**
 * The handle AnalyticsConnector.registerEventListener returns for a registration.
 */
public interface AnalyticsListener {
}
