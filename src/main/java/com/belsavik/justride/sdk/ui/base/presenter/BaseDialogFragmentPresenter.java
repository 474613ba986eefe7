package com.belsavik.justride.sdk.ui.base.presenter;

import android.os.Bundle;

import com.belsavik.justride.sdk.ui.base.PresenterFactory;

/**
 * The logic of one SDK dialog, following its lifecycle; the hooks do nothing unless overridden.
 */
public abstract class BaseDialogFragmentPresenter<F> {

    protected final F dialogFragment;

    protected BaseDialogFragmentPresenter(final F dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    public void onCreate(final Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public interface Factory<F, P> extends PresenterFactory {
        P create(F dialogFragment);
    }
}
