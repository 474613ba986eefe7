/*
 * Fills and clears the three view fields of GOScoreBubble; ButterKnife.bind(this) in
 * GOScoreBubble.init finds this class by its _ViewBinding name and runs its constructor.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class GOScoreBubble_ViewBinding implements Unbinder {
    private GOScoreBubble target;

    /**
     * Each lookup searches source by id and throws if the view is missing or is not of the given
     * type; the quoted field name appears in that error.
     */
    public GOScoreBubble_ViewBinding(GOScoreBubble target, View source) {
        this.target = target;

        target.smiley = Utils.findRequiredViewAsType(source, R.id.go_face, "field 'smiley'", ImageView.class);
        target.crowdNumber = Utils.findRequiredViewAsType(source, R.id.go_score, "field 'crowdNumber'", TextView.class);
        target.addedNumber = Utils.findRequiredViewAsType(source, R.id.go_added_score, "field 'addedNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        GOScoreBubble target = this.target;
        // A second unbind is refused, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.smiley = null;
        target.crowdNumber = null;
        target.addedNumber = null;
    }
}
