/*
 * Fetches the home in-app message and returns its body as a UTF-8 string. getMainMessage runs the
 * wallet-id use case and then the login-status use case, stopping at the first failure. It builds
 * a query with appId and, for a logged-in user, accountId. It then sends a GET through a
 * PlainHttpJob with the common headers. Failures before the request go through
 * notifyUnexpectedError. HTTP failures go through notifyHttpError, which tells a not-found
 * response apart from any other failure.
 */
package com.belsavik.justride.sdk.jobs.inappmessaging;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.inappmessaging.InAppMessagingError;
import com.belsavik.justride.sdk.error.network.HttpError;
import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.models.account.LoginStatus;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public class GetMainMessageUseCase {

    private final String brandId;
    private final String hostname;
    private final CommonHeadersProvider commonHeadersProvider;
    private final PlainHttpJob.Factory plainHttpJobFactory;
    private final GetWalletIdUseCase getWalletIdUseCase;
    private final GetLoginStatusUseCase getLoginStatusUseCase;

    public GetMainMessageUseCase(
            final PlainHttpJob.Factory plainHttpJobFactory,
            final GetWalletIdUseCase getWalletIdUseCase,
            final GetLoginStatusUseCase getLoginStatusUseCase,
            final CommonHeadersProvider commonHeadersProvider,
            final String hostname,
            final String brandId) {

        this.plainHttpJobFactory = plainHttpJobFactory;
        this.getWalletIdUseCase = getWalletIdUseCase;
        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.commonHeadersProvider = commonHeadersProvider;
        this.hostname = hostname;
        this.brandId = brandId;
    }

    /**
     * Only an error whose domain is "network.http" and whose code equals HttpError.CODE_NOT_FOUND
     * becomes CODE_MESSAGE_NOT_FOUND. Every other HTTP failure becomes code 200. In both cases the
     * incoming error is kept as the underlying error.
     */
    private JobResult<String> notifyHttpError(final Error error) {
        final Error inAppMessagingError;
        if (error.getDomain().equals("network.http") &&
                error.getCode().equals(HttpError.CODE_NOT_FOUND)) {

            inAppMessagingError = new InAppMessagingError(
                    InAppMessagingError.CODE_MESSAGE_NOT_FOUND,
                    "See the 'Handling Errors from the SDK' page (https://docs.example/wiki/spaces/SDK/pages/57455398) for information about this error.",
                    error);
        } else {
            inAppMessagingError = new InAppMessagingError(
                    Integer.valueOf(200),
                    "See the 'Handling Errors from the SDK' page (https://docs.example/wiki/spaces/SDK/pages/57455398) for information about this error.",
                    error);
        }

        return new JobResult<>(null, inAppMessagingError);
    }

    /**
     * Used for failures of the wallet-id or login-status lookups. These always carry code 900 and
     * wrap the original failure.
     */
    private JobResult<String> notifyUnexpectedError(final Error error) {
        return new JobResult<>(
                null,
                new InAppMessagingError(
                        900,
                        "See the 'Handling Errors from the SDK' page (https://docs.example/wiki/spaces/SDK/pages/57455398) for information about this error.",
                        error));
    }

    public JobResult<String> getMainMessage() {

        // The wallet id is what the request sends as appId. If it cannot be read, the message is
        // never requested.
        JobResult<String> getWalletIdResult = getWalletIdUseCase.execute();
        if (getWalletIdResult.hasFailed()) {
            return notifyUnexpectedError(getWalletIdResult.getFailure());
        }

        JobResult<LoginStatus> loginStatusResult = getLoginStatusUseCase.execute();
        if (loginStatusResult.hasFailed()) {
            return notifyUnexpectedError(loginStatusResult.getFailure());
        }

        // The login status is read only after its own success check has passed.
        LoginStatus loginStatus = loginStatusResult.getSuccess();

        final String queryString;
        // A logged-in status is expected to carry a user account, whose id is appended. For
        // example, wallet id "w1" and account "a9" give "?appId=w1&accountId=a9", while a
        // logged-out user gives "?appId=w1".
        if (loginStatus.isLoggedIn()) {
            String accountId = loginStatus.getUserAccount().getAccountId();
            String accountQueryParameter = "&accountId=" + accountId;
            queryString = "?appId=" + getWalletIdResult.getSuccess() + accountQueryParameter;
        } else {
            queryString = "?appId=" + getWalletIdResult.getSuccess();
        }

        final Map<String, String> headers = commonHeadersProvider.provide();
        // The path is /edge/messaging/api/v1/ followed by the brand id and /home on the configured
        // host, with the query string appended as built above.
        final String url = "https://" + hostname + "/edge/messaging/api/v1/" +
                brandId + "/home" + queryString;

        // All request data travels in the URL. The parameter map is empty and the body is a
        // zero-length array, as fits a GET.
        PlainHttpJob plainHttpJob = plainHttpJobFactory.create(
                url,
                HttpMethod.GET,
                headers,
                Collections.emptyMap(),
                new byte[0]);

        JobResult<HttpResponse> httpResult = plainHttpJob.execute();

        // Any HTTP-level failure, including a not-found status, is handed to notifyHttpError, so
        // the caller only ever sees InAppMessagingError values.
        if (httpResult.hasFailed()) {
            return notifyHttpError(httpResult.getFailure());
        }

        byte[] responseBody = httpResult.getSuccess().getResponseBody();
        // The body is decoded as UTF-8 whatever the response declares. An empty body yields an
        // empty string, which is returned as a success.
        String mainMessageBody = new String(responseBody, StandardCharsets.UTF_8);

        return new JobResult<>(mainMessageBody, null);
    }
}
