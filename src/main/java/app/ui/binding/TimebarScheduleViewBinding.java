/*
 * Binds the RecyclerView of the timebar_schedule_view layout. inflate adds the layout into a
 * caller-supplied parent and binds against that parent. Callers reach the list only through the
 * recyclerView field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.CAL.R;

import java.util.Objects;

public final class TimebarScheduleViewBinding {
    public final RecyclerView recyclerView;

    private TimebarScheduleViewBinding(View rootView, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Needs a single child with the recyclerView id. If it is missing, the exception names that
     * id, and rootView itself is never cast.
     */
    public static TimebarScheduleViewBinding bind(View rootView) {
        // id holds the view being looked up, for the error message when it is missing.
        int id;
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new TimebarScheduleViewBinding(rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static TimebarScheduleViewBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent) {
        // Rejects a null parent with a NullPointerException whose message is "parent", before
        // inflation. The layout is then inflated straight into parent, and the RecyclerView is
        // looked up there.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.timebar_schedule_view, parent);
        return bind(parent);
    }
}
