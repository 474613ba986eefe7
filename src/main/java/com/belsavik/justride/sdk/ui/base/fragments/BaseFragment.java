package com.belsavik.justride.sdk.ui.base.fragments;

import androidx.fragment.app.Fragment;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.ui.base.activities.BaseActivity;

/**
 * A fragment of an SDK screen; it serves the SDK of the screen it is in.
 */
public abstract class BaseFragment extends Fragment {

    public AndroidJustRideSdk getJustrideSDK() {
        return ((BaseActivity) requireActivity()).getJustrideSDK();
    }
}
