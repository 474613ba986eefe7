/*
 * Fills SettingItemViewHolder's title, description, subtitle, checkbox and arrow fields from the
 * row by id and type, and clears them on unbind so the holder no longer points at the views.
 */
package com.calvalio.droid.settings.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class SettingItemViewHolder_ViewBinding implements Unbinder {

    private SettingItemViewHolder target;

    /**
     * Every lookup is required and type-checked, so a row layout missing one of these five ids
     * fails when the holder is bound, not at first use.
     */
    public SettingItemViewHolder_ViewBinding(SettingItemViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.setting_title, "field 'title'", TextView.class);
        target.titleDesc = Utils.findRequiredViewAsType(source, R.id.setting_title_desc, "field 'titleDesc'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.setting_subtitle, "field 'subtitle'", TextView.class);
        target.check = Utils.findRequiredViewAsType(source, R.id.setting_check, "field 'check'", ImageView.class);
        target.settingMore = Utils.findRequiredViewAsType(source, R.id.setting_more, "field 'settingMore'", ImageView.class);
    }

    @Override
    public void unbind() {
        SettingItemViewHolder target = this.target;
        // A second unbind throws, because the first call drops the target reference.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.title = null;
        target.titleDesc = null;
        target.subtitle = null;
        target.check = null;
        target.settingMore = null;
    }

}
