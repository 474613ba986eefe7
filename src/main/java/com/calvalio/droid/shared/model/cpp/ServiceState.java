/*
 * Carries the account and service flags for a sharing service: signed-in status, the unlock,
 * auto-unlock and purchase permissions, the current plan's name and subtitle, profile actions and
 * the Royale bundle flag. It is a read-only holder that only the full constructor fills; the
 * no-arg constructor leaves the flags false and the references null.
 */
package com.calvalio.droid.shared.model.cpp;

import java.io.Serializable;

public class ServiceState implements Serializable {

    private boolean signedIn;
    private boolean canUnlock;
    private boolean canAutoUnlock;
    private boolean canPurchase;
    private String currentPlanName;
    private String currentPlanSubtitle;
    private MapLayerAction[] profileActions;
    private boolean includesRoyaleBundle;

    public ServiceState() {
    }

    public boolean canAutoUnlock() {
        return canAutoUnlock;
    }

    public boolean canPurchase() {
        return canPurchase;
    }

    public boolean canUnlock() {
        return canUnlock;
    }

    public String getCurrentPlanName() {
        return currentPlanName;
    }

    public String getCurrentPlanSubtitle() {
        return currentPlanSubtitle;
    }

    public MapLayerAction[] getProfileActions() {
        return profileActions;
    }

    public boolean isIncludesRoyaleBundle() {
        return includesRoyaleBundle;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public ServiceState(boolean _signedIn, boolean _canUnlock, boolean _canAutoUnlock, boolean _canPurchase, String _currentPlanName, String _currentPlanSubtitle, MapLayerAction[] _profileActions, boolean includesRoyaleBundle) {
        this.signedIn = _signedIn;
        this.canUnlock = _canUnlock;
        this.canAutoUnlock = _canAutoUnlock;
        this.canPurchase = _canPurchase;
        this.currentPlanName = _currentPlanName;
        this.currentPlanSubtitle = _currentPlanSubtitle;
        // The array is stored and returned by reference, so changes a caller makes to it show
        // through getProfileActions.
        this.profileActions = _profileActions;
        this.includesRoyaleBundle = includesRoyaleBundle;
    }

}
