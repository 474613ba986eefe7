package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletContentsUseCase;
import com.belsavik.justride.sdk.models.wallet.WalletContents;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;

/**
 * The device's wallet: its tickets as saved, and their sync with the backend.
 */
public class WalletUseCases {

    private final ServiceLocator serviceLocator;
    private final UseCaseExecutor useCaseExecutor;

    WalletUseCases(final ServiceLocator serviceLocator, final UseCaseExecutor useCaseExecutor) {
        this.serviceLocator = serviceLocator;
        this.useCaseExecutor = useCaseExecutor;
    }

    public void getWalletContents(final UseCaseCallback<WalletContents> callback) {
        useCaseExecutor.execute(serviceLocator.get(GetWalletContentsUseCase.class), callback);
    }

    /**
     * Syncs the wallet with the backend when it is due, else reports the saved status.
     */
    public void syncWallet(final UseCaseCallback<WalletStatus> callback) {
        final SyncTicketsJobExecutor executor = serviceLocator.get(SyncTicketsJobExecutor.class);
        final UseCase<WalletStatus> useCase = executor::execute;
        useCaseExecutor.execute(useCase, callback);
    }
}
