package com.belsavik.justride.sdk.models.wallet;

import java.util.Date;

/**
 * The wallet's id and when its tickets were last synced with the server.
 */
public class WalletStatus {

    private final String walletId;
    private final Date lastSynchronisationDate;

    public WalletStatus(final String walletId, final Date lastSynchronisationDate) {
        this.walletId = walletId;
        this.lastSynchronisationDate = lastSynchronisationDate;
    }

    public String getWalletId() {
        return walletId;
    }

    public Date getLastSynchronisationDate() {
        return lastSynchronisationDate;
    }
}
