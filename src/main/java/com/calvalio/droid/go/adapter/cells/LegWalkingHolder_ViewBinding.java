/*
 * Wires the view fields of a LegWalkingHolder to children of its row view and later releases them.
 * The constructor looks up each id with findRequiredViewAsType, which throws if the view is
 * missing or of another class. unbind nulls the fields so the holder no longer refers to the
 * views.
 */
package com.calvalio.droid.go.adapter.cells;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class LegWalkingHolder_ViewBinding implements Unbinder {
    private LegWalkingHolder target;

    public LegWalkingHolder_ViewBinding(LegWalkingHolder legWalkingHolder, View view) {
        this.target = legWalkingHolder;
        legWalkingHolder.text = Utils.findRequiredViewAsType(view, R.id.leg_text, "field 'text'", TextView.class);
        legWalkingHolder.walkLegContainer = Utils.findRequiredViewAsType(view, R.id.walkLegContainer, "field 'walkLegContainer'", FrameLayout.class);
        legWalkingHolder.arrowMore = Utils.findRequiredViewAsType(view, R.id.arrowMore, "field 'arrowMore'", ImageView.class);
        legWalkingHolder.pathways = Utils.findRequiredViewAsType(view, R.id.pathways, "field 'pathways'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        LegWalkingHolder legWalkingHolder = this.target;
        // A null target means unbind already ran for this binding, so a second call falls through
        // to the exception instead of clearing again.
        if (legWalkingHolder != null) {
            this.target = null;
            legWalkingHolder.text = null;
            legWalkingHolder.walkLegContainer = null;
            legWalkingHolder.arrowMore = null;
            legWalkingHolder.pathways = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
