/*
 * Authenticates the device with the broker. It logs in with the stored app ID and password, or
 * installs a new device account when none is stored. execute reads the stored account through
 * GetDeviceAccountJob. onDeviceAccountRetrieved then calls the login or install client, saves the
 * session token from the response header and, on the install path only, stores the returned app ID
 * with the newly generated password. Failed HTTP calls go through notifyError, which turns a
 * blocked-device error into a DeviceAuthenticationError and posts a BlockedEvent; local read or
 * save failures are wrapped as unexpected errors with code 900.
 */
package com.belsavik.justride.sdk.jobs.authentication.authenticate;

import com.belsavik.justride.sdk.api.broker.authentication.authenticate.DeviceInstallClient;
import com.belsavik.justride.sdk.api.broker.authentication.authenticate.DeviceLoginClient;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.authentication.DeviceAuthenticationError;
import com.belsavik.justride.sdk.error.constants.UserServiceErrorConstants;
import com.belsavik.justride.sdk.internal.models.authentication.DeviceAuthenticationRequest;
import com.belsavik.justride.sdk.internal.models.authentication.DeviceAuthenticationResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.AuthenticationTokenRepository;
import com.belsavik.justride.sdk.jobs.authentication.get.GetDeviceAccountJob;
import com.belsavik.justride.sdk.jobs.authentication.save.SaveAppIdAndPasswordJob;
import com.belsavik.justride.sdk.jobs.network.broker.PasswordGenerator;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;
import com.belsavik.justride.sdk.models.authentication.DeviceAccount;
import com.belsavik.justride.sdk.platform.events.BlockedEvent;
import com.belsavik.justride.sdk.platform.events.PlatformEventsNotifier;

public class DeviceAuthenticationJob {

    private final DeviceInstallClient deviceInstallClient;
    private final DeviceLoginClient deviceLoginClient;
    private final GetDeviceAccountJob getDeviceAccountJob;
    private final SaveAppIdAndPasswordJob.Factory saveAppIdAndPasswordJobFactory;
    private final AuthenticationTokenRepository authenticationTokenRepository;
    private final PasswordGenerator passwordGenerator;
    private final PlatformEventsNotifier platformEventsNotifier;

    public DeviceAuthenticationJob(
            DeviceInstallClient deviceInstallClient,
            DeviceLoginClient deviceLoginClient,
            GetDeviceAccountJob getDeviceAccountJob,
            SaveAppIdAndPasswordJob.Factory saveAppIdAndPasswordJobFactory,
            AuthenticationTokenRepository authenticationTokenRepository,
            PasswordGenerator passwordGenerator,
            PlatformEventsNotifier platformEventsNotifier
    ) {
        this.deviceInstallClient = deviceInstallClient;
        this.deviceLoginClient = deviceLoginClient;
        this.getDeviceAccountJob = getDeviceAccountJob;
        this.saveAppIdAndPasswordJobFactory = saveAppIdAndPasswordJobFactory;
        this.authenticationTokenRepository = authenticationTokenRepository;
        this.passwordGenerator = passwordGenerator;
        this.platformEventsNotifier = platformEventsNotifier;
    }

    /**
     * An account counts only when both the app ID and the password are non-null. A null account
     * (which GetDeviceAccountJob returns when no app ID is stored) or a half-stored one falls
     * through to installing a new account.
     */
    private boolean hasValidDeviceAccount(DeviceAccount deviceAccount) {
        return deviceAccount != null
                && deviceAccount.getAppId() != null
                && deviceAccount.getPassword() != null;
    }

    /**
     * True when the cause contains a UserServiceError carrying the blocked code, as decided by
     * Error.containsError.
     */
    private boolean isDeviceBlocked(Error cause) {
        return cause.containsError("UserServiceError",
                UserServiceErrorConstants.CODE_BLOCKED);
    }

    /**
     * Only the blocked case is rewrapped and broadcast to platform listeners; any other HTTP
     * failure is returned unchanged, so callers see the broker's own error.
     */
    private JobResult<Void> notifyError(Error cause) {
        if (isDeviceBlocked(cause)) {
            DeviceAuthenticationError error = new DeviceAuthenticationError(
                    DeviceAuthenticationError.CODE_DEVICE_BLOCKED,
                    "Device Blocked",
                    cause);
            postDeviceBlockedNotification(error);
            return new JobResult<>(null, error);
        }
        return new JobResult<>(null, cause);
    }

    /**
     * Used for local failures (reading the account, saving the token or saving the credentials).
     * Callers get one DeviceAuthenticationError with code 900, and the real failure is kept as its
     * cause.
     */
    private JobResult<Void> notifyUnexpectedError(Error cause) {
        DeviceAuthenticationError unexpectedError = new DeviceAuthenticationError(
                900,
                "Unexpected error",
                cause);
        return new JobResult<>(null, unexpectedError);
    }

    private JobResult<Void> onDeviceAccountRetrieved(DeviceAccount deviceAccount) {
        DeviceAuthenticationRequest request = new DeviceAuthenticationRequest();

        // Stays null on the login path; saveAppIdAndPassword uses that null to skip rewriting
        // credentials that are already stored.
        String password = null;

        JobResult<DeviceAuthenticationResponse> deviceAuthenticationResponse;
        if (hasValidDeviceAccount(deviceAccount)) {
            request.setAppId(deviceAccount.getAppId());
            request.setPassword(deviceAccount.getPassword());

            deviceAuthenticationResponse = deviceLoginClient.getHttpJob(request).execute();

        } else {
            // A new password is generated locally and sent with a null app ID; the app ID to keep
            // is the one read from the install response.
            password = passwordGenerator.generatePassword();
            request.setAppId(null);
            request.setPassword(password);

            deviceAuthenticationResponse = deviceInstallClient.getHttpJob(request).execute();
        }

        if (deviceAuthenticationResponse.hasFailed()) {
            return notifyError(deviceAuthenticationResponse.getFailure());
        }

        DeviceAuthenticationResponse internalSuccessObject = deviceAuthenticationResponse.getSuccess();
        AuthenticationToken authenticationToken = new AuthenticationToken(
                internalSuccessObject.getHeader().getSessionToken(),
                internalSuccessObject.getHeader().getSessionTokenExpiry());

        // The token is saved before the credentials. If the later credential save fails, the
        // session token is already stored but the app ID and password are not.
        JobResult<Void> saveTokenResult = authenticationTokenRepository.saveToken(authenticationToken);

        if (saveTokenResult.hasFailed()) {
            return notifyUnexpectedError(saveTokenResult.getFailure());
        }

        // On the login path password is null, so this returns success without touching storage; on
        // install it stores the app ID from the response with the generated password.
        return saveAppIdAndPassword(
                internalSuccessObject.getAppId(),
                password);
    }

    private void postDeviceBlockedNotification(DeviceAuthenticationError cause) {
        BlockedEvent notification = new BlockedEvent(cause);
        platformEventsNotifier.notify(notification);
    }

    /**
     * Success is a JobResult whose success and failure values are both null.
     */
    private JobResult<Void> saveAppIdAndPassword(String appId, String password) {
        if (password != null) {
            JobResult<Void> saveAppIdAndPasswordResult = saveAppIdAndPasswordJobFactory
                    .create(appId, password)
                    .execute();
            if (saveAppIdAndPasswordResult.hasFailed()) {
                return notifyUnexpectedError(saveAppIdAndPasswordResult.getFailure());
            }
        }
        return new JobResult<>(null, null);
    }

    /**
     * A failed account read is reported as an unexpected error and does not fall back to an
     * install; only a successful read with no valid account leads to installing.
     */
    public JobResult<Void> execute() {
        JobResult<DeviceAccount> deviceAccountResult = getDeviceAccountJob.execute();
        if (deviceAccountResult.hasFailed()) {
            return notifyUnexpectedError(deviceAccountResult.getFailure());
        }
        return onDeviceAccountRetrieved(deviceAccountResult.getSuccess());
    }
}
