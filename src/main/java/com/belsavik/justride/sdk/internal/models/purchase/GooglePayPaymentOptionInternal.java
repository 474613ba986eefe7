/*
 * Immutable holder for the Google Pay settings of one payment option: the gateway name and
 * merchant id, plus the allowed card networks and methods.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import java.util.List;

/**
 * Google Pay as the payment service offers it: the tokenization gateway and the card networks and methods allowed.
 */
public class GooglePayPaymentOptionInternal {

    private final String gateway;
    private final String gatewayMerchantId;
    /**
     * Both lists are stored as the references given, with no copy or null check. Changes to the
     * caller's list show here.
     */
    private final List<String> networks;
    /**
     * It has no equals override, so two options are equal only if they are the same object.
     */
    private final List<String> methods;

    public GooglePayPaymentOptionInternal(
            final String gateway,
            final String gatewayMerchantId,
            final List<String> networks,
            final List<String> methods) {
        this.gateway = gateway;
        this.gatewayMerchantId = gatewayMerchantId;
        this.networks = networks;
        this.methods = methods;
    }

    public String getGateway() {
        return gateway;
    }

    public String getGatewayMerchantId() {
        return gatewayMerchantId;
    }

    public List<String> getNetworks() {
        return networks;
    }

    public List<String> getMethods() {
        return methods;
    }
}
