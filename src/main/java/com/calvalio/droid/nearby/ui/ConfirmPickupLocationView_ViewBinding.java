/*
 * Connects ConfirmPickupLocationView's annotated fields to views in its inflated layout, and
 * reverses that on unbind. ButterKnife.bind locates this class by the target's name plus the
 * _ViewBinding suffix.
 */
package com.calvalio.droid.nearby.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class ConfirmPickupLocationView_ViewBinding implements Unbinder {
    private ConfirmPickupLocationView target;

    private View confirmationView;

    /**
     * Each lookup fails with the quoted description if the id is missing or the view has the wrong
     * type. The confirm button also gets a debouncing listener that forwards taps to
     * onConfirmationClick.
     */
    public ConfirmPickupLocationView_ViewBinding(final ConfirmPickupLocationView target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(
            source,
            R.id.confirmation_pickup_button,
            "field 'confirmationButton' and method 'onConfirmationClick'");
        target.confirmationButton = Utils.castView(view, R.id.confirmation_pickup_button, "field 'confirmationButton'", TextView.class);
        // Kept so unbind can detach the click listener after the target's field is cleared.
        confirmationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfirmationClick();
            }
        });
        target.addressTextView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressTextView'", TextView.class);
        target.lastDigit = Utils.findRequiredViewAsType(source, R.id.last_digit, "field 'lastDigit'", TextView.class);
        target.cardImage = Utils.findRequiredViewAsType(source, R.id.card_image, "field 'cardImage'", ImageView.class);
        target.price = Utils.findRequiredViewAsType(source, R.id.rideshare_price, "field 'price'", TextView.class);
        target.backgroundPrice = Utils.findRequiredView(source, R.id.rideshare_price_background, "field 'backgroundPrice'");
        target.ridersImage = Utils.findRequiredViewAsType(source, R.id.rideshare_riders, "field 'ridersImage'", ImageView.class);
        target.seatsAvailableTextView = Utils.findRequiredViewAsType(source, R.id.seats_available, "field 'seatsAvailableTextView'", TextView.class);
        target.separatorLayout = Utils.findRequiredView(source, R.id.separator, "field 'separatorLayout'");
        target.separatorHorizontal = Utils.findRequiredView(source, R.id.separator_horizontal, "field 'separatorHorizontal'");
        target.seatsLayout = Utils.findRequiredView(source, R.id.seats_layout, "field 'seatsLayout'");
        target.cardLayout = Utils.findRequiredView(source, R.id.card_layout, "field 'cardLayout'");
        target.creditGroup = Utils.findRequiredView(source, R.id.credit_group, "field 'creditGroup'");
    }

    @Override
    public void unbind() {
        ConfirmPickupLocationView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.confirmationButton = null;
        target.addressTextView = null;
        target.lastDigit = null;
        target.cardImage = null;
        target.price = null;
        target.backgroundPrice = null;
        target.ridersImage = null;
        target.seatsAvailableTextView = null;
        target.separatorLayout = null;
        target.separatorHorizontal = null;
        target.seatsLayout = null;
        target.cardLayout = null;
        target.creditGroup = null;

        confirmationView.setOnClickListener(null);
        confirmationView = null;
    }
}
