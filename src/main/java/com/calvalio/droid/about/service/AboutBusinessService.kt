/*
 * Loads the about-screen configuration through a native call. It returns that configuration either
 * directly, where it may be null, or as a Single. The Single runs on the io scheduler and falls
 * back to an empty configuration with no sections when the call returns null or throws.
 */
package com.calvalio.droid.about.service

import com.calvalio.droid.shared.model.cpp.AboutScreenConfiguration
import com.calvalio.droid.shared.model.cpp.AboutScreenSection
import io.reactivex.Single
import schedulers.SchedulerProvider

object AboutBusinessService {
    private external fun loadAboutScreenConfiguration(): AboutScreenConfiguration?

    fun fetchAboutScreenConfiguration(): AboutScreenConfiguration? {
        return loadAboutScreenConfiguration()
    }

    fun observeConfiguration(): Single<AboutScreenConfiguration> {
        // One shared fallback covers both a null result and an error.
        val emptyConfiguration = AboutScreenConfiguration(
            null,
            null,
            false,
            emptyArray<AboutScreenSection>()
        )
        return Single.create<AboutScreenConfiguration> { emitter ->
            if (!emitter.isDisposed) {
                emitter.onSuccess(fetchAboutScreenConfiguration() ?: emptyConfiguration)
            }
        }.subscribeOn(SchedulerProvider.io()).onErrorReturnItem(emptyConfiguration)
    }
}
