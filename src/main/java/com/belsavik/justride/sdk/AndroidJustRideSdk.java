package com.belsavik.justride.sdk;

import android.app.Application;

import com.belsavik.justride.sdk.exception.JustRideSdkException;
import com.belsavik.justride.sdk.exception.MissingSDKException;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.FileStorageMigrationExecutor;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.common.refresh.RefreshSavedDataJob;
import com.belsavik.justride.sdk.jobs.common.reset.ResetDeviceDataUseCase;
import com.belsavik.justride.sdk.jobs.data_migration.MigrateDataJob;
import com.belsavik.justride.sdk.jobs.info.get.GetLocalEnvironmentInfoUseCase;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;
import com.belsavik.justride.sdk.jobs.storage.DeleteOldCachedFilesJob;
import com.belsavik.justride.sdk.models.data_migration.MigrationData;
import com.belsavik.justride.sdk.models.info.LocalEnvironmentInfo;
import com.belsavik.justride.sdk.platform.PlatformJustRideSdk;
import com.belsavik.justride.sdk.platform.events.EventBus;
import com.belsavik.justride.sdk.platform.events.NotificationService;
import com.belsavik.justride.sdk.platform.events.PlatformEventsNotifier;
import com.belsavik.justride.sdk.platform.jobs.PlatformJobExecutor;
import com.belsavik.justride.sdk.platform.lifecycle.ForegroundDetector;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.ui.UiElements;
import com.belsavik.justride.sdk.ui.configuration.UiConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point to an instance of the Justride SDK.</br>
 * Use cases can be executed with {@link #getBrandDataUseCases()} and the various
 * `getXUseCases` methods. UI elements can be accessed with {@link #getUiElements()}.
 */
public class AndroidJustRideSdk extends PlatformJustRideSdk {

    /**
     * Registry of live SDKs keyed by getIdentifier(). A later instance with the same brand and
     * environment replaces the earlier entry, and only a constructor whose data migration fails
     * removes its entry or restores the earlier one. The
     * LinkedHashMap has no synchronisation.
     */
    protected static final Map<String, AndroidJustRideSdk> instanceMap = new LinkedHashMap<>();

    /**
     * Field initialisers run after super(...) returns, so this reads serviceLocator as the
     * superclass constructor left it.
     */
    private final UseCaseExecutor useCaseExecutor = new UseCaseExecutor(serviceLocator);

    private final Application application;
    private final BrandDataUseCases brandDataUseCases;
    private final AccountUseCases accountUseCases;
    private final StoredValueUseCases storedValueUseCases;
    private final WalletUseCases walletUseCases;
    private final TicketUseCases ticketUseCases;
    private final StorageUseCases storageUseCases;
    private final AccountBasedTicketingUseCases accountBasedTicketingUseCases;
    private final PurchaseUseCases purchaseUseCases;
    private final InAppMessagingUseCases inAppMessagingUseCases;
    private final UiElements uiElements;
    private final String brandId;
    private final String environment;
    private final UiConfiguration uiConfiguration;
    private final NotificationService notificationService;

    AndroidJustRideSdk(
            final boolean registerForegroundDetector,
            final Application targetContext,
            final SdkConfiguration configuration,
            final UiConfiguration uiConfiguration,
            final MigrationData dataToMigrate) {
        // The full locator is built before anything else, because every field below resolves its
        // services from it.
        super(new AndroidServiceLocator(configuration, targetContext, uiConfiguration));
        this.application = targetContext;
        this.uiConfiguration = uiConfiguration;

        // All use-case groups share one locator and one executor, so they see the same services.
        this.purchaseUseCases = new PurchaseUseCases(this.serviceLocator, this.useCaseExecutor);
        this.brandDataUseCases = new BrandDataUseCases(this.serviceLocator, this.useCaseExecutor);
        this.accountUseCases = new AccountUseCases(this.serviceLocator, this.useCaseExecutor);
        this.storedValueUseCases = new StoredValueUseCases(this.serviceLocator, this.useCaseExecutor);
        this.walletUseCases = new WalletUseCases(this.serviceLocator, this.useCaseExecutor);
        this.ticketUseCases = new TicketUseCases(this.serviceLocator, this.useCaseExecutor);
        this.storageUseCases = new StorageUseCases(this.serviceLocator, this.useCaseExecutor);
        this.accountBasedTicketingUseCases = new AccountBasedTicketingUseCases(this.serviceLocator, this.useCaseExecutor);
        this.inAppMessagingUseCases = new InAppMessagingUseCases(this.serviceLocator, this.useCaseExecutor);
        this.uiElements = new UiElements(this.serviceLocator);
        // The cast requires that PlatformEventsNotifier resolves to an EventBus. Any other
        // implementation throws ClassCastException here.
        this.notificationService = new NotificationService(
                (EventBus) this.serviceLocator.get(PlatformEventsNotifier.class));
        this.brandId = configuration.getBrandId();
        this.environment = configuration.getEnvironment();

        // Registered under "brandId-environment", for example brand "abc" and environment "live"
        // give "abc-live".
        final AndroidJustRideSdk previousInstance = instanceMap.put(this.getIdentifier(), this);

        // The file storage migration is only started here and continues in the background. The
        // client data migration below runs to completion on the constructing thread.
        this.startAsyncSdkMigrationTask();
        // A failed migration throws JustRideSdkException out of the constructor.
        try {
            this.migrateDataFromClientApp(dataToMigrate);
        } catch (RuntimeException e) {
            if (previousInstance != null) {
                instanceMap.put(this.getIdentifier(), previousInstance);
            } else {
                instanceMap.remove(this.getIdentifier());
            }
            throw e;
        }

        // The detector is registered last, so its immediate refresh runs after both migrations
        // have been started.
        if (registerForegroundDetector) {
            this.registerForegroundDetector(targetContext, this.serviceLocator);
        }
    }

    /**
     * Get an {@link AndroidJustRideSdkBuilder} which will be used to initialise the Justride SDK
     *
     * @return {@link AndroidJustRideSdkBuilder}
     */
    public static AndroidJustRideSdkBuilder builder() {
        // Public builders always register the foreground detector. Only package code can turn it
        // off through builder(boolean).
        return builder(true);
    }

    /**
     * Get an existing instance of AndroidJustRideSdk
     *
     * @param id Unique identifier of the AndroidJustRideSdk instance
     * @return AndroidJustRideSdk instance
     */
    public static AndroidJustRideSdk getInstance(String id) {
        // Throws rather than returning null, so callers never get a missing instance.
        final AndroidJustRideSdk instance = instanceMap.get(id);
        if (instance == null) {
            throw new MissingSDKException("No AndroidJustRideSdk instance found which matches the provided identifier.");
        }
        return instance;
    }

    /**
     * @param data Data to be migrated to the Justride SDK. Will not be migrated if null is passed
     * @throws JustRideSdkException if migration error occurs
     */
    private void migrateDataFromClientApp(final MigrationData data) {
        // A null argument skips migration entirely.
        if (data != null) {
            final MigrateDataJob.Factory factory = this.serviceLocator.get(MigrateDataJob.Factory.class);
            // Runs synchronously and blocks the caller until the job returns.
            final JobResult<Void> result = factory.create(data).execute();
            if (result.hasFailed()) {
                final String errorMessage = "Failed migrating the provided data into the Justride SDK: "
                        + result.getFailure().getRecursiveErrorDescription();
                throw new JustRideSdkException(errorMessage);
            }
        }
    }

    /**
     * Refreshes the saved data and deletes old cached files in the background.
     */
    private void refreshSavedData(final ServiceLocator serviceLocator) {
        final PlatformJobExecutor jobExecutor = serviceLocator.get(PlatformJobExecutor.class);

        // Both jobs are only submitted to the platform executor, so this method returns before
        // either job finishes.
        jobExecutor.execute(serviceLocator.get(RefreshSavedDataJob.class)::execute);
        jobExecutor.execute(serviceLocator.get(DeleteOldCachedFilesJob.class)::deleteOldCachedFiles);
    }

    private void registerForegroundDetector(
            final Application targetContext,
            final ServiceLocator serviceLocator) {
        // The listener captures the locator passed in, not a field.
        final ForegroundDetector.OnAppForegroundedListener onAppForegroundedListener =
                () -> this.refreshSavedData(serviceLocator);
        targetContext.registerActivityLifecycleCallbacks(new ForegroundDetector(onAppForegroundedListener));
        // Called once by hand so saved data is refreshed at start-up without waiting for the next
        // foreground transition.
        onAppForegroundedListener.onAppForegrounded();
    }

    /**
     * Starts the asynchronous file storage migration in the background.
     */
    private void startAsyncSdkMigrationTask() {
        FileStorageMigrationExecutor migrationExecutor = this.serviceLocator.get(FileStorageMigrationExecutor.class);
        migrationExecutor.startAsyncMigration();
    }

    /**
     * Execute a request to the broker.
     *
     * @param endpointPath   Path to the endpoint
     * @param method         HTTP method used for the request
     * @param payload        Payload attached to the request
     * @param useCaseCallback Callback containing the raw response from the broker or error thrown
     */
    public void executeBrokerRequest(
            final String endpointPath,
            final String method,
            final String payload,
            final UseCaseCallback<String> useCaseCallback) {
        // The callback variant hands the job to the executor. The overload below runs it on the
        // caller's thread.
        final BrokerHttpUseCase brokerHttpUseCase = serviceLocator.get(BrokerHttpUseCase.Factory.class).create(endpointPath, method, payload);
        useCaseExecutor.execute(brokerHttpUseCase, useCaseCallback);
    }

    /**
     * Execute a request to the broker.
     *
     * @param endpointPath   Path to the endpoint
     * @param method         HTTP method used for the request
     * @param payload        Payload attached to the request
     * @return Result containing the raw response from the broker or error thrown
     */
    public UseCaseResult<String> executeBrokerRequest(
            final String endpointPath,
            final String method,
            final String payload) {
        // Blocks the caller until the broker request completes.
        final BrokerHttpUseCase brokerHttpUseCase = serviceLocator.get(BrokerHttpUseCase.Factory.class).create(endpointPath, method, payload);
        return new UseCaseResult<>(brokerHttpUseCase.execute());
    }

    /**
     * @return {@link #accountBasedTicketingUseCases}
     */
    public AccountBasedTicketingUseCases getAccountBasedTicketingUseCases() {
        return this.accountBasedTicketingUseCases;
    }

    /**
     * @return {@link #accountUseCases}
     */
    public AccountUseCases getAccountUseCases() {
        return this.accountUseCases;
    }

    /**
     * @return {@link #brandDataUseCases}
     */
    public BrandDataUseCases getBrandDataUseCases() {
        return this.brandDataUseCases;
    }

    /**
     * Get unique identifier of this AndroidJustRideSdk instance
     *
     * @return Identifier
     */
    public String getIdentifier() {
        return this.brandId + "-" + this.environment;
    }

    /**
     * @return {@link #inAppMessagingUseCases}
     */
    public InAppMessagingUseCases getInAppMessagingUseCases() {
        return this.inAppMessagingUseCases;
    }

    /**
     * Use this method to get information about the local environment.
     *
     * @param callback Receives the result of the method or error on failure
     */
    public void getLocalEnvironmentInfo(final UseCaseCallback<LocalEnvironmentInfo> callback) {
        this.useCaseExecutor.execute(GetLocalEnvironmentInfoUseCase.class, callback);
    }

    /**
     * @return {@link #getLocalEnvironmentInfo(UseCaseCallback)}
     */
    public UseCaseResult<LocalEnvironmentInfo> getLocalEnvironmentInfo() {
        // Runs on the caller's thread. The callback overload goes through the executor instead.
        final GetLocalEnvironmentInfoUseCase useCase = this.serviceLocator.get(GetLocalEnvironmentInfoUseCase.class);
        final JobResult<LocalEnvironmentInfo> result = useCase.execute();
        return new UseCaseResult<>(result);
    }

    /**
     * @return {@link #notificationService}
     */
    public NotificationService getNotificationService() {
        return this.notificationService;
    }

    /**
     * @return {@link #purchaseUseCases}
     */
    public PurchaseUseCases getPurchaseUseCases() {
        return this.purchaseUseCases;
    }

    /**
     * @return {@link #storageUseCases}
     */
    public StorageUseCases getStorageUseCases() {
        return this.storageUseCases;
    }

    /**
     * @return {@link #storedValueUseCases}
     */
    public StoredValueUseCases getStoredValueUseCases() {
        return this.storedValueUseCases;
    }

    /**
     * @return {@link #application}
     */
    @Override
    protected Object getTargetContext() {
        return this.application;
    }

    /**
     * @return {@link #ticketUseCases}
     */
    public TicketUseCases getTicketUseCases() {
        return this.ticketUseCases;
    }

    /**
     * @return {@link #uiConfiguration}
     */
    public UiConfiguration getUiConfiguration() {
        return this.uiConfiguration;
    }

    /**
     * @return {@link #uiElements}
     */
    public UiElements getUiElements() {
        return this.uiElements;
    }

    /**
     * @return {@link #walletUseCases}
     */
    public WalletUseCases getWalletUseCases() {
        return this.walletUseCases;
    }

    /**
     * Use with caution.
     *
     * <p>Resets some of the data stored locally on the device.</p>
     */
    public UseCaseResult<Void> resetDeviceData() {
        // Runs synchronously on the caller's thread.
        final ResetDeviceDataUseCase resetDeviceDataUseCase = this.serviceLocator.get(ResetDeviceDataUseCase.class);
        return new UseCaseResult<>(resetDeviceDataUseCase.execute());
    }

    /**
     * Use with caution.
     *
     * Resets some of the data stored locally on the device.
     *
     * @param useCaseCallback Callback that signals the success or failure of the reset
     */
    public void resetDeviceData(final UseCaseCallback<Void> useCaseCallback) {
        this.useCaseExecutor.execute(ResetDeviceDataUseCase.class, useCaseCallback);
    }

    /**
     * Used to build a {@link AndroidJustRideSdk}.
     *
     * @param registerForegroundDetector Whether or not to register a foreground detector which refreshes
     *                                   the saved data when the app comes to the foreground.
     */
    static AndroidJustRideSdkBuilder builder(final boolean registerForegroundDetector) {
        // Package-private, so only SDK code can build an instance without the foreground detector.
        return new AndroidJustRideSdkBuilder(registerForegroundDetector);
    }

}
