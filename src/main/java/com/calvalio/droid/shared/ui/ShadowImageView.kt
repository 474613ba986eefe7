/*
 * Draws an image with a blurred, coloured, offset shadow by building one ARGB bitmap that holds
 * both the shadow and the content, caching it, and drawing that bitmap in onDraw instead of the
 * normal image drawing. updateShadow stores the four shadow values and rebuilds the cache unless
 * the same values already have a cached bitmap. onDraw rebuilds the cache lazily when it is empty,
 * and setImageDrawable drops and rebuilds it when a blur radius is set. When all four values are
 * zero there is no cache and the view draws as a plain image view.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.calvalio.droid.shared.util.DimensionUtils
import math.MathUtils

@Suppress("MemberVisibilityCanBePrivate")
class ShadowImageView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : AppCompatImageView(context, attrs, defStyleAttr) {
        private var blurRadius = 0f
        private var offsetX = 0f
        private var offsetY = 0f
        private var shadowColor = 0
        private var shadowBitmap: Bitmap? = null
        // Transparent margin added on every side of the cached bitmap so the blur has room; onDraw
        // shifts the bitmap back by the same amount so the content keeps its usual position.
        private var shadowPadding: Float = DimensionUtils.dpToPixels(2f, context)
        private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        fun updateShadow(
            blurRadius: Float,
            offsetX: Float,
            offsetY: Float,
            shadowColor: Int,
        ) {
            // The rebuild is skipped only when a bitmap exists and all four values match; with no
            // bitmap the work below always runs, which is how onDraw and setImageDrawable force a
            // rebuild.
            if (shadowBitmap != null &&
                this.blurRadius == blurRadius &&
                this.offsetX == offsetX &&
                this.offsetY == offsetY &&
                this.shadowColor == shadowColor
            ) {
                return
            }

            this.blurRadius = blurRadius
            this.offsetX = offsetX
            this.offsetY = offsetY
            this.shadowColor = shadowColor
            if (this.blurRadius == 0f && this.offsetX == 0f && this.offsetY == 0f && this.shadowColor == 0) {
                shadowBitmap = null
                return
            } else {
                // With no drawable the new values are stored, but any earlier cached bitmap stays
                // in use.
                val drawable: Drawable = drawable ?: return
                if (drawable is BitmapDrawable) {
                    val original = drawable.bitmap
                    // The size grows by the padding on both sides plus the offset, e.g. a 100 px
                    // bitmap with 4 px padding and offsetX 3 becomes 100 + roundToInt(11) px wide.
                    val width = original.width + MathUtils.roundToInt(shadowPadding * 2 + this.offsetX)
                    val height = original.height + MathUtils.roundToInt(shadowPadding * 2 + this.offsetY)
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
                    val canvas = Canvas(bitmap)
                    // shadowPaint has no colour or mask filter yet, so this copies only the
                    // image's coverage into the alpha-only mask.
                    canvas.drawBitmap(original, shadowPadding, shadowPadding, shadowPaint)
                    val filter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
                    shadowPaint.color = shadowColor
                    shadowPaint.maskFilter = filter
                    shadowPaint.isFilterBitmap = true
                    val finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val finalCanvas = Canvas(finalBitmap)
                    // Drawing an ALPHA_8 bitmap fills its coverage with the paint colour, so the
                    // blurred mask becomes the coloured shadow moved by the offset; the original
                    // is then drawn on top at the padding position.
                    finalCanvas.drawBitmap(bitmap, offsetX, offsetY, shadowPaint)
                    finalCanvas.drawBitmap(original, shadowPadding, shadowPadding, drawable.paint)
                    bitmap.recycle()
                    // Resetting leaves a plain anti-aliased paint, so the next mask copy and the
                    // blit in onDraw are not blurred or tinted.
                    shadowPaint.reset()
                    shadowPaint.isAntiAlias = true
                    shadowBitmap = finalBitmap
                } else if (drawable.bounds.width() != 0 && drawable.bounds.height() != 0) {
                    val width = width + MathUtils.roundToInt(shadowPadding * 2 + this.offsetX)
                    val height = height + MathUtils.roundToInt(shadowPadding * 2 + this.offsetY)
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
                    val canvas = Canvas(bitmap)
                    canvas.save()
                    canvas.translate(shadowPadding, shadowPadding)
                    super.onDraw(canvas)
                    canvas.restore()
                    val filter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
                    shadowPaint.color = shadowColor
                    shadowPaint.maskFilter = filter
                    shadowPaint.isFilterBitmap = true
                    val finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val finalCanvas = Canvas(finalBitmap)
                    finalCanvas.drawBitmap(bitmap, offsetX, offsetY, shadowPaint)
                    finalCanvas.translate(shadowPadding, shadowPadding)
                    super.onDraw(finalCanvas)
                    bitmap.recycle()
                    shadowPaint.reset()
                    shadowPaint.isAntiAlias = true
                    shadowBitmap = finalBitmap
                }
            }
        }

        /**
         * Draws the cached bitmap holding the shadow and the content, or falls back to the
         * default drawing when there is no shadow.
         */
        override fun onDraw(canvas: Canvas) {
            if (shadowBitmap == null) {
                updateShadow(blurRadius, offsetX, offsetY, shadowColor)
            }

            if (shadowBitmap != null) {
                canvas.drawBitmap(shadowBitmap!!, -shadowPadding, -shadowPadding, shadowPaint)
            } else {
                super.onDraw(canvas)
            }
        }

        /**
         * Additionally rebuilds the shadow cache when a blur radius is set.
         */
        override fun setImageDrawable(drawable: Drawable?) {
            super.setImageDrawable(drawable)
            if (blurRadius != 0f) {
                shadowBitmap = null
                updateShadow(blurRadius, offsetX, offsetY, shadowColor)
            }
        }
    }
