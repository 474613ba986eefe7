/*
 * Offers stored-value calls in two forms. getStoredValueInfo, getTopUpInfo and
 * getExternalTopUpRequest look up their use case and run it at once on the caller's thread. They
 * return only after it finishes, wrapping its JobResult in a UseCaseResult. getInCommBarcode
 * instead queues its work on the shared UseCaseExecutor and reports through the callback on the
 * main thread.
 */
package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.storedvalue.GetExternalTopUpRequestUseCase;
import com.belsavik.justride.sdk.jobs.storedvalue.GetInCommBarcodePayloadUseCase;
import com.belsavik.justride.sdk.jobs.storedvalue.GetStoredValueInfoUseCase;
import com.belsavik.justride.sdk.jobs.storedvalue.GetTopUpInfoUseCase;
import com.belsavik.justride.sdk.models.storedvalue.ExternalTopUpRequest;
import com.belsavik.justride.sdk.models.storedvalue.InCommBarcode;
import com.belsavik.justride.sdk.models.storedvalue.StoredValueInfo;
import com.belsavik.justride.sdk.models.storedvalue.TopUpInfo;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;

/**
 * The account's stored value (balance) and its top-ups. The synchronous forms run on the
 * caller's thread.
 */
public class StoredValueUseCases {

    private final ServiceLocator serviceLocator;
    private final UseCaseExecutor useCaseExecutor;

    StoredValueUseCases(final ServiceLocator serviceLocator, final UseCaseExecutor useCaseExecutor) {
        this.serviceLocator = serviceLocator;
        this.useCaseExecutor = useCaseExecutor;
    }

    /**
     * Blocks until the use case returns; a failure shows through UseCaseResult.hasFailed() and
     * getError(), not as an exception.
     */
    public UseCaseResult<StoredValueInfo> getStoredValueInfo() {
        return new UseCaseResult<>(serviceLocator.get(GetStoredValueInfoUseCase.class).getStoredValueInfo());
    }

    public UseCaseResult<TopUpInfo> getTopUpInfo() {
        return new UseCaseResult<>(serviceLocator.get(GetTopUpInfoUseCase.class).getTopUpInfo());
    }

    /**
     * The request an outside payment page needs to top the balance up by amount (minor units).
     */
    public UseCaseResult<ExternalTopUpRequest> getExternalTopUpRequest(final String topUpRequestId, final long amount) {
        // The amount is in minor units, so 5.00 in a two-decimal currency is 500. The id and the
        // amount reach the use case unchanged.
        final JobResult<ExternalTopUpRequest> result = serviceLocator.get(GetExternalTopUpRequestUseCase.class)
                .getExternalTopUpRequest(topUpRequestId, amount);
        return new UseCaseResult<>(result);
    }

    /**
     * The barcode a shop scans to take cash for the top-up.
     */
    public void getInCommBarcode(final String topUpRequestId, final UseCaseCallback<InCommBarcode> callback) {
        // The use case is resolved now on the caller's thread. Only the payload request inside the
        // lambda runs on a worker thread.
        final GetInCommBarcodePayloadUseCase getInCommBarcodePayloadUseCase = serviceLocator.get(GetInCommBarcodePayloadUseCase.class);
        final UseCase<InCommBarcode> useCase = () -> getInCommBarcodePayloadUseCase.getInCommBarcodePayload(topUpRequestId);
        useCaseExecutor.execute(useCase, callback);
    }
}
