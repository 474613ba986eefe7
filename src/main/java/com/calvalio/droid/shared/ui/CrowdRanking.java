package com.calvalio.droid.shared.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.calvalio.droid.shared.model.cpp.riding.CrowdsourcePeriodStats;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.DimensionUtils;

/**
 * Where the rider stands in the crowd of a period: a track across the view and a marker on it.
 * The top percentile puts the marker at the right end, the bottom one at the left
 * ({@link CrowdsourcePeriodStats#getRankTranslation}). Stats that are not valid hide the marker.
 */
public class CrowdRanking extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerRadius;
    private CrowdsourcePeriodStats stats;
    /** 0..1 of the way from the left end to the marker's place. */
    private float progress;
    private ValueAnimator animator;
    /** With both set, the track runs from the first colour at its left end to the second. */
    private Integer gradientStart;
    private Integer gradientEnd;

    public CrowdRanking(Context context) {
        this(context, null);
    }

    public CrowdRanking(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerRadius = DimensionUtils.dpToPixels(6f, context);
        trackPaint.setStrokeWidth(DimensionUtils.dpToPixels(2f, context));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(Color.GRAY);
    }

    public void setColor(int color) {
        gradientStart = null;
        gradientEnd = null;
        trackPaint.setShader(null);
        markerPaint.setColor(color);
        trackPaint.setColor(ColorUtils.withAlphaPercent(30, color));
        invalidate();
    }

    /** A track shaded from startColor to endColor, and the marker in markerColor. */
    public void setGradientColors(int startColor, int endColor, int markerColor) {
        gradientStart = startColor;
        gradientEnd = endColor;
        trackPaint.setColor(Color.WHITE);
        markerPaint.setColor(markerColor);
        invalidate();
    }

    /**
     * With reset set, the marker waits at the left end until {@link #animateStats} moves it;
     * otherwise it is drawn at its place at once.
     */
    public void setStats(CrowdsourcePeriodStats stats, boolean reset) {
        if (animator != null) {
            animator.cancel();
        }
        this.stats = stats;
        progress = reset ? 0f : 1f;
        invalidate();
    }

    public void animateStats(CrowdsourcePeriodStats stats) {
        setStats(stats, true);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The marker's x, or -1 with no valid stats. */
    float markerX() {
        if (stats == null || !stats.isResponseValid()) {
            return -1f;
        }
        int span = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - (int) (2 * markerRadius));
        return getPaddingLeft() + markerRadius + stats.getRankTranslation(span) * progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * markerRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (gradientStart != null && gradientEnd != null) {
            trackPaint.setShader(new LinearGradient(getPaddingLeft(), y, getWidth() - getPaddingRight(), y,
                    gradientStart, gradientEnd, Shader.TileMode.CLAMP));
        }
        canvas.drawLine(getPaddingLeft() + markerRadius, y, getWidth() - getPaddingRight() - markerRadius, y, trackPaint);
        float x = markerX();
        if (x >= 0) {
            canvas.drawCircle(x, y, markerRadius, markerPaint);
        }
    }
}
