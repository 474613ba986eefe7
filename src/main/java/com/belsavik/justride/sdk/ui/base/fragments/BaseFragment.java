package com.belsavik.justride.sdk.ui.base.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.ui.base.activities.BaseActivity;

/**
 * A fragment of an SDK screen: it serves the SDK named in its arguments (a fragment the app embeds
 * gets them from createBundle) or else the SDK of the SDK screen it is in.
 */
public abstract class BaseFragment extends Fragment {

    public static Bundle createBundle(final AndroidJustRideSdk sdk) {
        final Bundle bundle = new Bundle();
        bundle.putString(BaseActivity.SDK_IDENTIFIER_KEY, sdk.getIdentifier());
        return bundle;
    }

    /**
     * @throws com.belsavik.justride.sdk.exception.MissingSDKException when no such SDK was built
     */
    public AndroidJustRideSdk getJustrideSDK() {
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(BaseActivity.SDK_IDENTIFIER_KEY)) {
            return AndroidJustRideSdk.getInstance(arguments.getString(BaseActivity.SDK_IDENTIFIER_KEY));
        }
        return ((BaseActivity) requireActivity()).getJustrideSDK();
    }
}
