/*
 * Event carrying the WalletStatus from a sync, with the wallet id and last sync date. The status
 * is stored and returned unchanged.
 */
package com.belsavik.justride.sdk.platform.events;

/**
 * The wallet was synced with the server.
 */
public class WalletSyncEvent {

    private final com.belsavik.justride.sdk.models.wallet.WalletStatus walletStatus;

    public WalletSyncEvent(final com.belsavik.justride.sdk.models.wallet.WalletStatus walletStatus) {
        this.walletStatus = walletStatus;
    }

    public com.belsavik.justride.sdk.models.wallet.WalletStatus getWalletStatus() {
        return walletStatus;
    }
}
