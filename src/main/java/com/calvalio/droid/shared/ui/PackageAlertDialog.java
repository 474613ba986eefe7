/*
 * Builds the content of a rideshare sign-in or package alert dialog. The view inflates
 * rideshare_auth_dialog into itself and binds its logo, texts, promo code and two buttons. It is
 * then filled by either bindAlert, from a map layer alert and its actions, or bindAuthConfig, from
 * a rideshare auth config. The nested Builder makes a new content view for each dialog and creates
 * the AlertDialog. It then binds with callbacks that dismiss that dialog before forwarding the
 * click. Empty texts hide their views and nothing shows them again, so each instance is bound
 * once.
 */
package com.calvalio.droid.shared.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.BaseRideshareDialog;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.PackageAlertView;
import com.calvalio.droid.shared.model.cpp.RideshareAuthConfig;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.SmartStringFormatter;

import androidx.core.content.ContextCompat;

import java.util.List;

public class PackageAlertDialog extends LinearLayout {
    @BindView(R.id.logo)
    protected ImageView logo;
    @BindView(R.id.title)
    protected TextView title;
    @BindView(R.id.message)
    protected TextView message;
    @BindView(R.id.promo_code)
    protected TextView promo;
    @BindView(R.id.sign_up)
    protected TextView signupButton;
    @BindView(R.id.sign_in)
    protected TextView signinButton;

    public PackageAlertDialog(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.rideshare_auth_dialog, this);
        // Binding has to follow inflation, because the bound ids live in the inflated layout.
        ButterKnife.bind(this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * An action colour of 0 counts as unset and falls back to the layer's colour, so a fully
     * transparent action colour cannot be chosen.
     */
    private int resolveActionColor(@NonNull MapLayerAction action, @NonNull MapLayer mapLayer) {
        int color = action.getColor();
        return color == 0 ? mapLayer.getColor(getContext()) : color;
    }

    /**
     * Text colour comes from the action, else from the layer; if it is still 0 or equals the
     * background, a contrast colour is used instead. Example: action colour 0 and layer colour
     * dark blue, with layer text colour also dark blue; the text matches the background, so white
     * is returned.
     */
    private int resolveActionTextColor(@NonNull MapLayerAction action, @NonNull MapLayer mapLayer) {
        int bg = resolveActionColor(action, mapLayer);
        int textColor = action.getTextColor();
        if (textColor == 0) {
            textColor = mapLayer.getTextColor(getContext());
        }

        if (textColor == 0 || textColor == bg) {
            if (ColorUtils.isDark(bg)) {
                return ContextCompat.getColor(getContext(), R.color.white);
            } else {
                return ContextCompat.getColor(getContext(), R.color.text);
            }
        } else {
            return textColor;
        }
    }

    /**
     * Records a promo-code copy for the rideshare system identified by the config.
     */
    private void trackConfigPromoCopy(int btnIndex, RideshareAuthConfig config) {
        AnalyticUtility.getInstance(getContext()).
                trackSharingSystem(btnIndex, R.string.stats_service_copy_promo_code, config.getSystemIdentifier());
    }

    /**
     * Records the same event against the map layer instead.
     */
    private void trackLayerPromoCopy(int btnIndex, MapLayer config) {
        AnalyticUtility.getInstance(getContext()).
                trackMapLayer(btnIndex, R.string.stats_service_copy_promo_code, config);
    }

    /**
     * Both button notifiers forward the chosen action unchanged; through the Builder the listener
     * has already dismissed the dialog.
     */
    private static void notifySignUp(ActionListener l, MapLayerAction action, View v) {
        l.onActionClick(action);
    }

    private static void notifySignIn(ActionListener l, MapLayerAction action, View v) {
        l.onActionClick(action);
    }

    /**
     * The promo code serves as both the clip label and its text, and the analytics callback runs
     * only after the clip is set.
     */
    private void copyToClipboard(String promoCode, Runnable trackPromoClick, View v) {
        ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(promoCode, promoCode));
        trackPromoClick.run();

    }

    /**
     * Reveals the promo field and makes tapping it copy the code. getCompoundDrawables returns
     * left, top, right, bottom, so index 2 is the right drawable, which the layout must provide or
     * the tint call fails.
     */
    private void showPromoCode(String promoCode, Runnable trackPromoClick) {
        promo.setText(promoCode);
        promo.setVisibility(View.VISIBLE);
        promo.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.button_level_4_background), PorterDuff.Mode.SRC_ATOP);
        promo.getCompoundDrawables()[2].setColorFilter(ContextCompat.getColor(getContext(), R.color.secondary_text), PorterDuff.Mode.SRC_ATOP);
        promo.setOnClickListener((v) -> copyToClipboard(promoCode, trackPromoClick, v));
    }

    /**
     * Action order decides the buttons: actions[0] fills sign-in and actions[1] fills sign-up, and
     * any further actions are ignored. With one action only sign-up is hidden; with none, sign-in
     * keeps its layout text and gets no listener. title_res only reaches promo-copy tracking.
     */
    public void bindAlert(MapLayer layer, PackageAlertView alert, List<MapLayerAction> actions, PackageAlertDialog.ActionListener clickListener, int title_res) {
        if (!TextUtils.isEmpty(alert.title)) {
            SmartStringFormatter.setSmartText(alert.title, title);
        } else {
            title.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(alert.body)) {
            SmartStringFormatter.setSmartText(alert.body, message);
        } else {
            message.setVisibility(GONE);
        }
        // The logo starts hidden and nothing in this class shows it again, so any display is left
        // to loadLogo.
        logo.setVisibility(View.GONE);
        BaseRideshareDialog.loadLogo(alert.logo, logo, layer.getIdentifier());
        if (!TextUtils.isEmpty(alert.promoCode)) {
            showPromoCode(alert.promoCode, () -> trackLayerPromoCopy(title_res, layer));
        }
        if (actions.size() > 1) {
            MapLayerAction layerAction = actions.get(1);
            int bg = resolveActionColor(layerAction, layer);
            int fg = resolveActionTextColor(layerAction, layer);
            signupButton.setText(layerAction.getTitle());
            signupButton.getBackground().setColorFilter(bg, PorterDuff.Mode.SRC_ATOP);
            signupButton.setTextColor(fg);
            signupButton.setOnClickListener(v -> notifySignUp(clickListener, layerAction, v));
        } else {
            signupButton.setVisibility(GONE);
        }

        if (actions.size() > 0) {
            MapLayerAction primaryLayerAction = actions.get(0);
            int bg = resolveActionColor(primaryLayerAction, layer);
            int fg = resolveActionTextColor(primaryLayerAction, layer);
            signinButton.setText(primaryLayerAction.getTitle());
            signinButton.getBackground().setColorFilter(bg, PorterDuff.Mode.SRC_ATOP);
            signinButton.setTextColor(fg);
            signinButton.setOnClickListener(v -> notifySignIn(clickListener, primaryLayerAction, v));
        }
    }

    /**
     * Both buttons get the same listener, so it has to tell sign-up from sign-in by the clicked
     * view.
     */
    public void bindAuthConfig(RideshareAuthConfig config, OnClickListener onClickListener, int title_res) {
        if (!TextUtils.isEmpty(config.getTitle())) {
            SmartStringFormatter.setSmartText(config.getTitle(), title);
        } else {
            title.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(config.getMessage())) {
            SmartStringFormatter.setSmartText(config.getMessage(), message);
        } else {
            message.setVisibility(GONE);
        }
        logo.setVisibility(View.GONE);
        BaseRideshareDialog.loadLogo(config.getLogo(), logo, config.getSystemIdentifier());
        if (!TextUtils.isEmpty(config.getPromoCode())) {
            showPromoCode(config.getPromoCode(), () -> trackConfigPromoCopy(title_res, config));
        }
        // One-button mode applies when there is no separate sign-up URL: an empty sign-up URL, or
        // one equal to the sign-in URL, hides sign-up and relabels sign-in as connect-to-service.
        // The sign-in URL must be non-null, since equals is called on it before the empty check.
        if (config.getSignInUrl().equals(config.getSignUpUrl()) || TextUtils.isEmpty(config.getSignUpUrl())) {
            signupButton.setVisibility(GONE);
            signinButton.setText(signinButton.getContext().getString(R.string.rideshare_connect_to_service, config.getServiceName()));
            signinButton.getBackground().setColorFilter(config.getColor().get(getContext()), PorterDuff.Mode.SRC_ATOP);
            // Text turns black only on light service colours; on dark ones the layout's text
            // colour stays.
            if (!ColorUtils.isDark(config.getColor().get(getContext())))
                signinButton.setTextColor(Color.BLACK);
        } else {
            signupButton.setText(signinButton.getContext().getString(R.string.rideshare_sign_up_for_service, config.getServiceName()));
            signupButton.getBackground().setColorFilter(config.getColor().get(getContext()), PorterDuff.Mode.SRC_ATOP);
            if (!ColorUtils.isDark(config.getColor().get(getContext())))
                signupButton.setTextColor(Color.BLACK);
            // In two-button mode sign-in keeps its layout text and takes the secondary text tint,
            // leaving the service colour to sign-up.
            signinButton.getBackground().setColorFilter(ContextCompat.getColor(signinButton.getContext(), R.color.secondary_text), PorterDuff.Mode.SRC_ATOP);
        }
        signupButton.setOnClickListener(onClickListener);
        signinButton.setOnClickListener(onClickListener);
    }

    public interface ActionListener {
        void onActionClick(MapLayerAction action);
    }

    /**
     * Dialogs use the DialogStyle theme and have to be opened through showConfigDialog or
     * showAlertDialog.
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context, R.style.DialogStyle);
        }

        @Override
        public AlertDialog show() {
            throw new IllegalArgumentException("Error not defined");
        }

        public Dialog showConfigDialog(RideshareAuthConfig config, OnClickListener onClickListener, int title_res) {
            PackageAlertDialog content = new PackageAlertDialog(getContext());
            setView(content);
            setCancelable(true);
            // setView must come before create, which builds the dialog from the builder's state.
            // Binding must come after create so the callbacks can dismiss this dialog.
            AlertDialog dialog = create();
            content.bindAuthConfig(config, v -> dismissAndClick(dialog, onClickListener, v), title_res);
            dialog.show();
            return dialog;
        }

        public Dialog showAlertDialog(PackageAlertView alert, MapLayer layer, List<MapLayerAction> actions, int resourceTitle, PackageAlertDialog.ActionListener actionListeners) {
            PackageAlertDialog content = new PackageAlertDialog(getContext());
            setView(content);
            // The config dialog is always cancelable, but an alert follows its dismissable flag.
            setCancelable(alert.dismissable);
            AlertDialog dialog = create();
            content.bindAlert(layer, alert, actions, action -> dismissAndAction(dialog, actionListeners, action), resourceTitle);
            dialog.show();
            return dialog;
        }

        /**
         * Dismisses before forwarding, and a null listener still dismisses the dialog.
         */
        private static void dismissAndClick(AlertDialog dialog, OnClickListener onClickListener, View btn) {
            dialog.dismiss();
            if (onClickListener != null)
                onClickListener.onClick(btn);
        }


        private static void dismissAndAction(AlertDialog dialog, PackageAlertDialog.ActionListener onClickListener, MapLayerAction action) {
            dialog.dismiss();
            if (onClickListener != null)
                onClickListener.onActionClick(action);
        }
    }
}
