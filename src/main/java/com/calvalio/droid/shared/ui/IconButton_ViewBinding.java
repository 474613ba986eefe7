/*
 * Holds the view lookups for an IconButton: the constructor finds its two icons, title and
 * subtitle under the given source view and stores them in the button's fields, and unbind clears
 * them again. Each lookup uses ButterKnife's required-view helper, which throws if an id is absent
 * or the view has the wrong type.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class IconButton_ViewBinding implements Unbinder {
    private IconButton target;

    public IconButton_ViewBinding(IconButton target, View source) {
        this.target = target;
        target.iconLeft = Utils.findRequiredViewAsType(source, R.id.icon_button_icon_left, "field 'iconLeft'", TransitImageView.class);
        target.iconRight = Utils.findRequiredViewAsType(source, R.id.icon_button_icon_right, "field 'iconRight'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.icon_button_title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.icon_button_subtitle, "field 'subtitle'", TextView.class);
    }

    @Override
    public void unbind() {
        IconButton target = this.target;
        // Because target is cleared before the fields, a second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconLeft = null;
        target.iconRight = null;
        target.title = null;
        target.subtitle = null;
    }
}
