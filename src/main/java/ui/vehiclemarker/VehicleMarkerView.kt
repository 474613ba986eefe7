/*
 * Renders one vehicle as a map marker and refreshes it from a VehicleLocation passed to bind. bind
 * tints the pin by freshness and colour, shows the occupancy bubble, and picks one badge: an
 * elapsed-time label, a crowdsourced badge, or up to three rider avatars. It then starts the
 * source-icon animation and loads the vehicle icon asynchronously. onDraw reads the visibilities
 * bind left behind and paints a soft shadow under the pin and the visible badge before the
 * children are drawn. The cached freshness and icon fields make later binds reapply tints and
 * reload icons only when those values change.
 */
package ui.vehiclemarker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.VehicleLocation
import com.calvalio.droid.shared.model.cpp.VehicleLocation.Freshness
import com.calvalio.droid.shared.model.cpp.VehicleLocation.SourceType
import com.calvalio.droid.shared.model.cpp.royale.Avatar
import com.calvalio.droid.shared.ui.AvatarView
import com.calvalio.droid.shared.ui.OccupancyBubble
import com.calvalio.droid.shared.util.IconRepository
import com.calvalio.droid.shared.util.SmartStringFormatter
import com.calvalio.droid.shared.util.DimensionUtils.spToPixels
import com.calvalio.droid.shared.util.DimensionUtils.spToPixelsInt

import androidx.core.content.ContextCompat
import app.touch.ViewUtils.findViewsByIds
import app.touch.ViewUtils.isTouchInside
import com.calvalio.CAL.R.id.avatarRider1
import com.calvalio.CAL.R.id.avatarRider2
import com.calvalio.CAL.R.id.avatarRider3
import com.calvalio.CAL.R.id.avatarRiders
import com.calvalio.CAL.R.id.occupancyBubble
import com.calvalio.CAL.R.id.vehicleCrowdsourced
import com.calvalio.CAL.R.id.vehicleImage
import com.calvalio.CAL.R.id.vehicleSourceIcon
import com.calvalio.CAL.R.id.vehicleTime

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * A FrameLayout that holds the inflated marker layout; every part is looked up with findViewById
 * on each use rather than kept in fields.
 */
class VehicleMarkerView(context: Context) : FrameLayout(context) {
    /**
     * Shared by every shape drawn in onDraw; it is configured once in init and never changed
     * afterwards.
     */
    private val paint: Paint = Paint()
    /**
     * Weak references to the parts a press must land on; onTouchEvent skips any reference that has
     * been cleared.
     */
    private var clickTargets: List<WeakReference<View>> = listOf()
    /**
     * Freshness whose tints were last applied; starting at null makes the first bind with a
     * non-null freshness apply tints.
     */
    private var freshness: VehicleLocation.Freshness? = null
    /**
     * Icon key last requested; loadIcon compares against it to avoid reloading the same icon.
     */
    private var icon: String? = null

    init {
        // Inflating with this as root attaches the layout's views directly as children of this
        // marker.
        LayoutInflater.from(context).inflate(R.layout.marker_vehicle, this)

        // Lets children draw past their own bounds instead of being clipped to them.
        clipChildren = false

        // Colour 0 is fully transparent, so shapes drawn with this paint add no fill; the paint
        // exists to carry the shadow layer set below.
        paint.color = 0
        // Shadow with a 9 sp blur, no horizontal offset and a 3 sp downward offset.
        paint.setShadowLayer(
            spToPixelsInt(9, context).toFloat(),
            0f,
            spToPixelsInt(3, context).toFloat(),
            ContextCompat.getColor(context, R.color.black_trans_20)
        )

        // The parts onTouchEvent tests a press against.
        clickTargets = findViewsByIds(
            arrayListOf(
                R.id.vehicleImage,
                R.id.vehicleTime,
                R.id.vehicleCrowdsourced,
                R.id.avatarRiders,
                R.id.vehicleCrowdsourced
            )
        )
            .map { WeakReference(it) }
    }

    /**
     * Starts a load only when the icon key differs from the last one requested. The key is stored
     * before the load finishes, so a second bind with the same key never requests it again,
     * whatever the first load's outcome.
     */
    private fun loadIcon(location: VehicleLocation) {
        if (icon != location.icon) {
            icon = location.icon
            IconRepository.of(location.icon).run {
                setSizeDp(22)

                // The callback receives the location captured here, so tinting follows that
                // location rather than any later bind.
                loadBitmaps(context) { success, bitmaps ->
                    applyIconBitmap(location, success, bitmaps)
                }
            }
        }
    }

    private fun applyIconBitmap(
        vehicleLocation: VehicleLocation,
        success: Boolean,
        bitmaps: List<Bitmap?>
    ) {
        // Only the first bitmap is used; a failed or empty load yields null.
        val bitmap = if (success && bitmaps.isNotEmpty()) {
            bitmaps[0]
        } else {
            null
        }
        // Setting null clears any icon shown before.
        findViewById<ImageView>(vehicleImage)
            .setImageBitmap(bitmap)

        if (bitmap != null) {
            // The tint is reapplied here because bind's tint step can run before the bitmap
            // exists, when the drawable is still null.
            if (vehicleLocation.freshness == VehicleLocation.Freshness.Outdated) {
                findViewById<ImageView>(vehicleImage).drawable.setTint(ContextCompat.getColor(context, R.color.offline_vehicle_foreground))
            } else if (vehicleLocation.color != null) {
                findViewById<ImageView>(vehicleImage).drawable.setTint(vehicleLocation.color.get(context))
            }
            // Requests a redraw so onDraw runs with the new icon.
            invalidate()
        }
    }

    /**
     * GPS and crowdsourced positions show the animated source icon and push the vehicle image down
     * with a 7 sp top padding. All other sources hide the icon and reset the top padding to 0; the
     * other paddings are always kept.
     */
    private fun updateSourceIndicator(location: VehicleLocation) {
        if (location.sourceType == SourceType.GPS || location.sourceType == SourceType.CROWDSOURCE) {
            val drawable = findViewById<ImageView>(vehicleSourceIcon).drawable

            findViewById<ImageView>(vehicleImage).setPadding(
                findViewById<ImageView>(vehicleImage).paddingLeft,
                spToPixelsInt(7, context),
                findViewById<ImageView>(vehicleImage).paddingRight,
                findViewById<ImageView>(vehicleImage).paddingBottom
            )
            // Handler on the main looper, used by the callback for its delayed restart.
            val handler = Handler(Looper.getMainLooper())
            // Clears earlier callbacks first, since each bind registers a new one and they would
            // otherwise stack up.
            AnimatedVectorDrawableCompat.clearAnimationCallbacks(drawable)
            AnimatedVectorDrawableCompat.registerAnimationCallback(drawable, AnimationCallback(handler, this, drawable))
            startAnimation(drawable)
            findViewById<ImageView>(vehicleSourceIcon).visibility = VISIBLE
        } else {
            findViewById<ImageView>(vehicleSourceIcon).visibility = GONE
            findViewById<ImageView>(vehicleImage).setPadding(
                findViewById<ImageView>(vehicleImage).paddingLeft,
                0,
                findViewById<ImageView>(vehicleImage).paddingRight,
                findViewById<ImageView>(vehicleImage).paddingBottom
            )
        }
    }

    /**
     * Chooses one badge: riders take priority, then a crowdsourced source, then GPS with its
     * elapsed time; any other source hides all three.
     */
    private fun updateRiders(location: VehicleLocation) {
        val avatars = location.riders
        if (avatars.isNotEmpty()) {
            findViewById<View>(vehicleCrowdsourced).visibility = GONE
            findViewById<TextView>(vehicleTime).visibility = GONE
            findViewById<FrameLayout>(avatarRiders).visibility = VISIBLE

            // Set only in the single-rider case; it stops avatar binding further down.
            var happy = false

            when (avatars.size) {
                1 -> {
                    // A lone rider whose local image id contains "happy" is shown as the
                    // crowdsourced badge instead of an avatar.
                    happy = avatars.first().avatarType == Avatar.Type.LOCAL_IMAGE
                            && avatars.first().avatarId.contains("happy")
                    if (happy) {
                        findViewById<AvatarView>(avatarRider1).visibility = GONE
                        findViewById<View>(vehicleCrowdsourced).visibility = VISIBLE
                    } else {
                        findViewById<AvatarView>(avatarRider1).visibility = VISIBLE
                        findViewById<View>(vehicleCrowdsourced).visibility = GONE
                    }

                    findViewById<AvatarView>(avatarRider2).visibility = GONE
                    findViewById<AvatarView>(avatarRider3).visibility = GONE
                }

                // Two riders show two avatar slots; three or more show all three.
                2 -> {
                    findViewById<AvatarView>(avatarRider1).visibility = VISIBLE
                    findViewById<AvatarView>(avatarRider2).visibility = VISIBLE
                    findViewById<AvatarView>(avatarRider3).visibility = GONE
                }

                else -> {
                    findViewById<AvatarView>(avatarRider1).visibility = VISIBLE
                    findViewById<AvatarView>(avatarRider2).visibility = VISIBLE
                    findViewById<AvatarView>(avatarRider3).visibility = VISIBLE
                }
            }

            // In the happy case no avatar is visible, so there is nothing to bind.
            if (happy) {
                return
            }

            // Only indices 0 to 2 are bound; any riders beyond the third are ignored.
            avatars.forEachIndexed { i, avatar ->
                when (i) {
                    0 -> findViewById<AvatarView>(avatarRider1).bind(avatar)
                    1 -> findViewById<AvatarView>(avatarRider2).bind(avatar)
                    2 -> findViewById<AvatarView>(avatarRider3).bind(avatar)
                }
            }
        } else if (location.sourceType == SourceType.CROWDSOURCE) {
            findViewById<View>(vehicleCrowdsourced).visibility = VISIBLE
            findViewById<TextView>(vehicleTime).visibility = GONE
            findViewById<FrameLayout>(avatarRiders).visibility = GONE
        } else if (location.sourceType == SourceType.GPS) {
            // The text is set even when the label ends up hidden below.
            SmartStringFormatter.setSmartText(location.elapsedTime, findViewById<TextView>(vehicleTime))
            findViewById<View>(vehicleCrowdsourced).visibility = GONE
            findViewById<FrameLayout>(avatarRiders).visibility = GONE
            // Freshness None hides the time label; every other freshness shows it.
            if (location.freshness != Freshness.None) {
                findViewById<TextView>(vehicleTime).visibility = VISIBLE
            } else {
                findViewById<TextView>(vehicleTime).visibility = GONE
            }
        } else {
            findViewById<View>(vehicleCrowdsourced).visibility = GONE
            findViewById<TextView>(vehicleTime).visibility = GONE
            findViewById<FrameLayout>(avatarRiders).visibility = GONE
        }
    }

    /**
     * Starts both the compat and platform animated vector types; any other drawable is left still.
     */
    private fun startAnimation(drawable: Drawable) {
        when (drawable) {
            is AnimatedVectorDrawableCompat -> drawable.start()
            is AnimatedVectorDrawable -> drawable.start()
        }
    }

    // Restarts the source icon animation shortly after the callback fires, as long as the marker is attached.
    private class AnimationCallback(
        private val handler: Handler,
        private val owner: VehicleMarkerView,
        private val iconDrawable: Drawable
    ) : Animatable2Compat.AnimationCallback() {
        /**
         * True while a restart is scheduled, so one animation cycle schedules at most one restart.
         */
        private var posted = false

        override fun onAnimationEnd(drawable: Drawable?) {
            if (posted) {
                return
            }

            posted = true

            // Restarts the animation after 16 ms. If the marker has no parent by then, posted
            // stays true, so later end events are ignored until a new bind registers a fresh
            // callback.
            handler.postDelayed({
                if (owner.parent != null) {
                    owner.startAnimation(iconDrawable)
                    posted = false
                }
            }, 16)
        }
    }

    /**
     * Step order matters: updateRiders sets the badge visibilities that onDraw later reads.
     */
    fun bind(vehicleLocation: VehicleLocation) {
        // Fixed pivot in sp units, used for any scaling or rotation applied to the marker.
        pivotX = spToPixels(43F, context)
        pivotY = spToPixels(36F, context)

        val background = findViewById<ImageView>(vehicleImage).background
        // The image background must be a LayerDrawable; layer 0 is the pin shape that gets tinted
        // here and measured in onDraw.
        val pin = background as LayerDrawable

        val occupancy = vehicleLocation.occupancy
        // The if expression sets the occupancy as a side effect and returns the visibility to
        // assign.
        findViewById<OccupancyBubble>(occupancyBubble).visibility =
            if (occupancy == null) {
                GONE
            } else {
                findViewById<OccupancyBubble>(occupancyBubble).run {
                    setOccupancy(occupancy)
                }
                VISIBLE
            }

        // Tints are redone only when freshness changes. A new colour arriving with the same
        // freshness leaves the old tints in place.
        if (freshness != vehicleLocation.freshness) {
            freshness = vehicleLocation.freshness

            // Outdated vehicles use the offline palette for the pin, time background, source icon,
            // vehicle image and occupancy foreground.
            if (vehicleLocation.freshness == Freshness.Outdated) {
                val fgColor = ContextCompat.getColor(context, R.color.offline_vehicle_background)
                pin.getDrawable(0).setTint(fgColor)
                val textColor = ContextCompat.getColor(context, R.color.offline_vehicle_foreground)
                findViewById<TextView>(vehicleTime).background.setTint(textColor)
                findViewById<ImageView>(vehicleSourceIcon)
                    .drawable.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN))
                // The drawable is null until the first icon load completes; applyIconBitmap tints
                // it once it arrives.
                findViewById<ImageView>(vehicleImage).drawable?.setTint(textColor)

                findViewById<OccupancyBubble>(occupancyBubble).run {
                    setForegroundColor(textColor)
                }
            } else if (vehicleLocation.color != null) {
                val bgColor = ContextCompat.getColor(context, R.color.white)
                pin.getDrawable(0).setTint(bgColor)
                val textColor = vehicleLocation.color.get(context)
                findViewById<TextView>(vehicleTime).background.setTint(textColor)
                findViewById<ImageView>(vehicleSourceIcon)
                    .drawable.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN))
                findViewById<ImageView>(vehicleImage).drawable?.setTint(textColor)

                val occupancyBubbleFgColor = ContextCompat.getColor(context, R.color.timebar_default_foreground)
                findViewById<OccupancyBubble>(occupancyBubble).run {
                    setForegroundColor(occupancyBubbleFgColor)
                }
            }
        }

        updateRiders(vehicleLocation)
        updateSourceIndicator(vehicleLocation)
        loadIcon(vehicleLocation)
    }

    /**
     * Drawable bounds are local to each child, so the child's left and top are added to place
     * shapes in this view's coordinates. For example, image left 10 plus a bounds centre x of 20
     * gives x = 30. Only the shadow from paint shows.
     */
    override fun onDraw(canvas: Canvas?) {
        val drawable = findViewById<ImageView>(vehicleImage).background
        val pin = drawable as LayerDrawable
        val markerBounds = pin.getDrawable(0).bounds

        canvas?.drawCircle(
            findViewById<ImageView>(vehicleImage).left + markerBounds.exactCenterX(),
            findViewById<ImageView>(vehicleImage).top + markerBounds.exactCenterY(),
            markerBounds.width() / 2f,
            paint
        )

        // Only one badge gets a shadow, checked in the same priority order that updateRiders uses.
        if (findViewById<TextView>(vehicleTime).visibility == VISIBLE) {
            // Corner radius of 24 sp for the time label's rounded rectangle.
            val radius = spToPixels(24f, context)
            val time = findViewById<TextView>(vehicleTime).background
            val timeBounds = time.bounds
            canvas?.drawRoundRect(
                findViewById<TextView>(vehicleTime).left + timeBounds.left.toFloat(),
                findViewById<TextView>(vehicleTime).top + timeBounds.top.toFloat(),
                findViewById<TextView>(vehicleTime).left + timeBounds.right.toFloat(),
                findViewById<TextView>(vehicleTime).top + timeBounds.bottom.toFloat(),
                radius,
                radius,
                paint
            )
        } else if (findViewById<View>(vehicleCrowdsourced).visibility == VISIBLE) {
            val time = findViewById<View>(vehicleCrowdsourced).background
            val timeBounds = time.bounds
            canvas?.drawCircle(
                findViewById<View>(vehicleCrowdsourced).left + timeBounds.exactCenterX(),
                findViewById<View>(vehicleCrowdsourced).top + timeBounds.exactCenterY(),
                timeBounds.width() / 2f,
                paint
            )
        } else if (findViewById<FrameLayout>(avatarRiders).visibility == VISIBLE) {
            // Avatar positions nest twice: the riders frame offset, plus the avatar's offset
            // inside it, plus the centre of its avatarBounds.
            if (findViewById<AvatarView>(avatarRider3).visibility == VISIBLE) {
                val time = findViewById<AvatarView>(avatarRider3).avatarBounds
                canvas?.drawCircle(
                    findViewById<FrameLayout>(avatarRiders).left + findViewById<AvatarView>(avatarRider3).left + time.exactCenterX(),
                    findViewById<FrameLayout>(avatarRiders).top + findViewById<AvatarView>(avatarRider3).top + time.exactCenterY(),
                    time.width() / 2f,
                    paint
                )
            }
            if (findViewById<AvatarView>(avatarRider2).visibility == VISIBLE) {
                val time = findViewById<AvatarView>(avatarRider2).avatarBounds
                canvas?.drawCircle(
                    findViewById<FrameLayout>(avatarRiders).left + findViewById<AvatarView>(avatarRider2).left + time.exactCenterX(),
                    findViewById<FrameLayout>(avatarRiders).top + findViewById<AvatarView>(avatarRider2).top + time.exactCenterY(),
                    time.width() / 2f,
                    paint
                )
            }

            if (findViewById<AvatarView>(avatarRider1).visibility == VISIBLE) {
                val time = findViewById<AvatarView>(avatarRider1).avatarBounds
                canvas?.drawCircle(
                    findViewById<FrameLayout>(avatarRiders).left + findViewById<AvatarView>(avatarRider1).left + time.exactCenterX(),
                    findViewById<FrameLayout>(avatarRiders).top + findViewById<AvatarView>(avatarRider1).top + time.exactCenterY(),
                    time.width() / 2f,
                    paint
                )
            }
        }

        // Children are drawn after onDraw returns, so they sit on top of these shadows.
        super.onDraw(canvas)
    }

    /**
     * Only ACTION_DOWN is checked. Returning false for a down event means this view receives none
     * of that gesture's later events; all other actions go straight to the FrameLayout handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A press that lands on none of the marker's parts is not handled here.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            // Gathers the parts still referenced; cleared references are left out.
            val views = ArrayList<View>()
            for (ref in clickTargets) {
                val view = ref.get()
                if (view != null) {
                    views.add(view)
                }
            }
            // With no live targets, none returns true and the press is declined.
            if (views.map { it.isTouchInside(event) }.none { it }) {
                return false
            }
        }

        return super.onTouchEvent(event)
    }
}
