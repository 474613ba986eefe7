/*
 * Ties an SDK dialog to its presenter. Subclasses pass their presenter factory class to the
 * constructor. onCreate gets a presenter from the SDK's UI elements by handing over the dialog
 * itself, and then forwards the create, resume and pause callbacks to it. The presenter is null
 * until onCreate has run, so the resume and pause hooks depend on that order.
 */
package com.belsavik.justride.sdk.ui.base.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.ui.base.activities.BaseActivity;
import com.belsavik.justride.sdk.ui.base.presenter.BaseDialogFragmentPresenter;

/**
 * A dialog of an SDK screen whose logic is in a presenter made by the bound factory.
 */
public abstract class BasePresentedDialogFragment<
        F extends BasePresentedDialogFragment<?, ?>,
        P extends BaseDialogFragmentPresenter<F>>
        extends DialogFragment {

    protected P presenter;
    private final Class<? extends BaseDialogFragmentPresenter.Factory<F, P>> presenterFactoryClass;

    protected BasePresentedDialogFragment(final Class<? extends BaseDialogFragmentPresenter.Factory<F, P>> presenterFactoryClass) {
        this.presenterFactoryClass = presenterFactoryClass;
    }

    public final Class<? extends BaseDialogFragmentPresenter.Factory<F, P>> getPresenterFactoryClass() {
        return presenterFactoryClass;
    }

    /**
     * No SDK identifier is read from arguments here, unlike BaseFragment. The host activity must
     * be a BaseActivity, or this cast throws ClassCastException.
     */
    public AndroidJustRideSdk getJustrideSDK() {
        return ((BaseActivity) requireActivity()).getJustrideSDK();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is assigned before its onCreate runs. savedInstanceState is passed through
        // unchanged and is null on a first creation.
        presenter = getJustrideSDK().getUiElements().getPresenter(this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }
}
