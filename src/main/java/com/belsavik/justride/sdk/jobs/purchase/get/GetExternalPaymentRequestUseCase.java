/*
 * Builds the request an outside payment page sends to take payment for one finalised order.
 * execute checks that SDK purchases are on, fetches the order through
 * GetFinalisedOrderByIdUseCase, then gathers the data token, login status, wallet id and header
 * map, stopping at the first failure. The token goes into the header map as a bearer value, and
 * the order's amount due, currency, wallet id and, when logged in, account id go into a JSON body.
 * The path is the purchase endpoint's path followed by the brand id. Factory holds the shared
 * collaborators and brand, and create binds one order id to each use case.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcEndpoint;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.purchase.ExternalPaymentRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * What an outside payment page needs to take payment for a finalised order: the payment
 * service's purchase path for the brand, the headers with the device's token, and a body naming
 * the order, the amount and who pays.
 */
public class GetExternalPaymentRequestUseCase implements UseCase<ExternalPaymentRequest> {

    /**
     * Shared with every use case the same Factory creates; the brand id and all collaborators come
     * from it.
     */
    private final Factory factory;
    private final String finalisedOrderId;

    private GetExternalPaymentRequestUseCase(final Factory factory, final String finalisedOrderId) {
        this.factory = factory;
        this.finalisedOrderId = finalisedOrderId;
    }

    @Override
    public JobResult<ExternalPaymentRequest> execute() {
        // Checked first, so when the brand has SDK purchases off no order lookup, token fetch or
        // header build happens.
        if (!factory.purchaseModes.isSDKPurchaseModeAvailable()) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_SDK_PURCHASE_MODE_NOT_FOUND,
                    "Purchases through the SDK are not enabled for this brand"));
        }
        final JobResult<FinalisedOrderInternal> order = factory.getFinalisedOrderByIdUseCase.getFinalisedOrderById(finalisedOrderId);
        // The lookup's own error is passed on unchanged, so a missing order keeps its
        // no-order-found code rather than the generic 900.
        if (order.hasFailed()) {
            return new JobResult<>(null, order.getFailure());
        }
        // All four are fetched before any is checked, so each runs even when an earlier one has
        // failed.
        final JobResult<String> token = factory.getTokenJob.getDataToken();
        final JobResult<LoginStatus> loginStatus = factory.getLoginStatusUseCase.execute();
        final JobResult<String> walletId = factory.getWalletIdUseCase.execute();
        final JobResult<Map<String, String>> headers = factory.getExternalFOrcHeadersJob.getHeaders();
        // Checked in the order token, login status, wallet id, headers; only the first failure is
        // reported, as the cause of a code 900 error, and later ones are dropped.
        for (final JobResult<?> step : new JobResult<?>[]{token, loginStatus, walletId, headers}) {
            if (step.hasFailed()) {
                return new JobResult<>(null, new PurchaseError(900, "Unexpected error", step.getFailure()));
            }
        }
        // Written into the map the headers job returned, which is the same map the result carries;
        // a token abc gives the value Bearer abc and replaces any Authorization entry already
        // there.
        headers.getSuccess().put("Authorization", "Bearer " + token.getSuccess());
        final JSONObject body = new JSONObject();
        try {
            body.put("finalisedOrderId", finalisedOrderId);
            body.put("amount", order.getSuccess().getPaymentDue().getAmount());
            body.put("currencyCode", order.getSuccess().getPaymentDue().getCurrencyCode());
            body.put("walletId", walletId.getSuccess());
            // A guest's body has no accountId key at all, rather than a null one.
            if (loginStatus.getSuccess().isLoggedIn()) {
                body.put("accountId", loginStatus.getSuccess().getUserAccount().getAccountId());
            }
        } catch (JSONException e) {
            // Only the exception's message is kept, not the exception as a cause.
            return new JobResult<>(null, new PurchaseError(900, e.getMessage()));
        }
        final String path = FOrcEndpoint.PURCHASE_V1.getPath() + "/" + factory.brandId;
        return new JobResult<>(new ExternalPaymentRequest(finalisedOrderId, path, headers.getSuccess(), body.toString()), null);
    }

    public static class Factory {
        private final GetFinalisedOrderByIdUseCase getFinalisedOrderByIdUseCase;
        private final GetTokenJob getTokenJob;
        private final PurchaseModes purchaseModes;
        private final String brandId;
        private final GetLoginStatusUseCase getLoginStatusUseCase;
        private final GetWalletIdUseCase getWalletIdUseCase;
        private final GetExternalFOrcHeadersJob getExternalFOrcHeadersJob;

        public Factory(final GetFinalisedOrderByIdUseCase getFinalisedOrderByIdUseCase,
                       final GetTokenJob getTokenJob,
                       final PurchaseModes purchaseModes,
                       final String brandId,
                       final GetLoginStatusUseCase getLoginStatusUseCase,
                       final GetWalletIdUseCase getWalletIdUseCase,
                       final GetExternalFOrcHeadersJob getExternalFOrcHeadersJob) {
            this.getFinalisedOrderByIdUseCase = getFinalisedOrderByIdUseCase;
            this.getTokenJob = getTokenJob;
            this.purchaseModes = purchaseModes;
            this.brandId = brandId;
            this.getLoginStatusUseCase = getLoginStatusUseCase;
            this.getWalletIdUseCase = getWalletIdUseCase;
            this.getExternalFOrcHeadersJob = getExternalFOrcHeadersJob;
        }

        public GetExternalPaymentRequestUseCase create(final String finalisedOrderId) {
            return new GetExternalPaymentRequestUseCase(this, finalisedOrderId);
        }
    }
}
