/*
 * Wires the account-based ticketing use cases into the service locator. Shared services such as
 * login status, the ETA HTTP job, JSON conversion, barcode token storage and entitlements are read
 * from the locator, so another registration must supply them first. One AccountTokenListFactory
 * instance is shared by the use cases that turn token responses into AccountToken lists. The
 * Payzone payload job and the primary tap-and-ride lookup are composed from objects built in this
 * method rather than fetched. Only the seven use cases are registered; the factory and the Payzone
 * job stay internal.
 */
package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.helpers.Base32;
import com.belsavik.justride.sdk.helpers.LuhnAlgorithm;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.network.eta.ETAHttpJob;
import com.belsavik.justride.sdk.jobs.purchase.get.GeneratePayzonePayloadJob;
import com.belsavik.justride.sdk.jobs.purchase.get.GeneratePayzonePayloadUseCase;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;

import java.util.Map;

/**
 * Jobs for using the account-based ticketing endpoints.
 */
public class AccountBasedTicketingJobsModule extends com.belsavik.justride.sdk.service_locator.module.Module {

    /**
     * Held from construction and used only by the Payzone payload use case.
     */
    private final SdkConfiguration sdkConfiguration;

    public AccountBasedTicketingJobsModule(SdkConfiguration sdkConfiguration) {
        this.sdkConfiguration = sdkConfiguration;
    }

    @Override
    protected void populateDependencies(
            ServiceLocator serviceLocator,
            Map<Binding, Object> dependencies) {

        // A single instance is passed to both GetAllAccountTokensUseCase and
        // AssociateSmartCardUseCase, so both build token lists the same way.
        AccountTokenListFactory accountTokenListFactory = new AccountTokenListFactory();

        // BarcodeTokenStorage and BarcodeTokenFactory are looked up, not created, so they must be
        // registered elsewhere before this module populates.
        EnrolBarcodeTokenUseCase enrolBarcodeTokenJob = new EnrolBarcodeTokenUseCase(
                serviceLocator.get(GetLoginStatusUseCase.class),
                serviceLocator.get(ETAHttpJob.class),
                serviceLocator.get(BarcodeTokenStorage.class),
                serviceLocator.get(JsonConverter.class),
                serviceLocator.get(BarcodeTokenFactory.class),
                serviceLocator.get(ApiEntitlements.class));

        GetAllAccountTokensUseCase getAllAccountTokensUseCase =
                new GetAllAccountTokensUseCase(
                        serviceLocator.get(GetLoginStatusUseCase.class),
                        serviceLocator.get(ETAHttpJob.class),
                        serviceLocator.get(JsonConverter.class),
                        serviceLocator.get(ApiEntitlements.class),
                        accountTokenListFactory);

        UpdateBarcodeTokenUseCase updateBarcodeTokenUseCase =
                new UpdateBarcodeTokenUseCase(
                        serviceLocator.get(GetLoginStatusUseCase.class),
                        serviceLocator.get(ETAHttpJob.class),
                        serviceLocator.get(BarcodeTokenStorage.class),
                        serviceLocator.get(ApiEntitlements.class));

        AssociateSmartCardUseCase associateSmartCardUseCase =
                new AssociateSmartCardUseCase(
                        serviceLocator.get(GetLoginStatusUseCase.class),
                        serviceLocator.get(ETAHttpJob.class),
                        serviceLocator.get(JsonConverter.class),
                        serviceLocator.get(BarcodeTokenStorage.class),
                        serviceLocator.get(ApiEntitlements.class),
                        accountTokenListFactory
                );

        // Reads the stored barcode token locally; unlike the enrol and update use cases it is not
        // given the ETA HTTP job.
        GetBarcodeTokenUseCase getBarcodeTokenUseCase =
                new GetBarcodeTokenUseCase(
                        serviceLocator.get(BarcodeTokenStorage.class),
                        serviceLocator.get(BarcodeTokenFactory.class),
                        serviceLocator.get(ApiEntitlements.class),
                        serviceLocator.get(GetLoginStatusUseCase.class));

        // The payload job is built from the Base32 and Luhn helpers and handed only to the Payzone
        // use case, so it is not reachable through the locator.
        GeneratePayzonePayloadJob generatePayzonePayloadJob = new GeneratePayzonePayloadJob(
                serviceLocator.get(Base32.class),
                serviceLocator.get(LuhnAlgorithm.class));

        GeneratePayzonePayloadUseCase generatePayzonePayloadUseCase =
                new GeneratePayzonePayloadUseCase(
                        serviceLocator.get(GetLoginStatusUseCase.class),
                        generatePayzonePayloadJob,
                        sdkConfiguration);

        // Depends on the local getAllAccountTokensUseCase instance, so it reuses the exact object
        // registered below.
        GetPrimaryTapAndRideTokenUseCase getPrimaryTapAndRideTokenUseCase =
                new GetPrimaryTapAndRideTokenUseCase(getAllAccountTokensUseCase);

        // Each use case is added under its own binding; getAllAccountTokensUseCase is both
        // registered and embedded in getPrimaryTapAndRideTokenUseCase.
        addToMap(dependencies, updateBarcodeTokenUseCase);
        addToMap(dependencies, enrolBarcodeTokenJob);
        addToMap(dependencies, getAllAccountTokensUseCase);
        addToMap(dependencies, associateSmartCardUseCase);
        addToMap(dependencies, getBarcodeTokenUseCase);
        addToMap(dependencies, generatePayzonePayloadUseCase);
        addToMap(dependencies, getPrimaryTapAndRideTokenUseCase);
    }
}
