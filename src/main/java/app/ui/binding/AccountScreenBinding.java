/*
 * Holds typed references to the views of the account screen layout, whose root is a
 * DragToDismissConstraintLayout. bind looks up each required child by id in a fixed order. It
 * stops at the first one that is absent and throws a NullPointerException naming that id;
 * otherwise it builds the binding through the private constructor. The root view also serves as
 * dragLayout, so getRoot and dragLayout return the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.Slider;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class AccountScreenBinding {
    @NonNull
    private final DragToDismissConstraintLayout rootView;

    @NonNull
    public final FrameLayout accountFloatingCell;

    /**
     * Same object as rootView, because bind casts the root instead of searching for a child.
     */
    @NonNull
    public final DragToDismissConstraintLayout dragLayout;

    @NonNull
    public final Slider screenSlider;

    /**
     * bind requires frameLayout to be present before it calls this constructor; only the root,
     * accountFloatingCell, dragLayout and screenSlider are stored.
     */
    private AccountScreenBinding(@NonNull DragToDismissConstraintLayout rootView,
            @NonNull FrameLayout accountFloatingCell,
            @NonNull DragToDismissConstraintLayout dragLayout, @NonNull FrameLayout frameLayout,
            @NonNull Slider screenSlider) {
        this.rootView = rootView;
        this.accountFloatingCell = accountFloatingCell;
        this.dragLayout = dragLayout;
        this.screenSlider = screenSlider;
    }

    @NonNull
    public DragToDismissConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountScreenBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // Each lookup sets id before it searches, so a break leaves id naming the view that was
        // not found; only a full pass reaches the return.
        missingId: {
            id = R.id.accountFloatingCell;
            FrameLayout accountFloatingCell = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (accountFloatingCell == null) {
                break missingId;
            }

            // The root is cast, not looked up, so it can never be the reported id; a root of
            // another type fails here with ClassCastException.
            DragToDismissConstraintLayout dragLayout = (DragToDismissConstraintLayout) rootView;

            id = R.id.frameLayout;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.screenSlider;
            Slider screenSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (screenSlider == null) {
                break missingId;
            }

            return new AccountScreenBinding((DragToDismissConstraintLayout) rootView,
                    accountFloatingCell, dragLayout, frameLayout, screenSlider);
        }
        // getResourceName gives the full package:type/entry name, so a missing slider is reported
        // with a name ending in id/screenSlider.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
