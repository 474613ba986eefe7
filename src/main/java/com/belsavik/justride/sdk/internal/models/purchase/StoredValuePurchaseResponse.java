package com.belsavik.justride.sdk.internal.models.purchase;

import java.util.List;

/**
 * Answer to a stored-value purchase: the new tickets' ids.
 */
public class StoredValuePurchaseResponse {

    private List<String> ticketIds;

    public List<String> getTicketIds() {
        return ticketIds;
    }
}
