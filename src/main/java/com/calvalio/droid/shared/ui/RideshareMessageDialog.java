/*
 * Turns request errors from ride-share providers into dialogs. ErrorDialogBuilder.createDialog
 * chooses the form from the error's action id. An open-app action that dismisses the flow opens a
 * custom tab and returns null. An open-URL action shows a web dialog. Every other case, including
 * after a sign-in action starts a new auth request, fills a RideshareMessageDialog through
 * bindError and wraps it in an AlertDialog. Button handlers report to the one ResultCallback set
 * by setResultListener and dismiss the dialog, and a promo code on a RideshareDeepLinkingConfig is
 * copied to the clipboard.
 */
package com.calvalio.droid.shared.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.BaseRideshareDialog;
import com.calvalio.droid.shared.core.ScreenNavigator;
import app.rideshare.RideshareAuth;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.RideshareDeepLinkingConfig;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.util.SmartStringFormatter;
import androidx.core.content.ContextCompat;

/**
 * Content view of the error dialog. It inflates rideshare_error_dialog into itself and stacks
 * logo, title, message and promo code vertically, and bindError is what fills them.
 */
public class RideshareMessageDialog extends LinearLayout {
	@BindView(R.id.logo) protected ImageView logo;
	@BindView(R.id.title) protected TextView title;
	@BindView(R.id.message) protected TextView message;
	@BindView(R.id.promo_code) protected TextView promo;

	/**
	 * which is BUTTON_POSITIVE or BUTTON_NEGATIVE, and data is the action or intercepted URL on
	 * positive results (possibly null) and always null on negative ones.
	 */
	public interface ResultCallback {
		void onResult(int which, String data);
	}

	public RideshareMessageDialog(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.rideshare_error_dialog, this);
		// Binding has to come after the inflate, because the bound ids exist under this view only
		// once the layout is inflated.
		ButterKnife.bind(this);

		setOrientation(VERTICAL);
	}

	private void onPromoClicked(RideshareDeepLinkingConfig request, View view) {
		copyToClipboard(request, getContext());
	}

	/**
	 * The promo code serves as both the clip label and its text, and nothing is copied when no
	 * clipboard service is returned.
	 */
	private static void copyToClipboard(RideshareDeepLinkingConfig request, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			clipboard.setPrimaryClip(ClipData.newPlainText(request.getPromoCode(), request.getPromoCode()));
		}
	}

	/**
	 * Title and message each use the literal string when it is non-empty, else the string resource
	 * when its id is non-zero, else the view is hidden. Nothing here makes a hidden view visible
	 * again, so each content view is bound once.
	 */
	public void bindError(PackageRequestError error) {
		if (!TextUtils.isEmpty(error.getTitle())) {
			SmartStringFormatter.setSmartText(error.getTitle(), this.title);
		} else if (error.getTitleRes() != 0) {
			SmartStringFormatter.setSmartText(this.getContext().getString(error.getTitleRes()), this.title);
		} else {
			this.title.setVisibility(GONE);
		}
		if (!TextUtils.isEmpty(error.getMessage())) {
			SmartStringFormatter.setSmartText(error.getMessage(), this.message);
		} else if (error.getMessageRes() != 0) {
			SmartStringFormatter.setSmartText(this.getContext().getString(error.getMessageRes()), this.message);
		} else {
			this.message.setVisibility(GONE);
		}
		// With a logo, the whole layout and the message are centered horizontally; without one,
		// the logo is hidden and both align to the start.
		if (!TextUtils.isEmpty(error.getLogo())) {
			BaseRideshareDialog.loadLogo(error.getLogo(), logo, error.getSystemIdentifier());
			setGravity(Gravity.CENTER_HORIZONTAL);
			this.message.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			this.logo.setVisibility(GONE);
			setGravity(Gravity.START);
			this.message.setGravity(Gravity.START);
		}

		if (error instanceof RideshareDeepLinkingConfig) {
			RideshareDeepLinkingConfig config = (RideshareDeepLinkingConfig) error;
			if (!TextUtils.isEmpty(config.getPromoCode())) {
				promo.setText(config.getPromoCode());
				promo.setVisibility(View.VISIBLE);

				// Index 2 of the compound drawables is the right-hand one, so promo_code must have
				// both a background and a right drawable for these tints to apply.
				promo.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.background_level_4), PorterDuff.Mode.SRC_ATOP);
				promo.getCompoundDrawables()[2].setColorFilter(ContextCompat.getColor(getContext(), R.color.secondary_text), PorterDuff.Mode.SRC_ATOP);

				promo.setOnClickListener(v -> onPromoClicked(config, v));
			}
		}
	}

	/**
	 * The result listener set here is shared by every button handler and by the web dialog's URL
	 * interception.
	 */
	public static class ErrorDialogBuilder extends AlertDialog.Builder {
		private ResultCallback listener;

		public ErrorDialogBuilder(Context context) {
			super(context, R.style.DialogStyle);
		}

		private void onCancelClick(DialogInterface dialogInterface, int which) {
			dialogInterface.dismiss();
			if (listener != null) {
				listener.onResult(AlertDialog.BUTTON_NEGATIVE, null);
			}
		}

		private void onDismissClick(DialogInterface dialogInterface, int which) {
			dialogInterface.dismiss();
			if (listener != null) {
				listener.onResult(AlertDialog.BUTTON_NEGATIVE, null);
			}
		}

		/**
		 * The WebView fills a title-less, cancelable Dialog at 90% of the screen in each
		 * dimension, e.g. 972×1944 px on a 1080×2160 display.
		 */
		private Dialog showWebDialog(String url, Context context) {
			final Dialog dialog = new Dialog(context);
			WebView wv = new WebView(context);

			wv.loadUrl(url);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A URL starting with "transit" is not loaded: it goes to the listener as a
					// positive result and the dialog closes. Any other URL loads in the view.
					if (url.startsWith("transit")) {
						if (listener != null) listener.onResult(AlertDialog.BUTTON_POSITIVE, url);
						dialog.dismiss();
						return true;
					}
					return false;
				}
			});

			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			int w = (int) (displayMetrics.widthPixels * 0.9);
			int h = (int) (displayMetrics.heightPixels * 0.9);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
			FrameLayout frameLayout = new FrameLayout(context);
			frameLayout.setLayoutParams(params);
			frameLayout.addView(wv, params);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(frameLayout);
			dialog.setCancelable(true);
			dialog.show();

			return dialog;
		}

		/**
		 * Positive-button handler. Retry reports a positive result. Open-app and deep-link report
		 * one, then, when a URL exists, copy any promo code and start an ACTION_VIEW intent for
		 * it. Any other id reports a negative result, a null id reports nothing, and the dialog is
		 * dismissed in every case.
		 */
		private void handleAction(PackageRequestError e, String actionUrl, DialogInterface dialogInterface, int which) {
			if (e.getActionId() != null) {
				switch (e.getActionId()) {
					case "retry-request-ride":
						if (listener != null) {
							listener.onResult(AlertDialog.BUTTON_POSITIVE, actionUrl);
						}
						break;
					case "open-app":
					case "deep-link":
						if (listener != null) {
							listener.onResult(AlertDialog.BUTTON_POSITIVE, actionUrl);
						}
						if (actionUrl != null) {
							if (e instanceof RideshareDeepLinkingConfig) {
								RideshareDeepLinkingConfig request = ((RideshareDeepLinkingConfig) e);
								if (!TextUtils.isEmpty(request.getPromoCode())) {
									copyToClipboard(request, getContext());
								}
							}

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(actionUrl));
							getContext().startActivity(intent);
						}
						break;
					default:
						if (listener != null) {
							listener.onResult(AlertDialog.BUTTON_NEGATIVE, null);
						}
						break;
				}
			}
			dialogInterface.dismiss();
		}

		public ErrorDialogBuilder setResultListener(ResultCallback listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Returns null on the custom-tab path, so callers must accept a null dialog. The
		 * AlertDialog path both shows and returns the dialog.
		 */
		public Dialog createDialog(PackageRequestError e) {
			if (e.getActionId() != null) {
				if (ActionType.OPEN_APP.matches(e.getActionId()) && e.shouldDismissFlow()) {
					String actionUrl = e.getActionUrl();

					ScreenNavigator.openCustomTab(getContext(), actionUrl);
					if (listener != null) {
						listener.onResult(AlertDialog.BUTTON_POSITIVE, actionUrl);
					}
					return null;
				} else if (ActionType.OPEN_URL.matches(e.getActionId())) {
					return showWebDialog(e.getActionUrl(), getContext());
				} else if (ActionType.SIGN_IN.matches(e.getActionId())) {
					RideshareAuth instance = RideshareAuth.getInstance(getContext());
					// Signing out first makes requestAuth start a fresh sign-in for that provider.
					// Its callbacks are empty, so the listener hears nothing of the outcome.
					instance.signOut(e.getSystemIdentifier(), null);
					instance.requestAuth(e.getSystemIdentifier(), new RideshareAuth.SignInListener() {
						@Override
						public void onCancelled() {
						}

						@Override
						public void onSignedIn(SharingSystemIdentifier systemIdentifier, String accessToken) {
						}
					}, null, R.string.stats_nearby_list);
				}
			}

			RideshareMessageDialog content = new RideshareMessageDialog(getContext());
			content.bindError(e);

			setView(content);

			setCancelable(true);

			String btnText = e.getButtonTitle();
			if (TextUtils.isEmpty(btnText)) {
				btnText = getContext().getString(R.string.ok);
			}

			// A deep-link config replaces both the button text and the URL with its fallback
			// values, overriding the title or OK default chosen above.
			String actionUrl = null;
			if (e instanceof RideshareDeepLinkingConfig) {
				RideshareDeepLinkingConfig config = (RideshareDeepLinkingConfig) e;
				btnText = config.getFallbackButtonTitle();
				actionUrl = config.getFallbackUrl();
			} else {
				actionUrl = e.getActionUrl();
			}

			String finalActionUrl = actionUrl;
			// The button text is uppercased as a spannable here, so the formatting from
			// buildSpannable is kept.
			setPositiveButton(SmartStringFormatter.toUpperCaseSpannable(SmartStringFormatter.buildSpannable(btnText, new TextView(getContext()), false, false)), (dialogInterface, which) -> handleAction(e, finalActionUrl, dialogInterface, which));

			if (e.getActionId() != null) {
				switch (e.getActionId()) {
					case "retry-request-ride":
						setNegativeButton(R.string.maybe_later, (dialogInterface, which) -> onCancelClick(dialogInterface, which));
						break;
					case "open-app":
						setNegativeButton(R.string.cancel, (dialogInterface, which) -> onDismissClick(dialogInterface, which));
						break;
				}
			}

			// Buttons can be recolored only after show, and getButton returns null for a button
			// that was never set, hence the check on the negative one.
			AlertDialog dialog = create();
			dialog.show();

			int color = e.getColor().get(getContext());
			if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.secondary_text));
			}
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
			// Clearing the transformation method stops the button from applying its own caps over
			// the spannable that is already uppercased.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTransformationMethod(null);
			return dialog;
		}

		/**
		 * Plain show() always throws, so every dialog is made through createDialog with an error.
		 */
		@Override
		public AlertDialog show() {
			throw new IllegalArgumentException("Error not defined");
		}
	}
}
