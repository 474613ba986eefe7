/*
 * Butter Knife binding for TransitOnboardingActivity. The constructor finds eleven views by id
 * under the given root and stores them in the activity's package-visible fields, which the
 * onboarding animations then drive. Three are taken as plain View, and the rest are checked
 * against their declared class; a missing id or a wrong class throws IllegalStateException quoting
 * the field description. unbind reads and nulls the target first, so a second call throws
 * "Bindings already cleared.", and then sets every bound field back to null; after that, the
 * activity must not touch these fields until they are bound again.
 */
package com.calvalio.droid.shared.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.calvalio.CAL.R;

public class TransitOnboardingActivity_ViewBinding implements Unbinder {
    private TransitOnboardingActivity target;

    /**
     * ButterKnife.bind(this) in the activity's onCreate calls this after setContentView, with the
     * window's decor view as root. Every id below must therefore be present in
     * activity_onboarding, or binding throws before any animation starts.
     */
    public TransitOnboardingActivity_ViewBinding(TransitOnboardingActivity transitOnboardingActivity, View view) {
        this.target = transitOnboardingActivity;
        transitOnboardingActivity.onboardingBackground = Utils.findRequiredViewAsType(view, R.id.onboardingBackground, "field 'onboardingBackground'", FrameLayout.class);
        transitOnboardingActivity.tvMainMessage = Utils.findRequiredViewAsType(view, R.id.tv_main_message, "field 'tvMainMessage'", TextView.class);
        transitOnboardingActivity.tvNotNow = Utils.findRequiredViewAsType(view, R.id.tv_not_now, "field 'tvNotNow'", TextView.class);
        transitOnboardingActivity.tvAllRight = Utils.findRequiredViewAsType(view, R.id.tv_allright, "field 'tvAllRight'", TextView.class);
        transitOnboardingActivity.tvSearchingText = Utils.findRequiredViewAsType(view, R.id.tv_searching_text, "field 'tvSearchingText'", TextView.class);
        transitOnboardingActivity.ivTransitLogo = Utils.findRequiredViewAsType(view, R.id.iv_transit_logo, "field 'ivTransitLogo'", ImageView.class);
        transitOnboardingActivity.sectionPermissionExplanation = Utils.findRequiredView(view, R.id.section_permission_explanation, "field 'sectionPermissionExplanation'");
        transitOnboardingActivity.sectionAskPermission = Utils.findRequiredView(view, R.id.section_ask_permission, "field 'sectionAskPermission'");
        transitOnboardingActivity.progressBarLoading = Utils.findRequiredViewAsType(view, R.id.pb_loading, "field 'progressBarLoading'", ProgressBar.class);
        transitOnboardingActivity.lottieAnimationView = Utils.findRequiredViewAsType(view, R.id.animation_view, "field 'lottieAnimationView'", LottieAnimationView.class);
        transitOnboardingActivity.btnSection = Utils.findRequiredView(view, R.id.btn_section, "field 'btnSection'");
    }

    @Override
    public void unbind() {
        TransitOnboardingActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.onboardingBackground = null;
        target.tvMainMessage = null;
        target.tvNotNow = null;
        target.tvAllRight = null;
        target.tvSearchingText = null;
        target.ivTransitLogo = null;
        target.sectionPermissionExplanation = null;
        target.sectionAskPermission = null;
        target.progressBarLoading = null;
        target.lottieAnimationView = null;
        target.btnSection = null;
    }
}
