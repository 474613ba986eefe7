/*
 * Keeps a growable array of referenced widgets for a constraint helper. add appends entries and
 * removeAllIds clears them. resolve and getFirstPosition read only the first widgetCount entries,
 * using them for grouping in the given orientation. updateConstraints adds nothing to the system.
 */
package layout.widgets;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.analyzer.Grouping;
import androidx.constraintlayout.core.widgets.analyzer.WidgetGroup;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Helper;

import java.util.ArrayList;
import java.util.Arrays;

public class HelperWidget extends ConstraintWidget implements Helper {
    /**
     * Starts with room for 4. Slots at or after widgetCount are null or unused.
     */
    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    /**
     * The number of valid leading entries in widgets.
     */
    public int widgetCount = 0;

    @Override
    public void removeAllIds() {
        this.widgetCount = 0;
        // Nulling the slots drops the references as well as resetting the count.
        Arrays.fill(this.widgets, null);
    }

    @Override
    public void add(ConstraintWidget widget) {
        // The helper itself and null are ignored. Duplicates are not checked, so the same widget
        // can be stored twice.
        if (widget != this && widget != null) {
            int newCount = this.widgetCount + 1;
            ConstraintWidget[] current = this.widgets;
            // The capacity doubles when full. For example, the fifth add grows the array from 4 to
            // 8 and keeps the existing entries.
            if (newCount > current.length) {
                this.widgets = Arrays.copyOf(current, current.length * 2);
            }
            // Re-reads the field because copyOf may have replaced the array.
            ConstraintWidget[] grown = this.widgets;
            int count = this.widgetCount;
            grown[count] = widget;
            this.widgetCount = count + 1;
        }
    }

    /**
     * Every widget goes through guide.add before any goes through Grouping.findDependents. Keep
     * the two passes separate.
     */
    public void resolve(ArrayList<WidgetGroup> widgets, int orientation, WidgetGroup guide) {
        for (int i = 0; i < this.widgetCount; i++) {
            guide.add(this.widgets[i]);
        }
        for (int i = 0; i < this.widgetCount; i++) {
            Grouping.findDependents(this.widgets[i], orientation, widgets, guide);
        }
    }

    /**
     * Scans in insertion order and returns the first horizontalGroup or verticalGroup that isn't
     * -1. Returns -1 when none is found or orientation is neither 0 nor 1.
     */
    public int getFirstPosition(int orientation) {
        for (int i = 0; i < this.widgetCount; i++) {
            ConstraintWidget widget = this.widgets[i];
            if (orientation == 0) {
                int horizontal = widget.horizontalGroup;
                if (horizontal != -1) {
                    return horizontal;
                }
            }
            // Each orientation is checked on its own. An orientation other than 0 or 1 never
            // returns inside the loop.
            if (orientation == 1) {
                int vertical = widget.verticalGroup;
                if (vertical != -1) {
                    return vertical;
                }
            }
        }
        return -1;
    }

    /**
     * No-op: this helper adds no constraints of its own.
     */
    @Override
    public void updateConstraints(ConstraintWidgetContainer system) {
    }
}
