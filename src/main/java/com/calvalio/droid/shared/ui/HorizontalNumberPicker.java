/*
 * Horizontal number picker that lays out the values from minValue to maxValue in a row of slots
 * and keeps the selected one in the centre slot under a highlight circle. Selection follows the
 * horizontal scroll: index i sits centred when scrollX equals i times (itemWidth + itemGap), and
 * computeScroll rounds the current scroll back to an index on every frame. Drags move the scroll
 * directly through overScrollBy, while flings, key presses and taps start one of two OverScrollers
 * that advanceScroll drives. A released drag, a fling that finishes on its own or a centre key
 * press ends in snapToNearest, whose own scroller eases to the exact slot. Listeners hear of index
 * changes from computeScroll and finishScroll, and AccessHelper exposes each value as a virtual
 * view with the same slot geometry.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.util.DimensionUtils;


import java.util.List;

public class HorizontalNumberPicker extends View {
    /**
     * Position of the selected item counted from minValue, so the shown value is selectedIndex +
     * minValue; it is recomputed from the scroll offset in computeScroll and set directly by
     * snapToNearest, setValue and state restore.
     */
    private int selectedIndex;
    /**
     * Clip and centring rectangle for one slot, 0 to itemWidth wide and the full view height;
     * created in updateItemWidth when the view gets a size.
     */
    private RectF itemBounds;
    /**
     * Width of one slot in pixels, chosen so that 2 * sideItems + 1 slots plus the gaps between
     * them fill the view width.
     */
    private int itemWidth;
    private float itemGap = 0;
    /**
     * Number of slots shown on each side of the centre slot; it also sets how far the first item
     * is shifted right when drawing.
     */
    private int sideItems = 1;

    private int minValue = 0;
    private int maxValue = 1;
    /**
     * Upper bound of the first drawing pass only; values above maxValue up to this bound are drawn
     * faded and cannot be selected.
     */
    private int numberOfValues = 60;
    /**
     * Value drawn with a separator-coloured circle behind it; it is compared with item values, not
     * indices.
     */
    private int defaultValue = -1;
    private TextUtils.TruncateAt ellipsize;
    private ColorStateList textColor;
    private final TextPaint textPaint;

    /**
     * Runs flings and the item steps from keys and taps; when it finishes on its own, finishScroll
     * snaps to the nearest slot.
     */
    private final OverScroller flingScroller;
    /**
     * Runs the eased snap to an exact slot; its finish triggers nothing further.
     */
    private final OverScroller snapScroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Last scroll X applied from a scroller, so advanceScroll can move by the difference each
     * frame; Integer.MIN_VALUE means no position yet and makes the next step start from the
     * scroller's start X.
     */
    private int lastScrollX;
    private final int overscrollDistance;

    /**
     * True once a touch has moved past touchSlop; it decides between fling, snap and tap handling
     * on release and is cleared by finishScroll.
     */
    private boolean isDragging;
    private float lastTouchX;

    private VelocityTracker velocityTracker;

    private Matrix gradientMatrix;
    private Shader fadeShader;
    private Paint fadePaint;
    private Path clipPath;

    private OnValueChangedListener valueListener;

    private final AccessHelper accessHelper;

    /**
     * One-state arrays used in onDraw to look up the selected and focused colours from textColor.
     */
    private final int[] selectedState;
    private final int[] focusedState;

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.horizontalNumberPickerStyle);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint = textPaint;

        final int hns_highlightColor;
        int hns_maxValue;
        int hns_minValue;
        int hns_value;
        int hns_ellipsize;
        int hns_sideItems;

        // The integer arguments to the getters below are positions in the
        // horizontalNumberPickerAttrs styleable array, each paired with the default used when the
        // attribute is absent.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.horizontalNumberPickerAttrs, defStyleAttr, 0);
        try {
            hns_maxValue = a.getInt(5, 5);
            hns_minValue = a.getInt(6, 0);
            hns_value = a.getInt(8, 3);
            hns_ellipsize = a.getInt(2, 3);
            hns_highlightColor = a.getColor(3, androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
            itemGap = a.getDimension(4, itemGap);
            hns_sideItems = a.getInt(7, sideItems);
            textColor = a.getColorStateList(1);

            final float textSize = a.getDimension(0, -1);
            if (textSize > -1) {
                setTextSize(textSize);
            }
        } finally {
            a.recycle();
        }

        // Codes 1 to 4 map to START, MIDDLE, END and MARQUEE; any other code leaves ellipsize
        // null.
        switch (hns_ellipsize) {
            case 1:
                setEllipsize(TextUtils.TruncateAt.START);
                break;
            case 2:
                setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case 3:
                setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 4:
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
                break;
        }

        setWillNotDraw(false);

        flingScroller = new OverScroller(context);
        // The snap scroller uses a decelerating interpolator, so the settle into a slot slows
        // towards its end.
        snapScroller = new OverScroller(context, new DecelerateInterpolator(2.5f));

        final ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        // Fling speed is capped at a quarter of the system maximum velocity.
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity() / 4;
        overscrollDistance = viewConfig.getScaledOverscrollDistance();
        lastScrollX = Integer.MIN_VALUE;

        // Max is set before min, so a styled min larger than max raises max to it: with max 5 and
        // min 8 both end as 8. Before the first size change itemWidth is 0, so the scroll set by
        // setValue is corrected when onSizeChanged calls updateItemWidth, which scrolls to
        // selectedIndex again.
        setMaxValue(hns_maxValue);
        setMinValue(hns_minValue);
        setValue(hns_value);
        setSideItems(hns_sideItems);
        // The fade runs from the opaque highlight colour to the same RGB with alpha cleared, so
        // edge items blend into that colour.
        int colors[] = {hns_highlightColor, hns_highlightColor & 0x00ffffff};
        gradientMatrix = new Matrix();
        // The gradient spans 0 to 1 in x; onDraw scales it with gradientMatrix to the width of the
        // side slots.
        fadeShader = new LinearGradient(0,0, 1, 0, colors, null, Shader.TileMode.CLAMP);
        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        fadePaint.setShader(fadeShader);
        clipPath = new Path();

        accessHelper = new AccessHelper(this);
        // Accessibility services see each value as a virtual child through AccessHelper.
        ViewCompat.setAccessibilityDelegate(this, accessHelper);

        selectedState = new int[] {android.R.attr.state_selected};
        focusedState = new int[] {android.R.attr.state_focused};


    }

    /**
     * Vertical scrolling is dropped: both scroll methods always pass y = 0.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, 0);
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, 0);
    }

    /**
     * Called by the framework while drawing after invalidate or postInvalidate; advancing the
     * scroller here and reading back the index lets the listener hear of index changes while
     * scrolling, not only at the end.
     */
    @Override
    public void computeScroll() {
        advanceScroll();

        final int oldIndex = selectedIndex;
        // Rounding picks the nearest slot, so the index changes halfway between two slots: with
        // 110 px per slot, 164 px gives 1 and 165 px gives 2.
        final int newIndex = pixelsToIndex(getScrollX());
        selectedIndex = newIndex;

        if (oldIndex != newIndex) {
            if (valueListener != null)
                valueListener.onValueChanged(this, oldIndex + minValue, newIndex + minValue);
        }
    }

    private void advanceScroll() {
        // The fling scroller takes priority; the snap scroller runs only once no fling is active.
        OverScroller activeScroller = flingScroller.isFinished() ? snapScroller : flingScroller;
        if (activeScroller.isFinished())
            return;

        // computeScrollOffset advances the animation to the current time and returns false once it
        // was already done.
        if (activeScroller.computeScrollOffset()) {

            final int currentScrollX = activeScroller.getCurrX();

            if (lastScrollX == Integer.MIN_VALUE)
                lastScrollX = activeScroller.getStartX();

            // overScrollBy clamps to 0..getScrollRange() with overscrollDistance of slack and
            // passes the result to onOverScrolled, which applies it.
            overScrollBy(currentScrollX - lastScrollX, 0, lastScrollX, getScrollY(), getScrollRange(), 0, overscrollDistance, 0, false);

            lastScrollX = currentScrollX;

            // Checked after the step so the last frame is applied before a finished fling hands
            // over to the snap.
            if (activeScroller.isFinished()) {
                onScrollerFinished(activeScroller);
            }

            // Asks for another frame so computeScroll keeps running until the scroller stops.
            postInvalidate();
        }
    }

    /**
     * Largest scroll offset, where maxValue sits in the centre: itemWidth 100, itemGap 10 and
     * values 0 to 5 give 110 * 5 = 550 px; a range of one value gives 0.
     */
    private int getScrollRange() {
        return Math.round(Math.max(0, (itemWidth + itemGap) * (maxValue - minValue)));
    }

    /**
     * Moves the selection right or left of the current position by the specified amount.
     *
     * @param offset How many items to scroll
     */
    private void scrollByItems(int offset) {
        // Starts an animated move on the fling scroller, clamped so the end stays within
        // 0..getScrollRange(): at scroll 0, an offset of -1 becomes a zero-length scroll. When
        // that scroller finishes, finishScroll snaps and reports the value.
        int currentScrollX = getScrollX();
        int availableToScroll = clampScrollDelta(Math.round((itemWidth + itemGap) * offset));
        flingScroller.startScroll(currentScrollX, 0, availableToScroll, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Slot pitch: one item plus one gap.
        float itemFullWidth = itemWidth + itemGap;

        // Highlight circle radius: half the height or one slot width, whichever is smaller, less 8
        // dp of margin.
        float radius = Math.min(canvas.getHeight() / 2f, itemWidth) - DimensionUtils.dpToPixels(8, getContext());
        // Colours for the default text, the highlight circle (selected state) and the text inside
        // the circle (focused state, white as fallback).
        int highlightTextColor = textColor.getColorForState(selectedState, textColor.getDefaultColor());
        int focusedTextColor = textColor.getColorForState(focusedState, Color.WHITE);
        int secondaryColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.separator);

        int save = canvas.getSaveCount();
        canvas.save();

        // Item i is drawn sideItems slots right of content x 0, so at scroll i * pitch it lands in
        // the centre slot.
        canvas.translate(sideItems * itemFullWidth, 0);
        textPaint.setColor(textColor.getDefaultColor());

        // Draw the regular part
        for (int itemNumber = minValue; itemNumber <= numberOfValues; itemNumber++) {
            // The marker circle is drawn with textPaint before the number so the number lies on
            // top, then the paint colour is restored for the text.
            if (itemNumber == defaultValue) {
                textPaint.setColor(secondaryColor);
                canvas.drawCircle(itemWidth / 2f, canvas.getHeight() / 2f, radius, textPaint);
                textPaint.setColor(textColor.getDefaultColor());
            }
            drawValue(canvas, itemNumber);
            canvas.translate(itemFullWidth, 0);
        }

        // Drops the translation from the first pass so the circle can be placed in content
        // coordinates: view centre plus scrollX.
        canvas.restoreToCount(save);
        save = canvas.getSaveCount();
        canvas.save();

        textPaint.setColor(highlightTextColor);
        // Filled highlight circle in the selected colour, centred in the view whatever the scroll.
        canvas.drawCircle(canvas.getWidth() / 2f + getScrollX(), canvas.getHeight() / 2f, radius, textPaint);

        clipPath.reset();
        clipPath.addCircle(canvas.getWidth() / 2f + getScrollX(), canvas.getHeight() / 2f, radius, Path.Direction.CW);
        // Clipping to the same circle makes the second pass repaint only the parts of the numbers
        // inside the highlight, in the focused colour, over the circle.
        canvas.clipPath(clipPath);

        canvas.translate(sideItems * itemFullWidth, 0);

        textPaint.setColor(focusedTextColor);
        // Draw the selected part
        for (int itemNumber = minValue; itemNumber <= maxValue; itemNumber++) {
            drawValue(canvas, itemNumber);
            canvas.translate(itemFullWidth, 0);
        }

        canvas.restoreToCount(save);

        // add fade

        gradientMatrix.reset();
        // Scales the 0..1 gradient to the width of the side slots, itemWidth * sideItems; with
        // sideItems 0 the fade rectangles are empty.
        gradientMatrix.setScale(itemWidth * sideItems, 1);
        fadeShader.setLocalMatrix(gradientMatrix);
        canvas.save();
        // Moves to the visible window so the fade stays at the view edges while the content
        // scrolls.
        canvas.translate(getScrollX(), 0);
        canvas.drawRect(0, 0, Math.round(itemWidth * sideItems), canvas.getHeight(), fadePaint);
        // Rotating 180 degrees about the canvas centre mirrors the same rectangle and gradient
        // onto the right edge, fading the other way.
        canvas.rotate(180, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        canvas.drawRect(0, 0, Math.round(itemWidth * sideItems), canvas.getHeight(), fadePaint);
        canvas.restore();
    }

    /**
     * Draw the value
     *
     * @param canvas
     * @param value
     */
    private void drawValue(Canvas canvas, int value) {
        canvas.save();
        // Baseline that centres the text vertically; ascent is negative, so height 100, ascent -30
        // and descent 8 give (100 - 8 + 30) / 2 = 61.
        float textY = Math.round((canvas.getHeight() - textPaint.descent() - textPaint.ascent())) / 2;
        // Clips to one slot so long numbers do not spill into neighbours; the caller has already
        // translated the canvas to the slot's left edge.
        canvas.clipRect(itemBounds);
        // Values outside min..max, which the first pass draws up to numberOfValues, get alpha 50
        // of 255; alpha is reset to 255 right after drawing.
        if (value > maxValue || value < minValue) {
            textPaint.setAlpha(50);
        }
        canvas.drawText("" + value, itemBounds.centerX(), textY, textPaint);
        textPaint.setAlpha(255);
        canvas.restore();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When disabled, keys go to the default handling.
        if (!isEnabled()) {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            // Left and right move one slot; Enter and the centre key re-snap to the nearest slot.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                scrollByItems(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                scrollByItems(1);
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                recenter();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handler the MotionEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled lets the event pass to other views.
        if (!isEnabled())
            return false;

        // The tracker is created on the first event of a gesture and recycled on ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int deltaX;
        float eventX;

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                eventX = event.getX();
                // The delta is positive when the finger moves left, which increases scrollX and
                // moves towards larger values.
                deltaX = Math.round(lastTouchX - eventX);
                // Only start scrolling once the touch slop has been exceeded
                if (isDragging || Math.abs(deltaX) > touchSlop) {
                    if (!isDragging) {
                        isDragging = true;
                        // The first move past slop only starts the drag, so the slop distance
                        // itself is not applied as a jump.
                        deltaX = 0;
                    }
                    final int rangeScrolling = getScrollRange();
                    // isTouchEvent true lets the drag go up to overscrollDistance past either end.
                    if (overScrollBy(deltaX, 0, getScrollX(), 0, rangeScrolling, 0, overscrollDistance, 0, true)) {
                        // Break fling velocity if we impacted an edge
                        velocityTracker.clear();
                    }

                    // lastTouchX only advances while dragging, so before slop is crossed the
                    // distance is measured from the down point.
                    lastTouchX = eventX;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running animation. If one was running, isDragging keeps its
                // value, so a touch that catches a fling started by a drag still ends in
                // finishScroll on release.
                if (!snapScroller.isFinished()) {
                    snapScroller.forceFinished(true);
                } else if (!flingScroller.isFinished()) {
                    flingScroller.forceFinished(true);
                } else {
                    isDragging = false;
                }
                lastTouchX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker tracker = velocityTracker;
                // Velocity in pixels per second, capped at maxFlingVelocity.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = Math.round(tracker.getXVelocity());

                eventX = event.getX();
                // Only a fast release after a real drag flings; a slow drag snaps, and a touch
                // that never crossed slop counts as a tap on a slot.
                if (Math.abs(velocity) > minFlingVelocity && isDragging) {
                    fling(velocity);
                } else {
                    if (!isDragging) {
                        // Counts slots from the centre slot. With sideItems 1 and item plus gap
                        // 110 px, x = 250 gives floor(2.27) - 1 = 1 item to the right.
                        int itemsToScroll = xToIndex(eventX) - sideItems;
                        if (itemsToScroll == 0) {
                            recenter();
                        } else {
                            scrollByItems(itemsToScroll);
                        }
                    } else if (isDragging) {
                        finishScroll();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;

                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still snaps to a slot.
                if (isDragging) {
                    finishScroll();
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events go to the accessibility helper first so touch exploration can focus
        // individual values.
        if (accessHelper.dispatchHoverEvent(event)) {
            return true;
        }

        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Applies the clamped position that overScrollBy computed; the view is not scrolled before
        // this call.
        super.scrollTo(scrollX, scrollY);

        final OverScroller activeScroller = flingScroller;
        // Only a running fling that hit an edge springs back into 0..getScrollRange().
        if (!activeScroller.isFinished() && clampedX) {
            activeScroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        // Saves the index, not the value, so restoring under a different minValue selects a
        // different value.
        ss.selectedValue = selectedIndex;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The scroll offset is not changed here; updateItemWidth scrolls to selectedIndex when it
        // next runs.
        selectedIndex = ss.selectedValue;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Slot width depends on the view size, so it is recomputed on every size change.
        updateItemWidth(w, h);
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = 0;

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Width is always the spec size. Height is the text height plus padding unless fixed, and
        // never more than the spec size unless the spec is unspecified.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            desiredHeight = heightSize;
        } else {
            final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Without an exact height, the view is as tall as one line of text, ascent to descent,
            // plus vertical padding.
            desiredHeight = Math.round(Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent)) + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(widthSize, heightMode == MeasureSpec.UNSPECIFIED ? desiredHeight : Math.min(heightSize, desiredHeight));
    }

    /**
     * Snaps the scroll position to the closest center value
     *
     */
    private void snapToNearest() {
        final int scrollX = getScrollX();
        float left = scrollX;

        // Nearest slot index, then clamped into 0..maxValue - minValue: with 110 px per slot and
        // scroll 170, round(1.55) = 2, the target is 220 and the snap moves 50 px.
        int tempValue = Math.round(left / (itemWidth + itemGap * 1f));
        if (tempValue < 0) {
            tempValue = 0;
        } else if (tempValue > maxValue - minValue) {
            tempValue = maxValue - minValue;
        }

        // selectedIndex is set before the animation starts, so callers such as finishScroll see
        // the final index right away.
        selectedIndex = tempValue;
        int targetScroll = Math.round((itemWidth + itemGap) * tempValue);
        int delta = targetScroll - scrollX;

        // An 800 ms eased move on the snap scroller; advanceScroll drives it once no fling is
        // running.
        snapScroller.startScroll(scrollX, 0, delta, 0, 800);

        invalidate();
    }

    /**
     * Set's the value
     *
     * @param value
     */
    public void setValue(int value) {
        // Clamps into minValue..maxValue and jumps there without animation and without calling the
        // listener: with 0..5, setValue(9) selects 5.
        value = Math.min(Math.max(value, minValue), maxValue);
        selectedIndex = value - minValue;
        scrollToValue(value);
    }

    /**
     * Fling the scroller.
     *
     * @param velocityX The initial velocity of the fling in X.
     */
    private void fling(int velocityX) {
        // Reset so advanceScroll takes the fling's start X as its first reference.
        lastScrollX = Integer.MIN_VALUE;
        // The velocity is negated because a rightward swipe lowers scrollX. Bounds are
        // 0..getScrollRange(), with half the view width of overfling allowed.
        flingScroller.fling(getScrollX(), getScrollY(), -velocityX, 0, 0, Math.round((itemWidth + itemGap) * (maxValue - minValue)), 0,
                0, getWidth() / 2, 0);
        invalidate();
    }

    /**
     * Limits a scroll offset to 0..getScrollRange().
     */
    private int clampScroll(int scroll) {
        if (scroll < 0) {
            scroll = 0;
        } else if (scroll > Math.round((itemWidth + itemGap) * (maxValue - minValue))) {
            scroll = Math.round((itemWidth + itemGap) * (maxValue - minValue));
        }

        return scroll;
    }

    private int pixelsToIndex(int pixels) {
        // Nearest slot for a scroll offset by rounding; the result is not clamped.
        return Math.round(pixels / (itemWidth + itemGap));
    }

    private int clampScrollDelta(int delta) {
        int currentScrollX = getScrollX();
        // Turns a requested move into one whose end stays in range: at scroll 100 with range 550,
        // a delta of 500 becomes 450.
        return clampScroll(delta + currentScrollX) - currentScrollX;
    }

    private void onScrollerFinished(OverScroller scroller) {
        // Only the fling scroller's end starts a snap; the snap scroller ending needs nothing
        // more.
        if (scroller == flingScroller) {
            finishScroll();
        }
    }

    /**
     * Scrolls to the corresponding value
     *
     * @param value
     */
    private void scrollToValue(int value) {
        scrollToIndex(value - minValue);
    }

    private void scrollToIndex(int index) {
        // Jumps without animation; index i maps to i * pitch.
        scrollTo(Math.round((itemWidth + itemGap) * index), 0);
        invalidate();
    }

    /**
     * Recenters the selected item
     */
    private void recenter() {
        snapToNearest();
    }

    /**
     * Finish the scroll
     */
    private void finishScroll() {
        // Snaps, ends the drag and reports a change if the snap moved selectedIndex; computeScroll
        // may already have reported changes during the drag.
        final int oldIndex = selectedIndex;
        snapToNearest();
        isDragging = false;
        final int newIndex = selectedIndex;

        if (oldIndex != newIndex) {
            if (valueListener != null) {
                valueListener.onValueChanged(this, oldIndex + minValue, newIndex + minValue);
            }
        }
    }

    /**
     * Set the text size.
     *
     * @param size The text size.
     */
    private void setTextSize(float size) {
        // A new size changes the measured height, hence the relayout.
        if (size != textPaint.getTextSize()) {
            textPaint.setTextSize(size);
            requestLayout();
            invalidate();
        }
    }

    private void updateItemWidth(int w, int h) {
        // Splits the width into 2 * sideItems + 1 equal slots after the gaps: width 330, gap 10
        // and one side item give (330 - 20) / 3 = 103 px.
        int totalItems = sideItems * 2 + 1;

        itemWidth = (w - Math.round(itemGap * (totalItems - 1))) / totalItems;
        itemBounds = new RectF(0, 0, itemWidth, h);

        // Re-applies the scroll for the selected index with the new pitch so it stays centred.
        scrollToIndex(selectedIndex);
    }

    private int xToIndex(float x) {
        // Slot under a view x coordinate, counted from the left edge of the view, not of the
        // content.
        return (int) Math.floor(x / (itemWidth + itemGap));
    }

    /**
     * Updates the minimum value
     *
     * @param min
     */
    public void setMinValue(int min) {
        this.minValue = min;
        // Raising min above max drags max up with it, so min <= max holds after each setter.
        if (maxValue < min)
            maxValue = min;

        if (itemWidth < 0)
            itemWidth = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Updates the maximum value
     *
     * @param max
     */
    public void setMaxValue(int max) {
        this.maxValue = max;

        // Lowering max below min drags min down to it.
        if (minValue > max)
            minValue = max;

        if (itemWidth < 0)
            itemWidth = 0;

        requestLayout();
        invalidate();
    }

    /**
     * Gets the minimum value
     *
     * @return
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * Gets the maximum value
     *
     * @return
     */
    public int getMaxValue() {
        return maxValue;
    }

    public int getNumberOfValues() {
        return numberOfValues;
    }

    public void setNumberOfValues(int numberOfValues) {
        // Requests no layout or redraw; the new bound is used from the next draw.
        this.numberOfValues = numberOfValues;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        invalidate();
    }

    public int getSideItems() {
        return sideItems;
    }

    public void setSideItems(int sideItems) {
        if (this.sideItems < 0) {
            throw new IllegalArgumentException("Number of items on each side must be grater or equal to 0.");
        }
        // On a change the slot width is recomputed for the current size, which also re-centres the
        // selected index.
        if (this.sideItems != sideItems) {
            this.sideItems = sideItems;
            updateItemWidth(getWidth(), getHeight());
        }
    }

    /**
     * @return The current currently selected value
     */
    public int getValue() {
        return selectedIndex + minValue;
    }

    /**
     * Gets the text color
     *
     * @return
     */
    public ColorStateList getTextColor() {
        return textColor;
    }

    /**
     * Sets the text color
     *
     * @param textColor
     */
    public void setTextColor(ColorStateList textColor) {
        // Compared by reference, so a new object with equal colours still redraws.
        if (textColor != this.textColor) {
            this.textColor = textColor;
            invalidate();
        }
    }

    /**
     * @return The current ellipsize type.
     */
    public TextUtils.TruncateAt getEllipsize() {
        return ellipsize;
    }

    /**
     * Set the text ellipsize mode.
     *
     * @param ellipsize Ellipsize mode.
     */
    public void setEllipsize(final TextUtils.TruncateAt ellipsize) {
        if (this.ellipsize != ellipsize) {
            this.ellipsize = ellipsize;
            invalidate();
        }
    }

    /**
     * Holds the selected index across state saves; it is written after the superclass state and
     * read back in the same order.
     */
    public static class SavedState extends BaseSavedState {
        private int selectedValue;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedValue = in.readInt();
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public String toString() {
            return "HorizontalPicker.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " selItem=" + selectedValue
                    + "}";
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedValue);
        }
    }

    /**
     * Called from computeScroll while scrolling and from finishScroll after a snap, with values
     * (index + minValue), not indices.
     */
    public interface OnValueChangedListener {
        /**
         * Notify
         *
         * @param picker The HorizontalNumberPicker associated with this listener.
         * @param oldVal The previous value.
         * @param newVal The new value.
         */
        void onValueChanged(HorizontalNumberPicker picker, int oldVal, int newVal);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueListener = listener;
    }

    /**
     * Maps each value to a virtual view whose id is its index from minValue, using the same slot
     * geometry as onDraw.
     */
    private static class AccessHelper extends androidx.customview.widget.ExploreByTouchHelper {
        private HorizontalNumberPicker picker;

        public AccessHelper(HorizontalNumberPicker picker) {
            super(picker);
            this.picker = picker;
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            float itemFullWidth = picker.itemWidth + picker.itemGap;
            // Converts a view x to content x, removes the side-slot shift and divides by the
            // pitch: pitch 110, sideItems 1, scroll 220 and x 150 give 2.36, so id 2.
            float touchedItemFloat = (picker.getScrollX() + x - (picker.sideItems * itemFullWidth)) / itemFullWidth;
            int itemsInTotal = (picker.maxValue - picker.minValue + 1);
            // Integer.MIN_VALUE, the helper's invalid id, is returned for points before the first
            // value or past the last one.
            return (touchedItemFloat < 0) || (touchedItemFloat >= itemsInTotal) ? Integer.MIN_VALUE : (int) Math.floor(touchedItemFloat);
        }

        @Override
        protected void getVisibleVirtualViews(final List<Integer> virtualViewIds) {
            float itemFullWidth = picker.itemWidth + picker.itemGap;
            float toBeSeen = picker.getScrollX() - picker.sideItems * itemFullWidth;
            // First partly visible index; the window holds 2 * sideItems + 1 slots, plus one more
            // when the scroll sits between slots.
            int firstIndex = Math.round(toBeSeen / itemFullWidth);
            int itemsInTotal = (picker.maxValue - picker.minValue + 1);
            int shown = picker.sideItems * 2 + 1;

            if(toBeSeen % itemFullWidth != 0) {
                shown++;
            }

            // skip not visible early and late items
            if (firstIndex < 0) {
                // At scroll 0 with sideItems 1 the first index is -1 with 3 shown, which becomes
                // index 0 with 2 shown.
                shown += firstIndex;
                firstIndex = 0;
            }
            if (firstIndex + shown > itemsInTotal) {
                shown = itemsInTotal - firstIndex;
            }

            for (int n = 0; n < shown; n++) {
                virtualViewIds.add(firstIndex + n);
            }
        }

        @Override
        protected void onPopulateEventForVirtualView(final int virtualViewId, final AccessibilityEvent event) {
            event.setContentDescription("" + (virtualViewId + picker.minValue));
        }

        @Override
        protected void onPopulateNodeForVirtualView(final int virtualViewId, final androidx.core.view.accessibility.AccessibilityNodeInfoCompat node) {
            float itemFullWidth = picker.itemWidth + picker.itemGap;
            // Left edge in view coordinates, the inverse of getVirtualViewAt: id 2 at scroll 220
            // with pitch 110 and one side item gives 220 - 110 = 110.
            int left = Math.round(virtualViewId * itemFullWidth - (picker.getScrollX() - picker.sideItems * itemFullWidth));
            int right = left + picker.itemWidth;

            node.setText("" + (virtualViewId + picker.minValue));
            node.setBoundsInParent(new Rect(left, 0, right, picker.getHeight()));
            node.addAction(16);
        }

        @Override
        protected boolean onPerformActionForVirtualView(final int virtualViewId, final int action, final Bundle arguments) {
            // No actions are handled for virtual views.
            return false;
        }
    }
}
