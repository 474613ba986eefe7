/*
 * Renders a transit service label: optional left and right images, a short name styled either as a
 * colored badge or as large bold text, and an optional boxed text, with colors and shadows taken
 * from a ServiceName. A base ConstraintSet is cloned from the layout at construction and adjusted
 * by the size and centering attributes. Each update copies that set, sets visibilities and margins
 * on the copy and applies it. Names without images are applied at once; otherwise IconRepository
 * loads the images and its listener finishes the layout, with the load's disposable kept so the
 * next update can dispose it.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.IconRepository
import com.calvalio.droid.shared.util.ImageType
import com.calvalio.droid.shared.util.ThemeHelper
import io.reactivex.disposables.Disposable
import kotlin.math.roundToInt

class ServiceNameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * This is the reference image height. scale is imagesHeight divided by it, so 34 gives 1.0 and
     * 51 gives 1.5.
     */
    private val defaultImagesHeight = 34
    var imagesHeight: Int = defaultImagesHeight
        set(value) {
            // At the default height, the margins cloned from the layout are kept unchanged.
            if (value == defaultImagesHeight) {
                field = value
                return
            }
            // Margins grow with scale. At scale 1.5, the short name and right image get 6dp left
            // margins and the boxed text gets 9dp.
            val shortCodeSize = DimensionUtils.dpToPixels(4f * scale, context).roundToInt()
            val timeMarginTop = DimensionUtils.dpToPixels(6f * scale, context).roundToInt()
            constraintSet.setMargin(findViewById<TextView>(R.id.short_name).id, ConstraintSet.LEFT, shortCodeSize)
            constraintSet.setMargin(findViewById<ShadowImageView>(R.id.image_right).id, ConstraintSet.LEFT, shortCodeSize)
            constraintSet.setMargin(findViewById<TextView>(R.id.dur).id, ConstraintSet.LEFT, timeMarginTop)
            constraintSet.applyTo(this)
            field = value
        }
    /**
     * useMonoImages picks mono images only in light mode. alwaysMonoImages forces them in any
     * theme and also gives the boxed text a transparent background.
     */
    var useMonoImages = false
    var alwaysMonoImages = false
    private var inTimebar = false
    private val constraintSet = ConstraintSet()
    private var serviceName: ServiceName? = null
    private var disposable: Disposable? = null

    init {
        inflate(context, R.layout.service_name_view, this)
        clipChildren = false
        // The clone must happen before the attributes below are read, since the imagesHeight
        // setter and setCentered write margins into this set.
        constraintSet.clone(context, R.layout.service_name_view)
        if (attrs != null) {
            // Attributes are read by index into the styleable array, so each index must match its
            // attribute's position in the declared styleable. imagesHeight is read before
            // setCentered because the centering offset depends on scale.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ServiceNameView, 0, 0)
            this.imagesHeight = ta.getInt(1, defaultImagesHeight)
            setCentered(ta.getBoolean(2, false))
            this.useMonoImages = ta.getBoolean(4, false)
            this.alwaysMonoImages = ta.getBoolean(0, false)
            this.inTimebar = ta.getBoolean(3, false)
            ta.recycle()
        }
    }

    fun setInTimebar(inTimebar: Boolean) {
        this.inTimebar = inTimebar
    }

    private val scale: Float get() = imagesHeight.toFloat() / defaultImagesHeight

    private fun applyServiceName(
        serviceName: ServiceName,
        constraintsSet: ConstraintSet,
        loadingListener: IconRepository.OnLoadingStateListener?
    ) {
        // This step only ever turns the image views on. An image without a value keeps whatever
        // visibility the cloned set carries.
        if (!serviceName.imageLeft.isNullOrEmpty()) {
            constraintsSet.setVisibility(findViewById<ShadowImageView>(R.id.image_left).id, View.VISIBLE)
        }
        if (!serviceName.imageRight.isNullOrEmpty()) {
            constraintsSet.setVisibility(findViewById<ShadowImageView>(R.id.image_right).id, View.VISIBLE)
        }
        if (serviceName.displayShortName.isNotEmpty()) {
            findViewById<TextView>(R.id.short_name).text = serviceName.displayShortName
            // A renderable name becomes a small badge: 13sp text on a rounded background tinted
            // with the primary color. It copies the boxed text's padding and gets a 6dp margin,
            // and its text uses backgroundColor when present, else the secondary color.
            if (serviceName.isRenderable) {
                findViewById<TextView>(R.id.short_name).textSize = 13f
                findViewById<TextView>(R.id.short_name).setBackgroundResource(R.drawable.rounded_badge)
                findViewById<TextView>(R.id.short_name).background.setTint(serviceName.getPrimaryColorInt(context))
                findViewById<TextView>(R.id.short_name).setPadding(
                    findViewById<TextView>(R.id.dur).paddingLeft,
                    findViewById<TextView>(R.id.dur).paddingTop,
                    findViewById<TextView>(R.id.dur).paddingRight,
                    findViewById<TextView>(R.id.dur).paddingBottom
                )
                findViewById<TextView>(R.id.short_name).typeface = FontUtility.getRobotoRegular(context)
                val backgroundColor = serviceName.backgroundColor?.get(context) ?: serviceName.getSecondaryColorInt(context)
                findViewById<TextView>(R.id.short_name).setTextColor(backgroundColor)
                constraintsSet.setMargin(
                    findViewById<TextView>(R.id.short_name).id,
                    ConstraintSet.LEFT,
                    DimensionUtils.dpToPixelsInt(6, context)
                )
            } else {
                // Outside a time bar, the plain short name scales with the images: 40sp with no
                // left image and 36sp next to one, so 60 or 54 at scale 1.5. Inside a time bar it
                // is fixed at 16sp.
                val textSize = if (!this.inTimebar) {
                    scale * if (serviceName.imageLeft.isNullOrEmpty()) 40f else 36f
                } else {
                    16f
                }
                findViewById<TextView>(R.id.short_name).textSize = textSize
                findViewById<TextView>(R.id.short_name).background = null
                findViewById<TextView>(R.id.short_name).setPadding(0, 0, 0, 0)
                findViewById<TextView>(R.id.short_name).typeface = FontUtility.getRobotoBold(context)
                findViewById<TextView>(R.id.short_name).setTextColor(serviceName.getPrimaryColorInt(context))
                constraintsSet.setMargin(
                    findViewById<TextView>(R.id.short_name).id,
                    ConstraintSet.LEFT,
                    DimensionUtils.dpToPixelsInt(4, context)
                )
            }
        } else {
            constraintsSet.setVisibility(findViewById<TextView>(R.id.short_name).id, View.GONE)
        }
        if (serviceName.boxedText.isNullOrEmpty()) {
            constraintsSet.setVisibility(findViewById<TextView>(R.id.dur).id, View.GONE)
        } else {
            findViewById<TextView>(R.id.dur).text = serviceName.boxedText
            // With alwaysMonoImages the box is drawn as colored text only, with its background
            // alpha set to 0. Otherwise the text and box take the background-or-secondary color
            // and the primary color.
            if (this.alwaysMonoImages) {
                findViewById<TextView>(R.id.dur).setTextColor(serviceName.getPrimaryColorInt(context))
                findViewById<TextView>(R.id.dur).background.alpha = 0
            } else {
                val backgroundColor = serviceName.backgroundColor?.get(context) ?: serviceName.getSecondaryColorInt(
                    context
                )
                findViewById<TextView>(R.id.dur).setTextColor(backgroundColor)
                findViewById<TextView>(R.id.dur).background.setTint(serviceName.getPrimaryColorInt(context))
            }
            constraintsSet.setVisibility(findViewById<TextView>(R.id.dur).id, View.VISIBLE)
        }
        // Applying the set last makes every visibility and margin change from this call take
        // effect together. The listener is told only afterwards.
        constraintsSet.applyTo(this)
        loadingListener?.onLoadingComplete(true)
    }

    fun setServiceName(serviceName: ServiceName) {
        updateServiceName(serviceName, null)
    }

    fun updateServiceName(
        serviceName: ServiceName,
        loadingListener: IconRepository.OnLoadingStateListener? = null
    ) {
        // An equal ServiceName is not redrawn, but the listener is still told the load completed.
        if (serviceName == this.serviceName) {
            loadingListener?.onLoadingComplete(true)
            return
        }
        this.serviceName = serviceName
        // Working on a copy keeps per-name visibilities out of the base set, so each later name
        // starts again from the base state.
        val tmpConstraintsSet = ConstraintSet()
        tmpConstraintsSet.clone(constraintSet)
        // alwaysMonoImages gives MONO, and useMonoImages gives MONO only in light mode. Otherwise
        // the dark or light color set follows the theme.
        val imageType = if (this.alwaysMonoImages || (this.useMonoImages && !ThemeHelper.isDarkMode)) {
            ImageType.MONO
        } else if (ThemeHelper.isDarkMode) {
            ImageType.COLOR_DARK
        } else {
            ImageType.COLOR_LIGHT
        }
        // Mono images in a non-black color get a drop shadow to stay readable.
        if (!this.inTimebar && imageType == ImageType.MONO && serviceName.primaryColor.get(context) != Color.BLACK) {
            val dx = DimensionUtils.dpToPixels(1f, context)
            val dy = DimensionUtils.dpToPixels(1f, context)
            val calms = ContextCompat.getColor(context, R.color.black_trans_20)
            findViewById<ShadowImageView>(R.id.image_right).updateShadow(dx, 0f, dy, calms)
            findViewById<ShadowImageView>(R.id.image_left).updateShadow(dx, 0f, dy, calms)
            // A renderable badge is lifted with 3dp elevation instead of a text shadow. Plain text
            // gets the same 1dp shadow as the images.
            if (serviceName.isRenderable) {
                findViewById<TextView>(R.id.short_name).setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
                findViewById<TextView>(R.id.short_name).elevation = DimensionUtils.dpToPixels(3f, context)
            } else {
                findViewById<TextView>(R.id.short_name).setShadowLayer(dx, 0f, dy, calms)
                findViewById<TextView>(R.id.short_name).elevation = 0f
            }
            findViewById<TextView>(R.id.dur).elevation = DimensionUtils.dpToPixels(3f, context)
        } else {
            findViewById<ShadowImageView>(R.id.image_right).updateShadow(0f, 0f, 0f, Color.TRANSPARENT)
            findViewById<ShadowImageView>(R.id.image_left).updateShadow(0f, 0f, 0f, Color.TRANSPARENT)
            findViewById<TextView>(R.id.short_name).setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
            findViewById<TextView>(R.id.short_name).elevation = 0f
            findViewById<TextView>(R.id.dur).elevation = 0f
        }
        // The old load is disposed before either branch below, so a name without images also ends
        // a load still running for the previous name.
        this.disposable?.dispose()
        // Without images the text can be laid out right away.
        if (serviceName.imageLeft.isNullOrEmpty() && serviceName.imageRight.isNullOrEmpty()) {
            applyServiceName(serviceName, tmpConstraintsSet, loadingListener)
            return
        }
        // The copied set is applied now, so the views show the base visibilities while images
        // load. The short name is filled in provisionally at 40sp times scale in the primary
        // color.
        tmpConstraintsSet.applyTo(this)
        val fgColor = serviceName.getPrimaryColorInt(context)
        val bgColor = serviceName.getSecondaryColorInt(context)
        findViewById<TextView>(R.id.short_name).text = serviceName.shortName
        findViewById<TextView>(R.id.short_name).textSize = 40f * this.scale
        findViewById<TextView>(R.id.short_name).setTextColor(fgColor)
        // MONO images are tinted with the primary color. Color images have any earlier filter
        // cleared.
        if (imageType == ImageType.MONO) {
            findViewById<ShadowImageView>(R.id.image_left).setColorFilter(fgColor)
            findViewById<ShadowImageView>(R.id.image_right).setColorFilter(fgColor)
        } else {
            findViewById<ShadowImageView>(R.id.image_left).setColorFilter(null)
            findViewById<ShadowImageView>(R.id.image_right).setColorFilter(null)
        }
        // The icon size is 28dp times scale with no left image and 34dp times scale otherwise. At
        // scale 1.5 that gives 42 or 51 after rounding.
        val iconSizeDp = ((serviceName.imageLeft.isNullOrEmpty()
            .let { if (it) 28 else 34 }) * this.scale).roundToInt()

        val loader = IconRepository.forService(serviceName).apply {
            setImageType(imageType)
            setTintColor(fgColor)
            setBorderColor(bgColor)
            setSizeDp(iconSizeDp)
            // Only a successful load runs applyServiceName, which also reports completion. A
            // failed load passes its result straight to the caller and leaves the provisional
            // layout in place.
            setLoadingListener { applied ->
                if (applied) {
                    applyServiceName(serviceName, tmpConstraintsSet, loadingListener)
                } else {
                    loadingListener?.onLoadingComplete(applied)
                }
            }
        }
        this.disposable = loader.loadIntoViews(
            findViewById<ShadowImageView>(R.id.image_left),
            findViewById<ShadowImageView>(R.id.image_right)
        )
    }

    fun setCentered(centered: Boolean) {
        if (!centered) {
            // When not centered, the view shifts left by 2dp times scale, for example 3dp at scale
            // 1.5. The matching left-image margin goes into the base set and takes effect when the
            // next update applies a copy of it.
            val translateX = DimensionUtils.dpToPixels(2f * this.scale, context)
            constraintSet.setMargin(findViewById<ShadowImageView>(R.id.image_left).id, ConstraintSet.LEFT, translateX.roundToInt())
            setTranslationX(-translateX)
        }
    }
}
