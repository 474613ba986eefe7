/*
 * A constraint widget that owns a list of children and makes itself their parent. Adding a widget
 * that already has a parent removes it from that parent, which also resets the widget.
 * updateChildren recurses through nested containers, and resetSolverVariables resets this widget's
 * variables and then those of each direct child.
 */
package layout.widgets;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    public void add(ConstraintWidget widget) {
        // The widget is appended before it is detached from its old parent. If the old parent is
        // this container, remove deletes the earlier entry and resets the widget, and the new
        // entry remains.
        this.children.add(widget);
        // The current parent is cast to WidgetContainer, so any other parent type throws
        // ClassCastException.
        if (widget.getParent() != null) {
            ((WidgetContainer) widget.getParent()).remove(widget);
        }
        widget.setParent(this);
    }

    public ArrayList<ConstraintWidget> getChildren() {
        return this.children;
    }

    public void updateChildren() {
        ArrayList<ConstraintWidget> list = this.children;
        if (list != null) {
            // The size is read once, so the list must not change during the loop.
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ConstraintWidget child = this.children.get(i);
                // Only nested containers are visited. Leaf children are left untouched.
                if (child instanceof WidgetContainer) {
                    ((WidgetContainer) child).updateChildren();
                }
            }
        }
    }

    /**
     * Removes the first equal entry. reset still runs on a widget that wasn't present.
     */
    public void remove(ConstraintWidget widget) {
        this.children.remove(widget);
        // reset runs even when nothing was removed.
        widget.reset();
    }

    /**
     * Unlike remove, does not call reset on the children.
     */
    public void removeAll() {
        this.children.clear();
    }

    @Override
    public void reset() {
        // Children are dropped without calling reset on each.
        this.children.clear();
        super.reset();
    }

    @Override
    public void resetSolverVariables(androidx.constraintlayout.core.Cache system) {
        // This widget's own variables are reset before those of each child.
        super.resetSolverVariables(system);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).resetSolverVariables(system);
        }
    }
}
