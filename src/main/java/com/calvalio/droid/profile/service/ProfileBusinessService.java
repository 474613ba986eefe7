/*
 * Bridges profile operations to native code. The two callback-based natives are wrapped with
 * Observable.create, so each subscription makes a fresh native call whose callback feeds that
 * subscriber's emitter. The remaining public methods pass their long context id straight to native
 * code and return its result directly.
 */
package com.calvalio.droid.profile.service;

import com.calvalio.droid.profile.viewmodel.ProfileViewModel;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.TransitAccountSectionItem;
import com.calvalio.droid.shared.model.cpp.UserProfileSection;

import io.reactivex.ObservableEmitter;

import io.reactivex.Observable;

/**
 * Wraps native profile calls; callback results become Observable emissions, and the other
 * calls take a long context id.
 */
public class ProfileBusinessService {
    /**
     * Forwards the native callback to the emitter and drops results or errors that arrive after
     * the subscriber disposed. Nothing here calls onComplete, so the stream stays open until it is
     * disposed.
     */
    private void subscribeProfileDataSource(ObservableEmitter<Long> obs) {
        createProfileDataSourceContext(new CppValueCallback<Long>() {
            @Override
            public void onError(Throwable t) {
                if (!obs.isDisposed()) {
                    obs.onError(t);
                }
            }

            @Override
            public void onResponse(Long aLong) {
                if (!obs.isDisposed()) {
                    obs.onNext(aLong);
                }
            }
        });
    }

    private static native void createProfileDataSourceContext(CppValueCallback<Long> callback);

    public native UserProfileSection[] getUserProfileSections(long userProfileContext);

    private static native void dismissBigRoyaleProfileAd(long userProfileContext);

    public native TransitAccountSectionItem getTransitAccountItem(long userProfileContext);

    private static native void loadUserProfileSections(long userProfileContext, CppValueCallback<Boolean> callback);

    private static native void updateVisibleTransitLinesSectionsForFilter(long userProfileContext, int showLinesState);

    /**
     * Passes the value unchanged to the native dismissal as its userProfileContext argument.
     */
    public void dismissRoyaleAd(final long userId) {
        dismissBigRoyaleProfileAd(userId);
    }

    /**
     * The Observable is cold: nothing reaches native code until subscription, and each subscriber
     * triggers its own context creation.
     */
    public Observable<Long> createProfileDataSource() {
        return Observable.create(obs -> {
            subscribeProfileDataSource(obs);
        });
    }

    /**
     * Uses the same disposal guard as subscribeProfileDataSource, and emits the Boolean from
     * native loading as it is.
     */
    private void subscribeUserProfileSections(long contextId, ObservableEmitter<Boolean> obs) {
        loadUserProfileSections(contextId, new CppValueCallback<Boolean>() {
            @Override
            public void onError(Throwable t) {
                if (!obs.isDisposed()) {
                    obs.onError(t);
                }
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                if (!obs.isDisposed()) {
                    obs.onNext(aBoolean);
                }
            }
        });
    }

    public Observable<Boolean> observeUserProfileSections(long contextId) {
        return Observable.create(obs -> subscribeUserProfileSections(contextId, obs));
    }

    /**
     * The enum's ordinal is the integer that native code receives, so reordering ShowLinesState
     * constants changes the filter sent. For example, the first constant is sent as 0.
     */
    public void setShowLinesState(long contextId, ProfileViewModel.ShowLinesState state) {
        updateVisibleTransitLinesSectionsForFilter(contextId, state.ordinal());
    }
}
