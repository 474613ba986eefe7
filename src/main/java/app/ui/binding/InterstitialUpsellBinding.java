/*
 * Resolves the interstitial upsell screen's views from a root that must be a
 * DragToDismissConstraintLayout. bind looks up ten children in layout order, stops at the first
 * one that is missing and throws a NullPointerException with its resource name. On success it
 * passes the root as both rootView and dragLayout, so callers reach the root through dragLayout.
 * The upsellLoadingSpinner child is wrapped in a nested LoadingOverlayBinding rather than kept as
 * a raw view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.asksira.loopingviewpager.indicator.CustomShapePagerIndicator;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RaysView;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class InterstitialUpsellBinding {
    @NonNull
    public final CustomShapePagerIndicator dotIndicator;

    @NonNull
    public final DragToDismissConstraintLayout dragLayout;

    @NonNull
    public final View overlayScreen;

    @NonNull
    public final FrameLayout plansButton;

    @NonNull
    public final FrameLayout productButton;

    @NonNull
    public final RaysView raysView;

    @NonNull
    public final ImageView upsellHeader;

    /**
     * Nested binding for the spinner subtree, built by LoadingOverlayBinding.bind from the view
     * with id upsellLoadingSpinner.
     */
    @NonNull
    public final LoadingOverlayBinding upsellLoadingSpinner;

    @NonNull
    public final LoopingViewPager upsellPager;

    /**
     * Stores nine fields. rootView, bottomSection and interstitialUpsellScrollView are required by
     * bind but not kept.
     */
    private InterstitialUpsellBinding(@NonNull DragToDismissConstraintLayout rootView,
            @NonNull LinearLayout bottomSection,
            @NonNull CustomShapePagerIndicator dotIndicator,
            @NonNull DragToDismissConstraintLayout dragLayout,
            @NonNull NestedScrollView interstitialUpsellScrollView,
            @NonNull View overlayScreen, @NonNull FrameLayout plansButton,
            @NonNull FrameLayout productButton, @NonNull RaysView raysView,
            @NonNull ImageView upsellHeader, @NonNull LoadingOverlayBinding upsellLoadingSpinner,
            @NonNull LoopingViewPager upsellPager) {
        this.dotIndicator = dotIndicator;
        this.dragLayout = dragLayout;
        this.overlayScreen = overlayScreen;
        this.plansButton = plansButton;
        this.productButton = productButton;
        this.raysView = raysView;
        this.upsellHeader = upsellHeader;
        this.upsellLoadingSpinner = upsellLoadingSpinner;
        this.upsellPager = upsellPager;
    }

    @NonNull
    public static InterstitialUpsellBinding bind(@NonNull View rootView) {
        // On a missing view, id holds the id to report.
        int id;
        // Here id is assigned only inside each failing branch, so every branch must set id before
        // it breaks. A branch without that assignment leaves id not definitely assigned at
        // getResourceName, which Java rejects.
        missingId: {
            LinearLayout bottomSection = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.bottomSection);
            if (bottomSection == null) {
                id = R.id.bottomSection;
                break missingId;
            }

            CustomShapePagerIndicator dotIndicator = (CustomShapePagerIndicator) ViewBindings.findChildViewById(rootView, R.id.dotIndicator);
            if (dotIndicator == null) {
                id = R.id.dotIndicator;
                break missingId;
            }

            // dragLayout is the root cast after two lookups. A root of the wrong type throws
            // ClassCastException here even though bottomSection and dotIndicator were found.
            DragToDismissConstraintLayout dragLayout = (DragToDismissConstraintLayout) rootView;

            NestedScrollView interstitialUpsellScrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, R.id.interstitialUpsellScrollView);
            if (interstitialUpsellScrollView == null) {
                id = R.id.interstitialUpsellScrollView;
                break missingId;
            }

            // overlayScreen is kept as a plain View, so a view of any type with this id satisfies
            // bind.
            View overlayScreen = ViewBindings.findChildViewById(rootView, R.id.overlayScreen);
            if (overlayScreen == null) {
                id = R.id.overlayScreen;
                break missingId;
            }

            FrameLayout plansButton = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.plansButton);
            if (plansButton == null) {
                id = R.id.plansButton;
                break missingId;
            }

            FrameLayout productButton = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.productButton);
            if (productButton == null) {
                id = R.id.productButton;
                break missingId;
            }

            RaysView raysView = (RaysView) ViewBindings.findChildViewById(rootView, R.id.raysView);
            if (raysView == null) {
                id = R.id.raysView;
                break missingId;
            }

            ImageView upsellHeader = (ImageView) ViewBindings.findChildViewById(rootView, R.id.upsellHeader);
            if (upsellHeader == null) {
                id = R.id.upsellHeader;
                break missingId;
            }

            // The spinner is first found as a plain View and then handed to
            // LoadingOverlayBinding.bind. That nested bind runs before upsellPager is checked.
            View upsellLoadingSpinnerView = ViewBindings.findChildViewById(rootView, R.id.upsellLoadingSpinner);
            if (upsellLoadingSpinnerView == null) {
                id = R.id.upsellLoadingSpinner;
                break missingId;
            }
            LoadingOverlayBinding upsellLoadingSpinner = LoadingOverlayBinding.bind(upsellLoadingSpinnerView);

            LoopingViewPager upsellPager = (LoopingViewPager) ViewBindings.findChildViewById(rootView, R.id.upsellPager);
            if (upsellPager == null) {
                id = R.id.upsellPager;
                break missingId;
            }

            // dragLayout is passed twice, filling both the rootView and the dragLayout parameters.
            return new InterstitialUpsellBinding(dragLayout, bottomSection, dotIndicator, dragLayout,
                    interstitialUpsellScrollView, overlayScreen, plansButton, productButton, raysView,
                    upsellHeader, upsellLoadingSpinner, upsellPager);
        }
        // The message holds the full package:id/entry name, for example one ending in
        // id/upsellPager when only the pager is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
