/*
 * Refreshes banners through native code. refreshBanners asks the app component's banner listener
 * whether it is enabled and, only then, runs the native updateBanners on a background scheduler.
 * onBannerChanged, marked for the native side, forwards the banners and the flagship flag back to
 * that same listener.
 */
package com.calvalio.droid.banner.service;

import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.util.CppReference;

import io.reactivex.Completable;
import schedulers.SchedulerProvider;

public class BannerBusinessService {
    public static void refreshBanners() {
        if (TransitApp.getComponent().bannerListener().isEnabled()) {
            Completable.fromAction(BannerBusinessService::updateBanners).subscribeOn(SchedulerProvider.background()).subscribe();
        }
    }

    protected static native void updateBanners();

    @CppReference
    public static void onBannerChanged(Banner[] banners, boolean enableFlagship) {
        TransitApp.getComponent().bannerListener().onBannersChanged(banners, enableFlagship);
    }

    public interface BannerListener {
        void onBannersChanged(Banner[] banners, boolean enabledFlagship);

        boolean isEnabled();
    }
}
