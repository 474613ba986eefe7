/*
 * Fills ShowcaseView's four child fields from a source view by id, and nulls them again on unbind.
 * Each lookup fails through ButterKnife's required-view check if the id is missing, and the typed
 * lookups also fail if the view has the wrong class.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class ShowcaseView_ViewBinding implements Unbinder {
    private ShowcaseView target;

    public ShowcaseView_ViewBinding(ShowcaseView target, View source) {
        this.target = target;

        // content is a plain View, so it needs no type check.
        target.content = Utils.findRequiredView(source, R.id.showcase_content, "field 'content'");
        target.title = Utils.findRequiredViewAsType(source, R.id.showcase_title, "field 'title'", TextView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.showcase_text, "field 'text'", TextView.class);
        target.button = Utils.findRequiredViewAsType(source, R.id.showcase_button, "field 'button'", Button.class);
    }

    @Override
    public void unbind() {
        ShowcaseView target = this.target;
        // The target reference is cleared before the fields, so a second unbind throws here
        // instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content = null;
        target.title = null;
        target.text = null;
        target.button = null;
    }
}
