package com.belsavik.justride.sdk.ui.base.presenter;

import android.os.Bundle;

import com.belsavik.justride.sdk.ui.base.PresenterFactory;

/**
 * The logic of one SDK fragment, following its lifecycle; the hooks do nothing unless overridden.
 */
public abstract class BaseFragmentPresenter<F> {

    protected final F fragment;

    protected BaseFragmentPresenter(final F fragment) {
        this.fragment = fragment;
    }

    public void onCreate(final Bundle savedInstanceState) {
    }

    public void onActivityCreated(final Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(final Bundle outState) {
    }

    public interface Factory<F, P> extends PresenterFactory {
        P create(F fragment);
    }
}
