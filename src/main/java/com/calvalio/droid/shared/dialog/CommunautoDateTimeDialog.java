/*
 * Shows a dialog for choosing the start and end of a vehicle reservation inside a range set with
 * setRange. onViewCreated bounds both date pickers to that range, keeps the end at least an hour
 * after the range start, and colors both pickers. Each later start change moves the end's earliest
 * allowed time to 30 minutes after the new start. Pressing the positive button reports both picker
 * values to OnRangeSelectedListener, and a label states until when the vehicle is available.
 */
package com.calvalio.droid.shared.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.HorizontalDatePicker;
import com.calvalio.droid.shared.util.ColorUtils;

import java.util.Calendar;

public class CommunautoDateTimeDialog extends StyledDialogFragment implements DialogInterface.OnClickListener {
    @BindView(R.id.end_time)
    HorizontalDatePicker endTime;
    @BindView(R.id.start_time)
    HorizontalDatePicker startTime;
    @BindView(R.id.until)
    TextView until;
    private long minMillis, maxMillis;
    private OnRangeSelectedListener listener;
    /**
     * 0 means unset; onViewCreated then uses the theme's primary color, before onStart tints the
     * button with it.
     */
    private int color = 0;
    private Calendar calendar = Calendar.getInstance();

    public CommunautoDateTimeDialog() {
        super(R.layout.communauto_date_time_picker, R.string.reserve_vehicle_from);
    }

    /**
     * Day numbers come from dividing epoch milliseconds by a day, so they count UTC days. A time
     * less than two such days ahead gets a relative date and time, and any later time gets an
     * absolute date and time with an abbreviated month and no year.
     */
    private String formatWhen(long when) {
        int whenInDays = (int) (when / DateUtils.DAY_IN_MILLIS);
        int nowInDays = (int) (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
        if (whenInDays - nowInDays < 2) {
            return DateUtils.getRelativeDateTimeString(getActivity(), when, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_NO_YEAR).toString();
        }

        return DateUtils.formatDateTime(getContext(), when, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Example: a start at 10:00 makes 10:30 the earliest end; the initial end minimum set in
     * onViewCreated is an hour after the range start instead.
     */
    private void onStartTimeChanged(HorizontalDatePicker picker, long oldVal, long newVal) {
        endTime.setMinDate(newVal + 30 * DateUtils.MINUTE_IN_MILLIS);
    }

    public void setListener(OnRangeSelectedListener listener) {
        this.listener = listener;
    }

    public void setRange(long min, long max) {
        calendar.setTimeInMillis(min);
        this.minMillis = min;
        this.maxMillis = max;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Used only for the positive button; the cancel button goes to onCancelClick.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onRangeSelected(startTime.getValue(), endTime.getValue());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = super.createDialogBuilder(savedInstanceState);
        builder.setPositiveButton(R.string.reserve_vehicle, this);
        builder.setNegativeButton(R.string.cancel, (d, w) -> onCancelClick(d, w));

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (color == 0) {
            color = ColorUtils.resolveThemeColor(getContext(), R.attr.colorPrimary);
        }

        startTime.setMinDate(minMillis);
        startTime.setMaxDate(maxMillis);
        startTime.setSelectedBackgroundColor(color);
        startTime.setOnValueChangedListener((p, o, n) -> onStartTimeChanged(p, o, n));

        endTime.setSelectedBackgroundColor(color);
        endTime.setMinDate(minMillis + 60 * DateUtils.MINUTE_IN_MILLIS);
        endTime.setMaxDate(maxMillis);

        String formattedUntil = this.formatWhen(maxMillis);
        // Lowercases the first character so the formatted time reads correctly inside the
        // sentence.
        formattedUntil = formattedUntil.substring(0, 1).toLowerCase() + formattedUntil.substring(1);
        until.setText(getString(R.string.vehicle_available_until, formattedUntil));
    }

    private static void onCancelClick(DialogInterface dialogInterface, int which) {

    }

    public interface OnRangeSelectedListener {
        void onRangeSelected(long min, long max);
    }
}
