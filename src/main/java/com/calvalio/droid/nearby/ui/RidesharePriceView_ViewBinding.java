/*
 * Connects RidesharePriceView's four annotated fields to views in its inflated layout. The
 * constructor looks each one up by id and fails on a missing or wrong-typed view.
 */
package com.calvalio.droid.nearby.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class RidesharePriceView_ViewBinding implements Unbinder {
    private RidesharePriceView target;

    public RidesharePriceView_ViewBinding(RidesharePriceView target, View source) {
        this.target = target;

        target.priceTextView = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'priceTextView'", TextView.class);
        target.chargedTo = Utils.findRequiredView(source, R.id.charged_to, "field 'chargedTo'");
        target.cardImage = Utils.findRequiredViewAsType(source, R.id.card_image, "field 'cardImage'", ImageView.class);
        target.descriptionCardTextView = Utils.findRequiredViewAsType(source, R.id.card_text, "field 'descriptionCardTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        RidesharePriceView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.priceTextView = null;
        target.chargedTo = null;
        target.cardImage = null;
        target.descriptionCardTextView = null;
    }
}
