/*
 * Supplies UI components with objects from the service locator: presenters made by each screen's
 * own factory, presenter factories, the screen-capture preventer and encrypted memory storage for
 * secure text fields. The storage is resolved once at construction, while the preventer is looked
 * up again on every read.
 */
package com.belsavik.justride.sdk.ui

import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedMemoryStorage
import com.belsavik.justride.sdk.service_locator.ServiceLocator
import com.belsavik.justride.sdk.ui.base.PresenterFactory
import com.belsavik.justride.sdk.ui.base.ScreenCapturePreventer
import com.belsavik.justride.sdk.ui.base.fragments.BasePresentedDialogFragment
import com.belsavik.justride.sdk.ui.base.fragments.BasePresentedFragment
import com.belsavik.justride.sdk.ui.base.presenter.BaseDialogFragmentPresenter
import com.belsavik.justride.sdk.ui.base.presenter.BaseFragmentPresenter
import com.belsavik.justride.sdk.ui.features.purchase.SecureEditText

internal class UiElements(
    internal val serviceLocator: ServiceLocator
) {

    private val encryptedMemoryStorage: PlatformEncryptedMemoryStorage =
        serviceLocator.get(PlatformEncryptedMemoryStorage::class.java)

    fun <F : BasePresentedFragment<*, *>, P : BaseFragmentPresenter<F>> getPresenter(presentedFragment: BasePresentedFragment<F, P>): P {
        // The fragment's presenterFactoryClass selects the factory, and the fragment is passed in
        // as its own type F; both casts are unchecked.
        return serviceLocator.get(presentedFragment.presenterFactoryClass).create(presentedFragment as F) as P
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <P : PresenterFactory> getPresenterFactory(presenterFactoryClass: Class<P>): P {
        return serviceLocator.get(presenterFactoryClass) as P
    }

    internal val screenCapturePreventer: ScreenCapturePreventer
        get() = serviceLocator.get(ScreenCapturePreventer::class.java)

    /**
     * Every SecureEditText set up here shares the single storage instance held by this object.
     */
    internal fun setUpSecureEditText(secureEditText: SecureEditText) {
        secureEditText.encryptedMemoryStorage = encryptedMemoryStorage
    }

    fun <F : BasePresentedDialogFragment<*, *>, P : BaseDialogFragmentPresenter<F>> getPresenter(presentedDialogFragment: BasePresentedDialogFragment<F, P>): P {
        // Uses the same lookup and unchecked casts as the fragment overload, but for dialog
        // fragments.
        return serviceLocator.get(presentedDialogFragment.presenterFactoryClass).create(presentedDialogFragment as F) as P
    }
}
