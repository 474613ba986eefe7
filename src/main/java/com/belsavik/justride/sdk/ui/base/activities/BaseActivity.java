package com.belsavik.justride.sdk.ui.base.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.belsavik.justride.sdk.AndroidJustRideSdk;

/**
 * An SDK screen: it serves the SDK instance named in its intent.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final String SDK_IDENTIFIER_KEY = "JUSTRIDE_SDK_IDENTIFIER";

    /**
     * @throws com.belsavik.justride.sdk.exception.MissingSDKException when no such SDK was built
     */
    public AndroidJustRideSdk getJustrideSDK() {
        return AndroidJustRideSdk.getInstance(getIntent().getStringExtra(SDK_IDENTIFIER_KEY));
    }
}
