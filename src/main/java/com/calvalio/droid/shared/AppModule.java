/*
 * Supplies the default banner listener and callback; each method builds a new object per call, and
 * the factories null-check what they return.
 */
package com.calvalio.droid.shared;

import com.calvalio.droid.banner.service.BannerBusinessService;
import com.calvalio.droid.banner.service.DefaultBannerListener;
import com.calvalio.droid.shared.util.Callback;
import com.calvalio.droid.shared.util.DefaultCallback;

public class AppModule {

    public BannerBusinessService.BannerListener provideBannerService() {
        return new DefaultBannerListener();
    }

    public Callback provideUtil() {
        return new DefaultCallback();
    }
}
