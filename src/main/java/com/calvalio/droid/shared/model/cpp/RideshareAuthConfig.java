/*
 * Adds a service name, sign-in and sign-up URLs, a bundle id, a promo code and a deep-link sign-up
 * flag to the fields inherited from PackageRequestError. All of these are set once in the
 * constructor and exposed only through getters.
 */
package com.calvalio.droid.shared.model.cpp;

public class RideshareAuthConfig extends PackageRequestError {
    private String bundleId;
    private boolean deepLinkSignUp;
    private String promoCode;
    private String serviceName;
    private String signInUrl;
    private String signUpUrl;

    public RideshareAuthConfig(
        String authType,
        String authMessage,
        String title,
        Colors colors,
        String serviceName,
        String signInUrl,
        String signUpUrl,
        String bundleId,
        String promoCode,
        boolean deepLinkSignUp
    ) {
        // Only authType, authMessage, title and colors reach the parent, in its second through
        // fifth slots; the remaining parent arguments are null or false.
        super(null, authType, authMessage, title, colors, null, null, null, false);

        this.serviceName = serviceName;
        this.signInUrl = signInUrl;
        this.signUpUrl = signUpUrl;
        this.bundleId = bundleId;

        this.deepLinkSignUp = deepLinkSignUp;
        this.promoCode = promoCode;
    }

    public String getBundleId() {
        return this.bundleId;
    }

    public String getPromoCode() {
        return this.promoCode;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getSignInUrl() {
        return this.signInUrl;
    }

    public String getSignUpUrl() {
        return this.signUpUrl;
    }

    public boolean isDeepLinkSignUp() {
        return this.deepLinkSignUp;
    }

}
