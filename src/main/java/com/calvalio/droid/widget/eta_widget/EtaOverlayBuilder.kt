/*
 * Fills a RemoteViews container with small badge views: single icons, text labels, or
 * image-text-image chips, each drawn into bitmaps with a rounded or circular coloured background
 * and a drop shadow. Callers set the width budget with resetLayout, then call updateOverlay with
 * services or setImageOverlays with image models. Every badge goes through addImageView, which
 * charges its width against that budget and, once one no longer fits, adds a single plus indicator
 * instead and stops. Service icons are fetched through IconRepository into two bitmap caches kept
 * by the instance. If any are missing, text placeholders are drawn and updateView runs once the
 * expected number of new bitmaps has arrived; otherwise the cached badges are drawn at once.
 */
package com.calvalio.droid.widget.eta_widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.ImageColorScheme
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.IconRepository
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.IconRepository.OnLoadingStateListener
import com.calvalio.droid.shared.util.ImageType
import com.calvalio.droid.shared.util.ThemeHelper

import androidx.appcompat.content.res.AppCompatResources
import kotlin.jvm.internal.Ref
import kotlin.math.max
import androidx.core.content.ContextCompat

/**
 * The two bitmap caches live as long as the instance, so later updates on the same instance can
 * skip fetching. The width counters and plusShown last only until the next resetLayout.
 */
class EtaOverlayBuilder(val context: Context) {
    /**
     * Cache keyed by image name that receives FLOATING images, the only images addImageOverlay
     * draws as stand-alone icons.
     */
    private val iconBitmaps: MutableMap<String, Bitmap> = mutableMapOf()
    /**
     * Cache keyed by image name that receives MONO and COLOR images; the text chips read their
     * left and right images from here.
     */
    private val monoBitmaps: MutableMap<String, Bitmap> = mutableMapOf()
    /**
     * Set once the plus indicator is added; addImageView then ignores every later badge until
     * resetLayout clears it.
     */
    private var plusShown = false

    /**
     * Pixels already taken by accepted badges, including their margins.
     */
    private var usedWidth = 0
    private var maxWidth = 0
    private var widgetHeight = 0

    /**
     * Only the size of the blank bitmap matters. makeRoundedBitmap paints a coloured rounded
     * rectangle at least widget_overlay_min_size tall around this transparent content, and the
     * shadowed result becomes the chip background.
     */
    private fun setBackgroundBitmap(context: Context, views: RemoteViews, width: Int, height: Int, color: Int) {
        val bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        views.setBitmap(
            R.id.serviceNameBackground,
            "setImageBitmap",
            makeRoundedBitmap(context, bgBitmap, color)
        )
    }

    /**
     * Draws a filled circle centred in the bitmap, with radius half the height minus the quarter
     * margin, then draws the icon unscaled over it at the origin, and finally adds the drop
     * shadow.
     */
    private fun makeCircleBitmap(context: Context, bm: Bitmap, color: Int): Bitmap {
        val extraSpace = context.resources.getDimensionPixelSize(R.dimen.quarter_material_margin)
        val corners = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(corners)

        paint.reset()
        paint.isAntiAlias = true
        paint.color = color

        c.drawCircle(
            bm.width / 2f,
            bm.height/2f,
            bm.height / 2f - extraSpace,
            paint
        )

        c.drawBitmap(bm, 0f, 0f, null)

        return addDropShadow(context, corners)
    }

    // Draws a blurred shadow below the bitmap, shifted down by the eighth margin
    private fun addDropShadow(context: Context, bitmap: Bitmap): Bitmap {
        val shadowColor = ContextCompat.getColor(context, R.color.black_trans_30)
        val shadowOffset = context.resources.getDimensionPixelSize(R.dimen.eighth_material_margin)
        val shadowAlphaMap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ALPHA_8
        )
        // ScaleToFit.CENTER keeps the aspect ratio, so the copy is shrunk to fit a height reduced
        // by the offset and is centred horizontally.
        val scale = Matrix().also {
            it.setRectToRect(
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height - shadowOffset.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
        }
        // Same shrunk copy, moved down by the offset; the two copies together define where the
        // shadow shows.
        val depthOffset = Matrix(scale).also { it.postTranslate(0f, shadowOffset.toFloat()) }

        val alphaCanvas = Canvas(shadowAlphaMap)
        paint.reset()
        paint.isAntiAlias = true
        alphaCanvas.drawBitmap(bitmap, scale, paint)
        // SRC_OUT keeps the shifted copy only where the first draw left the mask transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        alphaCanvas.drawBitmap(bitmap, depthOffset, paint)

        // The blurred mask is drawn in the translucent shadow colour, because an ALPHA_8 bitmap
        // drawn with a paint takes the paint's colour.
        val shadowFilter = BlurMaskFilter(6f, BlurMaskFilter.Blur.NORMAL)
        paint.reset()
        paint.isAntiAlias = true
        paint.color = shadowColor
        paint.maskFilter = shadowFilter
        paint.isFilterBitmap = true

        // The output grows by twice the offset in both directions. For example, a 40x20 bitmap
        // with a 2 px offset becomes 44x24; the mask sits at (2,2) and the original at (2,0), so
        // the shadow extends below the original.
        val shadowedBitmap = Bitmap.createBitmap(
            bitmap.width + shadowOffset * 2,
            bitmap.height + shadowOffset * 2,
            Bitmap.Config.ARGB_8888
        )

        val anotherCanvas = Canvas(shadowedBitmap)
        anotherCanvas.drawBitmap(shadowAlphaMap, shadowOffset.toFloat(), shadowOffset.toFloat(), paint)
        paint.reset()
        paint.isAntiAlias = true
        anotherCanvas.drawBitmap(
            bitmap,
            shadowOffset.toFloat(),
            0f,
            paint
        )

        // The mask is only needed within this method, so it is released before returning.
        shadowAlphaMap.recycle()
        return shadowedBitmap
    }

    // Adds the overlay if it still fits, otherwise shows a single "plus" indicator instead
    private fun addImageView(views: RemoteViews, imagesOverlay: RemoteViews, width: Int, isLast: Boolean) {
        // A zero width means nothing was bound, for example when bindImageModel did not find a
        // drawable.
        if (width == 0 || plusShown) return

        // On overflow the badge itself is dropped, and the plus icon is added with quarter-margin
        // padding at its start and bottom.
        if (!fitsWithinWidth(width, isLast)) {
            plusShown = true
            views.also {
                val plus = RemoteViews(context.packageName, R.layout.widget_overlay_image)
                val bitmap =
                    AppCompatResources.getDrawable(context, R.drawable.widget_image_overlay_plus)!!.toBitmap()
                plus.setBitmap(
                    R.id.overlayImage,
                    "setImageBitmap",
                    bitmap
                )
                plus.setViewPadding(
                    R.id.overlayImage,
                    context.resources.getDimensionPixelSize(R.dimen.quarter_material_margin),
                    0,
                    0,
                    context.resources.getDimensionPixelSize(R.dimen.quarter_material_margin),
                )
                it.addView(R.id.imagesOverlayContainer, plus)
            }
        } else {
            // Each accepted badge costs its width plus one eighth margin and two quarter margins.
            // For example, with a 48 px badge, an 8 px eighth margin and a 4 px quarter margin,
            // usedWidth grows by 64.
            usedWidth += width +
                context.resources.getDimensionPixelSize(R.dimen.eighth_material_margin) +
                context.resources.getDimensionPixelSize(R.dimen.quarter_material_margin) * 2

            views.addView(R.id.imagesOverlayContainer, imagesOverlay)
        }
    }

    /**
     * Shared by every drawing and measuring helper. Each one resets it before setting its own
     * options, so that xfermodes, filters or typefaces from an earlier call do not carry over.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Uses the bold typeface at the overlay text size, which the text chips also use. The right
     * edge is widened by 2 dp, so the returned width is slightly larger than the ink bounds.
     */
    private fun measureText(text: String): Rect {
        paint.reset()
        paint.isAntiAlias = true
        val boundsStrikeNumber = Rect()

        val typeface = FontUtility.getBoldTypeface(context)
        paint.typeface = typeface
        paint.textSize = context.resources.getDimension(R.dimen.widget_overlay_text_size)
        paint.getTextBounds(text, 0, text.length, boundsStrikeNumber)

        return Rect(
            boundsStrikeNumber.left,
            boundsStrikeNumber.top,
            boundsStrikeNumber.right + DimensionUtils.dpToPixelsInt(2, context),
            boundsStrikeNumber.bottom
        )
    }

    /**
     * Widths at or above the medium threshold give the given size minus the small widget size;
     * smaller widths use the small size as a fixed base. Both margins, the overlay's left margin
     * and the plus size are then subtracted, so that room for the plus indicator is always
     * reserved.
     */
    private fun computeAvailableWidth(size: Int): Int {
        return ((
            if (size >= context.resources.getDimensionPixelSize(R.dimen.widget_eta_min_medium_width))
                size - context.resources.getDimensionPixelSize(R.dimen.widget_eta_small_size)
            else
                context.resources.getDimensionPixelSize(R.dimen.widget_eta_small_size)
            )
            - context.resources.getDimensionPixelSize(R.dimen.material_margin) * 2
            - context.resources.getDimensionPixelSize(R.dimen.widget_eta_marging_left_image_overlay)
            - context.resources.getDimensionPixelSize(R.dimen.widget_overlay_plus_size)
        )
    }

    // The last image may also use the space reserved for the "plus" indicator
    private fun fitsWithinWidth(width: Int, isLastImage: Boolean): Boolean {
        // Example: with maxWidth 200, usedWidth 150 and an eighth margin of 2, a 50 px badge needs
        // 202 and fails, unless it is the last badge and the plus size adds at least 2 px of room.
        return (width + usedWidth + context.resources.getDimensionPixelSize(R.dimen.eighth_material_margin)) <= (if (isLastImage) maxWidth + context.resources.getDimensionPixelSize(
            R.dimen.widget_overlay_plus_size
        ) else maxWidth)
    }

    /**
     * Configures an IconRepository request for the service's colours and the given size, and loads
     * the result into the given map. The listener is the only signal back to loadOverlayImages.
     */
    private fun loadImage(name: ServiceName, type: ImageType, sizeDp: Int, map: MutableMap<String, Bitmap>, loadingStateChanged: OnLoadingStateListener) {
        IconRepository.forService(name).also {
            it.setImageType(type)
            it.setTintColor(name.primaryColor.get(context))
            it.setBorderColor(name.secondaryColor.get(context))
            it.setSizeDp(sizeDp)
            it.enableVisibilityToggle()
            it.setLoadingListener(loadingStateChanged)
            it.loadIntoMap(map, context)
        }
    }

    /**
     * A service needs fetching when its image name is in neither cache. The right image name is
     * checked when present; the left one is checked only when there is no right name. Services
     * with no image names are never returned.
     */
    private fun filterMissingImages(services: Array<ServiceName>): List<ServiceName> {
        return mutableListOf<ServiceName>().apply {
            for (service in services) {
                service.imageRight?.let {
                    if (iconBitmaps[it] == null && monoBitmaps[it] == null) {
                        this.add(service)
                        if (monoBitmaps[it] != null) {
                            monoBitmaps.remove(it)
                        }
                    }
                } ?: service.imageLeft?.let {
                    if (iconBitmaps[it] == null && monoBitmaps[it] == null) {
                        this.add(service)
                    }
                }
            }
        }.toList()
    }

    /**
     * The COLOR variant is chosen from the current dark-mode flag each time this is called.
     */
    private fun ImageColorScheme.getImageType(): ImageType = when (this) {
        ImageColorScheme.COLOR -> if (ThemeHelper.isDarkMode) ImageType.COLOR_DARK else ImageType.COLOR_LIGHT
        ImageColorScheme.MONO -> ImageType.MONO
        ImageColorScheme.FLOATING -> ImageType.FLOATING
    }

    /**
     * An empty array returns without changing the views. The cached path draws synchronously and
     * does not invoke updateView; the loading path invokes it later, from load callbacks.
     */
    fun updateOverlay(view: RemoteViews, serviceNameOverlay: Array<ServiceName>, updateView: () -> Unit) {
        if (serviceNameOverlay.isEmpty())
            return

        val fetchRequired = filterMissingImages(serviceNameOverlay)
        if (fetchRequired.isEmpty()) {
            addCachedOverlays(view, serviceNameOverlay)
        } else {
            loadOverlayImages(view, fetchRequired, updateView)
        }
    }

    /**
     * Clears the container first, so repeated calls replace the badges rather than appending to
     * them. Services with exactly one image become icons; services with none or several become
     * text chips.
     */
    private fun addCachedOverlays(view: RemoteViews, serviceNameOverlay: Array<ServiceName>) {
        view.removeAllViews(R.id.imagesOverlayContainer)
        for ((i, it) in serviceNameOverlay.iterator().withIndex()) {
            val isLastImage = i == serviceNameOverlay.size - 1
            if (it.countImages() == 1) {
                addImageOverlay(view, it, isLastImage)
            } else {
                addTextImageOverlay(view, it, isLastImage)
            }
        }
    }

    private fun addImageOverlay(view: RemoteViews, service: ServiceName, isLastImages: Boolean) {
        if (service.countImages() == 0) return

        val imageLeft = service.imageLeft
        val imageRight = service.imageRight
        // The left image name takes priority over the right one. A missing icon bitmap falls back
        // to a text chip instead of an empty view.
        val bitmap = (
            if (!imageLeft.isNullOrBlank())
                iconBitmaps[imageLeft]
            else if (!imageRight.isNullOrBlank())
                iconBitmaps[imageRight]
            else null
        ) ?: return addTextImageOverlay(
            view,
            service,
            isLastImages
        )

        // The width is taken from the bitmap before the shadow is added, and the shadow widens the
        // drawn bitmap by twice the eighth margin.
        val width = bitmap.width

        view.setViewVisibility(R.id.imagesOverlayContainer, View.VISIBLE)
        val imagesOverlay = RemoteViews(
            context.packageName,
            R.layout.widget_overlay_image
        )
        imagesOverlay.setBitmap(
            R.id.overlayImage,
            "setImageBitmap",
            addDropShadow(context, bitmap)
        )
        addImageView(view, imagesOverlay, width, isLastImages)
    }

    /**
     * Builds an image-text-image chip. Each part that is present is made visible, and its width is
     * added to totalWidth; that total sizes both the background and the layout charge.
     */
    private fun addTextImageOverlay(view: RemoteViews, service: ServiceName, isLastImages: Boolean) {
        var totalWidth = 0
        var totalHeight = 0

        view.setViewVisibility(R.id.imagesOverlayContainer, View.VISIBLE)
        val imagesOverlay = RemoteViews(
            context.packageName,
            R.layout.widget_overlay_image_text_image
        )

        // The service's background colour is used as the text colour only for renderable services
        // that have one; otherwise the secondary colour is used.
        val textColor = if (service.isRenderable) {
            service.backgroundColor?.get(context)
        } else {
            null
        } ?: service.secondaryColor.get(context)
        val backgroundColor = service.primaryColor.get(context)

        service.imageLeft?.takeUnless { it.isBlank() }?.let {
            // The bitmap may not be cached yet; it is then set to null and adds no width.
            val imageLeft = monoBitmaps[it]
            imagesOverlay.setViewVisibility(R.id.serviceNameImageLeft, View.VISIBLE)
            imagesOverlay.setBitmap(R.id.serviceNameImageLeft, "setImageBitmap", imageLeft)
            totalWidth += imageLeft?.width ?: 0
            totalHeight = max(imageLeft?.height ?: 0, totalHeight)
            imagesOverlay.setInt(
                R.id.serviceNameImageLeft,
                "setColorFilter",
                service.secondaryColor.get(context)
            )
        }

        if (service.displayShortName.isNotEmpty()) {
            imagesOverlay.setViewVisibility(R.id.serviceName, View.VISIBLE)
            imagesOverlay.setTextViewText(R.id.serviceName, service.displayShortName)
            val boundsStrikeNumber = measureText(service.displayShortName)
            totalWidth += boundsStrikeNumber.width()
            totalHeight = max(boundsStrikeNumber.height(), totalHeight)
            imagesOverlay.setTextColor(R.id.serviceName, textColor)
        }

        service.imageRight?.takeUnless { it.isBlank() }?.let {
            val imageRight = monoBitmaps[it]
            imagesOverlay.setViewVisibility(R.id.serviceNameImageRight, View.VISIBLE)
            imagesOverlay.setBitmap(R.id.serviceNameImageRight, "setImageBitmap", imageRight)
            totalWidth += imageRight?.width ?: 0
            totalHeight += max(imageRight?.height ?: 0, totalHeight)
            imagesOverlay.setInt(
                R.id.serviceNameImageRight,
                "setColorFilter",
                service.secondaryColor.get(context)
            )
        }

        // Spacing between adjacent parts of the overlay
        if (!service.imageLeft.isNullOrBlank() && service.displayShortName.isNotEmpty()) {
            // The branches are tried in order, so at most one margin is added. With a left image,
            // a name and a right image all present, only the left image gets the margin. Before
            // Android 12 the call returns 0 and adds nothing.
            totalWidth += setQuarterMarginEnd(imagesOverlay, R.id.serviceNameImageLeft)
        } else if (!service.imageLeft.isNullOrBlank() && !service.imageRight.isNullOrEmpty()) {
            totalWidth += setQuarterMarginEnd(imagesOverlay, R.id.serviceNameImageLeft)
        } else if (service.displayShortName.isNotEmpty() && !service.imageRight.isNullOrEmpty()) {
            totalWidth += setQuarterMarginEnd(imagesOverlay, R.id.serviceName)
        }

        setBackgroundBitmap(
            context,
            imagesOverlay,
            totalWidth,
            totalHeight,
            backgroundColor
        )

        // Two quarter margins are added on top of the content width, matching the padding that
        // surrounds the chip.
        addImageView(
            view,
            imagesOverlay,
            totalWidth +
                context.resources.getDimensionPixelSize(R.dimen.quarter_material_margin) * 2,
            isLastImages
        )
    }


    /**
     * Views have no margin setter to call by reflection; RemoteViews sets layout margins only from
     * Android 12, so earlier versions get none. Returns the margin set, in pixels.
     */
    private fun setQuarterMarginEnd(views: RemoteViews, id: Int): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return 0
        views.setViewLayoutMarginDimen(id, RemoteViews.MARGIN_END, R.dimen.quarter_material_margin)
        return context.resources.getDimensionPixelSize(R.dimen.quarter_material_margin)
    }

    private fun loadOverlayImages(
        view: RemoteViews,
        fetchRequired: List<ServiceName>,
        updateView: () -> Unit
    ) {
        // The expected count is the sum of countImages() over every service that needs fetching
        // and has a colour scheme, since only those load images.
        val expectedImages = Ref.IntRef()
            .apply {
                // Held in a Ref.IntRef so that the load callbacks created below can read it after
                // this method returns.
                element = fetchRequired.let {
                    mutableListOf<Int>().apply {
                        for (service in it)
                            if (service.colorScheme != null) add(service.countImages())
                    }.sum()
                }
            }

        // Baseline sizes let the callbacks count only bitmaps added since this call, even though
        // both caches may already hold entries.
        val initialSizeMono = monoBitmaps.size
        val initialSizeIcon = iconBitmaps.size

        for ((i, serviceName) in fetchRequired.withIndex()) {
            val isLast = i == fetchRequired.size - 1
            val colorScheme = serviceName.colorScheme
            // Services without a colour scheme load nothing. They are drawn at once, as a chip
            // when they have a display short name or as a plain label otherwise, and they are not
            // part of the expected count.
            if (colorScheme == null) {
                with(serviceName) {
                    if (displayShortName.isNotEmpty()) {
                        addTextImageOverlay(
                            view,
                            this,
                            isLast
                        )
                    } else {
                        addTextOnlyOverlay(view, this, isLast)
                    }
                }
                continue
            }
            val imageType = colorScheme.getImageType()

            // Floating images are requested at 24 dp and every other type at 16 dp.
            val size = if (imageType == ImageType.FLOATING) 24 else 16
            // Text placeholder until the images are loaded
            addTextOnlyOverlay(view, serviceName, isLast)
            // On success the new entries in both caches are counted. Example: one COLOR and one
            // FLOATING service, each with one image, give an expected count of 2, so updateView
            // runs when the two caches together have grown by 2.
            val loadingStateChanged = OnLoadingStateListener { success ->
                if (!success) {
                    // Fall back to a mono image when the floating one is unavailable
                    if (imageType == ImageType.FLOATING) {
                        // The retry uses a 16 dp mono image stored in monoBitmaps, and it counts
                        // toward the same total. A failed non-floating load, or a failed retry,
                        // does not invoke updateView.
                        loadImage(serviceName, ImageType.MONO, 16, monoBitmaps) { loaded ->
                            if (!loaded)
                                return@loadImage

                            val mono = monoBitmaps.size - initialSizeMono
                            val icons = iconBitmaps.size - initialSizeIcon
                            if (mono + icons == expectedImages.element) {
                                updateView.invoke()
                            }
                        }
                    }
                } else {
                    val mono = monoBitmaps.size - initialSizeMono
                    val icons = iconBitmaps.size - initialSizeIcon
                    if (mono + icons == expectedImages.element) {
                        updateView.invoke()
                    }
                }
            }

            // Only FLOATING results go to iconBitmaps; COLOR and MONO results go to monoBitmaps.
            val map = if (imageType == ImageType.FLOATING) iconBitmaps else monoBitmaps
            loadImage(serviceName, imageType, size, map, loadingStateChanged)
        }
    }

    /**
     * Draws just the service's short name on a coloured background. It is used as the loading
     * placeholder and for services without images or a display name. An empty name adds nothing.
     */
    private fun addTextOnlyOverlay(view: RemoteViews, service: ServiceName, isLastImage: Boolean) {
        if (service.shortName.isEmpty()) return

        var totalWidth: Int

        view.setViewVisibility(R.id.imagesOverlayContainer, View.VISIBLE)
        val imagesOverlay = RemoteViews(
            context.packageName,
            R.layout.widget_overlay_image_text_image
        )
        val textColor = if (service.isRenderable) {
            service.backgroundColor?.get(context)
        } else {
            null
        } ?: service.secondaryColor.get(context)
        val backgroundColor = service.primaryColor.get(context)

        imagesOverlay.setViewVisibility(R.id.serviceName, View.VISIBLE)
        imagesOverlay.setTextViewText(R.id.serviceName, service.shortName)
        imagesOverlay.setTextColor(R.id.serviceName, textColor)

        // The background is sized from the measured text alone, including the extra 2 dp that
        // measureText adds.
        imagesOverlay.setViewVisibility(R.id.serviceNameBackground, View.VISIBLE)
        val boundsStrikeNumber = measureText(service.shortName)
        totalWidth = boundsStrikeNumber.width()
        setBackgroundBitmap(
            context,
            imagesOverlay,
            totalWidth,
            boundsStrikeNumber.height(),
            backgroundColor
        )

        addImageView(
            view,
            imagesOverlay,
            totalWidth +
                    context.resources.getDimensionPixelSize(R.dimen.quarter_material_margin) * 2,
            isLastImage
        )
    }

    /**
     * Must run before each layout pass. It sets the width budget from the widget width, clears the
     * used width and the plus flag, and stores the height.
     */
    fun resetLayout(width: Int, height: Int, size: Int) {
        maxWidth = computeAvailableWidth(width)
        usedWidth = 0
        plusShown = false
        widgetHeight = height
    }

    /**
     * The container is first made visible and then hidden again if there are no models. Each model
     * is charged through addImageView, and the last one may use the space reserved for the plus
     * indicator.
     */
    fun setImageOverlays(view: RemoteViews, imagesOverlay: Array<ImageViewModel>) {
        view.setViewVisibility(R.id.imagesOverlayContainer, View.VISIBLE)
        if (imagesOverlay.isEmpty()) {
            view.setViewVisibility(R.id.imagesOverlayContainer, View.GONE)
        }

        for ((i, overlayImage) in imagesOverlay.withIndex()) {
            val imageOverlay = RemoteViews(
                context.packageName,
                R.layout.widget_overlay_image
            )
            val width = bindImageModel(imageOverlay, R.id.overlayImage, overlayImage)
            addImageView(view, imageOverlay, width, i == imagesOverlay.size - 1)
        }
    }

    private fun Drawable.toBitmap(): Bitmap {
        return ImageLoader.toBitmap(this)
    }

    /**
     * Returns the width of the icon before its background is added, or 0 when the model is not
     * LOCAL or no drawable matches its name. In both of those cases addImageView skips the view.
     */
    private fun bindImageModel(
        views: RemoteViews,
        id: Int,
        model: ImageViewModel
    ): Int {
        var width = 0
        if (model.imageType == ImageViewModel.ImageType.LOCAL) {
            ImageLoader.getDrawableByName(context, model.name)?.let { drawable ->
                var bitmap = drawable.toBitmap()

                // A SRC_IN colour filter keeps the icon's alpha and replaces its colours with the
                // primary colour.
                model.primaryColors?.let {
                    paint.reset()
                    val canvas = Canvas(bitmap)
                    paint.colorFilter = PorterDuffColorFilter(it.get(context), PorterDuff.Mode.SRC_IN)
                    canvas.drawBitmap(bitmap, 0f, 0f, paint)
                }

                width = bitmap.width
                // A secondary colour gives a rounded-rectangle background; without one,
                // makeCircleBitmap is used.
                bitmap =
                    model.secondaryColors?.get(context)?.let { color ->
                        makeRoundedBitmap(
                            context,
                            bitmap,
                            color
                        )
                    } ?: run { makeCircleBitmap(context, bitmap, widgetHeight) }

                views.setBitmap(id, "setImageBitmap", bitmap)
            }
            // The scale is turned into an alpha value, for example 0.5 becomes 127 after
            // truncation. This is set for every LOCAL model, even when no drawable was found.
            views.setInt(id, "setAlpha", (model.scale * 255).toInt())
        }
        return width
    }

    /**
     * Puts the bitmap on a rounded rectangle in the given colour, then adds a drop shadow. It also
     * builds the plain chip backgrounds for setBackgroundBitmap.
     */
    fun makeRoundedBitmap(context: Context, bm: Bitmap, color: Int): Bitmap {
        val corners = context.resources.getDimension(R.dimen.widget_overlay_corner)
        val extraSpace = context.resources.getDimensionPixelSize(R.dimen.quarter_material_margin)
        val minSize = context.resources.getDimensionPixelSize(R.dimen.widget_overlay_min_size)

        // The width is the content plus a quarter margin on each side, but at least the minimum
        // size; the height is always the minimum size. For example, with a 4 px margin and a 32 px
        // minimum, a 20 px icon gives 32 and a 40 px icon gives 48.
        val bitmap = Bitmap.createBitmap(
            max(bm.width + 2 * extraSpace, minSize),
            minSize,
            Bitmap.Config.ARGB_8888
        )

        val c = Canvas(bitmap)
        paint.reset()
        paint.isAntiAlias = true
        paint.color = color

        c.drawRoundRect(
            0f,
            0f,
            bitmap.width.toFloat(),
            bitmap.height.toFloat(),
            corners,
            corners,
            paint
        )

        // The content is drawn unscaled, inset by the quarter margin from the top-left corner.
        c.drawBitmap(bm, extraSpace.toFloat(), extraSpace.toFloat(), null)

        return addDropShadow(context, bitmap)
    }
}
