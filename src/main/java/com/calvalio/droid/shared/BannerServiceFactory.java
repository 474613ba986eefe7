/*
 * Fetches the banner listener from the given AppModule, throwing a NullPointerException with the
 * fixed message if it is null; nothing is cached, so each call builds a new listener.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.banner.service.BannerBusinessService;

import dagger.internal.Preconditions;

public final class BannerServiceFactory {
    public static BannerBusinessService.BannerListener provideBannerService(AppModule module) {
        BannerBusinessService.BannerListener bannerListener = module.provideBannerService();
        Preconditions.checkNotNull(bannerListener, "Cannot return null from a non-@Nullable @Provides method");
        return bannerListener;
    }
}
