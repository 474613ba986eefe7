/*
 * Binds a LinearLayout root holding two Buttons and a Spinner for the picker. bind checks
 * picker_date, picker_time and picker_type in that order and throws a NullPointerException naming
 * the first absent id. The private constructor is called only from bind, on a view that already
 * exists.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.calvalio.CAL.R;

import androidx.viewbinding.ViewBindings;

public final class PickerViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button pickerDate;

    @NonNull
    public final Button pickerTime;

    @NonNull
    public final Spinner pickerType;

    private PickerViewBinding(@NonNull LinearLayout rootView, @NonNull Button pickerDate,
            @NonNull Button pickerTime, @NonNull Spinner pickerType) {
        this.rootView = rootView;
        this.pickerDate = pickerDate;
        this.pickerTime = pickerTime;
        this.pickerType = pickerType;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PickerViewBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // Each lookup first stores its id, so the break path reports the view whose lookup
        // returned null.
        missingId: {
            id = R.id.picker_date;
            Button pickerDate = (Button) ViewBindings.findChildViewById(rootView, id);
            if (pickerDate == null) {
                break missingId;
            }

            id = R.id.picker_time;
            Button pickerTime = (Button) ViewBindings.findChildViewById(rootView, id);
            if (pickerTime == null) {
                break missingId;
            }

            id = R.id.picker_type;
            // The Spinner cast means picker_type must be a Spinner or a subclass; any other view
            // type throws ClassCastException instead of the missing-view error.
            Spinner pickerType = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (pickerType == null) {
                break missingId;
            }

            return new PickerViewBinding((LinearLayout) rootView, pickerDate, pickerTime,
                    pickerType);
        }
        // For example, a layout with only the date button makes picker_time the reported name,
        // ending in id/picker_time.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
