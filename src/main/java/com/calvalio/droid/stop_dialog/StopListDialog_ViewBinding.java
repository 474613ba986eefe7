/*
 * Binds the four views StopListDialog needs, looking each up by id in the inflated layout and
 * failing with the field name when one is missing. unbind clears those fields and the target, and
 * calling it twice throws.
 */
package com.calvalio.droid.stop_dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class StopListDialog_ViewBinding implements Unbinder {
    private StopListDialog target;

    public StopListDialog_ViewBinding(StopListDialog target, View source) {
        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.stopPathImage, "field 'image'", ImageView.class);
        target.stopList = Utils.findRequiredViewAsType(source, R.id.stop_list, "field 'stopList'", RecyclerView.class);
        target.loadingContainer = Utils.findRequiredView(source, R.id.loading_container, "field 'loadingContainer'");
        target.loading = Utils.findRequiredViewAsType(source, R.id.loadingSpinner, "field 'loading'", ImageView.class);
    }

    @Override
    public void unbind() {
        StopListDialog target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.stopList = null;
        target.loadingContainer = null;
        target.loading = null;
    }
}
