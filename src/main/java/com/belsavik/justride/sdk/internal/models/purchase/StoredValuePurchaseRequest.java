package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.List;

/**
 * Body of a purchase paid from the account's stored value, at the ledger position the order was
 * priced against.
 */
public class StoredValuePurchaseRequest {

    final String requestReference;
    final String appId;
    final String accountId;
    final Price amount;
    final List<LineItem> lineItems;
    final String ledgerPosition;

    public StoredValuePurchaseRequest(final String requestReference, final String appId, final String accountId,
                                      final Price amount, final List<LineItem> lineItems, final String ledgerPosition) {
        this.requestReference = requestReference;
        this.appId = appId;
        this.accountId = accountId;
        this.amount = amount;
        this.lineItems = lineItems;
        this.ledgerPosition = ledgerPosition;
    }
}
