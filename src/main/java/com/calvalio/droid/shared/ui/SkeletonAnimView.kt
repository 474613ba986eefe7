/*
 * Paints a rounded-rectangle loading placeholder filled with a repeating diagonal gradient that
 * slides sideways while an infinite animator runs. onSizeChanged builds the gradient shader,
 * choosing the light or dark palette through ThemeHelper, builds the rounded shape, and may start
 * the animation. The animator writes shimmerOffset and invalidates, and onDraw uses that offset to
 * move the gradient while the shape stays fixed. Detaching cancels the animator but keeps it, so
 * reattaching restarts it, while stopAnimation drops it so it does not come back.
 */
package com.calvalio.droid.shared.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ThemeHelper
import com.calvalio.CAL.R

class SkeletonAnimView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : FrameLayout(context, attrs) {
        private var animator: ValueAnimator? = null
        private var shimmerOffset = 0f
        private val shimmerPath = Path()
        private var clipPath: Path? = null
        private var paint: Paint
        private var startWhenSized = false
        private var cornerRadius = DimensionUtils.dpToPixelsInt(4, context)

        fun startAnimation() {
            // Cancelling first and resetting the offset lets this be called again without two
            // animators driving the same view.
            animator?.cancel()
            shimmerOffset = 0f
            setUpAnimator()
            animator?.start()
        }

        fun stopAnimation() {
            animator?.cancel()
            animator = null
        }

        override fun onAttachedToWindow() {
            // Restart an animation that was running before the view was detached
            super.onAttachedToWindow()
            if (animator != null) {
                startAnimation()
            }
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            animator?.cancel()
        }

        override fun onDraw(canvas: Canvas) {
            canvas.save()
            canvas.translate(shimmerOffset, 0f)
            // The canvas moves right by the offset while the shape is moved left by the same
            // amount into shimmerPath, so the shape lands in place and only the shader, fixed to
            // canvas space, slides. Before the first size change clipPath is null and shimmerPath
            // stays empty, so nothing is drawn.
            clipPath?.offset(-shimmerOffset, 0f, shimmerPath)
            canvas.drawPath(shimmerPath, paint)
            canvas.restore()
            super.onDraw(canvas)
        }

        override fun onSizeChanged(
            w: Int,
            h: Int,
            oldw: Int,
            oldh: Int,
        ) {
            super.onSizeChanged(w, h, oldw, oldh)

            // The palette is read here rather than at draw time, so a dark mode change shows only
            // after the next size change.
            val cs = if (ThemeHelper.isDarkMode) darkColors else colors

            // The gradient runs from the origin to (500, height) and repeats, and the animator
            // sweeps the offset from 0 to 500, the gradient's x extent.
            val shader =
                LinearGradient(
                    0f,
                    0f,
                    duration.toFloat(),
                    height.toFloat(),
                    cs,
                    colorPositions,
                    Shader.TileMode.REPEAT,
                )

            paint.shader = shader

            val path = Path()
            path.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
            clipPath = path

            // The attribute-driven start waits until the view has a size, because the shader and
            // the shape both depend on it.
            if (startWhenSized) {
                startAnimation()
            }
        }

        private fun updateOffset(
            view: SkeletonAnimView,
            valueAnimator: ValueAnimator,
        ) {
            view.shimmerOffset = valueAnimator.animatedValue as Float
            view.invalidate()
        }

        private val colors = intArrayOf(
            -920587,
            -920587,
            -1380880,
            -1775380,
            -1906966,
            -1775380,
            -1380880,
            -1052173,
            -920587,
        )
        private val darkColors =
            intArrayOf(
                -12303292,
                -12040119,
                -11513773,
                -11053221,
                -10855841,
                -11053221,
                -11513773,
                -12040119,
                -12303292,
            )
        private val colorPositions = floatArrayOf(0.0f, 0.15f, 0.25f, 0.35f, 0.5f, 0.65f, 0.75f, 0.85f, 1.0f)
        private val duration = 500
        private val period = 460

        private fun setUpAnimator() {
            animator =
                ValueAnimator.ofFloat(0f, duration.toFloat()).apply {
                    addUpdateListener { animation ->
                        updateOffset(this@SkeletonAnimView, animation)
                    }
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART
                    // This is integer division: 500 / 460 is 1, so each sweep lasts 1000 ms.
                    this.duration = this@SkeletonAnimView.duration / period * 1000L
                }
        }

        // This block runs after the property initializers above it, so colors and darkColors are
        // already set when the paint reads them.
        init {
            // FrameLayout skips onDraw by default, which would leave the shimmer unpainted.
            setWillNotDraw(false)

            paint =
                Paint().also {
                    it.color = if (ThemeHelper.isDarkMode) darkColors[0] else colors[0]
                    it.style = Paint.Style.FILL
                    it.isAntiAlias = true
                }

            context.theme.obtainStyledAttributes(attrs, R.styleable.SkeletonAnimView, defStyleAttr, 0).also { a ->
                try {
                    // Indices 0 and 1 are positions within R.styleable.SkeletonAnimView.
                    startWhenSized = a.getBoolean(0, false)
                    cornerRadius = a.getDimensionPixelSize(1, cornerRadius)
                } catch (e: Exception) {
                    // Keep the defaults when the attributes can't be read
                } finally {
                    a.recycle()
                }
            }
        }
    }
