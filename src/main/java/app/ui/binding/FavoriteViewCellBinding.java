/*
 * Gives typed access to the favorite_view_cell layout, a FrameLayout root holding an ImageView and
 * an AppCompatTextView. inflate creates the layout and passes it to bind. bind takes the root as
 * the cell itself and then requires the image and the title by id, throwing a NullPointerException
 * naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.calvalio.CAL.R;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBindings;

public final class FavoriteViewCellBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final AppCompatTextView title;

    /**
     * favCell is the same object as rootView; the constructor keeps only the root, imageView and
     * title.
     */
    private FavoriteViewCellBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout favCell,
            @NonNull ImageView imageView, @NonNull AppCompatTextView title) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.title = title;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FavoriteViewCellBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.favorite_view_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FavoriteViewCellBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        missingId: {
            // The root is taken as the cell before any lookup, while id is still unassigned. This
            // step has no break, so it can only fail with ClassCastException.
            FrameLayout favCell = (FrameLayout) rootView;

            id = R.id.imageView;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // The title id comes from butterknife.runtime.R instead of the app's R. The title view
            // in the layout must therefore carry that library resource id to be found.
            id = butterknife.runtime.R.id.title;
            AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new FavoriteViewCellBinding((FrameLayout) rootView, favCell, imageView, title);
        }
        // The message gives the full resource name, for example one ending in id/imageView when
        // the image is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
