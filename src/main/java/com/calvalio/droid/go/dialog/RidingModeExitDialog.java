/*
 * Asks the user to confirm leaving riding mode in an AlertDialog with a stay button and an exit
 * button. The stay button only closes the dialog, while the exit button goes through onClick to
 * the listener passed to newInstance. The help_count argument chooses between a simple subtitle
 * and one with a red count label. The mood icon and the exit button are both tinted with the
 * negative color.
 */
package com.calvalio.droid.go.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.dialog.StyledDialogFragment;

import androidx.core.content.ContextCompat;

public class RidingModeExitDialog extends StyledDialogFragment implements DialogInterface.OnClickListener {
    @BindView(R.id.mood)
    ImageView mood;
    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.red_text)
    TextView redText;

    /**
     * Kept only in memory and not in the arguments, so after the framework recreates the dialog it
     * is null and onClick does nothing.
     */
    private OnClickListener exitListener;

    public RidingModeExitDialog() {
        super(R.layout.dialog_riding_mode_exit);
    }

    public static RidingModeExitDialog newInstance(int helpInKm, OnClickListener exitListener) {
        RidingModeExitDialog ridingModeExitDialog = new RidingModeExitDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("help_count", helpInKm);
        ridingModeExitDialog.setExitListener(exitListener);
        ridingModeExitDialog.setArguments(bundle);
        return ridingModeExitDialog;
    }

    public static void show2(FragmentManager manager, int helpInKm, OnClickListener exitListener) {
        RidingModeExitDialog dialog = RidingModeExitDialog.newInstance(helpInKm, exitListener);
        dialog.show(manager, "exit_go");
    }

    public void setExitListener(OnClickListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * Set as the listener of the exit button in onCreateDialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (exitListener != null) {
            exitListener.onClick(dialogInterface, which);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialogBuilder(savedInstanceState);
        // An AlertDialog button closes the dialog after its listener returns, so the empty handler
        // is enough to stay.
        builder.setNegativeButton(R.string.confirm_stay, (dialog, which) -> onConfirmStay(dialog, which));
        builder.setPositiveButton(R.string.exit_go, this);
        return builder.create();
    }

    private static void onConfirmStay(DialogInterface dialog, int which) {
        // no op, dismiss dialog
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() == null) return;

        int negativeColor = ContextCompat.getColor(getContext(), R.color.negative);
        AlertDialog alertDialog = (AlertDialog) getDialog();
        // getButton needs the dialog to be shown, which super.onStart does first; only the exit
        // button gets the negative color.
        alertDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(negativeColor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // getArguments must be non-null, as newInstance makes it; a missing key reads as 0.
        int count = this.getArguments().getInt("help_count", 0);
        mood.setImageResource(R.drawable.exit_go_sad);
        int subtitleRes;

        // Example: a count of 0 or below gives the simple subtitle and hides the label; a count of
        // 3 formats exit_rider_count with 3 and shows the label on a tinted background.
        if (count <= 0) {
            subtitleRes = R.string.exit_go_title_sad_simple;
            redText.setVisibility(View.GONE);
        } else {
            redText.setText(view.getContext().getString(R.string.exit_rider_count, count));
            redText.getBackground().setColorFilter(ContextCompat.getColor(view.getContext(), R.color.negative), PorterDuff.Mode.SRC_ATOP);
            redText.setVisibility(View.VISIBLE);
            subtitleRes = R.string.exit_go_title_sad;
        }
        subtitle.setText(subtitleRes);

        int negative = ContextCompat.getColor(mood.getContext(), R.color.negative);
        mood.setColorFilter(negative, PorterDuff.Mode.SRC_ATOP);
    }
}
