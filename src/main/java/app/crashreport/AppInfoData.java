/*
 * Groups an app's identity and configuration values for crash reporting as public final fields,
 * each set once by the constructor and never changed.
 */
package app.crashreport;

import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter;

public class AppInfoData {
    public final int targetSdk;
    public final DataCollectionArbiter dataCollection;
    public final String appIdentifier;
    public final String appVersion;
    public final String buildId;
    public final String installId;
    public final String platformTag;
    public final String appGroup;
    public final String locale;

    /**
     * The argument order (identifier, version, build, install, arbiter, group, locale, platform
     * tag, target SDK) differs from the field order, so callers must match it by position.
     */
    public AppInfoData(String appIdentifier, String appVersion, String buildId, String installId, DataCollectionArbiter dataCollection,
                       String appGroup, String locale, String platformTag, int targetSdk) {
        this.appIdentifier = appIdentifier;
        this.appVersion = appVersion;
        this.buildId = buildId;
        this.installId = installId;
        this.dataCollection = dataCollection;
        this.appGroup = appGroup;
        this.locale = locale;
        this.targetSdk = targetSdk;
        this.platformTag = platformTag;
    }
}
