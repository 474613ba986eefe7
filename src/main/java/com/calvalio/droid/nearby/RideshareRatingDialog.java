/*
 * A non-cancelable end-of-ride dialog that collects a star rating and hands it to a listener when
 * submit is pressed. The rating resets to 5 each time the view is created, then follows the bar,
 * cut to a whole number and kept at least 1. The two background star layers are tinted a faded
 * colour and the filled layer gets the theme's primary colour. The message names the driver when
 * one is set.
 */
package com.calvalio.droid.nearby;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.RideshareDriver;
import com.calvalio.droid.shared.util.ColorUtils;

import androidx.core.content.ContextCompat;

public class RideshareRatingDialog extends BaseRideshareDialog {
    @BindView(R.id.ratingBar) protected RatingBar ratingBar;
    private RatingListener listener;
    private RideshareDriver driver;
    /**
     * Reset to 5 in onViewCreated, so submitting without touching the bar reports 5.
     */
    private int rating;

    public RideshareRatingDialog() {
        super(R.layout.rideshare_rating_dialog);
    }

    private void onSubmitClicked(DialogInterface dialog, int which) {
        // setListener must have been called before the user can submit.
        listener.onRatingSubmitted(rating);
        dismiss();
    }

    private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The cast truncates and then the clamp applies. Example: 3.5 becomes 3, and 0.0 or 0.5
        // becomes 1.
        this.rating = Math.max(1, (int) rating);
    }

    public void setDriver(RideshareDriver driver) {
        this.driver = driver;
        // message is null until the view exists, so text is only set then; onViewCreated calls
        // this again to apply a driver set earlier.
        if (message != null) {
            if (driver != null) {
                message.setText(getString(R.string.how_was_your_ride_with_driver, driver.getFirstName()));
            } else {
                message.setText(R.string.how_was_your_ride);
            }
        }
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialogBuilder(savedInstanceState);
        builder.setPositiveButton(R.string.submit_rating, this::onSubmitClicked);

        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside taps do not close it; only submit does.
        setCancelable(false);
        title.setText(R.string.you_have_arrived);

        rating = 5;
        ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);

        int defaultColor = ContextCompat.getColor(view.getContext(), R.color.faded_text);

        // The progress drawable must be a LayerDrawable with at least three layers: 0 and 1 get
        // the faded colour, and 2 gets the primary colour.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(ColorUtils.resolveThemeColor(view.getContext(), R.attr.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        setDriver(driver);

    }

    public interface RatingListener {
        void onRatingSubmitted(int rating);
    }
}
