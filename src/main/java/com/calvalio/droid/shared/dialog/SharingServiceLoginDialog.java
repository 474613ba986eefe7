/*
 * Asks for a sharing-service username and password, tinted with the map layer's color, and hands
 * both to a SignInListener. The constructor binds views from the inflated layout, loads the layer
 * logo and registers the buttons. onCreate then replaces the positive button's click handling so
 * the dialog stays open, letting the caller report a failed sign-in through showInvalidLogin.
 * setUsername controls the forgot-password link, which opens a custom tab, and cancelling records
 * an analytics event.
 */
package com.calvalio.droid.shared.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.BaseRideshareDialog;
import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.ColorUtils;

import androidx.core.content.ContextCompat;

public class SharingServiceLoginDialog extends AlertDialog {
    @BindView(R.id.login_logo)
    protected ImageView logo;
    @BindView(R.id.login_message)
    protected TextView message;
    @BindView(R.id.login_username)
    protected EditText user;
    @BindView(R.id.login_password)
    protected EditText pass;
    @BindView(R.id.login_forgot_password)
    protected TextView lostPassword;

    private SignInListener listener;
    private String username;
    private int layerColor;
    private int layerColorTheme;

    public interface SignInListener {
        void submit(DialogInterface dialog, String user, String password);
    }

    /**
     * ButterKnife.bind must run first because logo, user and pass are used in the lines that
     * follow.
     */
    public SharingServiceLoginDialog(Context context, int theme, SignInListener listener, MapLayer layer, int colorTheme) {
        super(context, theme);
        final int layoutRes = R.layout.login_dialog;

        @SuppressLint("InflateParams")
        final View dialogLayout = LayoutInflater.from(context).inflate(layoutRes, null);
        ButterKnife.bind(this, dialogLayout);
        this.listener = listener;
        this.layerColorTheme = colorTheme;
        BaseRideshareDialog.loadLogo(layer.getLogo(), logo, layer.getIdentifier());

        // One color state list from the layer color tints both input fields.
        layerColor = layer.getColor(context);
        ColorStateList colorList = ColorUtils.createColorStateList(user.getContext(), layerColor);
        ViewCompat.setBackgroundTintList(user, colorList);
        ViewCompat.setBackgroundTintList(pass, colorList);


        setView(dialogLayout);
        // A listener must be registered so the button exists for getButton in onCreate, where the
        // real click handler is attached.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.sign_in), SharingServiceLoginDialog::onSignInPressed);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialog, which) -> onCancelSignIn(colorTheme, layer, dialog, which));
    }

    /**
     * Records the exit event with the color theme and layer, then closes the dialog.
     */
    private void onCancelSignIn(int colorTheme, MapLayer layer, DialogInterface dialog, int which) {
        final AnalyticUtility analytics = AnalyticUtility.getInstance(getContext());
        analytics.trackMapLayer(colorTheme, R.string.stats_service_prompt_to_sign_in_exit, layer);
        dialog.dismiss();
    }

    // The positive button's click is handled in onCreate.
    private static void onSignInPressed(DialogInterface dialog, int which) {
    }

    /**
     * The username is trimmed but the password is not, so spaces in a password are kept. The
     * dialog passes itself so the listener decides whether to dismiss it, and without a listener
     * the click does nothing.
     */
    private void onSignInClick(View v) {
        if (listener != null) {
            final String username = user.getText().toString().trim();
            final String password = pass.getText().toString();
            listener.submit(this, username, password);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Posting delays the keyboard request until the focus change has been processed and the input
     * method can attach to the view.
     */
    private void onUsernameFocusChange(View v, boolean focus) {
        v.post(() -> showKeyboard(v));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A layer color of 0 leaves the theme's button color in place.
        if (layerColor != 0) {
            getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(layerColor);
        }

        // This must follow super.onCreate, since the buttons exist only after that. Setting the
        // view's listener directly bypasses the dialog's dismiss-on-click handling.
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onSignInClick);

        //noinspection deprecation
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        user.setInputType(InputType.TYPE_CLASS_TEXT);
        user.setOnFocusChangeListener(this::onUsernameFocusChange);
        // Requesting focus fires the focus listener, which raises the keyboard as the dialog
        // opens.
        user.requestFocus();
    }

    /**
     * Opens the custom tab with whatever setUsername last stored, which is null if it was never
     * called.
     */
    @OnClick(R.id.login_forgot_password)
    public void onLostPasswordClick() {
        final AnalyticUtility analytics = AnalyticUtility.getInstance(getContext());
        analytics.trackWithLabel(layerColorTheme, R.string.stats_service_forgot_password, getContext().getString(R.string.stats_social));
        ScreenNavigator.openCustomTab(getContext(), username);
        dismiss();
    }

    /**
     * The link is hidden for a null or empty username. This can be called any time after
     * construction, because lostPassword is bound there.
     */
    public void setUsername(String username) {
        this.username = username;
        if (!TextUtils.isEmpty(username)) {
            lostPassword.setVisibility(View.VISIBLE);
        } else {
            lostPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing in this class restores the original message, so the error text stays for the
     * dialog's lifetime.
     */
    public void showInvalidLogin() {
        int errorColor = ContextCompat.getColor(getContext(), R.color.negative);
        message.setText(R.string.invalid_username_password);
        message.setTextColor(errorColor);
    }
}
