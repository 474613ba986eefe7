/*
 * Inflates the delta_picker layout under an AppCompat light theme and checks that the view it
 * holds is a HorizontalNumberPicker. It then checks that the picker clamps its value into its
 * bounds, and that a bound set past the other one drags that one along.
 */
package com.calvalio.droid.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.calvalio.CAL.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm dialog's minute picker: it inflates from its layout and keeps its value in bounds. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalPickerTest {
    @Test
    public void pickerInflatesAndClampsToItsBounds() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        View root = LayoutInflater.from(context).inflate(R.layout.delta_picker, null);
        View found = root.findViewById(R.id.delta_picker);
        assertTrue(found instanceof HorizontalNumberPicker);
        HorizontalNumberPicker picker = (HorizontalNumberPicker) found;

        picker.setMinValue(0);
        picker.setMaxValue(5);
        picker.setValue(9);
        // 9 is clamped down to the maximum of 5, and -3 is clamped up to the minimum of 0.
        assertEquals(5, picker.getValue());
        picker.setValue(-3);
        assertEquals(0, picker.getValue());
        // Bounds that cross push the other bound along.
        picker.setMinValue(7);
        // A minimum of 7 moves the maximum from 5 to 7; a maximum of 2 then pulls the minimum from
        // 7 down to 2.
        assertEquals(7, picker.getMaxValue());
        picker.setMaxValue(2);
        assertEquals(2, picker.getMinValue());
    }
}
