/*
 * A map overlay that draws a centre pin and inflates its own child layout once XML inflation
 * finishes. The pin's container is visible only while the view is enabled and either location is
 * unavailable or tracking is off. Each of the three boolean setters stores its flag and then
 * re-applies that rule. setPinState and resetCenterPin work as a pair: state 1 dims the pin to 40%
 * opacity, and the reset restores full opacity, with a haptic tick if the state is still 1.
 */
package com.calvalio.droid.nearby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.MapMarkerRenderer;

import androidx.core.content.ContextCompat;

public class NearbyMapOverlay extends FrameLayout {
    private boolean enableView = true;
    private boolean tracking;
    private boolean locationAvailable;
    /**
     * Stays -1 until setPinState is first called, so resetCenterPin gives no haptic tick before
     * that.
     */
    private int pinState = -1;
    @BindView(R.id.center_pin_linear) protected LinearLayout centerPinLinear;
    @BindView(R.id.center_pin) protected ImageView centerPin;

    public NearbyMapOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateCenterPinVisibility() {
        // Example: enabled, location available and tracking on hides the pin; turning tracking off
        // then shows it.
        if (enableView && (!locationAvailable || !tracking)) {
            centerPinLinear.setVisibility(VISIBLE);
        } else {
            centerPinLinear.setVisibility(INVISIBLE);
        }
    }

    private void setupView(Context context) {
        final int greenPin = ContextCompat.getColor(context, R.color.simulated_location);
        centerPin.setImageBitmap(MapMarkerRenderer.createMePin(greenPin, context));
        // 120 dp is converted to pixels for the device density.
        this.setMinimumHeight((int) DimensionUtils.dpToPixels(120f, context));
    }

    public void resetCenterPin() {
        centerPin.setAlpha(1f);
        // pinState is not cleared here, so each reset ticks again while the state remains 1.
        if (pinState == 1) this.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
    }

    public void setPinState(int state) {
        pinState = state;
        // Only state 1 changes the views, and only while enabled; any other state is just
        // recorded.
        if (state == 1 && enableView) {
            centerPinLinear.setVisibility(VISIBLE);
            centerPin.setAlpha(0.4f);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final Context context = getContext();

        // The child layout must be inflated before ButterKnife.bind looks up the two bound
        // children, and setupView needs them bound.
        inflate(context, R.layout.cell_space_nearby, this);
        ButterKnife.bind(this);
        setupView(context);
    }

    public void setEnableView(boolean enabled) {
        enableView = enabled;
        updateCenterPinVisibility();
    }

    /**
     * The boxed Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setLocationAvailable(Boolean locationAvailable) {
        this.locationAvailable = locationAvailable;
        updateCenterPinVisibility();
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
        updateCenterPinVisibility();
    }
}
