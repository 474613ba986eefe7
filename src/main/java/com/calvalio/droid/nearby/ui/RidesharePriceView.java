/*
 * Shows a fare and the card it will be charged to: the amount is formatted in the product's
 * currency, and the card's id and icon appear beside it. The "charged to" label is hidden unless
 * the view's boolean style attribute turns it on.
 */
package com.calvalio.droid.nearby.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.util.IconRepository;
import com.calvalio.droid.shared.util.NumberFormatUtility;


public class RidesharePriceView extends LinearLayout {

    @BindView(R.id.price_text)
    protected TextView priceTextView;

    @BindView(R.id.charged_to)
    protected View chargedTo;

    @BindView(R.id.card_image)
    protected ImageView cardImage;

    @BindView(R.id.card_text)
    protected TextView descriptionCardTextView;

    public RidesharePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    /**
     * Loads the card icon for the method's payment key into cardImage at 17dp.
     */
    private void showCard(RidesharePaymentMethod paymentMethod) {
        IconRepository cardIcon = IconRepository.of(paymentMethod.getPaymentKey());
        cardIcon.setSizeDp(17);
        cardIcon.loadIntoViews(cardImage);
    }

    private void init(Context context, AttributeSet attrs) {
        LinearLayout.inflate(getContext(), R.layout.rideshare_price_dialog_section, this);
        ButterKnife.bind(this, this);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.priceViewAttrs);
            // Reads the first attribute of the priceViewAttrs styleable, defaulting to false. The
            // TypedArray is recycled after this single read.
            if (a.getBoolean(0, false)) {
                chargedTo.setVisibility(VISIBLE);
            }
            a.recycle();
        }
    }

    /**
     * price is in hundredths of the currency unit, so 1250 is formatted as 12.5. Zero or negative
     * values show empty text. The card id and icon are set in every case.
     */
    public void setPriceAndMethod(int price, RideshareProduct product, RidesharePaymentMethod paymentMethod) {
        if (price > 0) {
            priceTextView.setText(NumberFormatUtility.formatCurrencyFor(price / 100.0, product.getCurrency()));
        } else {
            priceTextView.setText("");
        }

        descriptionCardTextView.setText(paymentMethod.getId());
        showCard(paymentMethod);
    }
}
