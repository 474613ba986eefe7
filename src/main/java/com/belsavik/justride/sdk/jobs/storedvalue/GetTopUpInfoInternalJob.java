/*
 * Fetches the top-up instruments for the logged-in account from the FOrc TOP_UP_INSTRUMENTS
 * endpoint and turns them into a TopUpInfoInternal, which is stored in TopUpInfoCache.
 * getTopUpInfoInternal checks, in a fixed order, the SDK purchase mode, the stored-value
 * entitlement and the login status. It then requests a path built from brandId and the account id,
 * and parses the body. Payment options, balance, minimum and maximum are all built in the primary
 * pot's currency, and the result is tagged with a generated UUID. Every failure becomes a
 * PurchaseError through the notify helpers.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOption;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOptionsInternal;
import com.belsavik.justride.sdk.internal.models.storedvalue.Pot;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpInfoInternal;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpInstrumentsResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcEndpoint;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcHttpJob;
import com.belsavik.justride.sdk.jobs.purchase.payment.PaymentOptionsInternalFactory;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.platform.crypto.PlatformUUIDGenerator;
import com.belsavik.justride.sdk.platform.geolocation.PlatformGeolocationService;
import com.belsavik.justride.sdk.state.TopUpInfoCache;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;

public class GetTopUpInfoInternalJob {

    private final PurchaseModes purchaseModes;
    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final JsonConverter jsonConverter;
    private final PlatformUUIDGenerator platformUUIDGenerator;
    private final TopUpInfoCache topUpInfoCache;
    private final FOrcHttpJob forcHttpJob;
    private final ApiEntitlements apiEntitlements;
    private final PaymentOptionsInternalFactory paymentOptionsInternalFactory;
    private final PlatformGeolocationService platformGeolocationService;
    private final String brandId;

    /**
     * This constructor is package-private, so instances can be created only from within this
     * package.
     */
    GetTopUpInfoInternalJob(
            PurchaseModes purchaseModes,
            GetLoginStatusUseCase getLoginStatusUseCase,
            JsonConverter jsonConverter,
            PlatformUUIDGenerator platformUUIDGenerator,
            TopUpInfoCache topUpInfoCache,
            FOrcHttpJob forcHttpJob,
            ApiEntitlements apiEntitlements,
            PaymentOptionsInternalFactory paymentOptionsInternalFactory,
            PlatformGeolocationService platformGeolocationService,
            String brandId) {
        this.purchaseModes = purchaseModes;
        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.jsonConverter = jsonConverter;
        this.platformUUIDGenerator = platformUUIDGenerator;
        this.topUpInfoCache = topUpInfoCache;
        this.forcHttpJob = forcHttpJob;
        this.apiEntitlements = apiEntitlements;
        this.paymentOptionsInternalFactory = paymentOptionsInternalFactory;
        this.platformGeolocationService = platformGeolocationService;
        this.brandId = brandId;
    }

    /**
     * Joins the endpoint path, brandId and account id with slashes. For example, path "/p", brand
     * "b1" and account "a9" give "/p/b1/a9".
     */
    private String getPath(FOrcEndpoint forcEndpoint, String accountId) {
        return forcEndpoint.getPath() + "/" + brandId + "/" + accountId;
    }

    /**
     * Builds an error from a code and the shared message with no cause. It is used for the
     * purchase-mode, entitlement and not-logged-in checks.
     */
    private JobResult<TopUpInfoInternal> notifyError(final Integer code) {
        PurchaseError error = new PurchaseError(
                code,
                "See the 'Handling Errors from the SDK' page "
                        + "(https://wiki.example/wiki/spaces/SDK/pages/57455398) for "
                        + "information about this error."
        );
        return new JobResult<>(null, error);
    }

    /**
     * Wraps a failed FOrc request under code 200.
     */
    private JobResult<TopUpInfoInternal> notifyHttpError(
            final Error error) {
        final PurchaseError value = new PurchaseError(
                200,
                "Underlying network error.",
                error
        );
        return new JobResult<>(null, value);
    }

    /**
     * Wraps a login-lookup failure or a JSON conversion failure under code 900.
     */
    private JobResult<TopUpInfoInternal> notifyUnexpectedError(
            final Error error) {
        final PurchaseError value = new PurchaseError(
                900,
                "Unexpected error",
                error
        );
        return new JobResult<>(null, value);
    }

    public JobResult<TopUpInfoInternal> getTopUpInfoInternal() {

        // The purchase mode is checked before the entitlement. When both are missing, only
        // CODE_SDK_PURCHASE_MODE_NOT_FOUND is reported.
        if (!purchaseModes.isSDKPurchaseModeAvailable()) {
            return notifyError(PurchaseError.CODE_SDK_PURCHASE_MODE_NOT_FOUND);
        }

        if (!apiEntitlements.hasStoredValueAccount()) {
            return notifyError(PurchaseError.CODE_STORED_VALUE_ENTITLEMENT_REQUIRED);
        }

        final FOrcEndpoint forcEndpoint = FOrcEndpoint.TOP_UP_INSTRUMENTS;

        // A failure of the lookup itself is reported as an unexpected error. A successful lookup
        // that shows no login gets CODE_TOP_UP_USER_NOT_LOGGED_IN instead.
        final JobResult<LoginStatus> getLoginStatusJobResult = getLoginStatusUseCase.execute();

        if (getLoginStatusJobResult.hasFailed()) {
            return notifyUnexpectedError(getLoginStatusJobResult.getFailure());
        }

        final LoginStatus loginStatus = getLoginStatusJobResult.getSuccess();

        if (!loginStatus.isLoggedIn()) {
            return notifyError(PurchaseError.CODE_TOP_UP_USER_NOT_LOGGED_IN);
        }

        final String accountId = loginStatus.getUserAccount().getAccountId();

        // The HTTP method comes from the endpoint, and the request carries no body.
        final JobResult<HttpResponse> fOrcHttpJobResult = forcHttpJob.makeRequest(
                forcEndpoint.getHttpMethod(),
                getPath(forcEndpoint, accountId)
        );

        if (fOrcHttpJobResult.hasFailed()) {
            return notifyHttpError(fOrcHttpJobResult.getFailure());
        }

        final HttpResponse httpResponse = fOrcHttpJobResult.getSuccess();
        final byte[] body = httpResponse.getResponseBody();
        final String bodyAsString = new String(body, StandardCharsets.UTF_8);
        final TopUpInstrumentsResponse fOrcResponse;

        // Only the conversion is guarded. A JSONException here returns code 900 before any
        // location request, options building or caching.
        try {
            fOrcResponse = jsonConverter.convert(
                    bodyAsString,
                    TopUpInstrumentsResponse.class
            );
        } catch (JSONException jsonException) {
            return notifyUnexpectedError(new JsonError(
                    jsonException.getMessage()
            ));
        }

        // A location update is requested only after a successful parse, so failed fetches never
        // trigger it. PerformTopUpJob later reads the last known location when posting a top-up.
        platformGeolocationService.requestLocationUpdate();

        final List<PaymentOption> paymentOptions = fOrcResponse.getItems();

        final Pot potBalance = fOrcResponse.getTopUpInfo().getPots().getPrimary();

        // The primary pot's currency is passed so the options share the balance's currency. The
        // boolean argument is fixed at false here.
        final PaymentOptionsInternal paymentOptionsInternal = paymentOptionsInternalFactory.create(
                paymentOptions,
                false,
                potBalance.getCurrencyCode()
        );

        // The three Money values are the pot's balance, then its top-up restriction minimum and
        // maximum, each in the pot's currency. A UUID is generated on every call, and the ledger
        // position is copied from the response.
        final TopUpInfoInternal topUpInfoInternal = new TopUpInfoInternal(
                paymentOptionsInternal,
                new Money(
                        potBalance.getAmount(),
                        potBalance.getCurrencyCode()
                ),
                new Money(
                        potBalance.getTopUpRestrictions().getMin(),
                        potBalance.getCurrencyCode()
                ),
                new Money(
                        potBalance.getTopUpRestrictions().getMax(),
                        potBalance.getCurrencyCode()
                ),
                platformUUIDGenerator.generateUUID(),
                fOrcResponse.getTopUpInfo().getLedgerPosition()
        );

        // The result is cached before it is returned, so GetTopUpInfoByIdUseCase can find it
        // later. No failure path adds anything to the cache.
        topUpInfoCache.addTopUpInfoInternal(topUpInfoInternal);

        return new JobResult<>(
                topUpInfoInternal,
                null
        );
    }
}
