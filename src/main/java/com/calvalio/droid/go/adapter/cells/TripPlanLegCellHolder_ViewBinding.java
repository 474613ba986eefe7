/*
 * Assigns the eight view fields of TripPlanLegCellHolder from the row view and clears them again.
 * Each lookup by id must find a view of the stated class, or ButterKnife throws with the field
 * named in its message. The constructor records the target first so that unbind knows which holder
 * to release. unbind nulls the target and every field, so the holder stops referring to the views.
 * A call made after the target is already null throws IllegalStateException.
 */
package com.calvalio.droid.go.adapter.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.PlacemarkActionSheetActionButton;
import com.calvalio.droid.shared.ui.ServiceErrorBannerView;
import com.calvalio.droid.shared.ui.ServiceNameView;
import com.calvalio.droid.shared.ui.StopsAndTimeLegView;
import com.calvalio.droid.shared.ui.TransitImageView;

public class TripPlanLegCellHolder_ViewBinding implements Unbinder {
    private TripPlanLegCellHolder target;

    public TripPlanLegCellHolder_ViewBinding(TripPlanLegCellHolder tripPlanLegCellHolder, View view) {
        this.target = tripPlanLegCellHolder;
        // TripPlanLegCellHolder changes the padding of this view, while it applies its constraint
        // set to the root item view.
        tripPlanLegCellHolder.cellContainer = Utils.findRequiredViewAsType(view, R.id.constraint_layout, "field 'cellContainer'", ConstraintLayout.class);
        tripPlanLegCellHolder.alertContainer = Utils.findRequiredViewAsType(view, R.id.serviceErrorBannerView, "field 'alertContainer'", ServiceErrorBannerView.class);
        tripPlanLegCellHolder.serviceNameView = Utils.findRequiredViewAsType(view, R.id.serviceNameView, "field 'serviceNameView'", ServiceNameView.class);
        tripPlanLegCellHolder.legImageView = Utils.findRequiredViewAsType(view, R.id.legImageView, "field 'legImageView'", TransitImageView.class);
        tripPlanLegCellHolder.vehicleImage = Utils.findRequiredViewAsType(view, R.id.vehicleImage, "field 'vehicleImage'", ImageView.class);
        tripPlanLegCellHolder.priceTextView = Utils.findRequiredViewAsType(view, R.id.priceText, "field 'priceTextView'", TextView.class);
        tripPlanLegCellHolder.primaryActionButton = Utils.findRequiredViewAsType(view, R.id.primaryAction, "field 'primaryActionButton'", PlacemarkActionSheetActionButton.class);
        tripPlanLegCellHolder.stopsAndTimeLegView = Utils.findRequiredViewAsType(view, R.id.stopsAndTimeLegView, "field 'stopsAndTimeLegView'", StopsAndTimeLegView.class);
    }

    @Override
    public void unbind() {
        TripPlanLegCellHolder tripPlanLegCellHolder = this.target;
        // A non-null target means this is the first unbind, so the fields are cleared and the
        // method returns before the exception.
        if (tripPlanLegCellHolder != null) {
            this.target = null;
            tripPlanLegCellHolder.cellContainer = null;
            tripPlanLegCellHolder.alertContainer = null;
            tripPlanLegCellHolder.serviceNameView = null;
            tripPlanLegCellHolder.legImageView = null;
            tripPlanLegCellHolder.vehicleImage = null;
            tripPlanLegCellHolder.priceTextView = null;
            tripPlanLegCellHolder.primaryActionButton = null;
            tripPlanLegCellHolder.stopsAndTimeLegView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
