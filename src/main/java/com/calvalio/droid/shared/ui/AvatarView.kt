/*
 * Displays a user avatar as a fixed-size square: an emoji or icon image, an optional crown, a
 * ranking label with side ribbons, an edit button and a colored background drawable. Construction
 * inflates the avatar_view layout, reads any XML attributes, then scales every child dimension by
 * the ratio of the requested size to the largest avatar size. bind later applies an Avatar model
 * to the same children. The stored elevation and circular flag are shared: setElevation,
 * setupEmptyState and the background drawable all read them, so their current values at the time
 * of each call decide the shadows.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.icu.text.MessageFormat
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.Avatar
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.NumberFormatUtility

import androidx.core.content.ContextCompat

import app.drawables.LocationDotDrawable

import app.touch.ViewUtils.scaleDimension
import app.touch.ViewUtils.scaleDimensionToInt

import math.MathUtils


import java.util.Locale

class AvatarView : FrameLayout {
    /**
     * Last value passed to setElevation; it is reused as the children's elevation and translationZ
     * and passed to each background drawable.
     */
    private var elevation = 0f
    private var circular = false
    /**
     * Set at the end of init to a size-by-size square at the origin; reading it before init
     * finishes throws.
     */
    lateinit var avatarBounds: Rect
    private var showRibbons = true
    private var hasCrownSpace = true
    /**
     * Pixel size of the avatar square; -1 means it was given neither by the constructor nor by the
     * size attribute.
     */
    private var size = -1
    /**
     * Ratio of size to the largest avatar dimension; 1f means full size, and only then is the edit
     * button shown by applyLayoutSizes.
     */
    private var scale: Float = 1f

    private val emptyStateAlpha: Float = 0.6f

    /**
     * Alpha restored when the view leaves the empty state; it can be set from attribute index 7.
     */
    var initialAlpha: Float = 1f

    /**
     * Used from code: with no attributes, the defaults stay in place, so the crown space and
     * ribbons are kept and circular stays false.
     */
    constructor(context: Context, size: Int) : super(context) {
        this.size = size
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    // Scales every child dimension relative to the maximum avatar size.
    private fun applyLayoutSizes(context: Context) {
        // toFloat avoids integer division; for example, a size of 60 against a maximum of 120
        // gives 0.5, and every dimension below is then halved.
        scale = size.toFloat() / context.resources.getDimensionPixelSize(R.dimen.avatar_view_avatar_size_max)

        // With ribbons, the minimum height is the scaled full height, with or without room for the
        // crown; without ribbons it is just the avatar square.
        if (hasCrownSpace && showRibbons) {
            minimumHeight = context.resources.scaleDimensionToInt(R.dimen.avatar_view_height_max, scale)
        } else if (!hasCrownSpace && showRibbons) {
            minimumHeight = context.resources.scaleDimensionToInt(R.dimen.avatar_view_height_without_crown_max, scale)
        } else {
            minimumHeight = size
        }

        findViewById<FrameLayout>(R.id.avatarContainer).layoutParams.width = size
        findViewById<FrameLayout>(R.id.avatarContainer).layoutParams.height = size

        // Without crown space the top margin from the layout is left unchanged.
        if (hasCrownSpace) {
            (findViewById<FrameLayout>(R.id.avatarContainer).layoutParams as FrameLayout.LayoutParams).topMargin =
                context.resources.scaleDimensionToInt(R.dimen.avatar_view_avatar_container_margin_top, scale)
        }

        // The non-circular case gets an oval outline over the whole size-by-size square, which
        // shapes the container's elevation shadow.
        if (!circular) {
            findViewById<FrameLayout>(R.id.avatarContainer).outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setOval(0, 0, size, size)
                }
            }
        }

        findViewById<TextView>(R.id.emojiText).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.scaleDimension(R.dimen.avatar_view_icon_emoji_text_size_max, scale)
        )

        findViewById<ImageView>(R.id.iconImage).layoutParams.width =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_icon_image_size_max, scale)
        // Copies the width so the icon stays square.
        findViewById<ImageView>(R.id.iconImage).layoutParams.height = findViewById<ImageView>(R.id.iconImage).layoutParams.width

        findViewById<ImageView>(R.id.crownImage).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_crown_height_max, scale)

        findViewById<FrameLayout>(R.id.editButton).layoutParams.width =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_edit_button_size_max, scale)
        findViewById<FrameLayout>(R.id.editButton).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_edit_button_size_max, scale)
        findViewById<FrameLayout>(R.id.editButton).translationX =
            context.resources.scaleDimension(R.dimen.avatar_view_edit_button_translation_x_max, scale)

        findViewById<FrameLayout>(R.id.rankingContainer).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_container_height_max, scale)
        findViewById<TextView>(R.id.rankingText).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_text_height_max, scale)
        findViewById<TextView>(R.id.rankingText).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.scaleDimension(R.dimen.avatar_view_ranking_text_size_max, scale)
        )
        // Left and right padding use separate dimensions, while top and bottom share the vertical
        // one.
        findViewById<TextView>(R.id.rankingText).setPadding(
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_max_padding_left, scale),
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_max_padding_vertical, scale),
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_max_padding_right, scale),
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_max_padding_vertical, scale)
        )
        (findViewById<TextView>(R.id.rankingText).layoutParams as FrameLayout.LayoutParams).leftMargin =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_margin_max, scale)
        (findViewById<TextView>(R.id.rankingText).layoutParams as FrameLayout.LayoutParams).rightMargin =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_margin_max, scale)

        findViewById<View>(R.id.rankingRibbonLeft).layoutParams.width =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_width_max, scale)
        findViewById<View>(R.id.rankingRibbonLeft).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_height_max, scale)
        (findViewById<View>(R.id.rankingRibbonLeft).layoutParams as FrameLayout.LayoutParams).topMargin =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_margin_top_max, scale)

        findViewById<View>(R.id.rankingRibbonRight).layoutParams.width =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_width_max, scale)
        findViewById<View>(R.id.rankingRibbonRight).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_height_max, scale)
        (findViewById<View>(R.id.rankingRibbonRight).layoutParams as FrameLayout.LayoutParams).topMargin =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_margin_top_max, scale)

        // The edit button only fits at full size; bind can still override this through isEditable.
        findViewById<FrameLayout>(R.id.editButton).visibility = if (scale == 1f) VISIBLE else GONE
    }

    /**
     * The order matters: the layout must be inflated before any findViewById, and the attributes
     * must be read before applyLayoutSizes because they set size, circular, hasCrownSpace and
     * showRibbons.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        // Turning off clipping lets the crown, the ribbons and the shifted edit button draw
        // outside their parents' bounds.
        clipChildren = false
        clipToPadding = false

        LayoutInflater.from(context).inflate(R.layout.avatar_view, this)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.attributes)

            // Attribute indexes follow the order of R.styleable.attributes.
            size = a.getDimensionPixelSize(0, -1)

            // -1 is the "no color" value that setupRankingColor skips, so opaque white, whose int
            // is also -1, leaves the ranking untinted.
            val rankingDefaultColor = a.getColor(3, -1)
            val hasCrown = a.getBoolean(6, false)
            val emptyState = a.getBoolean(5, false)
            // circular is read before the empty-state background below, because
            // LocationDotDrawable takes it as an argument.
            circular = a.getBoolean(4, false)

            setupRankingColor(rankingDefaultColor)
            setupCrown(hasCrown)

            if (emptyState) {
                applyBackground(
                    context,
                    ContextCompat.getColor(context, R.color.avatar_default),
                    ContextCompat.getColor(context, R.color.white),
                    false
                )
                // Dims the view to emptyStateAlpha and removes the elevation from the container,
                // crown and ranking.
                setupEmptyState(true)
            }

            // These two flags are only used by applyLayoutSizes, which runs after the attributes
            // are read, so reading them here is still in time.
            hasCrownSpace = a.getBoolean(1, true)
            showRibbons = a.getBoolean(2, true)
            initialAlpha = a.getFloat(7, 1.0f)

            // The default of 0 leaves the ranking text as the layout defines it.
            val rank = a.getInteger(8, 0)
            if (rank > 0) {
                findViewById<TextView>(R.id.rankingText).visibility = VISIBLE
                setupRank(rank)
            }

            // Returns the TypedArray to the system pool; it must not be read after this.
            a.recycle()
        }

        applyLayoutSizes(context)

        avatarBounds = Rect(0, 0, size, size)
    }

    /**
     * Builds the location-dot background from the current circular flag and elevation, so a later
     * setElevation does not update an existing drawable.
     */
    private fun applyBackground(context: Context, backgroundColor: Int, borderColor: Int, isUser: Boolean) {
        val backgroundDrawable = LocationDotDrawable(context, backgroundColor, borderColor, isUser, circular, elevation)
        ViewCompat.setBackground(findViewById(R.id.avatarContainer), backgroundDrawable)
    }

    private fun setupCrown(hasCrown: Boolean) {
        if (hasCrown) {
            findViewById<View>(R.id.crownImage).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.crownImage).visibility = View.GONE
        }
    }

    /**
     * Entering the empty state zeroes the shadows; leaving it restores initialAlpha and the stored
     * elevation. The edit button is only touched when leaving, and through a safe call.
     */
    private fun setupEmptyState(isEmptyState: Boolean) {
        if (isEmptyState) {
            alpha = emptyStateAlpha
            findViewById<FrameLayout>(R.id.avatarContainer).elevation = 0f
            findViewById<View>(R.id.crownImage).translationZ = 0f
            findViewById<FrameLayout>(R.id.rankingContainer).translationZ = 0f
        } else {
            alpha = initialAlpha
            findViewById<FrameLayout>(R.id.avatarContainer).elevation = elevation
            findViewById<View>(R.id.crownImage).translationZ = elevation
            findViewById<FrameLayout>(R.id.rankingContainer).translationZ = elevation
            findViewById<FrameLayout>(R.id.editButton)?.translationZ = elevation
        }
    }

    private fun setupRank(rank: Int) {
        // ICU ordinal formatting needs API 24, giving for example "1st" for 1 in English. Older
        // versions fall back to NumberFormatUtility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.rankingText).text = MessageFormat.format("{0, ordinal}", rank)
        } else {
            findViewById<TextView>(R.id.rankingText).text = NumberFormatUtility.getCountLabel(context, rank)
        }
    }

    /**
     * mutate gives each view its own drawable state, so tinting does not spread to other views
     * that load the same resource. The ribbons use an SRC_IN filter, which keeps each ribbon's
     * shape but replaces its color.
     */
    private fun setupRankingColor(rankingColor: Int) {
        if (rankingColor != -1) {
            findViewById<TextView>(R.id.rankingText).background.mutate().setTint(rankingColor)
            findViewById<View>(R.id.rankingRibbonLeft).background.mutate()
                .setColorFilter(PorterDuffColorFilter(rankingColor, PorterDuff.Mode.SRC_IN))
            findViewById<View>(R.id.rankingRibbonRight).background.mutate()
                .setColorFilter(PorterDuffColorFilter(rankingColor, PorterDuff.Mode.SRC_IN))
        }
    }

    /**
     * Applies one Avatar model to the existing children. Some steps only set values and never
     * reset them (the ranking text is only made visible, and the content description only
     * replaced), so a reused view can keep these from an earlier bind.
     */
    fun bind(avatar: Avatar) {
        avatar.backgroundColor.get(context)

        // avatar icon
        if (avatar.avatarType == Avatar.Type.EMOJI) {
            findViewById<TextView>(R.id.emojiText).text = avatar.avatarId
            findViewById<TextView>(R.id.emojiText).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.iconImage).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.emojiText).visibility = View.GONE

            findViewById<ImageView>(R.id.iconImage).visibility = View.VISIBLE
            // The drawable is looked up by the avatarId string, and clearColorFilter removes any
            // tint left by a previous bind before the match below may add one.
            findViewById<ImageView>(R.id.iconImage)
                .setImageDrawable(ImageLoader.getDrawableByName(context, avatar.avatarId))
            findViewById<ImageView>(R.id.iconImage).clearColorFilter()

            // The id is normalized before matching; for example, "Happy-Leecher-Big" becomes
            // "happy_leecher_big" and gets the green SRC_IN tint, while ids with no match stay
            // untinted.
            when (avatar.avatarId.replace("-", "_").lowercase(Locale.getDefault())) {
                "happy_leecher_big", "non_royale_avatar" -> {
                    val colorId = R.color.raw_transitGreen
                    findViewById<ImageView>(R.id.iconImage)
                        .setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN))

                }

                "crown_shape" -> {
                    val colorId = R.color.black_trans_30
                    findViewById<ImageView>(R.id.iconImage)
                        .setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN))

                }
            }
        }

        // ranking
        val rank = avatar.rank.takeIf { it > 0 }

        // A rank of zero or below leaves the ranking text as it was.
        if (rank != null) {
            findViewById<TextView>(R.id.rankingText).visibility = View.VISIBLE
            setupRank(rank.toInt())
        }

        // ribbons
        if (showRibbons && avatar.hasRankRibbons) {
            findViewById<View>(R.id.rankingRibbonLeft).visibility = View.VISIBLE
            findViewById<View>(R.id.rankingRibbonRight).visibility = View.VISIBLE

            // Lifting the label above the ribbons keeps it drawn on top of them; without ribbons
            // it lies flat.
            findViewById<TextView>(R.id.rankingText).elevation = findViewById<TextView>(
                R.id.rankingText
            ).resources.getDimension(R.dimen.elevation_option)
        } else {
            findViewById<View>(R.id.rankingRibbonLeft).visibility = View.GONE
            findViewById<View>(R.id.rankingRibbonRight).visibility = View.GONE

            findViewById<TextView>(R.id.rankingText).elevation = 0f
        }

        // Tints the label for the current user; rankColor below runs later, so it wins when both
        // are present.
        if (avatar.isDisplayedAsUser) {
            val color = ContextCompat.getColor(findViewById<FrameLayout>(R.id.avatarContainer).context, R.color.current_location)
            findViewById<TextView>(R.id.rankingText).background.mutate().setTint(color)
        }

        // colors
        avatar.rankColor?.let {
            setupRankingColor(it.get(this.context))
        }

        setupCrown(avatar.hasGoldCrown)

        // The background drawable is rebuilt on each bind from the model's colors, the circular
        // flag and the elevation at this moment.
        LocationDotDrawable(
            context,
            avatar.backgroundColor.get(context),
            avatar.borderColor.get(context),
            avatar.isDisplayedAsUser,
            circular,
            elevation
        ).also {
            ViewCompat.setBackground(findViewById<FrameLayout>(R.id.avatarContainer), it)
        }

        // This only switches the shadow off; a true hasShadow does not restore an elevation that
        // was cleared earlier.
        if (!avatar.hasShadow) {
            setElevation(0f)
        }

        if (avatar.isEditable) {
            findViewById<FrameLayout>(R.id.editButton).visibility = VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.editButton).visibility = GONE
        }

        // Runs after the elevation step, so leaving the empty state reapplies the possibly zeroed
        // stored elevation to all the children.
        setupEmptyState(avatar.isEmptyState)

        if (!avatar.isEmptyState) {
            // The crown's shadow is clipped to a band given in dp and scaled; for example, at
            // density 2 and scale 0.5, the left edge of 5dp becomes 10px and then 5px, and the
            // right edge of 44dp becomes 44px.
            findViewById<View>(R.id.crownImage).outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRect(
                        MathUtils.round(DimensionUtils.dpToPixelsInt(5, context) * scale),
                        MathUtils.round(DimensionUtils.dpToPixelsInt(13, context) * scale),
                        MathUtils.round(DimensionUtils.dpToPixelsInt(44, context) * scale),
                        MathUtils.round(DimensionUtils.dpToPixelsInt(20, context) * scale)
                    )
                }
            }
        }

        val contentDescription = avatar.accessibility
        contentDescription?.let { this.contentDescription = it }
    }

    /**
     * Returning false for circular avatars lets alpha be applied without an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return !circular
    }

    /**
     * Stores the value for later drawables and the empty state, and passes it to the children. The
     * null-safe lookups allow this to run before init has inflated the layout, when the children
     * do not exist yet.
     */
    override fun setElevation(elevation: Float) {
        this.elevation = elevation
        findViewById<FrameLayout>(R.id.avatarContainer)?.elevation = this.elevation
        findViewById<View>(R.id.crownImage)?.translationZ = this.elevation
        findViewById<FrameLayout>(R.id.rankingContainer)?.translationZ = this.elevation
        findViewById<FrameLayout>(R.id.editButton)?.translationZ = this.elevation
    }

    /**
     * The ripple foreground is added only while a listener is set; passing null clears it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        findViewById<FrameLayout>(R.id.avatarContainer).foreground =
            listener?.run { ContextCompat.getDrawable(context, R.drawable.ripple_circle) }
    }
}
