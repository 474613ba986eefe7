/*
 * Runs the first-launch onboarding: an animated intro, then a choice between skipping location and
 * going through the permission prompt, with both paths ending in TransitActivity. onCreate waits
 * for the first layout before starting a chain of end-action callbacks: the logo slides down and
 * fades, the Lottie view slides in from the left, and the message and buttons fade in. "All right"
 * slides the animation off to the right, brings in the permission section, and then either
 * requests location through the view model or finishes. "Not now" finishes straight away.
 * finishOnboarding marks completion in TransitLib and starts TransitActivity flagged as coming
 * from onboarding.
 */
package com.calvalio.droid.shared.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.FontUtility;
import com.calvalio.droid.shared.util.PermissionUtility;
import com.calvalio.droid.shared.util.ThemeHelper;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

import interpolator.EaseInInterpolator;
import app.interpolator.EaseOutInterpolator;
import animation.AnimationInterpolator;

public class TransitOnboardingActivity extends AppCompatActivity {
    @BindView(R.id.onboardingBackground)
    FrameLayout onboardingBackground;
    @BindView(R.id.tv_main_message)
    TextView tvMainMessage;
    @BindView(R.id.tv_not_now)
    TextView tvNotNow;
    @BindView(R.id.tv_allright)
    TextView tvAllRight;
    @BindView(R.id.tv_searching_text)
    TextView tvSearchingText;
    @BindView(R.id.iv_transit_logo)
    ImageView ivTransitLogo;
    @BindView(R.id.section_permission_explanation)
    View sectionPermissionExplanation;
    @BindView(R.id.section_ask_permission)
    View sectionAskPermission;
    @BindView(R.id.pb_loading)
    ProgressBar progressBarLoading;
    @BindView(R.id.animation_view)
    LottieAnimationView lottieAnimationView;
    @BindView(R.id.btn_section)
    View btnSection;

    private TransitLocationViewModel viewModel;

    /**
     * Read from the window attributes before the content is set, falling back to the display
     * width when the attribute is a layout constant; it is the starting x offset for the
     * permission section.
     */
    private float initialTranslationX;

    /**
     * The section starts fully transparent and offset by initialTranslationX, then eases to alpha
     * 1 and x 0 over 500 ms; the permission step waits for the end action, so it begins only once
     * the section is fully on screen.
     */
    private void animateAskPermissionIn() {
        this.sectionAskPermission.setVisibility(View.VISIBLE);
        this.sectionAskPermission.setAlpha(0.0f);
        this.sectionAskPermission.setTranslationX(initialTranslationX);
        this.sectionAskPermission
            .animate()
            .alpha(1)
            .translationX(0)
            .setDuration(500)
            .setInterpolator(new EaseOutInterpolator())
            .withEndAction(this::requestLocationOrFinish)
            .start();
    }

    private void animateLottieIn() {
        // A negative decor width puts the view just past the left edge. E.g. a 1080-px window
        // starts it at x = -1080 and slides it to 0 over 1500 ms; the message fades in 1000 ms
        // later, before the slide ends.
        lottieAnimationView.setTranslationX(-getWindow().getDecorView().getWidth());
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView
            .animate()
            .translationX(0)
            .setDuration(1500)
            .setInterpolator(new EaseOutInterpolator())
            .start();
        tvMainMessage.postDelayed(this::showMessageAfterLottie, 1000);
    }

    private void animateLogoOut() {
        // After a 1000 ms delay, moves the logo 200 px down while fading it out over 500 ms; only
        // the end action advances to the next step.
        ivTransitLogo
            .animate()
            .translationY(200)
            .alpha(0)
            .setStartDelay(1000)
            .setDuration(500)
            .setInterpolator(new AnimationInterpolator())
            .withEndAction(this::onLogoAnimationEnd)
            .start();
    }

    private void showMainMessage() {
        // No duration is set, so both fades use the default animation length.
        tvMainMessage.animate().alpha(1).start();
        btnSection.animate().alpha(1).start();
    }

    private void bindClickListeners() {
        tvNotNow.setOnClickListener((v) -> onContinueWithoutLocation(v));
        tvAllRight.setOnClickListener((v) -> onPromptForLocation(v));
    }

    /**
     * If permission is already held there is nothing to ask and onboarding ends here; otherwise
     * the view model starts the request, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestLocationOrFinish() {
        if (!viewModel.hasPermissions()) {
            viewModel.activateLocation(this);
        } else {
            finishOnboarding();
        }
    }

    private void showMessageAfterLottie() {
        showMainMessage();
    }

    private void onLogoAnimationEnd() {
        ivTransitLogo.setVisibility(View.GONE);
        animateLottieIn();
    }

    private void onContinueWithoutLocation(View view) {
        // This path finishes before tracking, while the prompt path tracks first; each click sends
        // one event.
        finishOnboarding();
        AnalyticUtility.getInstance(view.getContext()).trackSimpleScreen(R.string.stats_onboarding, R.string.stats_onboarding_continue_without_location);
    }

    private void onPromptForLocation(View view) {
        AnalyticUtility.getInstance(view.getContext()).trackSimpleScreen(R.string.stats_onboarding, R.string.stats_onboarding_prompt_for_location);
        // Slides the animation off the right edge over 800 ms and brings the permission section in
        // only when that ends; the message and buttons fade out alongside it over 500 ms.
        lottieAnimationView
            .animate()
            .translationX(getWindow().getDecorView().getWidth())
            .setDuration(800)
            .setInterpolator(new EaseInInterpolator())
            .withEndAction(this::animateAskPermissionIn)
            .start();
        tvMainMessage.
            animate()
            .alpha(0)
            .setDuration(500)
            .setInterpolator(new AnimationInterpolator())
            .start();
        btnSection.animate()
            .alpha(0)
            .setDuration(500)
            .setInterpolator(new AnimationInterpolator())
            .start();
    }

    private void refreshThemeArt() {
        onboardingBackground.setBackgroundColor(
                ColorUtils.resolveThemeColor(this, R.attr.colorPrimary));

        Drawable arrow = VectorDrawableCompat.create(
                getResources(), R.drawable.ic_onboarding_arrow, getTheme());
        tvAllRight.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);

        // The progress is read before the file swap and restored after it, then playback resumes,
        // so the scene continues from the same point in the other theme's artwork.
        float progress = lottieAnimationView.getProgress();
        String anim = ThemeHelper.isDarkMode() ? "bus_anim_night.json" : "bus_anim.json";
        lottieAnimationView.setAnimation(anim);
        lottieAnimationView.setProgress(progress);
        lottieAnimationView.resumeAnimation();
    }

    private void applyTypefaces() {
        tvMainMessage.setTypeface(FontUtility.getRegularTypeface(this));
        tvNotNow.setTypeface(FontUtility.getRegularTypeface(this));
        tvAllRight.setTypeface(FontUtility.getRegularTypeface(this));
        tvSearchingText.setTypeface(FontUtility.getRegularTypeface(this));
    }

    private void finishOnboarding() {
        // Completion is recorded before the next activity is started.
        TransitLib.setHasCompletedOnboarding(true);

        Bundle bundle = null;
        // On API 21 no options bundle is passed, so the launch uses the default animation; every
        // other level uses the scene transition requested in onCreate.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle();
        }
        Intent intent = new Intent(this, TransitActivity.class);
        intent.putExtra("IS_FROM_ONBOARDING", true);
        startActivity(intent, bundle);
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity together with those below it that share its affinity, rather
        // than returning to the previous screen.
        finishAffinity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps only the night bits of uiMode. The art is redrawn only when this mode disagrees
        // with the current theme, so a change that keeps the same mode does nothing.
        boolean newMode = (newConfig.uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (!ThemeHelper.matchesTheme(newMode, ThemeHelper.getThemeResId())) {
            ThemeHelper.setDarkMode(newMode);
            refreshThemeArt();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(TransitLocationViewModel.class);
        // Window features must be requested before any content is added, which is why this runs
        // ahead of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        // E.g. a width of -1 (MATCH_PARENT) on a 1080-px display gives 1080, while an explicit 720
        // gives 720.
        initialTranslationX = getWindow().getAttributes().width > 0
                ? getWindow().getAttributes().width
                : getResources().getDisplayMetrics().widthPixels;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        ButterKnife.bind(this);
        applyTypefaces();
        ivTransitLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the logo animation start exactly once, on the
                // first layout pass, when view sizes are known.
                ivTransitLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateLogoOut();
            }
        });
        bindClickListeners();
        // A restored instance skips only the screen tracking.
        if (savedInstanceState == null) {
            AnalyticUtility.getInstance(this).trackSimpleScreen(R.string.stats_onboarding, R.string.stats_enter_location_onboarding_android_v2);
        }
        // A color of -1 is 0xFFFFFFFF, opaque white, and SRC_IN paints it over every drawn pixel
        // of the spinner.
        progressBarLoading.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
        tvAllRight.setCompoundDrawablesWithIntrinsicBounds(null, null,
                VectorDrawableCompat.create(getResources(), R.drawable.ic_onboarding_arrow, getTheme()), null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops Lottie playback once the activity is no longer visible.
        lottieAnimationView.cancelAnimation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        new PermissionUtility(this)
                .onRequestPermissionsResult(requestCode, grantResults, R.string.stats_onboarding);
        viewModel.updatePermissions(this);

        // Posting defers finishOnboarding until this callback has returned; it runs whether or not
        // permission was granted.
        sectionAskPermission.post(this::finishOnboarding);
    }
}
