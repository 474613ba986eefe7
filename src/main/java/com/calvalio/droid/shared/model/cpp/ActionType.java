/*
 * Maps textual action identifiers to enum constants, each of which carries an Android string
 * resource id used as an analytics label. Callers turn an incoming identifier into a constant with
 * getAction, which tries each constant's matches in declaration order. The identifier can be read
 * back with getId and the label resource with getAnalyticAction. Input that matches no constant
 * falls back to IDLE instead of failing, so callers always receive a non-null constant.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.CAL.R;

public enum ActionType {
    /**
     * Each constant pairs its identifier with a string resource for the stats label, and 0 means
     * no label. Android resource ids are never 0, so 0 can be told apart from a real label.
     * Several constants share one label: DEEPLINK, OPEN_APP and OPEN_CAR2GO all report the
     * launch-service-app string.
     */
    OPEN_URL("open-url", R.string.stats_service_action_open_service_url),
    BOOK("book", R.string.stats_service_action_reserve_vehicle),
    CANCEL_BOOKING("cancel-booking", R.string.stats_service_action_cancel_reservation),
    DIRECTION_TO_HERE("directions-to-here", R.string.stats_service_action_get_directions),
    COPY_TO_CLIPBOARD("copy-to-clipboard", R.string.stats_service_action_copy_to_clipboard),
    EDIT_LOCATION("edit-location", R.string.stats_service_action_edit_location),
    FAVORITE("favorite", 0),
    SHOW_ALERTS("show-alerts", 0),
    SIGN_IN("sign-in", 0),
    DISMISS("dismiss", 0),
    EXIT("exit", 0),
    PURCHASE("purchase", R.string.stats_buy_pass),
    UNLOCK("unlock", 0),
    LOCK("lock", 0),
    PURCHASE_OR_SIGN_IN("purchase-or-sign-in", 0),
    DEEPLINK("deep-link", R.string.stats_service_action_launch_service_app),
    OPEN_APP("open-app", R.string.stats_service_action_launch_service_app),
    OPEN_STORE("open-store", R.string.stats_service_action_download_service_app),
    OPEN_CAR2GO("open-car2go", R.string.stats_service_action_launch_service_app),
    SHOW_DIALOG("show-dialog", 0),
    SHOW_ACTION_SHEET("show-action-sheet", 0),
    LOG_AMPLITUDE("log-amplitude", 0),
    LOG_STATS("log-stats", 0),
    DISMISS_SPINNER("dismiss-spinner", 0),
    SET_BACKGROUND_COLOR("set-background-color", 0),
    PACKAGE_READY("package-ready", 0),
    NO_OP("no-op", 0),
    /**
     * IDLE has the empty identifier, so an empty input string matches it directly during the scan.
     * It is also what getAction returns for anything unrecognised.
     */
    IDLE("", 0),
    SIGN_OUT("sign-out", 0),
    SDK_ASSOCIATE_SMART_CARD("sdk-associate-smart-card", 0),
    SDK_CANCEL_ENTITLEMENT("sdk-cancel-entitlement", 0),
    SDK_ENROLL_BARCODE_TOKEN("sdk-enroll-barcode-token", 0),
    SDK_GET_AVAILABLE_PRODUCTS("sdk-get-available-products", 0),
    SDK_GET_BARCODE("sdk-get-barcode", 0),
    SDK_GET_BARCODE_TOKEN("sdk-get-barcode-token", 0),
    SDK_GET_EXTERNAL_TOP_UP_REQUEST("sdk-get-external-top-up-request", 0),
    SDK_GET_QUOTE("sdk-get-quote", 0),
    SDK_GET_STORED_VALUE_INFO("sdk-get-stored-value-info", 0),
    SDK_GET_TOP_UP_INFO("sdk-get-top-up-info", 0),
    SDK_SUBMIT_ORDER("sdk-submit-order", 0),
    SDK_COMPLETE_ORDER("sdk-complete-order", 0),
    SDK_SIGN_UP("sdk-sign-up", 0),
    SDK_SIGN_IN("sdk-sign-in", 0),
    SDK_EXTERNAL_AUTHENTICATION("sdk-external-authentication", 0),
    SDK_SIGN_OUT("sdk-sign-out", 0),
    SDK_ACCOUNT_STATUS("sdk-account-status", 0),
    SDK_SHOW_PASS("sdk-show-pass", 0),
    SDK_GET_PASSES("sdk-get-passes", 0),
    SDK_GET_AVAILABLE_PRODUCTS_RESTRICTIONS("sdk-get-available-products-restrictions", 0),
    SDK_CREATE_ENTITLEMENT("sdk-create-entitlement", 0),
    SDK_GET_ENTITLEMENTS("sdk-get-entitlements", 0),
    SDK_SYNC_BARCODE_TOKEN("sdk-sync-barcode-token", 0),
    SDK_UPDATE_ENTITLEMENT("sdk-update-entitlement", 0),
    EXECUTE_PACKAGE_REQUEST("execute-package-request", 0),
    SEND_LOCAL_NOTIFICATION("send-local-notification", 0),
    SET_SECURE_AUTHENTICATED_DATA("set-secure-authenticated-data", 0),
    GET_SECURE_AUTHENTICATED_DATA("get-secure-authenticated-data", 0),
    SHOW_RUPEES_NOTIFICATION("show-rupees-notification", 0),
    HAPTIC_FEEDBACK("haptic-feedback", 0),
    CANCEL_SECURE_AUTHENTICATED_DATA("cancel-secure-authenticated-data", 0),
    INFO_BIKE_SHARE_RIDE("show-info-bike-share-ride", 0),
    INFO_CAR_SHARE_RIDE("show-info-car-share-ride", 0),
    INFO_HELPED_PEOPLE_GO("show-info-helped-people-go", 0),
    REDEEM_REWARDS("show-redeem-rewards", 0),
    PRELOAD("preload", 0),
    FIREBASE_SIGN_IN("firebase-sign-in", 0),
    FIREBASE_SIGN_OUT("firebase-sign-out", 0),
    ACCOUNT_SIGNED_IN("account-signed-in", 0),
    ACCOUNT_SIGNED_OUT("account-signed-out", 0),
    GENERATE_NEW_USER_ID("generate-new-user-id", 0),
    IS_DISPLAYING_SENSITIVE_INFO("is-displaying-sensitive-info", 0),
    OPEN_PACKAGE("open-package", 0),
    GET_SCREEN_BRIGHTNESS("get-screen-brightness", 0),
    SET_SCREEN_BRIGHTNESS("set-screen-brightness", 0),
    SHOW_PASS("show-pass", 0),
    SHOW_BALANCE("show-balance", 0),
    VIEW_PROFILE_SHEET("view-profile-sheet", 0),
    SDK_GET_ACCOUNT_TOKENS("sdk-get-account-tokens", 0),
    SDK_GET_SAVED_CARDS("sdk-get-saved-cards", 0),
    SDK_REMOVE_SAVED_CARD("sdk-remove-saved-card", 0),
    SDK_COMPLETE_PURCHASE("sdk-complete-purchase", 0),
    SET_SERVICE_STATE("set-service-state", 0),
    PRESENT_UPSELL_SCREEN("present-upsell-screen", 0),
    SHOW_UNLOCK_COUNTDOWN("show-unlock-countdown", 0),
    SELECT_BIKE("select-bike", 0),
    SDK_GET_INCOMM_BARCODE("sdk-get-incomm-barcode", 0),
    SHOW_ACCOUNT_HISTORY("show-account-history", 0),
    ANIMATE_RUPEE_COUNT("animate-rupee-count", 0);

    /**
     * Package-private and final, so these values are fixed per constant and can be read directly
     * by other classes in this package.
     */
    final String id;
    final int analyticAction;

    ActionType(String id, int analyticAction) {
        this.id = id;
        this.analyticAction = analyticAction;
    }

    /**
     * This is a linear scan over values() with a case-insensitive comparison, and the first
     * constant in declaration order wins. For example, "OPEN-URL" returns OPEN_URL and "unknown"
     * returns IDLE. A null argument never matches, because equalsIgnoreCase(null) is false, so it
     * also ends at IDLE.
     */
    public static ActionType getAction(String action) {
        for (ActionType value : values()) {
            if (value.matches(action)) {
                return value;
            }
        }
        return IDLE;
    }

    /**
     * This returns 0 for constants that have no analytics label, so callers should check for 0
     * before resolving it as a string resource.
     */
    public int getAnalyticAction() {
        return this.analyticAction;
    }

    public final String getId() {
        return this.id;
    }

    /**
     * The comparison ignores case but not whitespace, so " book" does not match BOOK.
     */
    public boolean matches(String typeId) {
        return this.id.equalsIgnoreCase(typeId);
    }
}
