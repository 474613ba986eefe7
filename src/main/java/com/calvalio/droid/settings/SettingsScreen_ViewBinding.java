/*
 * Connects SettingsScreen's recyclerView field to the view with id recycler_view, on top of the
 * base fragment bindings, and clears that field on unbind. A second unbind throws
 * IllegalStateException.
 */
package com.calvalio.droid.settings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.screen.BaseFragment_ViewBinding;

public class SettingsScreen_ViewBinding extends BaseFragment_ViewBinding {
    private SettingsScreen target;

    public SettingsScreen_ViewBinding(SettingsScreen target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SettingsScreen target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The field is cleared before super.unbind() releases the base fragment's bindings.
        target.recyclerView = null;

        super.unbind();
    }

}
