// Stand-in for the analytics client's TrackingConfig (package `analytics`, an outside analytics SDK that is not
// served here): which kinds of data the client is told not to collect, kept as told.
package analytics;

public class TrackingConfig {
    public boolean deviceDataRestricted;
    public boolean locationDataRestricted;
    public boolean networkDataRestricted;

    public TrackingConfig restrictDeviceData() {
        deviceDataRestricted = true;
        return this;
    }

    public TrackingConfig restrictLocationData() {
        locationDataRestricted = true;
        return this;
    }

    public TrackingConfig restrictNetworkData() {
        networkDataRestricted = true;
        return this;
    }
}
