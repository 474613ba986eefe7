/*
 * A non-cancelable dialog that offers fixed tip amounts in a grid and passes the chosen amount to
 * a listener when done is pressed. onViewCreated formats each amount as a whole-currency label for
 * the product and gives the labels to the grid, coloured from the product. A grid tap maps its
 * position back to the same index of tipAmounts. selectedTip starts at 0, so pressing done without
 * a tap reports 0.
 */
package com.calvalio.droid.nearby;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.ui.RideshareGridButton;
import com.calvalio.droid.shared.model.cpp.RideshareDriver;
import com.calvalio.droid.shared.util.NumberFormatUtility;

public class RideshareTipDialog extends BaseRideshareDialog {
    /**
     * Labels are built from this array in order, so grid position i stands for tipAmounts[i].
     * Example: tapping position 3 selects 5.
     */
    private int[] tipAmounts = {0, 1, 2, 5};
    private int selectedTip;
    private TipListener listener;
    private RideshareDriver driver;

    @BindView(R.id.tip_grid_button) protected RideshareGridButton rideshareGridButton;

    public RideshareTipDialog() {
        super(R.layout.tip_layout);
    }

    private void onDoneClicked(DialogInterface dialogInterface, int which) {
        // setListener must have been called before done is pressed.
        listener.onTipSelected(selectedTip);
        dismiss();
    }

    private void onTipItemClicked(AdapterView<?> adapterView, View view, int position, long l) {
        selectedTip = tipAmounts[position];
    }

    public void setDriver(RideshareDriver driver) {
        this.driver = driver;
    }

    public void setListener(TipListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialogBuilder(savedInstanceState);
        builder.setPositiveButton(R.string.done, this::onDoneClicked);

        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);

        // The driver must be set before the view is created, because setDriver here does not
        // update the title afterwards.
        if (driver != null) {
            title.setText(getString(R.string.give_driver_name_a_tip, driver.getFirstName()));
        } else {
            title.setText(getString(R.string.give_your_driver_a_tip));
        }
        message.setVisibility(View.GONE);

        String[] tipsAmount = new String[tipAmounts.length];

        for (int i = 0; i < tipAmounts.length; i++) {
            // Each amount is formatted as a whole amount in the product's currency, so index order
            // is kept for the tap lookup.
            tipsAmount[i] = NumberFormatUtility.formatCurrencyWholeFor(tipAmounts[i], getProduct().getCurrency());
        }

        rideshareGridButton.setOnItemClickListener(this::onTipItemClicked);
        // Label text uses the product's text colour and the buttons use the product's colour, both
        // resolved against the grid's context.
        rideshareGridButton.setItems(tipsAmount, getProduct().getTextColor().get(rideshareGridButton.getContext()), getProduct().getColor().get(rideshareGridButton.getContext()));
    }

    public interface TipListener {
        void onTipSelected(int tipAmount);
    }
}
