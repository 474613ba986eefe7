/*
 * Binds TicketLayout's protected view fields. The constructor looks up each required child of
 * source by id, casts it where a type is given and assigns it; unbind sets them all back to null.
 * ButterKnife.bind in TicketLayout.init causes this binding to run, which fills the fields before
 * init sets the click listeners.
 */
package com.calvalio.droid.ticketing.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.ShadowImageView;

public class TicketLayout_ViewBinding implements Unbinder {
    /**
     * Holds the bound layout; it is null once unbind has run, which marks the bindings as cleared.
     */
    private TicketLayout target;

    public TicketLayout_ViewBinding(TicketLayout target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing, and its message names the field given in the
        // description string; the typed lookups also cast the view to the given class.
        target.ticketAction = Utils.findRequiredView(source, R.id.ticket_action, "field 'ticketAction'");
        target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading_image, "field 'loadingImage'", ImageView.class);
        target.ticketActionText = Utils.findRequiredViewAsType(source, R.id.ticket_action_text, "field 'ticketActionText'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, butterknife.R.id.time, "field 'time'", TextView.class);
        target.brand = Utils.findRequiredViewAsType(source, R.id.ticket_brand, "field 'brand'", ImageView.class);
        target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
        target.separator = Utils.findRequiredView(source, R.id.royaleSeparator, "field 'separator'");
        target.royaleIcon = Utils.findRequiredViewAsType(source, R.id.royaleIcon, "field 'royaleIcon'", ShadowImageView.class);
        target.royaleTextView = Utils.findRequiredViewAsType(source, R.id.royaleTextView, "field 'royaleTextView'", TextView.class);
        target.ticketContainer = Utils.findRequiredViewAsType(source, R.id.ticketContainer, "field 'ticketContainer'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        TicketLayout target = this.target;
        // A second unbind fails here, because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so no later call can reach this layout through this binder.
        this.target = null;

        target.ticketAction = null;
        target.loadingImage = null;
        target.ticketActionText = null;
        target.title = null;
        target.time = null;
        target.brand = null;
        target.count = null;
        target.separator = null;
        target.royaleIcon = null;
        target.royaleTextView = null;
        target.ticketContainer = null;
    }
}
