/*
 * Produces a cash-payment barcode for a pending top-up identified by topUpId.
 * getInCommBarcodePayload first gets the top-up variables from PrepareForTopUpJob, checks the
 * maximum and minimum top-up amounts, and picks the cash payment option of type INCOMM. It then
 * marks the payment as initiated in OrderProgressStore and calls GetInCommBarcodePayloadJob with a
 * request built from brandId, a fresh UUID, the user identity and the option's limits. The store
 * is then moved to failed or succeeded depending on that call. Each outcome is returned as a
 * JobResult holding either the barcode or an error.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.error.storedvalue.StoredValueError;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOptionsInternal;
import com.belsavik.justride.sdk.internal.models.storedvalue.CashPaymentOptionInternal;
import com.belsavik.justride.sdk.internal.models.storedvalue.InCommBarcodeRequest;
import com.belsavik.justride.sdk.internal.models.storedvalue.InCommBarcodeResponse;
import com.belsavik.justride.sdk.internal.models.storedvalue.Restrictions;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpInfoInternal;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpVariables;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.purchase.payment.OrderProgressStore;
import com.belsavik.justride.sdk.models.purchase.UserIdentity;
import com.belsavik.justride.sdk.models.storedvalue.InCommBarcode;
import com.belsavik.justride.sdk.platform.crypto.PlatformUUIDGenerator;

import java.util.Date;

public class GetInCommBarcodePayloadUseCase {

    /**
     * Matched with a case-sensitive equals against each cash option's type.
     */
    private static final String CASH_TYPE_INCOMM = "INCOMM";

    private final GetInCommBarcodePayloadJob getInCommBarcodePayloadJob;
    private final PrepareForTopUpJob prepareForTopUpJob;
    private final OrderProgressStore orderProgressStore;
    private final PlatformUUIDGenerator platformUUIDGenerator;
    private final String brandId;

    public GetInCommBarcodePayloadUseCase(
            GetInCommBarcodePayloadJob getInCommBarcodePayloadJob,
            PrepareForTopUpJob prepareForTopUpJob,
            OrderProgressStore orderProgressStore,
            PlatformUUIDGenerator platformUUIDGenerator,
            String brandId) {
        this.getInCommBarcodePayloadJob = getInCommBarcodePayloadJob;
        this.prepareForTopUpJob = prepareForTopUpJob;
        this.orderProgressStore = orderProgressStore;
        this.platformUUIDGenerator = platformUUIDGenerator;
        this.brandId = brandId;
    }

    /**
     * Scans the cash options in list order and returns the first one whose type is INCOMM. It
     * returns null when the list is empty or nothing matches, and the caller turns that null into
     * CODE_INCOMM_TYPE_DOES_NOT_EXIST.
     */
    private CashPaymentOptionInternal extractInCommCashPaymentOption(
            final PaymentOptionsInternal paymentOptions) {
        for (CashPaymentOptionInternal cashPaymentOptionInternal :
                paymentOptions.getCashPaymentOptions()) {
            if (cashPaymentOptionInternal.getType().equals(CASH_TYPE_INCOMM)) {
                return cashPaymentOptionInternal;
            }
        }
        return null;
    }

    /**
     * Maps a barcode-job failure to a PurchaseError and keeps the original error as its cause. The
     * domain "network.http" gives code 200 with the network message, and every other domain gives
     * code 900.
     */
    private JobResult<InCommBarcode> notifyError(
            final Error error) {
        final PurchaseError purchaseError;
        if (error.getDomain().equals("network.http")) {
            purchaseError = new PurchaseError(
                    200,
                    "Underlying network error.",
                    error
            );
        } else {
            purchaseError = new PurchaseError(
                    900,
                    "Unexpected error",
                    error
            );
        }
        return new JobResult<>(null, purchaseError);
    }

    public JobResult<InCommBarcode> getInCommBarcodePayload(
            final String topUpId) {

        // Any failure while preparing the variables is reported as code 900 wrapping the original
        // error. No payment state has been touched at this point.
        final JobResult<TopUpVariables> prepareTopUpJobResult =
                prepareForTopUpJob.prepareTopUpVariables(topUpId);

        if (prepareTopUpJobResult.hasFailed()) {
            final PurchaseError purchaseError = new PurchaseError(
                    900,
                    "Unexpected error",
                    prepareTopUpJobResult.getFailure()
            );
            return new JobResult<>(null, purchaseError);
        }

        final TopUpVariables topUpVariables = prepareTopUpJobResult.getSuccess();
        final TopUpInfoInternal topUpInfoInternal = topUpVariables.getTopUpInfoInternal();

        final long maxValue = topUpInfoInternal.getMaximumTopUp().getAmount();
        final long minValue = topUpInfoInternal.getMinimumTopUp().getAmount();

        // A zero maximum is rejected even when the minimum is also zero. A maximum below the
        // minimum is rejected too: max 500 with min 1000 fails, but max 1000 with min 1000 passes
        // because equal values are allowed.
        if (maxValue == 0 || maxValue < minValue) {
            final StoredValueError storedValueErrorMaxValue = new StoredValueError(
                    StoredValueError.CODE_MAX_TOP_UP_VALUE_IS_TOO_LOW,
                    "See the 'Handling Errors from the SDK' page "
                            + "(https://wiki.example/wiki/spaces/SDK/pages/57455398) for "
                            + "information about this error.");

            return new JobResult<>(null, storedValueErrorMaxValue);
        }

        // This option supplies the UPC, biller id, lower and upper limits, and the URL used for
        // the barcode request.
        final CashPaymentOptionInternal inCommCashPaymentOption =
                extractInCommCashPaymentOption(topUpInfoInternal.getPaymentOptionsInternal());

        if (inCommCashPaymentOption == null) {
            final StoredValueError storedValueErrorNoIncomm = new StoredValueError(
                    StoredValueError.CODE_INCOMM_TYPE_DOES_NOT_EXIST,
                    "See the 'Handling Errors from the SDK' page "
                            + "(https://wiki.example/wiki/spaces/SDK/pages/57455398) for "
                            + "information about this error.");

            return new JobResult<>(null, storedValueErrorNoIncomm);
        }

        // The payment is marked initiated only after all local checks pass, so validation errors
        // leave the store untouched. If initiation fails, the store's error is returned unchanged
        // and no barcode request is sent.
        final JobResult<?> initPaymentJob = orderProgressStore.initiatePayment(topUpId);
        if (initPaymentJob.hasFailed()) {
            return new JobResult<>(null, initPaymentJob.getFailure());
        }

        // Only the currency code comes from the current balance. The restriction limits come from
        // the cash option's lower and upper limits, not from the minimum and maximum top-up. A new
        // UUID is generated on every call.
        final InCommBarcodeRequest inCommBarcodeRequest = new InCommBarcodeRequest(
                brandId,
                platformUUIDGenerator.generateUUID(),
                new UserIdentity(
                        topUpVariables.getAppId(),
                        topUpVariables.getAccountId()
                ),
                inCommCashPaymentOption.getUpc(),
                inCommCashPaymentOption.getBillerId(),
                new Restrictions(
                        topUpInfoInternal.getCurrentBalance().getCurrencyCode(),
                        inCommCashPaymentOption.getLowerLimit().getAmount(),
                        inCommCashPaymentOption.getUpperLimit().getAmount()
                ),
                topUpVariables.getEmailAddress());

        // The request goes to the URL carried by the selected cash option.
        final JobResult<InCommBarcodeResponse> getIncommBarcodeJobResult =
                getInCommBarcodePayloadJob.getIncommBarcodePayload(
                        inCommBarcodeRequest,
                        inCommCashPaymentOption.getUrl()
                );

        // The payment is marked failed before the error is mapped, so an initiated payment never
        // stays open after a failed barcode request.
        if (getIncommBarcodeJobResult.hasFailed()) {
            orderProgressStore.failPayment(topUpId);
            return notifyError(getIncommBarcodeJobResult.getFailure());

        }

        final InCommBarcodeResponse inCommBarcodeResponse = getIncommBarcodeJobResult.getSuccess();

        // The expiration value is passed to Date(long), so it is read as milliseconds since the
        // epoch.
        final InCommBarcode inCommBarcode = new InCommBarcode(
                inCommBarcodeResponse.getBarcode(),
                new Date(inCommBarcodeResponse.getExpirationDate())
        );

        // The payment is marked succeeded only after the response has been turned into a barcode.
        orderProgressStore.succeedPayment(topUpId);
        return new JobResult<>(
                inCommBarcode,
                null
        );
    }
}
