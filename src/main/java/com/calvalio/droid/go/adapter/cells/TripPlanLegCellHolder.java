/*
 * Displays one trip leg as a RecyclerView row whose root is a ConstraintLayout. The constructor
 * binds the views, gives the stops-and-time view the expand map and the action listener, and
 * snapshots the inflated layout's constraints. Each bind copies that snapshot, sets the visibility
 * of the leg image, alert banner and service name on the copy, adjusts the padding and applies the
 * copy, so visibilities from a previous leg do not carry into the next. Taps on the primary button
 * go to the action listener, and taps on the banner go to the custom-riding listener using the
 * last bound model.
 */
package com.calvalio.droid.go.adapter.cells;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.PlacemarkActionSheetActionButton;
import com.calvalio.droid.shared.model.CustomRidingModeAction;
import com.calvalio.droid.shared.model.cpp.ServiceErrorBannerViewModel;
import com.calvalio.droid.shared.model.cpp.ServiceName;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.LegInfoViewModel;
import com.calvalio.droid.shared.model.cpp.riding.LegViewModel;
import com.calvalio.droid.shared.ui.ServiceErrorBannerView;
import com.calvalio.droid.shared.ui.ServiceNameView;
import com.calvalio.droid.shared.ui.StopsAndTimeLegView;
import com.calvalio.droid.shared.ui.TransitImageView;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.SmartStringFormatter;

import java.util.HashMap;

import app.servicealert.ActionCallback;
import androidx.core.content.ContextCompat;

public class TripPlanLegCellHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.constraint_layout)
    protected ConstraintLayout cellContainer;
    @BindView(R.id.serviceErrorBannerView)
    protected ServiceErrorBannerView alertContainer;
    @BindView(R.id.serviceNameView)
    protected ServiceNameView serviceNameView;
    @BindView(R.id.legImageView)
    protected TransitImageView legImageView;
    @BindView(R.id.vehicleImage)
    protected ImageView vehicleImage;
    @BindView(R.id.priceText)
    protected TextView priceTextView;
    @BindView(R.id.primaryAction)
    protected PlacemarkActionSheetActionButton primaryActionButton;
    @BindView(R.id.stopsAndTimeLegView)
    protected StopsAndTimeLegView stopsAndTimeLegView;

    private final ConstraintSet constraintSet;
    private final ActionCallback<ActionViewModel> actionListener;
    private final ActionCallback<CustomRidingModeAction> customRidingListener;
    private LegViewModel legModel;

    public static TripPlanLegCellHolder create(ViewGroup parent,
                                               ActionCallback<ActionViewModel> actionListener,
                                               ActionCallback<CustomRidingModeAction> customRidingListener,
                                               HashMap<String, Boolean> cellToExpandId) {
        // The row is inflated with attachToRoot false because RecyclerView adds it itself. The
        // parent is still passed so the root's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.updated_cell_leg_riding, parent, false);
        return new TripPlanLegCellHolder(view, actionListener, customRidingListener, cellToExpandId);
    }

    private TripPlanLegCellHolder(View view,
                                  ActionCallback<ActionViewModel> actionListener,
                                  ActionCallback<CustomRidingModeAction> customRidingListener,
                                  HashMap<String, Boolean> cellToExpandId) {
        super(view);
        ButterKnife.bind(this, view);
        stopsAndTimeLegView.setCallbacks(cellToExpandId, actionListener);

        constraintSet = new ConstraintSet();
        // The clone is taken right after inflation, before any bind has changed visibilities, so
        // it holds the layout's base constraints. The cast requires the layout's root view to be a
        // ConstraintLayout.
        constraintSet.clone((ConstraintLayout) view);

        this.actionListener = actionListener;
        this.customRidingListener = customRidingListener;
    }

    public void bind(final LegViewModel model) {
        // The model is stored before the null check, so binding null also replaces the previous
        // leg while leaving the views as they were.
        legModel = model;

        if (model == null) return;

        itemView.setContentDescription(SmartStringFormatter.getContentDescription(model.getAccessibilityLabel(), itemView.getContext()));
        stopsAndTimeLegView.bind(model.getLegId(), model.getStartInfo(), model.getEndInfo(), model.getPath(), null);
        stopsAndTimeLegView.setupCollapsibleList(model);

        // Constraints
        final ConstraintSet set = new ConstraintSet();
        // Working on a copy keeps constraintSet unchanged as the baseline for every later bind.
        set.clone(constraintSet);

        if (model.getImage() != null) {
            set.setVisibility(legImageView.getId(), View.VISIBLE);
            legImageView.applyModel(model.getImage(), new TransitImageView.ImageLoadListener() {
                @Override
                public void onLoaded(boolean hasSymbol) {
                }

                @Override
                public void onSymbol(String symbol, ImageView view) {
                    // Symbol markers take the image's primary colour and fall back to white when
                    // the image has none.
                    int color = model.getImage().getPrimaryColors() != null
                            ? model.getImage().getPrimaryColors().get(itemView.getContext())
                            : ContextCompat.getColor(itemView.getContext(), R.color.white);

                    Bitmap markerIcon = MapMarkerRenderer.favoriteMarker(itemView.getContext(), symbol, color);
                    legImageView.setImageBitmap(markerIcon);
                }
            });
        } else {
            set.setVisibility(legImageView.getId(), View.GONE);
        }

        ServiceErrorBannerViewModel alertViewModel = model.getServiceErrorBanner();
        if (alertViewModel != null) {
            // This holder is the banner's click listener; its onClick handles the tap.
            alertContainer.setModel(alertViewModel, this);
            set.setVisibility(alertContainer.getId(), View.VISIBLE);
        } else {
            set.setVisibility(alertContainer.getId(), View.GONE);
        }

        applyServiceName(model, set);
        LegInfoViewModel legInfo = model.getEndInfo();
        // Padding is adjusted only when the end info has a non-empty detail. Otherwise the bottom
        // padding stays as it was, which on a recycled row may be the value set for an earlier
        // leg.
        if (legInfo != null && !TextUtils.isEmpty(legInfo.getDetail())) {
            applyBottomPadding(model.getEndInfo().getBoldTitle(), set);
        }

        // The visibilities set above take effect only at this point. The vehicle image and the
        // action button below are shown or hidden directly on the views, outside the constraint
        // set.
        set.applyTo((ConstraintLayout) itemView);

        if (model.getServiceImage() != null) {
            vehicleImage.setVisibility(View.VISIBLE);
            CellBindings.bindImage(model.getServiceImage(), vehicleImage);
        } else {
            vehicleImage.setVisibility(View.GONE);
        }

        if (model.getAction() != null) {
            // The lambda captures this bind's model, so a tap acts on the leg the button was last
            // set up with.
            primaryActionButton.setAction(model.getAction(), () -> {
                performPrimaryAction(model);
            });
            primaryActionButton.setVisibility(View.VISIBLE);
        } else {
            primaryActionButton.setVisibility(View.GONE);
        }
    }

    private void performPrimaryAction(LegViewModel model) {
        // This listener is also given to stopsAndTimeLegView, so its item is set to this leg's
        // action right before each onClick.
        actionListener.setItem(model.getAction());
        this.actionListener.onClick(primaryActionButton);
    }

    private void applyServiceName(LegViewModel model, ConstraintSet set) {
        // The computed value goes into the top padding, not the bottom. For example, with a
        // service name a bottom padding of 15 px gives a top padding of 8 (15 / 2 = 7.5, rounded).
        // Without a service name the top padding equals the bottom padding, and the bottom padding
        // itself is not changed here.
        int bottomPadding = cellContainer.getPaddingBottom();

        ServiceName serviceName = model.getServiceName();
        if (serviceName != null) {
            serviceNameView.setServiceName(serviceName);
            set.setVisibility(serviceNameView.getId(), View.VISIBLE);
            bottomPadding = Math.round(bottomPadding / 2f);
        } else {
            set.setVisibility(serviceNameView.getId(), View.GONE);
        }

        cellContainer.setPadding(cellContainer.getPaddingLeft(),
                bottomPadding,
                cellContainer.getPaddingRight(),
                cellContainer.getPaddingBottom());
    }

    private void applyBottomPadding(boolean boldTitle, ConstraintSet set) {
        // The bottom padding comes from cell_content_padding and is reduced by 3 dp when the title
        // is bold. Because this runs after applyServiceName, the top padding set there is kept.
        int bottomPadding = cellContainer.getContext().getResources().getDimensionPixelSize(R.dimen.cell_content_padding);

        if (boldTitle) {
            cellContainer.setPadding(cellContainer.getPaddingLeft(),
                    cellContainer.getPaddingTop(),
                    cellContainer.getPaddingRight(),
                    bottomPadding - DimensionUtils.dpToPixelsInt(3, cellContainer.getContext()));
        } else {
            cellContainer.setPadding(cellContainer.getPaddingLeft(),
                    cellContainer.getPaddingTop(),
                    cellContainer.getPaddingRight(),
                    bottomPadding);
        }
    }

    @Override
    public void onClick(View v) {
        // Only banner taps are handled. They read the timestamp from legModel's banner and send it
        // to the custom-riding listener in a UserPerformAction action.
        if (v.getId() == R.id.serviceErrorBannerView) {
            this.customRidingListener.setItem(new CustomRidingModeAction(CustomRidingModeAction.Type.UserPerformAction, legModel.getServiceErrorBanner().getTimestamp()));
            this.customRidingListener.onClick(v);
        }
    }
}
