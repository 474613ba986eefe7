/*
 * Describes a payment option with a label, type, id and enabled flag; the constructor's selected
 * argument is not stored.
 */
package com.calvalio.droid.shared.model.cpp;

public class RidesharePaymentMethod {
    private String label;
    private String type;
    private String id;
    private boolean enabled;

    public RidesharePaymentMethod(String label, String type, String id, boolean enabled, boolean selected) {
        this.label = label;
        this.type = type;
        this.id = id;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public String getPaymentKey() {
        // Prefixes the type with "payment_", so type "card" yields "payment_card" and a null type
        // yields "payment_null".
        return "payment_"+type;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
