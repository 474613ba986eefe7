package com.belsavik.justride.sdk.models.purchase;

import java.util.Date;

/**
 * Options of one purchase. Without an effective date the tickets count from the moment of
 * purchase.
 */
public class PurchaseOptions {

    private Date effectivePurchaseDate;

    public PurchaseOptions() {
    }

    public Date getEffectivePurchaseDate() {
        return effectivePurchaseDate;
    }
}
