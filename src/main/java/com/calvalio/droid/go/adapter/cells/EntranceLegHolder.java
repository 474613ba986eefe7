/*
 * View holder for an entrance leg cell in the riding mode list. create inflates the cell layout,
 * and ButterKnife binds its views. bind clones the root's current constraints into a
 * ConstraintSet, sets texts, visibilities and the image, and lets applyConstraints rearrange title
 * and surtitle. It then applies the set back to the root in one step. A tap on the service error
 * banner reports a custom action that carries the banner's timestamp. onClick forwards clicks
 * whose view id is the title id to the action callback.
 */
package com.calvalio.droid.go.adapter.cells;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import app.servicealert.ActionCallback;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.CustomRidingModeAction;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.EntranceLegViewModel;
import com.calvalio.droid.shared.ui.ServiceErrorBannerView;
import com.calvalio.droid.shared.ui.TransitImageView;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.util.SmartStringFormatter;

public class EntranceLegHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.root)
    protected ConstraintLayout root;
    @BindView(R.id.entranceLogo)
    protected TransitImageView imageView;
    @BindView(R.id.serviceErrorBannerView)
    protected ServiceErrorBannerView serviceErrorBannerView;

    /**
     * This id comes from ButterKnife's R rather than the app's R, and onClick compares against the
     * same id.
     */
    @BindView(butterknife.R.id.title)
    protected TextView title;
    @BindView(R.id.subtitle)
    protected TextView subtitle;
    @BindView(R.id.surtitle)
    protected TextView surTitle;

    /**
     * actionListener serves onClick, and customActionListener serves the banner taps.
     */
    private ActionCallback<ActionViewModel> actionListener;
    private ActionCallback<CustomRidingModeAction> customActionListener;

    private EntranceLegHolder(View view, ActionCallback<ActionViewModel> actionListener, ActionCallback<CustomRidingModeAction> customActionListener) {
        super(view);

        // Fills the six view fields through the generated binding, which throws on a missing or
        // mistyped view.
        ButterKnife.bind(this, view);
        this.actionListener = actionListener;
        this.customActionListener = customActionListener;
    }

    public static EntranceLegHolder create(ViewGroup parent, ActionCallback<ActionViewModel> actionCallback, ActionCallback<CustomRidingModeAction> customActionListener) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_entrance_leg, parent, false);
        return new EntranceLegHolder(view, actionCallback, customActionListener);
    }

    private void onActionClick(EntranceLegViewModel model, View view) {
        // setItem runs before onClick, so the callback sees this leg's action.
        // getServiceErrorBanner must be non-null here, and it is, because only bind's banner
        // branch installs this handler.
        customActionListener.setItem(new CustomRidingModeAction(CustomRidingModeAction.Type.UserPerformAction, model.getServiceErrorBanner().getTimestamp()));
        customActionListener.onClick(view);
    }

    /**
     * Subtitle and detail present with no banner: surtitle pinned to the parent top. Both
     * empty: title alone, under the parent top or the banner, pinned to the parent bottom.
     * Anything else: title between surtitle and subtitle with zero margins.
     */
    private void applyConstraints(EntranceLegViewModel model, ConstraintSet constraints) {
        if (!model.getSubtitle().isEmpty() && !model.getDetail().isEmpty() && model.getServiceErrorBanner() == null) {
            constraints.clear(this.surTitle.getId(), ConstraintSet.TOP);
            constraints.connect(this.surTitle.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraints.setMargin(this.surTitle.getId(), ConstraintSet.TOP, this.surTitle.getResources().getDimensionPixelSize(R.dimen.cell_entrance_surtitle_no_alert_margin_top));
        } else if (model.getSubtitle().isEmpty() && model.getDetail().isEmpty()) {
            if (model.getServiceErrorBanner() == null) {
                constraints.connect(this.title.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            } else {
                constraints.connect(this.title.getId(), ConstraintSet.TOP, this.serviceErrorBannerView.getId(), ConstraintSet.BOTTOM);
            }
            constraints.connect(this.title.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraints.setMargin(this.title.getId(), ConstraintSet.TOP, this.title.getResources().getDimensionPixelSize(R.dimen.cell_entrance_title_only_margin_top));
            constraints.setMargin(this.title.getId(), ConstraintSet.BOTTOM, this.title.getResources().getDimensionPixelSize(R.dimen.cell_entrance_title_only_margin_bottom));
            constraints.setMargin(this.imageView.getId(), ConstraintSet.TOP, 0);
        } else {
            constraints.setMargin(this.imageView.getId(), ConstraintSet.TOP, this.imageView.getResources().getDimensionPixelSize(R.dimen.trip_details_entrance_icon_margin_top));
            constraints.connect(this.title.getId(), ConstraintSet.TOP, this.surTitle.getId(), ConstraintSet.BOTTOM);
            constraints.connect(this.title.getId(), ConstraintSet.BOTTOM, this.subtitle.getId(), ConstraintSet.TOP);
            constraints.setMargin(this.title.getId(), ConstraintSet.TOP, 0);
            constraints.setMargin(this.title.getId(), ConstraintSet.BOTTOM, 0);
        }
    }

    public void bind(final EntranceLegViewModel model) {
        ConstraintSet constraints = new ConstraintSet();
        // Cloning starts from the root's current constraints. Edits from an earlier bind of a
        // recycled holder, such as the cleared surtitle top, carry over unless a branch overrides
        // them.
        constraints.clone(this.root);
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, model.getEntranceIndex());
        this.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, model.getEntranceCount());
        SmartStringFormatter.setSmartText(model.getTitle(), this.title);
        // An empty subtitle or detail hides its view so the
        // layouts in applyConstraints close the gap.
        if (model.getSubtitle().isEmpty()) {
            constraints.setVisibility(this.subtitle.getId(), View.GONE);
        } else {
            constraints.setVisibility(this.subtitle.getId(), View.VISIBLE);
            SmartStringFormatter.setSmartText(model.getSubtitle(), this.subtitle);
        }
        if (model.getDetail().isEmpty()) {
            constraints.setVisibility(this.surTitle.getId(), View.GONE);
        } else {
            constraints.setVisibility(this.surTitle.getId(), View.VISIBLE);
            SmartStringFormatter.setSmartText(model.getDetail(), this.surTitle);
        }
        // Runs after the visibility changes and before applyTo, so every constraint edit lands in
        // the single applyTo call.
        applyConstraints(model, constraints);
        final EntranceLegHolder entranceLegHolder = this;
        this.imageView.applyModel(model.getImage(), new TransitImageView.ImageLoadListener() {
            @Override
            public void onSymbol(String name, ImageView imageView) {
                // Symbol images are drawn as a favorite map marker, tinted with the image's
                // primary colour resolved against the item context.
                imageView.setImageBitmap(MapMarkerRenderer.favoriteMarker(entranceLegHolder.itemView.getContext(), name, model.getImage().getPrimaryColors().get(entranceLegHolder.itemView.getContext())));
            }

            @Override
            public void onLoaded(boolean fullyLoaded) {
            }
        });
        // The banner's visibility goes into the same ConstraintSet, because applyTo writes the
        // set's visibility onto each view and would overwrite a value set on the view directly.
        if (model.getServiceErrorBanner() != null) {
            constraints.setVisibility(this.serviceErrorBannerView.getId(), View.VISIBLE);
            // Each bind installs a new listener that captures this model, so a recycled holder
            // never reports a previous leg's timestamp.
            this.serviceErrorBannerView.setModel(model.getServiceErrorBanner(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    entranceLegHolder.onActionClick(model, view);
                }
            });
        } else {
            constraints.setVisibility(this.serviceErrorBannerView.getId(), View.GONE);
        }
        constraints.applyTo(this.root);
        // Set after applyTo. The root carries the spoken label for the whole cell.
        this.root.setContentDescription(SmartStringFormatter.getContentDescription(model.getAccessibilityLabel(), this.root.getContext()));
    }

    @Override
    public void onClick(View v) {
        // Only the title reacts, and clicks on other views are ignored. setItem is never called on
        // actionListener in this class, so it keeps whatever item it last held.
        if (v.getId() == butterknife.R.id.title) {
            this.actionListener.onClick(v);
        }
    }
}
