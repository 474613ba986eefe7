/*
 * Carries the outcome of a login: the device-switch details, a LoginResult and the user account.
 * Each is stored as given and exposed through a getter, and equals and hashCode cover all three.
 */
package com.belsavik.justride.sdk.models.account;

/**
 * Holds the result of a login request.
 */
public class LoginResponse {
    private final DeviceSwitchInformation deviceSwitchInformation;
    private final LoginResult loginResult;
    private final UserAccount userAccount;

    public LoginResponse(DeviceSwitchInformation deviceSwitchInformation,
                         LoginResult loginResult,
                         UserAccount userAccount) {
        this.deviceSwitchInformation = deviceSwitchInformation;
        this.loginResult = loginResult;
        this.userAccount = userAccount;
    }

    public DeviceSwitchInformation getDeviceSwitchInformation() {
        return deviceSwitchInformation;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }

    @Override
    @SuppressWarnings("PMD.NPathComplexity")
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LoginResponse that = (LoginResponse) o;
        // The ternary treats two null deviceSwitchInformation values as equal, and a null against
        // a non-null value as unequal.
        if (deviceSwitchInformation != null
                ? !deviceSwitchInformation.equals(that.deviceSwitchInformation)
                : that.deviceSwitchInformation != null) {
            return false;
        }
        // loginResult is compared with ==, so two responses match only when they hold the same
        // LoginResult instance.
        if (loginResult != that.loginResult) {
            return false;
        }
        return userAccount != null ? userAccount.equals(that.userAccount) : that.userAccount == null;
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, and each step multiplies the running result by 31. With both
        // nullable fields null, the hash works out to 31 times loginResult.hashCode().
        int result = deviceSwitchInformation != null ? deviceSwitchInformation.hashCode() : 0;
        result = 31 * result + loginResult.hashCode();
        result = 31 * result + (userAccount != null ? userAccount.hashCode() : 0);
        return result;
    }
}
