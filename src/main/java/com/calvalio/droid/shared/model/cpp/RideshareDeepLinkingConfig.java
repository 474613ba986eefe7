/*
 * Describes a deep-link variant of PackageRequestError: the superclass receives the title,
 * subtitle, background color, payload and CTA text, while this class adds a promo code, a fallback
 * URL and a fallback button title.
 */
package com.calvalio.droid.shared.model.cpp;

public class RideshareDeepLinkingConfig extends PackageRequestError {
    private String promoCode;
    private String fallbackUrl;
    private String fallbackButtonTitle;

    public RideshareDeepLinkingConfig(
            String title,
            String subtitle,
            Colors backgroundColor,
            String payload,
            String subtitleCTA,
            String promoCode,
            String fallbackUrl,
            String fallbackButtonTitle) {
        // Every instance passes null for the first two superclass arguments, false for the last,
        // and the fixed type string "deep-link".
        super(null, null, title, subtitle, backgroundColor, "deep-link", payload, subtitleCTA, false);
        this.promoCode = promoCode;
        this.fallbackUrl = fallbackUrl;
        this.fallbackButtonTitle = fallbackButtonTitle;
    }

    public String getFallbackButtonTitle() {
        return fallbackButtonTitle;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public String getPromoCode() {
        return promoCode;
    }
}
