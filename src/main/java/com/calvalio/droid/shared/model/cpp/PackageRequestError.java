/*
 * Carries the details of a failed package request as a throwable, from one of three sources: a
 * full server error with system id, styling and action, a pair of string resource ids, or a plain
 * title and message. Fields a constructor does not set stay null, 0 or false.
 */
package com.calvalio.droid.shared.model.cpp;

public class PackageRequestError extends Throwable {
    private String title;
    private String logo;
    private Colors color;
    private String actionId;
    private String actionUrl;
    private String buttonTitle;
    private SharingSystemIdentifier systemIdentifier;
    private int titleRes;
    private int messageRes;
    private boolean shouldDismissFlow;

    public PackageRequestError(String systemId, String title, String message, String logo, Colors color, String actionId, String actionUrl, String buttonTitle, boolean shouldDismissFlow) {
        super(message);
        this.systemIdentifier = SharingSystemIdentifier.fromJSON(systemId);
        this.title = title;
        this.logo = logo;
        this.color = color;
        this.actionId = actionId;
        this.actionUrl = actionUrl;
        this.buttonTitle = buttonTitle;
        this.shouldDismissFlow = shouldDismissFlow;
    }

    public PackageRequestError(int titleRes, int messageRes) {
        // No message is passed, so getMessage returns null and callers read titleRes and
        // messageRes instead.
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    public PackageRequestError(String title, String message) {
        super(message);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public Colors getColor() {
        return color;
    }

    public String getActionId() {
        return actionId;
    }

    public ActionType getActionType() {
        // Enum.valueOf needs actionId to match a constant name exactly; otherwise it throws
        // IllegalArgumentException, and a null actionId throws NullPointerException.
        return ActionType.valueOf(actionId);
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public boolean shouldDismissFlow() {
        return shouldDismissFlow;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getMessageRes() {
        return messageRes;
    }

    public SharingSystemIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }

    public void setSystemIdentifier(SharingSystemIdentifier systemIdentifier) {
        this.systemIdentifier = systemIdentifier;
    }
}
