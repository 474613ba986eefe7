/*
 * Draws a horizontally scrolling strip of time slots, one every millisPerItem milliseconds from
 * minDate to maxDate, with the selected slot held in the centre under a rounded highlight that
 * also shows a relative day name. Touch, keys and setValue all act by moving the view's horizontal
 * scroll. computeScroll drives two OverScrollers through overScrollBy and maps the scroll position
 * back to currentIndex, which getValue turns into a time. currentIndex, the scroll offset, labels
 * and currentLabel are shared state that these paths keep in step, and the listener hears each
 * index change. An ExploreByTouchHelper exposes each slot as a virtual view, and only the selected
 * index is saved with the instance state.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.format.DateUtils;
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
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.DimensionUtils;


import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class HorizontalDatePicker extends View {
    // region Variables
    private final DateFormat timeFormat;
    /**
     * Slot i stands for minDate + i * millisPerItem, and no method changes the step. The last
     * index used throughout is the long-division quotient (maxDate - minDate) / millisPerItem, so
     * it counts whole steps only.
     */
    private long millisPerItem = 900000L, minDate = 0L, maxDate = 1L;
    private float cornerRadius, itemSpacing = 0f;
    /**
     * itemWidth is recomputed from the view width in updateDimensions; one slot of scroll is
     * itemWidth plus itemSpacing.
     */
    private int itemWidth, selectedBackgroundColor;
    /**
     * Index of the selected slot. A scroll of index steps puts that slot in the centre, because
     * onDraw places the label for slot k at k + sideItems steps from the left edge of the content.
     */
    private int currentIndex;

    /**
     * overScrollDistance starts as the platform value and becomes three item steps once
     * onSizeChanged knows the item width.
     */
    private int touchSlop, minFlingVelocity, maxFlingVelocity, overScrollDistance;
    /**
     * Last x applied from a scroller in updateScrollState; Integer.MIN_VALUE means the next frame
     * starts from the scroller's start x.
     */
    private int lastScrollX;
    /**
     * Set once a move passes touchSlop; on release it decides between a tap, a fling and a plain
     * settle.
     */
    private boolean isDragging;
    private float lastTouchX;

    private ColorStateList textColor;
    private List<String> labels;
    private String currentLabel;

    private TextPaint textPaint;
    /**
     * Slots shown on each side of the selected one, so 2 * sideItems + 1 slots share the width.
     */
    private int sideItems = 1;

    private RectF itemBounds;

    private OnValueChangedListener valueChangedListener;
    private VelocityTracker velocityTracker;
    /**
     * scroller runs flings and item steps, snapScroller runs the decelerating snap onto a slot;
     * updateScrollState advances only one of them per frame.
     */
    private OverScroller scroller, snapScroller;
    private Paint gradientPaint;
    private Shader gradientShader;
    private Matrix gradientMatrix;

    private DatePickerAccessibilityHelper accessibilityHelper;
    //endregion

    //region Initialization and Attribute Obtention
    public HorizontalDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes, then sets up the paint, scrollers, gradient and accessibility
     * helper. setMaxDate and setMinDate each pull the other bound along if they cross, and
     * setValue then clamps into the resulting range. itemWidth is still zero here, so the scroll
     * set by setValue is zero until onSizeChanged reapplies currentIndex.
     */
    public HorizontalDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        long valueMax = 5;
        long valueMin = 0;
        int sideItemCount = sideItems;
        long valueCurrent = 3;

        // Time-of-day format that follows the device's locale and 12/24-hour setting; it produces
        // every slot label and accessibility text.
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        this.cornerRadius = DimensionUtils.dpToPixels(4f, getContext());
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        textPaint = paint;

        int defaultTextColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.white);

        // Attributes are read by position in the styleable; a missing entry keeps the default
        // passed in, and the text size is applied only when one was given, since -1 marks it as
        // absent.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.horizontalDatePicker, defStyleAttr, 0);
        try {
            textColor = array.getColorStateList(1);
            defaultTextColor = array.getColor(3, defaultTextColor);
            selectedBackgroundColor = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary);

            valueMax = array.getInt(5, (int) valueMax);
            valueMin = array.getInt(6, (int) valueMin);
            valueCurrent = array.getInt(8, (int) valueCurrent);
            itemSpacing = array.getDimension(4, itemSpacing);
            sideItemCount = array.getInt(7, sideItemCount);
            float textSize = array.getDimension(0, -1f);
            if (textSize > -1) {
                setTextSize(textSize);
            }
        } finally {
            array.recycle();
        }
        // Without a color list from the attributes, textColor becomes a single-color list of the
        // resolved default.
        if (textColor == null) {
            textColor = ColorStateList.valueOf(defaultTextColor);
        }

        setWillNotDraw(false);

        scroller = new OverScroller(context);
        snapScroller = new OverScroller(context, new DecelerateInterpolator(2.5f));

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Flings are capped at a quarter of the platform's maximum velocity.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 4;
        overScrollDistance = configuration.getScaledOverscrollDistance();
        lastScrollX = Integer.MIN_VALUE;

        setMaxDate(valueMax);
        setMinDate(valueMin);
        setValue(valueCurrent);
        setSideItems(sideItemCount);

        // Masking with 0xFFFFFF clears the alpha byte, so the gradient runs from the default text
        // color to the same RGB with zero alpha.
        int fullAlphaColor = (0xFFFFFF & defaultTextColor);
        int[] colors = new int[]{defaultTextColor, fullAlphaColor};
        this.gradientMatrix = new Matrix();
        // The shader spans x from 0 to 1; drawGradientEdges scales it to the width of the side
        // slots through gradientMatrix.
        this.gradientShader = new LinearGradient(0f, 0f, 1f, 0f, colors, null, Shader.TileMode.CLAMP);
        this.gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.gradientPaint.setShader(gradientShader);

        accessibilityHelper = new DatePickerAccessibilityHelper(this);
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);

        // OVER_SCROLL_ALWAYS lets overScrollBy move past either end even when the scroll range is
        // zero.
        super.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDimensions(w, h);
        // Computed after updateDimensions so it uses the new item width; drags and scroller moves
        // may then run up to three item steps past either end.
        overScrollDistance = (int) ((itemWidth + itemSpacing) * 3f);
    }

    private void updateDimensions(int newWidth, int newHeight) {
        // Example: width 330, sideItems 1, spacing 15 gives 3 slots and 2 gaps of 15, so itemWidth
        // = (330 - 30) / 3 = 100. Spacing is truncated to int here.
        int displayItemCount = 1 + 2 * sideItems;
        int spaceDiff = (displayItemCount - 1) * (int) itemSpacing;
        itemWidth = (newWidth - spaceDiff) / displayItemCount;
        itemBounds = new RectF(0f, 0f, itemWidth, newHeight);
        // Reapplies currentIndex so the selected slot stays centred with the new step size.
        scrollToIndex(currentIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // The tracker is obtained lazily on the first event of a gesture and recycled on release.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A touch during motion stops the running scroller where it is and leaves
                // isDragging as it was; only when nothing is moving is isDragging reset.
                if (!snapScroller.isFinished()) {
                    snapScroller.forceFinished(true);
                } else if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                } else {
                    isDragging = false;
                }
                lastTouchX = event.getX();
                invalidate();
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                final float x = event.getX();
                // A positive delta means the finger moved left, which raises scrollX toward later
                // slots. Until the slop is passed lastTouchX stays at the down point, so the delta
                // is measured from there.
                int deltaX = (int) (lastTouchX - x);
                if (isDragging || Math.abs(deltaX) > touchSlop) {
                    if (!isDragging) {
                        isDragging = true;
                        // The first delta is dropped so that crossing the slop does not make the
                        // strip jump by the slop distance.
                        deltaX = 0;
                    }

                    int range = getScrollRange();

                    // The drag may run up to overScrollDistance beyond 0 or range; when
                    // overScrollBy reports a clamp the tracker is cleared so that movement against
                    // the edge does not feed a fling.
                    if (overScrollBy(deltaX, 0, getScrollX(), 0, range, 0, overScrollDistance, 0, true)) {
                        velocityTracker.clear();
                    }
                    lastTouchX = x;
                    invalidate();
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                final VelocityTracker tracker = velocityTracker;
                // Velocity in pixels per second, capped at maxFlingVelocity.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int xVelocity = (int) tracker.getXVelocity();
                if (isDragging && Math.abs(xVelocity) > minFlingVelocity) {
                    fling(xVelocity);
                } else {
                    final float x = event.getX();
                    if (!isDragging) {
                        // A tap picks the slot under the finger relative to the centre. With
                        // sideItems 1 and a step of 100, x = 250 is slot 2, giving 1, so the strip
                        // steps one item later; x = 120 gives 0 and only recenters.
                        int slotSize = floatPixelsToIndex(x) - sideItems;
                        if (slotSize == 0) {
                            recenter();
                        } else {
                            scrollByItems(slotSize);
                        }
                    } else if (isDragging) {
                        // A slow drag snaps to the nearest slot and reports any index change.
                        onScrollSettled();
                    }
                }

                // The tracker is released here, and ACTION_UP then falls through to the invalidate
                // below; the action check there keeps onScrollSettled from running a second time
                // on release.
                velocityTracker.recycle();
                velocityTracker = null;
            }
            // fall through
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL && isDragging) {
                    onScrollSettled();
                }
                invalidate();
                break;
        }
        // Returns true for every action so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isEnabled()) {
            return super.onKeyDown(keyCode, event);
        }

        // Left and right step one slot through the main scroller; centre and enter snap back onto
        // the nearest slot.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                scrollByItems(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                scrollByItems(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                recenter();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events go to the helper first so touch exploration can focus individual slots.
        return accessibilityHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event);
    }
    //endregion

    //region Gets and Sets
    public long getMaxDate() {
        return this.maxDate;
    }

    public long getMinDate() {
        return this.minDate;
    }

    public int getSideItems() {
        return this.sideItems;
    }

    public ColorStateList getTextColor() {
        return this.textColor;
    }

    public long getValue() {
        // The value is derived, never stored: with minDate 0 and currentIndex 3 it is 3 * 900000 =
        // 2700000.
        return this.minDate + (this.currentIndex * this.millisPerItem);
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        // Pulling minDate down keeps minDate <= maxDate. The labels are rebuilt for the new range,
        // and currentIndex is left as it is.
        if (this.minDate > maxDate) {
            this.minDate = maxDate;
        }
        if (this.itemWidth < 0) {
            this.itemWidth = 0;
        }
        invalidate();
        updateLabels();
    }

    public void setMinDate(long minDate) {
        // oldValue is taken with the old minDate. If it lies above the new minimum it is set
        // again, so the same time stays selected at a new index; otherwise currentIndex is kept
        // and the value moves with minDate. Example: min 0 and index 4 (value 3600000), then a new
        // min of 1800000 gives setValue(3600000) and index 2.
        long oldValue = getValue();
        this.minDate = minDate;
        if (this.maxDate < minDate) {
            this.maxDate = minDate;
        }

        if (this.itemWidth < 0) {
            this.itemWidth = 0;
        }
        invalidate();
        updateLabels();

        if (oldValue > this.minDate) {
            setValue(oldValue);
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    public void setSelectedBackgroundColor(int selectedBackgroundColor) {
        this.selectedBackgroundColor = selectedBackgroundColor;
        invalidate();
    }

    public void setSideItems(int sideItems) {
        if (this.sideItems < 0) {
            throw new IllegalArgumentException("Number of items on each side must be grater or equal to 0.");
        }

        // Only a change in the count rebuilds the labels and recomputes item width, which also
        // rescrolls to currentIndex.
        if (this.sideItems != sideItems) {
            this.sideItems = sideItems;
            updateLabels();
            updateDimensions(getWidth(), getHeight());
        }
    }

    public void setTextColor(ColorStateList textColor) {
        // Compared by reference, so a new list with equal colors still redraws.
        if (textColor != this.textColor) {
            this.textColor = textColor;
            invalidate();
        }
    }

    public void setValue(long value) {
        long min = this.minDate;
        // The value is clamped into [minDate, maxDate], then the whole number of steps from
        // minDate is taken; long division truncates, so a value between slots selects the earlier
        // one. Example: min 0 and value 1000000 give index 1.
        value = Math.min(Math.max(value, min), this.maxDate);
        this.currentIndex = (int) Math.ceil((value - min) / this.millisPerItem);
        updateCurrentLabel();
        scrollToIndex(currentIndex);
    }
    //endregion

    //region Custom
    private static class DatePickerAccessibilityHelper extends androidx.customview.widget.ExploreByTouchHelper {
        private HorizontalDatePicker picker;

        public DatePickerAccessibilityHelper(HorizontalDatePicker picker) {
            super(picker);
            this.picker = picker;
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            float totalItemWidth = picker.itemWidth + picker.itemSpacing;
            float displayWidth = totalItemWidth * picker.sideItems;
            // Gets the actual position in scroll pixels and subtracts
            // the part outside the list so we're aligned with the
            // actual list.
            float scrollX = picker.getScrollX() + x - displayWidth;
            // Example: step 100, sideItems 1, scroll 200 and touch x 150 give 200 + 150 - 100 =
            // 250, index 2.5, so id 2.
            float index = scrollX / totalItemWidth;
            // The step count is the last valid id, so step count + 1 ids exist.
            int date = (int) Math.ceil((picker.maxDate - picker.minDate) / picker.millisPerItem);
            // Points left of the first item or past the last return Integer.MIN_VALUE.
            return (index < 0 || index >= date + 1) ? Integer.MIN_VALUE : (int) index;
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
            // Lists the ids of slots now on screen. Example: step 100, sideItems 1, scroll 0 gives
            // scrollX -100 and first -1 with a count of 3 and no partial slot; the negative first
            // trims the count to 2, so ids 0 and 1 are added, the centre and right slots.
            float totalItemWidth = picker.itemWidth + picker.itemSpacing;
            float scrollX = picker.getScrollX() - picker.sideItems * totalItemWidth;
            int first = (int) (scrollX / totalItemWidth);

            int date = (int) Math.ceil((picker.maxDate - picker.minDate) / picker.millisPerItem);
            date += 1; // To accommodate the maxDate

            int end = picker.sideItems * 2 + 1;
            // A scroll that is not a whole number of steps leaves a partly visible slot at each
            // end, so one more slot is counted.
            if (scrollX % totalItemWidth != 0) {
                end += 1;
            }

            if (first < 0) {
                end += first;
                first = 0;
            }
            // Trims the list so it never passes the last valid id.
            if ((first + end) > date) {
                end = date - first;
            }

            final long start = first;
            for (int i = 0; i < end; i++) {
                virtualViewIds.add((int) (start + i));
            }
        }

        @Override
        protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
            // The description is the item's formatted time.
            event.setContentDescription(picker.timeFormat.format(picker.minDate + virtualViewId * picker.millisPerItem));
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, androidx.core.view.accessibility.AccessibilityNodeInfoCompat node) {
            float totalItemWidth = picker.itemWidth + picker.itemSpacing;
            float displayWidth = totalItemWidth * picker.sideItems;
            float scrollX = picker.getScrollX() - displayWidth;
            // Bounds are relative to the view: slot id sits id steps from the content origin,
            // shifted right by the sideItems slots shown left of centre. Example: step 100,
            // sideItems 1, scroll 0 gives id 0 a left of 100 and a right of 200, the centre slot.
            int relativeLeft = (int) (virtualViewId * totalItemWidth - scrollX);
            int relativeRight = relativeLeft + picker.itemWidth;

            node.setText(picker.timeFormat.format(picker.minDate + virtualViewId * picker.millisPerItem));
            node.setBoundsInParent(new Rect(relativeLeft, 0, relativeRight, picker.getHeight()));
            node.addAction(16);
        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            return false;
        }
    }

    /**
     * Keeps all scrolling horizontal.
     */
    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // The vertical offset is always forced to 0, as in scrollBy.
        super.scrollTo(x, 0);
    }

    @Override
    public void computeScroll() {

        // The framework calls this while drawing. The active scroller is advanced first, then
        // currentIndex is taken from the slot nearest the scroll position, clamped to 0 through
        // the step count. The listener is thus called frame by frame as the index changes during
        // motion, with the old value rebuilt as previous * millisPerItem + minDate.
        updateScrollState();

        int previous = currentIndex;

        currentIndex = Math.max(0, Math.min(pixelsToIndex(getScrollX()), (int) Math.ceil((maxDate - minDate) / millisPerItem)));

        updateCurrentLabel();

        if (previous != currentIndex && valueChangedListener != null) {
            valueChangedListener.onValueChanged(this, previous * millisPerItem + minDate, getValue());
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        // Applies the position directly. When a running fling is clamped at the overscroll limit,
        // springBack returns it into the range from 0 to getScrollRange.
        super.scrollTo(scrollX, scrollY);

        if (!scroller.isFinished() && clampedX) {
            scroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
        }
    }

    // Always uses this view's own overscroll distance
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, overScrollDistance,
                maxOverScrollY, isTouchEvent);
    }

    /**
     * Scroll in the horizontal direction to the given item.
     */
    public void scrollToIndex(int item) {
        // Jumps straight to the slot with no animation, using the integer step that
        // scrollToCurrent and clampScroll also use.
        scrollTo((itemWidth + (int) itemSpacing) * item, 0);
        invalidate();
    }

    private int getScrollRange() {
        // The largest resting scroll is the step count times the step: with a step of 100 and 8
        // steps, 800.
        int range = (int) Math.max(0, ((this.itemWidth + this.itemSpacing) * (int) Math.ceil((maxDate - minDate) / millisPerItem)));
        return range;
    }

    private void recenter() {
        scrollToCurrent();
    }

    private void scrollByItems(int itemCount) {
        // clampScroll expects absolute scroll positions, so we need to adjust to an absolute position:
        int delta = clampScrollDelta((itemWidth + (int) itemSpacing) * itemCount);
        scroller.startScroll(getScrollX(), 0, delta, 0);
        invalidate();
    }

    private void onScrollerFinished(OverScroller scroller) {
        // Only the main scroller leads to a settle; when the snap scroller finishes, the motion
        // simply ends without another snap.
        if (scroller == this.scroller) {
            onScrollSettled();
        }
    }

    private void onScrollSettled() {
        // computeScroll also updates currentIndex during motion, so this call only reports a
        // change that computeScroll has not already reported.
        int prevIndex = currentIndex;
        scrollToCurrent();
        isDragging = false;

        if (prevIndex != currentIndex && valueChangedListener != null) {
            valueChangedListener.onValueChanged(this, prevIndex * millisPerItem + minDate, getValue());
        }
    }

    private void scrollToCurrent() {
        final int sx = getScrollX();

        int index;
        // sx is divided by a float step and rounded, so the nearest slot wins: with a step of 100,
        // scroll 349 gives 3 and 350 gives 4. Negative overscroll then selects 0, and overscroll
        // past the end selects the last slot.
        index = Math.round(sx / (itemWidth + itemSpacing));
        if (index < 0) {
            index = 0;
        } else if (index > (maxDate - minDate) / millisPerItem) {
            index = (int) Math.ceil((maxDate - minDate) / millisPerItem);
        }

        currentIndex = index;
        updateCurrentLabel();

        final int nx = (itemWidth + (int)itemSpacing) * index;

        final int scrollDiff = nx - sx;

        // An 800 ms decelerating snap; updateScrollState advances it from computeScroll.
        snapScroller.startScroll(sx, 0, scrollDiff, 0, 800);
        invalidate();

    }

    private int clampScroll(int scrollX) {

        if (scrollX < 0) {
            scrollX = 0;
        } else if (scrollX > (itemWidth + (int) itemSpacing) * ((this.maxDate - this.minDate) / this.millisPerItem)) {
            scrollX = (int) ((itemWidth + (int) itemSpacing) * ((this.maxDate - this.minDate) / this.millisPerItem));
        }
        return scrollX;
    }

    private void setTextSize(float size) {
        // onMeasure derives the height from the font metrics, so a new size requests layout as
        // well as a redraw.
        if (size != textPaint.getTextSize()) {
            this.textPaint.setTextSize(size);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Converts an x-position in pixels into the index of the item slot at that position.
     */
    private int floatPixelsToIndex(float x) {
        // Truncates in view coordinates, ignoring scroll: with a step of 100, x 199 is slot 1.
        int index = (int) (x / (itemWidth + itemSpacing));
        return index;
    }

    /**
     * Converts a scroll position in pixels into the nearest item index.
     */
    private int pixelsToIndex(int x) {
        // Rounds to the nearest slot: with a step of 100, 149 gives 1 and 150 gives 2.
        int index = Math.round(x / (itemWidth + itemSpacing));
        return index;
    }

    /**
     * Limit a desired scroll of the scroller to legal values. The argument and return value are both
     * relative deltas.
     */
    private int clampScrollDelta(int deltaX) {
        int afterClamp = clampScroll(getScrollX() + deltaX);
        return afterClamp - getScrollX();
    }

    private void fling(int velocityX) {
        // Resetting lastScrollX makes updateScrollState start from the fling's start x. The
        // velocity is negated because a rightward swipe must lower scrollX, and an overfling of
        // half the view width is allowed before onOverScrolled springs it back.
        lastScrollX = Integer.MIN_VALUE;
        scroller.fling(getScrollX(), getScrollY(), -velocityX, 0, 0, (int) ((itemWidth + itemSpacing) * (maxDate - minDate)), 0, 0, getWidth() / 2, 0);
        invalidate();
    }

    private void updateScrollState() {
        // The main scroller takes priority; the snap scroller is advanced only once the main one
        // has finished.
        OverScroller active = this.scroller.isFinished() ? this.snapScroller : this.scroller;

        if (active.isFinished()) {
            return;
        }

        if (active.computeScrollOffset()) {
            int curX = active.getCurrX();

            if (lastScrollX == Integer.MIN_VALUE) {
                lastScrollX = active.getStartX();
            }

            final int dx = curX - lastScrollX;

            final int oldX = lastScrollX;
            final int range = getScrollRange();

            // With oldX = lastScrollX and dx = curX - lastScrollX, overScrollBy aims at curX,
            // limited to range plus overScrollDistance at either end, and onOverScrolled applies
            // the result.
            overScrollBy(dx, 0, oldX, getScrollY(), range, 0, overScrollDistance, 0, false);

            lastScrollX = curX;

            if (active.isFinished()) {
                onScrollerFinished(active);
            }

            // Requests another frame so computeScroll keeps running until the scroller stops.
            postInvalidate();
        }
    }

    private void updateLabels() {
        int dimension = 6;
        // There are 6 * sideItems extra labels beyond the range, and the first label sits
        // 3 * sideItems steps before minDate. For example, 2 h at 15 min gives 8 steps; with
        // sideItems 1 that makes 14 labels, starting 45 minutes before minDate.
        int itemCount = (int) Math.ceil((this.maxDate - this.minDate) / this.millisPerItem);
        itemCount += dimension * this.sideItems;
        String firstLabel = timeFormat.format(this.minDate - (3 * this.sideItems * this.millisPerItem));
        String lastLabel = timeFormat.format(this.minDate + ((itemCount - 1 - 3 * this.sideItems) * this.millisPerItem));
        // Reuses a slice of the old list when both end labels are found in order, instead of
        // formatting every label again.
        if (labels != null) {
            int start = labels.indexOf(firstLabel);
            int end = labels.indexOf(lastLabel);
            if (start != -1 && end != -1 && start < end) {
                labels = labels.subList(start, end + 1);
                return;
            }
        }
        labels = new ArrayList<String>(itemCount);

        // Starting 3 * sideItems steps before minDate fits onDraw, which begins 2 * sideItems
        // steps left of the content origin: the label for slot k lands k + sideItems steps in, at
        // the centre when the scroll is k steps.
        long firstMillis = this.minDate - (3 * this.sideItems * this.millisPerItem);
        for (int i = 0; i < itemCount; i++) {
            String formatted = timeFormat.format(firstMillis + i * this.millisPerItem);
            labels.add(formatted);
        }
    }

    private void updateCurrentLabel() {
        long value = getValue();
        // Relative day text for the selected time, with a one-day minimum resolution and a two-day
        // cut-off; it is cut down to its first word below.
        String label = DateUtils.getRelativeDateTimeString(super.getContext(), value, DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, 0x00000002).toString();
        // Keeps the text before the first space, drops a trailing comma, then lowercases, so a
        // result such as "Tomorrow, 9:00" becomes "tomorrow".
        int position = label.indexOf(" ");
        if (position != -1) {
            label = label.substring(0, position);
            if (label.charAt(label.length() - 1) == ',') {
                label = label.substring(0, label.length() - 1);
            }
        }
        currentLabel = label.toLowerCase();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws the same labels twice: first all in textColor's default color, then in white
        // clipped to the centre slot over the selection background, so the selected label changes
        // color exactly inside the highlight.
        float step = itemWidth + itemSpacing;

        canvas.save();
        textPaint.setColor(this.textColor.getDefaultColor());
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Label i is drawn at i - 2 * sideItems steps in content coordinates, so scrolling the
        // view moves the labels.
        canvas.translate(-2 * sideItems * step, 0);

        for (int i = 0; i < labels.size(); i++) {
            drawLabel(canvas, i);
            canvas.translate(step, 0);
        }
        canvas.restore();

        canvas.save();
        // Moves the origin to the centre slot on screen, at the scroll plus sideItems steps, so
        // itemBounds, which starts at 0, covers that slot.
        canvas.translate((getScrollX() + sideItems * step), 0);

        // draw selection rect + text (highlighted)
        canvas.clipRect(this.itemBounds);
        drawSelection(canvas);

        textPaint.setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Undoing the translation keeps the clip in place, so the second pass lines up with the
        // first.
        canvas.translate((-getScrollX() - sideItems * step), 0);

        // draw the labels again in white, clipped to the selection
        canvas.translate(-2 * sideItems * step, 0);
        for (int i = 0; i < labels.size(); i++) {
            drawLabel(canvas, i);
            canvas.translate(step, 0);
        }
        canvas.restore();

        // fade out both edges
        drawGradientEdges(canvas);
    }

    private void drawGradientEdges(Canvas canvas) {
        // Each fade spans sideItems item widths without spacing, and scaling the 0-to-1 shader by
        // that width stretches it across them. Translating by the scroll keeps the fades fixed on
        // screen, and rotating 180 degrees about the canvas centre mirrors the same rect onto the
        // right edge, with the solid end outermost.
        int gradientWidth = Math.round(itemWidth * sideItems);
        this.gradientMatrix.reset();
        this.gradientMatrix.setScale(itemWidth * sideItems, 1f);
        this.gradientShader.setLocalMatrix(gradientMatrix);
        canvas.save();
        canvas.translate(getScrollX(), 0);
        canvas.drawRect(0, 0, gradientWidth, canvas.getHeight(), this.gradientPaint);
        canvas.rotate(180f, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        canvas.drawRect(0, 0, gradientWidth, canvas.getHeight(), this.gradientPaint);
        canvas.restore();
    }

    private void drawSelection(Canvas canvas) {
        // The selection rect borrows textPaint for its fill; onDraw sets the label color again
        // afterwards.
        textPaint.setColor(this.selectedBackgroundColor);
        canvas.drawRoundRect(this.itemBounds, this.cornerRadius, this.cornerRadius, textPaint);

        float textSize = textPaint.getTextSize();

        textPaint.setTextSize(textSize * 0.8f);
        textPaint.setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
        textPaint.setTypeface(Typeface.DEFAULT);
        // The relative label is drawn at 80% of the text size with its baseline one text size
        // below the top padding, and the size is restored for the label passes.
        float offset = textPaint.getTextSize() + super.getPaddingTop();
        canvas.drawText(currentLabel, itemBounds.width() / 2f, offset, textPaint);

        textPaint.setTextSize(textSize);
    }

    private void drawLabel(Canvas canvas, int index) {

        float height = canvas.getHeight();
        // ascent is negative, so textSize + descent + ascent is a small offset; the baseline sits
        // that far above the bottom, less paddingBottom.
        float bottomOffset = textPaint.getTextSize() + textPaint.descent() + textPaint.ascent();
        float offset = height - bottomOffset;
        String label = labels.get(index);

        // Labels before minDate and after maxDate are dimmed to alpha 50. With 8 steps and
        // sideItems 1 there are 14 labels; indexes 0 to 2 and 12 to 13 are dimmed.
        boolean hasLowAlpha = index < (sideItems * 3) || index > labels.size() - (sideItems * 3);
        if (hasLowAlpha) {
            textPaint.setAlpha(50);
        }

        canvas.drawText(label, itemBounds.centerX(), offset - super.getPaddingBottom(), textPaint);

        // Restores full alpha for the next label, whatever alpha the color set in onDraw had.
        textPaint.setAlpha(255);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int thisWidth = MeasureSpec.getSize(widthMeasureSpec);
        int thisHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The width is always taken as given. With ascent 30, descent 8, spacing 12 and 16 px of
        // padding, the height is 38 + 30.4 + 12 = 80, plus 16, giving 96, capped by the spec size
        // unless the spec is unspecified.
        if (modeHeight != MeasureSpec.EXACTLY) {
            // Height not fixed: fit one line of text plus the smaller selected label
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // The line height is truncated to whole pixels before the 0.8 factor is applied.
            double lineHeight = (int) (Math.abs(metrics.ascent) + Math.abs(metrics.descent));
            double padding = lineHeight * 0.8;

            int minHeight = super.getPaddingTop() + super.getPaddingBottom();
            int desiredHeight = (int) (lineHeight + padding + itemSpacing) + minHeight;
            thisHeight = modeHeight == MeasureSpec.UNSPECIFIED ? desiredHeight : Math.min(thisHeight, desiredHeight);
        }

        setMeasuredDimension(thisWidth, thisHeight);
    }

    // Saves the selected index
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState state = new SavedState(superState);
        // Only the selected index is stored; the range and the listener are not part of the saved
        // state.
        state.selectedIndex = currentIndex;
        return state;
    }

    // Restores the selected index
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The label is recomputed from the restored index and the current minDate.
        currentIndex = ss.selectedIndex;
        updateCurrentLabel();
    }

    /**
     * Interface to listen for changes of the current time.
     */
    public interface OnValueChangedListener {
        /**
         * Called upon a change of the current date.
         *
         * @param picker The HorizontalDatePicker associated with this listener.
         * @param oldVal The previous time.
         * @param newVal The new time.
         */
        void onValueChanged(HorizontalDatePicker picker, long oldVal, long newVal);
    }
    //endregion

    //region Save State
    /**
     * A {@link View.BaseSavedState} of the view state of this {@link View}.
     */
    public static class SavedState extends BaseSavedState {
        /**
         * Written after the superstate in writeToParcel and read back in the same order by the
         * Parcel constructor.
         */
        private int selectedIndex;

        /**
         * Initializes the saved state with its superstate.
         *
         * @param superState the superstate of this view
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads in the order writeToParcel writes: the superstate first, then the index.
            selectedIndex = in.readInt();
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
            return "HorizontalPicker.SavedState{" + Integer.toHexString(System.identityHashCode(this))
                    + " selItem=" + selectedIndex + "}";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedIndex);
        }
    }
    //endregion
}
