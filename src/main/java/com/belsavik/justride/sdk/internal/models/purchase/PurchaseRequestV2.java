package com.belsavik.justride.sdk.internal.models.purchase;

/**
 * Body of a card purchase that may need the card holder's bank to confirm it (3-D Secure): the
 * V1 purchase plus the address the bank's page returns to.
 */
public class PurchaseRequestV2 {

    final PurchaseRequestV1 purchase;
    final String returnUrl;

    public PurchaseRequestV2(final PurchaseRequestV1 purchase, final String returnUrl) {
        this.purchase = purchase;
        this.returnUrl = returnUrl;
    }
}
