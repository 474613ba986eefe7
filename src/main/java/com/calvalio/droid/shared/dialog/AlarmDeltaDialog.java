/*
 * Shows a dialog for choosing a reminder offset in minutes for a route alarm, using a horizontal
 * number picker or, if the layout has none, a text field. The static show builds and configures an
 * instance. Each setter stores its value and also pushes it to the views when they are already
 * bound, and onViewCreated applies whatever was stored before the views existed. The chosen value
 * is kept in delta and reported through OnDeltaSelectedListener when either button is pressed.
 * While the dialog is started, a Timer lowers the picker's maximum by one each minute, and onStop
 * cancels it.
 */
package com.calvalio.droid.shared.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.calvalio.CAL.R;
import com.calvalio.droid.schedule.SchedulesScreen;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.ui.HorizontalNumberPicker;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.IconRepository;

import java.util.Timer;
import java.util.TimerTask;

import androidx.core.content.ContextCompat;

public class AlarmDeltaDialog extends StyledDialogFragment implements TextWatcher {
    @BindView(R.id.bell)
    ImageView bell;
    @BindView(R.id.bell_mask)
    ImageView bellMask;
    @BindView(R.id.delta_text_bottom)
    TextView bottomText;
    @Nullable
    @BindView(R.id.delta_picker)
    HorizontalNumberPicker deltaPicker;
    @Nullable
    @BindView(R.id.delta_picker_text)
    EditText deltaText;
    @BindView(R.id.focus_helper)
    View focusHelper;
    @BindView(R.id.main_image)
    ImageView mainImage;
    @BindView(R.id.title)
    TextView titleText;
    @BindView(R.id.delta_text_top)
    TextView topText;

    /**
     * Picker bounds and the current value, all in minutes; show replaces the 0 to 9 defaults with
     * 0 to 60, and a defaultDelta of -1 means no default is marked on the picker.
     */
    private int minDelta = 0, maxDelta = 9, delta, defaultDelta = -1;
    private int positiveButtonTextRes = R.string.schedule_alarm_set_reminder;
    private OnDeltaSelectedListener listener;
    private ColorStateList colorStates;
    private NearbyRoute route;
    private String destinationName;
    private AlarmDeltaDialogType type;
    private String bottomMessage;
    /**
     * Set when updateTopText runs before the fragment has an activity, so onAttach can redo the
     * update.
     */
    private boolean pendingTextUpdate;
    /**
     * Created in startMinuteTimer on each onStart, and cancelled in onStop or by its own task.
     */
    private Timer timer;

    public AlarmDeltaDialog() {
        super(R.layout.delta_picker);
    }

    /**
     * Builds, configures and shows the dialog; currentOffset is divided by 60 into whole minutes
     * and capped at 60.
     */
    public static void show(TransitActivity activity, AlarmDeltaDialogType type, NearbyRoute route, String destinationName, int currentOffset, OnDeltaSelectedListener listener) {
        // Integer division, so 330 becomes 5; -1 becomes 0, and any other negative value passes
        // through unchanged.
        if (currentOffset >= 0) {
            currentOffset = currentOffset / 60;
        } else if (currentOffset == -1) {
            currentOffset = 0;
        }

        // The text color falls back to white when there is no route or when the vehicle color is
        // black.
        int vehicleColor;
        int vehicleTextColor = ContextCompat.getColor(activity, R.color.white);
        if (route != null) {
            vehicleColor = route.getColor().get(activity);
            vehicleTextColor = route.getTextColor(activity);
        } else {
            vehicleColor = ColorUtils.resolveThemeColor(activity, R.attr.colorPrimary);
        }
        if (vehicleColor == Color.BLACK) {
            vehicleTextColor = ContextCompat.getColor(activity, R.color.white);
        }

        // ColorStateList picks the first entry whose states match, so the plain and pressed states
        // use the text color, selected uses the vehicle color and focused uses the vehicle text
        // color; a view both pressed and selected gets the pressed entry.
        ColorStateList colorStates = new ColorStateList(
                new int[][]{
                        new int[]{
                                -android.R.attr.state_pressed,
                                -android.R.attr.state_selected,
                                -android.R.attr.state_focused
                        },
                        new int[]{
                                android.R.attr.state_pressed
                        },
                        new int[]{
                                android.R.attr.state_selected
                        },
                        new int[]{
                                android.R.attr.state_focused
                        }
                },
                new int[]{
                        ContextCompat.getColor(activity, R.color.text),
                        ContextCompat.getColor(activity, R.color.text),
                        vehicleColor,
                        vehicleTextColor
                }
        );

        AlarmDeltaDialog dialog = new AlarmDeltaDialog();
        dialog.setRoute(route);
        dialog.setColorStates(colorStates);
        dialog.setType(type);
        dialog.setPositiveButtonText(R.string.save);
        if (destinationName != null) {
            dialog.setDestinationName(destinationName);
        }
        dialog.setMinDelta(0);
        dialog.setMaxDelta(60);
        // Example: an offset of 5400 gives 90 minutes, which is capped here to 60.
        dialog.setDelta(Math.min(60, currentOffset));
        dialog.setListener(listener);
        // show commits the fragment asynchronously, so the views are not yet bound when the bottom
        // message is set below; the message is stored and shown in onViewCreated. An
        // IllegalStateException from show, for example after the activity's state was saved, drops
        // the dialog without notice.
        try {
            dialog.show(activity.getSupportFragmentManager(), null);
            // A value of 1 to 90 in SchedulesScreen.lastPageIndex is used as the walking time in
            // minutes: it becomes the bottom message, the default marked on the picker and, if
            // delta is still 0, the value itself.
            if (SchedulesScreen.lastPageIndex > 0 && SchedulesScreen.lastPageIndex <= 90) {
                dialog.setBottomMessage(walkMinutesText(activity), SchedulesScreen.lastPageIndex);
                dialog.setDefaultDelta(SchedulesScreen.lastPageIndex);
            } else {
                dialog.setBottomMessage("", -1);
            }
        } catch (IllegalStateException e) {
            // ignore
        }
    }

    /**
     * Formats the walking time held in SchedulesScreen.lastPageIndex, choosing the zero, one or
     * many wording for the minute unit.
     */
    private static String walkMinutesText(Context context) {
        int minutes = SchedulesScreen.lastPageIndex;
        int minutesText;
        if (minutes == 0) {
            minutesText = R.string.zero_minute;
        } else if (minutes == 1) {
            minutesText = R.string.one_minute;
        } else {
            minutesText = R.string.multiple_minute;
        }

        return context.getString(R.string.schedule_alarm_x_minute_walk_to_stop, context.getString(R.string.n_min, minutes, context.getString(minutesText)));
    }

    /**
     * Rewrites the sentence above the picker from delta, type and destinationName; without a
     * destination the sentence is hidden.
     */
    private void updateTopText() {
        // getString needs an attached context, so before onAttach the update is only flagged.
        if (getActivity() == null) {
            pendingTextUpdate = true;
        } else if (destinationName == null) {
            topText.setVisibility(View.GONE);
        } else {
            int minutesText;
            if (delta == 0) {
                minutesText = R.string.zero_minute;
            } else if (delta == 1) {
                minutesText = R.string.one_minute;
            } else {
                minutesText = R.string.multiple_minute;
            }

            String deltaText = getString(minutesText);
            if (type == AlarmDeltaDialogType.BeforeDeparture) {
                topText.setText(getString(R.string.minutes_before_departure, deltaText));
            } else if (type == AlarmDeltaDialogType.BeforeLeaving) {
                topText.setText(getString(R.string.minutes_before_i_need_to_leave, deltaText));
            } else if (type == AlarmDeltaDialogType.CustomWalk) {
                topText.setText(getString(R.string.minutes_to_get_to, deltaText, destinationName));
            }
            topText.setVisibility(View.VISIBLE);
        }
    }

    public void setType(AlarmDeltaDialogType mode) {
        this.type = mode;
    }

    /**
     * The views may not be bound yet, so the message is also stored for onViewCreated. A positive
     * defaultDelta replaces delta only while delta is 0; for example, 0 with defaultDelta 7
     * becomes 7.
     */
    public void setBottomMessage(String message, int defaultDelta) {
        this.bottomMessage = message;
        if (bottomText != null) {
            if (TextUtils.isEmpty(message)) {
                bottomText.setVisibility(View.GONE);
            } else {
                bottomText.setText(message);
                bottomText.setVisibility(View.VISIBLE);
            }
        }

        if (defaultDelta > 0 && delta == 0) {
            setDelta(defaultDelta);
        }
    }

    public void setRoute(NearbyRoute route) {
        this.route = route;
    }

    /**
     * Only marks the value on the picker; it does not change delta.
     */
    public void setDefaultDelta(int defaultDelta) {
        this.defaultDelta = defaultDelta;
        if (deltaPicker != null) {
            deltaPicker.setDefaultValue(defaultDelta);
        }
    }

    /**
     * Re-running afterTextChanged clamps any number already typed into the new bounds.
     */
    public void setMaxDelta(int maxDelta) {
        this.maxDelta = maxDelta;
        if (deltaPicker != null) {
            deltaPicker.setMaxValue(maxDelta);
        }
        if (deltaText != null) {
            afterTextChanged(deltaText.getText());
        }
    }

    public void setMinDelta(int minDelta) {
        this.minDelta = minDelta;
        if (deltaPicker != null) {
            deltaPicker.setMinValue(minDelta);
        }
        if (deltaText != null) {
            afterTextChanged(deltaText.getText());
        }
    }

    public void setListener(OnDeltaSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Read in onCreateDialog, so it takes effect only if set before the dialog is created.
     */
    public void setPositiveButtonText(@StringRes int res) {
        positiveButtonTextRes = res;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
        if (topText != null) {
            updateTopText();
        }
    }

    /**
     * The positive button takes the color for the selected state, which with the list built in
     * show is the vehicle color; before the dialog exists, onStart applies it instead.
     */
    public void setColorStates(ColorStateList colorStates) {
        this.colorStates = colorStates;
        if (deltaPicker != null) {
            deltaPicker.setTextColor(this.colorStates);
        }
        if (deltaText != null) {
            deltaText.setTextColor(this.colorStates);
        }

        if (getDialog() != null) {
            int color = this.colorStates.getColorForState(new int[]{android.R.attr.state_selected}, this.colorStates.getDefaultColor());
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        }
    }

    /**
     * Writing the text field fires afterTextChanged when this dialog is its watcher, so the value
     * is clamped there as well.
     */
    public void setDelta(int delta) {
        this.delta = delta;
        if (deltaPicker != null) {
            deltaPicker.setValue(delta);
        }
        if (deltaText != null) {
            deltaText.setText(String.valueOf(this.delta));
        }
        if (topText != null) {
            updateTopText();
        }
    }

    public void startMinuteTimer() {
        // Milliseconds left until the next minute, used as the first delay. At 45,000 elapsed
        // the first tick comes 15 s later, then every 60 s.
        long offsetToMinute = 60000 - System.currentTimeMillis() % 60000;
        // Runs on the Timer's background thread, so picker changes are posted to the view's
        // thread; a missing picker or a maximum of 0 cancels the timer.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (deltaPicker != null && deltaPicker.getMaxValue() > 0) {
                    deltaPicker.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick removes one minute from the range. Example: with maximum
                            // 60 and value 60, the next tick gives maximum 59 and value 59, while
                            // a value of 20 is left alone.
                            deltaPicker.setMaxValue(deltaPicker.getMaxValue() - 1);
                            if (deltaPicker.getValue() > deltaPicker.getMaxValue()) {
                                deltaPicker.setValue(deltaPicker.getValue() - 1);
                                delta = deltaPicker.getValue();
                            }
                        }
                    });
                } else {
                    timer.cancel();
                }
            }
        };
        // The TimerTask only wraps the Runnable; the first run waits until the next whole minute,
        // and later runs come every 60 seconds.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, offsetToMinute, 60000);
    }

    /**
     * Parses the typed number and keeps delta within minDelta and maxDelta. An out-of-range entry
     * is replaced by the nearest bound, and once this dialog is the field's watcher that setText
     * calls this method again, which then stores the bound: typing 75 with maximum 60 gives 60.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (deltaText == null) {
            return;
        }
        // Empty or non-numeric text leaves delta at its last value.
        try {
            int parsedDelta = Integer.valueOf(s.toString());

            if (parsedDelta > maxDelta) {
                deltaText.setText(String.valueOf(maxDelta));
            } else if (parsedDelta < minDelta) {
                deltaText.setText(String.valueOf(minDelta));
            } else {
                delta = parsedDelta;
            }
        } catch (NumberFormatException e) {
            //user deleted everything before typing a new number.
        }
    }

    /**
     * Replays an update deferred by updateTopText, but only once the views are bound; otherwise
     * onViewCreated updates the text itself.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (pendingTextUpdate && topText != null) {
            pendingTextUpdate = false;
            updateTopText();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = super.createDialogBuilder(savedInstanceState);

        // Both buttons pass delta as it is at click time, with button code 1 for the positive
        // button and 2 for the negative.
        builder.setPositiveButton(getResources().getString(positiveButtonTextRes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onButtonClick(dialog, 1, delta);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onButtonClick(dialog, 2, delta);
                }
            }
        });

        return builder.create();
    }

    /**
     * super.onStart shows the dialog, so its buttons exist after that call; colorStates must
     * already be set here.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() instanceof AlertDialog) {
            int color = colorStates.getColorForState(new int[]{android.R.attr.state_selected}, colorStates.getDefaultColor());
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        }
        // Gives initial focus to the helper view instead of the number input.
        focusHelper.requestFocus();
        // Each start creates a new timer, and onStop cancels it.
        startMinuteTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Applies all state stored before the views were bound; type must be set before this, since
     * the switch below fails on null.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTopText();

        if (TextUtils.isEmpty(bottomMessage)) {
            bottomText.setVisibility(View.GONE);
        } else {
            bottomText.setText(bottomMessage);
            bottomText.setVisibility(View.VISIBLE);
        }

        // Modes other than CustomWalk do not allow 0 minutes: an unset delta of 0 becomes 1 before
        // leaving and 5 before departure.
        switch (type) {
            case BeforeLeaving:
                minDelta = 1;
                this.delta = this.delta == 0 ? 1 : this.delta;
                break;
            case BeforeDeparture:
                minDelta = 1;
                this.delta = this.delta == 0 ? 5 : this.delta;
                break;
            case CustomWalk:
                minDelta = 0;
                break;
        }
        // The picker is used when the layout has one; the text field is used only when it does
        // not, and only then does this dialog watch the typed text.
        if (deltaPicker != null) {
            deltaPicker.setMinValue(minDelta);
            deltaPicker.setMaxValue(maxDelta);
            deltaPicker.setNumberOfValues(60);
            deltaPicker.setValue(delta);
            deltaPicker.setDefaultValue(defaultDelta);
            if (colorStates != null) {
                deltaPicker.setTextColor(colorStates);
            }
            // Keeps delta and the top sentence in step with the picker.
            deltaPicker.setOnValueChangedListener(new HorizontalNumberPicker.OnValueChangedListener() {
                @Override
                public void onValueChanged(HorizontalNumberPicker picker, int oldVal, int newVal) {
                    delta = newVal;
                    updateTopText();
                }
            });
        } else if (deltaText != null) {
            deltaText.setText(String.valueOf(delta));
            deltaText.addTextChangedListener(this);
            if (colorStates != null) {
                deltaText.setTextColor(colorStates);
            }
        }

        // CustomWalk hides the title and bell; the other modes show them, with the bell tinted in
        // the route color, or in the theme's primary color when there is no route.
        if (type == AlarmDeltaDialogType.CustomWalk) {
            titleText.setVisibility(View.GONE);
            bell.setVisibility(View.GONE);
            bellMask.setVisibility(View.GONE);
        } else {
            // Only departure reminders with a route show the vehicle icon, at 34 dp.
            if (type == AlarmDeltaDialogType.BeforeDeparture && route != null) {
                IconRepository icon = IconRepository.of(route.getVehicleImage());
                icon.setSizeDp(34);
                icon.loadIntoViews(mainImage);
            }
            ViewCompat.setAlpha(mainImage, 0.7F);

            titleText.setVisibility(View.VISIBLE);
            bell.setVisibility(View.VISIBLE);
            bellMask.setVisibility(View.VISIBLE);
            int color = ColorUtils.resolveThemeColor(view.getContext(), R.attr.colorPrimary);
            if (route != null) {
                color = route.getColor().get(view.getContext());
            }
            bell.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * button is 1 for the positive button and 2 for the negative, and delta is the chosen number
     * of minutes.
     */
    public interface OnDeltaSelectedListener {
        void onButtonClick(DialogInterface dialog, int button, int delta);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * CustomWalk is the time to reach a destination, with minimum 0; BeforeLeaving and
     * BeforeDeparture are reminder offsets, with minimum 1.
     */
    public enum AlarmDeltaDialogType {
        CustomWalk,
        BeforeLeaving,
        BeforeDeparture,
    }
}
