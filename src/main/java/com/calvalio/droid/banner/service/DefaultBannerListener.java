package com.calvalio.droid.banner.service;

import android.view.View;

import app.about.AboutFragment;

import com.calvalio.droid.shared.events.BannerEventBus;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.model.cpp.BannerFlagship;

import org.greenrobot.eventbus.EventBus;

public class DefaultBannerListener implements BannerBusinessService.BannerListener {
    /**
     * Opens the store from the clicked view's context.
     */
    private static void onFlagshipClick(View view) {
        AboutFragment.openStore(true, view.getContext());
    }

    /**
     * Always enabled, so refreshBanners never skips the native update for this listener.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Posts the banners on the default event bus under the INFO filter whether or not the flagship
     * is enabled, and, when it is, the flagship banner under its own filter.
     */
    @Override
    public void onBannersChanged(Banner[] banners, boolean enabledFlagship) {
        if (enabledFlagship) {
            BannerFlagship bannerFlagship = new BannerFlagship();
            bannerFlagship.setOnClickListener(DefaultBannerListener::onFlagshipClick);
            EventBus.getDefault().post(BannerEventBus.forBanner(bannerFlagship));
            EventBus.getDefault().post(new BannerEventBus.BannerEvent(Banner.Filter.INFO, banners));
        } else {
            EventBus.getDefault().post(new BannerEventBus.BannerEvent(Banner.Filter.INFO, banners));
        }
    }
}
