package com.belsavik.justride.sdk.internal.models.purchase;

import java.util.List;

/**
 * Answer to a V2 purchase: done (ticket ids), waiting for the bank's page (its address), or the
 * provider's error code.
 */
public class PurchaseResponseV2 {

    private String error;
    private String challengeUrl;
    private List<String> ticketIds;

    public String getError() {
        return error;
    }

    public String getChallengeUrl() {
        return challengeUrl;
    }

    public List<String> getTicketIds() {
        return ticketIds;
    }
}
