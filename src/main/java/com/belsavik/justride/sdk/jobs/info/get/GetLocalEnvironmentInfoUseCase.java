/*
 * Collects a snapshot of the app, device and SDK environment into a LocalEnvironmentInfo. execute
 * first fetches the app id, then reads the current calendar and the device id. Only when both id
 * lookups succeed does it fill the builder from PlatformInfo, the locale, the current date and
 * time zone, and a user agent string. The two private helpers format the locale identifier and the
 * user agent for that builder.
 */
package com.belsavik.justride.sdk.jobs.info.get;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.sdk_info.SDKInfoError;
import com.belsavik.justride.sdk.helpers.CurrentCalendarProvider;
import com.belsavik.justride.sdk.helpers.CurrentDateProvider;
import com.belsavik.justride.sdk.helpers.LocaleProvider;
import com.belsavik.justride.sdk.helpers.StringUtils;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAppIdJob;
import com.belsavik.justride.sdk.models.info.LocalEnvironmentInfo;
import com.belsavik.justride.sdk.platform.info.PlatformInfo;
import com.belsavik.justride.sdk.platform.storage.Result;

import java.util.Calendar;
import java.util.Locale;

public class GetLocalEnvironmentInfoUseCase implements UseCase<LocalEnvironmentInfo> {

    private final GetAppIdJob getAppIdJob;
    private final LocaleProvider localeProvider;
    private final PlatformInfo platformInfo;
    private final CurrentDateProvider currentDateProvider;
    private final CurrentCalendarProvider currentCalendarProvider;

    public GetLocalEnvironmentInfoUseCase(
            final CurrentCalendarProvider currentCalendarProvider,
            final GetAppIdJob getAppIdJob,
            final LocaleProvider localeProvider,
            final PlatformInfo platformInfo,
            final CurrentDateProvider currentDateProvider) {

        this.currentCalendarProvider = currentCalendarProvider;
        this.getAppIdJob = getAppIdJob;
        this.localeProvider = localeProvider;
        this.platformInfo = platformInfo;
        this.currentDateProvider = currentDateProvider;
    }

    /**
     * Builds the identifier from the language, then an underscore and the upper-cased country when
     * the country is non-empty. For example, language "en" with country "gb" gives "en_GB", and
     * "en" with no country gives "en".
     */
    private String getLocaleIdentifier() {
        Locale locale = localeProvider.provide();

        StringBuilder localeIdentifierBuilder = new StringBuilder(locale.getLanguage());
        if (StringUtils.isNotEmpty(locale.getCountry())) {
            localeIdentifierBuilder.append("_");
            localeIdentifierBuilder.append(locale.getCountry().toUpperCase());
        }
        return localeIdentifierBuilder.toString();
    }

    /**
     * Produces "client/appVersion JustRideSDK/9.6.1 platform/platformVersion". For example, client
     * "app", version "2.0", platform "Android" and version "13" give "app/2.0 JustRideSDK/9.6.1
     * Android/13". The SDK version is the same literal passed to setSdkVersion below, so the two
     * agree only while both are edited together.
     */
    private String getUserAgent() {
        return String.format(
                "%s/%s JustRideSDK/%s %s/%s",
                platformInfo.getClientId(),
                platformInfo.getAppVersion(),
                "9.6.1",
                platformInfo.getPlatformName(),
                platformInfo.getPlatformVersion());
    }

    @Override
    public JobResult<LocalEnvironmentInfo> execute() {
        // get the app id
        JobResult<String> appIdResult = getAppIdJob.execute();

        // An app id failure is wrapped in an SDKInfoError with code 900, keeping the original
        // failure as the underlying error.
        if (appIdResult.hasFailed()) {
            return new JobResult<>(
                    null,
                    new SDKInfoError(
                            900,
                            "Unexpected error",
                            appIdResult.getFailure()));
        }

        // Only the calendar's time zone ID is used, for the device time zone field.
        Calendar currentCalendar = currentCalendarProvider.provide();

        // get the device id
        Result<String> deviceIdResult = platformInfo.getDeviceId();
        // A device id failure is returned as is, not wrapped in an SDKInfoError. Callers therefore
        // see the platform's own error for this case.
        if (deviceIdResult.hasFailed()) {
            return new JobResult<>(null, deviceIdResult.getFailure());
        }

        // The platform name field receives the combined name-and-version value, whereas the user
        // agent uses the name and the version as separate parts.
        LocalEnvironmentInfo localEnvironmentInfo = new LocalEnvironmentInfo.Builder()
                .setAppBuildNumber(platformInfo.getAppBuildNumber())
                .setAppId(appIdResult.getSuccess())
                .setAppVersion(platformInfo.getAppVersion())
                .setBrandId(platformInfo.getBrandId())
                .setBuildStage(platformInfo.getServerEnvironment())
                .setClientId(platformInfo.getClientId())
                .setDeviceId(deviceIdResult.getSuccess())
                .setDeviceModel(platformInfo.getDeviceModel())
                .setLocale(getLocaleIdentifier())
                .setPlatformName(platformInfo.getPlatformNameAndVersion())
                .setSdkVersion("9.6.1")
                .setDeviceDate(currentDateProvider.provide())
                .setDeviceTimeZone(currentCalendar.getTimeZone().getID())
                .setUserAgent(getUserAgent())
                .build();

        return new JobResult<>(localEnvironmentInfo, null);
    }
}
