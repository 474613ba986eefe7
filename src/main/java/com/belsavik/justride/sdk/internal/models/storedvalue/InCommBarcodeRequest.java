/*
 * Request body asking for a barcode that tops up the account: brand, request reference, user
 * identity, the UPC and biller id of the chosen cash option, the allowed amount range and an
 * e-mail address. The fields are final and package-private with no getters, so only code in this
 * package or a serializer reads them.
 */
package com.belsavik.justride.sdk.internal.models.storedvalue;

import com.belsavik.justride.sdk.models.purchase.UserIdentity;

/**
 * Asks the cash network for a barcode that tops up this account when paid at a shop.
 */
public class InCommBarcodeRequest {

    final String brandId;
    final String requestReference;
    final UserIdentity userIdentity;
    final String upc;
    final String billerId;
    final Restrictions restrictions;
    final String emailAddress;

    public InCommBarcodeRequest(final String brandId, final String requestReference, final UserIdentity userIdentity,
                                final String upc, final String billerId, final Restrictions restrictions,
                                final String emailAddress) {
        this.brandId = brandId;
        this.requestReference = requestReference;
        this.userIdentity = userIdentity;
        this.upc = upc;
        this.billerId = billerId;
        this.restrictions = restrictions;
        this.emailAddress = emailAddress;
    }
}
