/*
 * Shows a one-button dialog saying the receipt will be sent by email, with the title hidden; the
 * button only dismisses it and notifies nothing.
 */
package com.calvalio.droid.nearby;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.calvalio.CAL.R;

public class RideshareReceiptDialog extends BaseRideshareDialog {

    public RideshareReceiptDialog() {
        super(R.layout.rideshare_receipt_email);
    }

    private void onThanksClicked(DialogInterface dialogInterface, int which) {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialogBuilder(savedInstanceState);
        builder.setPositiveButton(R.string.thanks_exclamation, this::onThanksClicked);
        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // title and message are inherited fields; only the message is used here.
        title.setVisibility(View.GONE);
        message.setText(R.string.your_receipt_will_be_sent_by_email);
    }
}
