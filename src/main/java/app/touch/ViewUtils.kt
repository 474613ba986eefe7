/*
 * Extension helpers for measuring screen and window geometry, walking view trees, enlarging touch
 * targets, styling views and running an arc spinner inside an ImageView. Window measurements read
 * the decor view's visible display frame, and on devices that report a particular system feature
 * they return 0 or the full screen height instead. Tree helpers recurse depth-first through
 * ViewGroup children. The spinner helpers reuse an ArcSpinnerDrawable already set on the ImageView
 * or create and install one, so the show, start and hide calls all act on the same drawable.
 */
package app.touch

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.util.Range
import android.util.TypedValue
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.view.ScrollingView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.drawables.ArcSpinnerDrawable
import androidx.core.content.ContextCompat
import math.MathUtils
import com.calvalio.CAL.R

object ViewUtils {
    /**
     * The top of the visible display frame is the space above the window's visible area; it is 0
     * for a null activity or when the feature is present.
     */
    @JvmStatic val Activity?.statusBarHeight: Int
        get() {
            if (this == null) return 0
            if (packageManager.hasSystemFeature("org.chromium.arc.device_management")) return 0
            val rectangle = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rectangle)
            return rectangle.top
        }

    /**
     * Kotlin picks this overload for FragmentActivity receivers; the result is computed the same
     * way.
     */
    @JvmStatic val FragmentActivity?.statusBarHeight: Int
        get() {
            if (this == null) return 0
            if (packageManager.hasSystemFeature("org.chromium.arc.device_management")) return 0
            val rectangle = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rectangle)
            return rectangle.top
        }

    /**
     * Height of the visible display frame; with the feature present it falls back to the whole
     * screen height.
     */
    val Activity?.visibleHeight: Int
        get() {
            if (this == null) return 0
            if (packageManager.hasSystemFeature("org.chromium.arc.device_management")) {
                return screenHeight
            }
            val rectangle = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rectangle)
            return rectangle.height()
        }

    /**
     * Display metrics are in pixels; any null along the chain gives 0.
     */
    val Context?.screenHeight: Int
        get() = this?.resources?.displayMetrics?.heightPixels ?: 0

    val Context?.screenWidth: Int
        get() = this?.resources?.displayMetrics?.widthPixels ?: 0

    /**
     * Adds status bar height to screen height, for example 63 + 2280 = 2343.
     */
    val Activity?.topOffset: Int
        get() {
            this ?: return 0
            return statusBarHeight + screenHeight
        }

    /**
     * Returns a Float, for example 24 px scaled by 1.5 gives 36.0.
     */
    fun Resources.scaleDimension(dimenRes: Int, scale: Float) =
        getDimensionPixelSize(dimenRes) * scale

    fun Resources.scaleDimensionToInt(dimenRes: Int, scale: Float) =
        MathUtils.roundToInt(scaleDimension(dimenRes, scale))

    /**
     * Offset of this view's top-left corner from the given view's, in screen pixels; own (100,500)
     * against (40,200) gives (60,300), and it is negative when this view lies above or to the
     * left.
     */
    fun View.relativePosition(view: View): Pair<Int, Int> {
        val top = IntArray(2)
        val own = IntArray(2)
        view.getLocationOnScreen(top)
        getLocationOnScreen(own)
        return Pair(own[0] - top[0], own[1] - top[1])
    }

    /**
     * Runs a real measure pass with unlimited width and an exact height, so it replaces the view's
     * previous measured size.
     */
    fun View.measureWidth(height: Int): Int {
        this.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        return measuredWidth
    }

    val LinearLayoutManager.visibleRange: Range<Int>?
        get() {
            val firstItem = findFirstVisibleItemPosition()
            val lastItem = findLastVisibleItemPosition()
            // Either position is -1 when nothing is laid out, for example an empty list, and then
            // null is returned; the Range includes both ends.
            return if (firstItem != -1 && lastItem != -1) Range(firstItem, lastItem) else null
        }

    /**
     * Pre-order search that returns the first match; a matching view is returned without visiting
     * its children.
     */
    fun View.findScrollableView(): View? {
        return if (this is ScrollView || this is ListView || this is ScrollingView) this
        else if (this is ViewGroup) {
            repeat(childCount) { i ->
                val result = getChildAt(i).findScrollableView()
                if (result != null) return result
            }
            null
        } else {
            null
        }
    }

    /**
     * Will be called after layout finish to increase touch area for [this] view.
     */
    fun View.increaseHitArea(areaInDp: Float) {
        // Converts with the system display metrics, not the view's, and truncates: 8 dp at density
        // 2.75 gives 22.
        val widthPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            areaInDp,
            Resources.getSystem().displayMetrics
        ).toInt()
        // The view must already have a View parent when this is called.
        val parentView = parent as View
        // Posting waits for pending layout so the hit rect, in parent coordinates, has final
        // bounds; a parent holds one delegate, so a later call for another child replaces this
        // one.
        parentView.post {
            val rect = Rect()
            getHitRect(rect)
            rect.top -= widthPx
            rect.left -= widthPx
            rect.bottom += widthPx
            rect.right += widthPx
            parentView.touchDelegate = TouchDelegate(rect, this)
        }
    }

    fun View.setRoundedOutline(cornerRadius: Int) {
        // The outline is built from the view's current size each time it is requested, so it
        // follows resizes.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    0,
                    0,
                    view.width,
                    view.height,
                    cornerRadius.toFloat()
                )
            }
        }
        // Without clipping, the rounded outline would only shape shadows, not the drawn content.
        clipToOutline = true
    }

    fun View.setSelectableForeground(@DrawableRes integer: Int? = null) {
        // With no resource given, the theme's selectableItemBackground is resolved to a resource
        // id.
        val foregroundResId = integer ?: let {
            val foreground = android.util.TypedValue()
            context.theme.resolveAttribute(
                android.R.attr.selectableItemBackground, foreground, true
            )
            foreground.resourceId
        }
        this.foreground = ContextCompat.getDrawable(context, foregroundResId)
    }

    @JvmStatic fun ImageView.hideLoading() {
        (drawable as ArcSpinnerDrawable?)?.stop()
        visibility = View.GONE
    }

    @JvmStatic fun ImageView.showLoading(@ColorInt color: Int? = null) {
        visibility = View.VISIBLE
        // An existing spinner is reused, so the color only applies when a new one is created.
        var drawable = this.drawable as ArcSpinnerDrawable?
        if (drawable == null) {
            val strokeWidth = context.resources.getDimension(R.dimen.loadingStroke)
            drawable = ArcSpinnerDrawable(
                color ?: ContextCompat.getColor(context, R.color.defaultColor),
                strokeWidth
            )
            setImageDrawable(drawable)
        }
        // Starts only if it is not already running, so repeated calls do not restart the
        // animation.
        if (!drawable.isRunning) {
            drawable.start()
        }
    }

    /**
     * Unlike showLoading, this uses the startingStroke width and calls start even if the spinner
     * is already running.
     */
    fun ImageView.startLoading(@ColorInt color: Int? = null) {
        visibility = View.VISIBLE
        val drawable = (this.drawable as ArcSpinnerDrawable?) ?: let {
            val strokeWidth = context.resources.getDimension(R.dimen.startingStroke)
            val loadingDrawable = ArcSpinnerDrawable(
                color ?: ContextCompat.getColor(context, R.color.defaultColor),
                strokeWidth
            )
            setImageDrawable(loadingDrawable)
            loadingDrawable
        }
        drawable.start()
    }

    fun TextView.blurText() {
        // Only on API 28 and above; older versions replace the text with a fixed placeholder.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            // A 30 px text size gives a 12 px blur radius; the shadow uses color 0.
            val blurRadius: Float = textSize / 2.5F
            setShadowLayer(textSize, 0F, 0F, 0)
            val filter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
            paint.maskFilter = filter
        } else {
            text = "???"
        }
    }

    /**
     * Uses the same scrollable types as findScrollableView and is also true for the view itself.
     */
    fun View.hasScrollableDescendant(): Boolean {
        return when {
            this is ScrollView || this is ListView || this is ScrollingView -> true
            this is ViewGroup -> {
                repeat(childCount) {
                    val child = getChildAt(it)
                    if (child.hasScrollableDescendant()) return true
                }
                false
            }

            else -> false
        }
    }

    @JvmStatic fun View.findViewsByIds(viewIds: ArrayList<Int>): ArrayList<View> {
        val result = ArrayList<View>()
        // The view itself counts when its id is listed.
        if (viewIds.contains(id) && !result.contains(this)) result.add(this)
        if (this is ViewGroup) repeat(childCount) {
            val child = getChildAt(it)
            if (viewIds.contains(child.id) && !result.contains(child)) {
                result.add(child)
            }
            // Recursion checks each child again, so the contains checks keep every view only once;
            // the order is pre-order.
            child.findViewsByIds(viewIds).forEach { if (!result.contains(it)) result.add(it) }
        }
        return result
    }

    val TextView.isAllCapsText: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) isAllCaps
        else transformationMethod?.javaClass?.simpleName == "AllCapsTransformationMethod"

    /**
     * Compares raw screen coordinates; a null event or a view that is not VISIBLE returns false.
     * Java callers get overloads with the slops defaulting to 0.
     */
    @JvmStatic @JvmOverloads fun View.isTouchInside(
        ev: MotionEvent?, horizontalSlop: Int = 0, verticalSlop: Int = 0
    ): Boolean {
        if (ev == null) return false
        if (this.visibility != View.VISIBLE) return false
        return isPointInView(ev.rawX, ev.rawY, horizontalSlop, verticalSlop)
    }

    fun View.isPointInView(
        x: Float, y: Float, horizontalSlop: Int, verticalSlop: Int
    ): Boolean {
        val location = IntArray(2).also { getLocationOnScreen(it) }
        val viewX = location[0]
        val viewY = location[1]
        // Bounds are strict: a view at (100,200), 50 by 40, with slop 10 accepts x in (90,160) and
        // y in (190,250), and a point on an edge is outside.
        return x > viewX - horizontalSlop && x < (viewX + width + horizontalSlop)
            && y > viewY - verticalSlop && y < (viewY + height + verticalSlop)
    }
}
