/*
 * Base for fragments that forward their lifecycle to a presenter obtained from the SDK's UI
 * elements. The presenter is fetched in onCreate after the superclass call. onActivityCreated,
 * onResume, onPause and onSaveInstanceState each call the superclass first and then pass the same
 * call, with its bundle, to the presenter. The factory class given to the constructor is exposed
 * through getPresenterFactoryClass.
 */
package com.belsavik.justride.sdk.ui.base.fragments;

import android.os.Bundle;

import com.belsavik.justride.sdk.ui.base.presenter.BaseFragmentPresenter;

/**
 * A {@link BaseFragment} that is driven by a presenter.
 *
 * @param <F> concrete fragment class.
 * @param <P> concrete presenter class.
 */
public abstract class BasePresentedFragment<
        F extends BasePresentedFragment<?, ?>,
        P extends BaseFragmentPresenter<F>>
        extends BaseFragment {

    /**
     * Null until onCreate runs, so every later lifecycle method here relies on onCreate having run
     * first.
     */
    protected P presenter;

    private final Class<? extends BaseFragmentPresenter.Factory<F, P>> presenterFactoryClass;

    protected BasePresentedFragment(
            final Class<? extends BaseFragmentPresenter.Factory<F, P>> presenterFactoryClass) {
        this.presenterFactoryClass = presenterFactoryClass;
    }

    /**
     * Declared final so subclasses cannot change which factory class is reported.
     */
    public final Class<? extends BaseFragmentPresenter.Factory<F, P>> getPresenterFactoryClass() {
        return presenterFactoryClass;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = getJustrideSDK().getUiElements().getPresenter(this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }
}
