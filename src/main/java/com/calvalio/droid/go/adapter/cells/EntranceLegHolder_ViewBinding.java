/*
 * ButterKnife-style binding for EntranceLegHolder. The constructor looks up six views by id in the
 * inflated source and stores them in the holder's fields, and unbind releases them once. title
 * uses ButterKnife's own R, while the other ids come from the app's R, matching the holder's
 * annotations.
 */
package com.calvalio.droid.go.adapter.cells;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.droid.shared.ui.ServiceErrorBannerView;
import com.calvalio.droid.shared.ui.TransitImageView;

public class EntranceLegHolder_ViewBinding implements Unbinder {
    private EntranceLegHolder holder;

    public EntranceLegHolder_ViewBinding(EntranceLegHolder target, View source) {
        this.holder = target;
        // Each lookup throws if the id is missing or the view has the wrong type, with the quoted
        // field name in the message.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.subtitle, "field 'subtitle'", TextView.class);
        target.surTitle = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.surtitle, "field 'surTitle'", TextView.class);
        target.serviceErrorBannerView = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.serviceErrorBannerView, "field 'serviceErrorBannerView'", ServiceErrorBannerView.class);
        target.root = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.root, "field 'root'", ConstraintLayout.class);
        target.imageView = Utils.findRequiredViewAsType(source, com.calvalio.CAL.R.id.entranceLogo, "field 'imageView'", TransitImageView.class);
    }

    @Override
    public void unbind() {
        EntranceLegHolder boundHolder = this.holder;
        // A second unbind throws here, because the first one cleared holder.
        if (boundHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;
        boundHolder.title = null;
        boundHolder.subtitle = null;
        boundHolder.surTitle = null;
        boundHolder.serviceErrorBannerView = null;
        boundHolder.root = null;
        boundHolder.imageView = null;
    }
}
