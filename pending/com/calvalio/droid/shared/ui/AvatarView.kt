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

import content.ContextColors

import app.drawables.LocationDotDrawable

import extensions.scaleDimension
import extensions.scaleDimensionToInt

import math.MathUtils

import resources.AvatarStyleable
import resources.ViewIds

import java.util.Locale

/**
 * Avatar with optional crown, rank label, ribbons and edit button, laid out from
 * R.layout.avatar_view. Every child dimension is scaled from its "_max" resource by size divided
 * by the maximum avatar size.
 */
class AvatarView : FrameLayout {
    private var elevation = 0f
    private var circular = false
    lateinit var avatarBounds: Rect
    private var showRibbons = true
    private var hasCrownSpace = true
    private var size = -1
    private var scale: Float = 1f

    private val emptyStateAlpha: Float = 0.6f

    var initialAlpha: Float = 1f

    /**
     * Size is in pixels. With no attributes, every flag keeps its field default.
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
        // Scale is size over the maximum avatar size. For example, a 48px avatar with a 96px
        // maximum gives 0.5, so each "_max" dimension is halved.
        scale = size.toFloat() / context.resources.getDimensionPixelSize(R.dimen.avatar_view_avatar_size_max)

        // Minimum height is tallest with room for both crown and ribbons. Without ribbons it is
        // only the avatar square, whether or not crown space is kept.
        if (hasCrownSpace && showRibbons) {
            minimumHeight = context.resources.scaleDimensionToInt(R.dimen.avatar_view_height_max, scale)
        } else if (!hasCrownSpace && showRibbons) {
            minimumHeight = context.resources.scaleDimensionToInt(R.dimen.avatar_view_height_without_crown_max, scale)
        } else {
            minimumHeight = size
        }

        findViewById<FrameLayout>(ViewIds.avatarContainer).layoutParams.width = size
        findViewById<FrameLayout>(ViewIds.avatarContainer).layoutParams.height = size

        // The top margin leaves the space the crown draws into above the avatar square.
        if (hasCrownSpace) {
            (findViewById<FrameLayout>(ViewIds.avatarContainer).layoutParams as FrameLayout.LayoutParams).topMargin =
                context.resources.scaleDimensionToInt(R.dimen.avatar_view_avatar_container_margin_top, scale)
        }

        // For non-circular avatars the container outline, which shapes its elevation shadow, is a
        // size-by-size oval.
        if (!circular) {
            findViewById<FrameLayout>(ViewIds.avatarContainer).outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setOval(0, 0, size, size)
                }
            }
        }

        findViewById<TextView>(ViewIds.emojiText).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.scaleDimension(R.dimen.avatar_view_icon_emoji_text_size_max, scale)
        )

        findViewById<ImageView>(ViewIds.iconImage).layoutParams.width =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_icon_image_size_max, scale)
        // The icon is kept square.
        findViewById<ImageView>(ViewIds.iconImage).layoutParams.height = findViewById<ImageView>(ViewIds.iconImage).layoutParams.width

        findViewById<ImageView>(ViewIds.crownImage).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_crown_height_max, scale)

        findViewById<FrameLayout>(ViewIds.editButton).layoutParams.width =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_edit_button_size_max, scale)
        findViewById<FrameLayout>(ViewIds.editButton).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_edit_button_size_max, scale)
        findViewById<FrameLayout>(ViewIds.editButton).translationX =
            context.resources.scaleDimension(R.dimen.avatar_view_edit_button_translation_x_max, scale)

        findViewById<FrameLayout>(ViewIds.rankingContainer).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_container_height_max, scale)
        findViewById<TextView>(ViewIds.rankingText).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_text_height_max, scale)
        findViewById<TextView>(ViewIds.rankingText).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.scaleDimension(R.dimen.avatar_view_ranking_text_size_max, scale)
        )
        findViewById<TextView>(ViewIds.rankingText).setPadding(
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_max_padding_left, scale),
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_max_padding_vertical, scale),
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_max_padding_right, scale),
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_max_padding_vertical, scale)
        )
        (findViewById<TextView>(ViewIds.rankingText).layoutParams as FrameLayout.LayoutParams).leftMargin =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_margin_max, scale)
        (findViewById<TextView>(ViewIds.rankingText).layoutParams as FrameLayout.LayoutParams).rightMargin =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_margin_max, scale)

        findViewById<View>(ViewIds.rankingRibbonLeft).layoutParams.width =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_width_max, scale)
        findViewById<View>(ViewIds.rankingRibbonLeft).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_height_max, scale)
        (findViewById<View>(ViewIds.rankingRibbonLeft).layoutParams as FrameLayout.LayoutParams).topMargin =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_margin_top_max, scale)

        findViewById<View>(ViewIds.rankingRibbonRight).layoutParams.width =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_width_max, scale)
        findViewById<View>(ViewIds.rankingRibbonRight).layoutParams.height =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_height_max, scale)
        (findViewById<View>(ViewIds.rankingRibbonRight).layoutParams as FrameLayout.LayoutParams).topMargin =
            context.resources.scaleDimensionToInt(R.dimen.avatar_view_ranking_ribbon_margin_top_max, scale)

        // The edit button shows only at full scale. bind() later sets it from isEditable and
        // overrides this.
        findViewById<FrameLayout>(ViewIds.editButton).visibility = if (scale == 1f) VISIBLE else GONE
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        clipChildren = false
        clipToPadding = false

        // The layout must be inflated before any findViewById below, or those lookups find
        // nothing.
        LayoutInflater.from(context).inflate(R.layout.avatar_view, this)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, AvatarStyleable.attributes)

            // Attribute indexes follow the order of AvatarStyleable.attributes.
            size = a.getDimensionPixelSize(0, -1)

            // -1 means no ranking colour. It equals opaque white, so a white value here is treated
            // as unset.
            val rankingDefaultColor = a.getColor(3, -1)
            val hasCrown = a.getBoolean(6, false)
            val emptyState = a.getBoolean(5, false)

            setupRankingColor(rankingDefaultColor)
            setupCrown(hasCrown)

            if (emptyState) {
                applyBackground(
                    context,
                    ContextColors.getColor(context, R.color.avatar_default),
                    ContextColors.getColor(context, R.color.white),
                    false
                )
                setupEmptyState(true)
            }

            hasCrownSpace = a.getBoolean(1, true)
            showRibbons = a.getBoolean(2, true)
            circular = a.getBoolean(4, false)
            initialAlpha = a.getFloat(7, 1.0f)

            // A rank of 0 or less leaves the rank label as the layout defines it.
            val rank = a.getInteger(8, 0)
            if (rank > 0) {
                findViewById<TextView>(ViewIds.rankingText).visibility = VISIBLE
                setupRank(rank)
            }

            a.recycle()
        }

        // Runs after attributes are read, because the sizes depend on size, hasCrownSpace,
        // showRibbons and circular.
        applyLayoutSizes(context)

        // Covers only the avatar square, not the crown or ribbons around it.
        avatarBounds = Rect(0, 0, size, size)
    }

    private fun applyBackground(context: Context, backgroundColor: Int, borderColor: Int, isUser: Boolean) {
        val backgroundDrawable = LocationDotDrawable(context, backgroundColor, borderColor, isUser, circular, elevation)
        ViewCompat.setBackground(findViewById(ViewIds.avatarContainer), backgroundDrawable)
    }

    private fun setupCrown(hasCrown: Boolean) {
        if (hasCrown) {
            findViewById<View>(ViewIds.crownImage).visibility = View.VISIBLE
        } else {
            findViewById<View>(ViewIds.crownImage).visibility = View.GONE
        }
    }

    /**
     * The empty state fades the whole view to 0.6 and flattens every shadow. Leaving it restores
     * initialAlpha and the current elevation.
     */
    private fun setupEmptyState(isEmptyState: Boolean) {
        if (isEmptyState) {
            alpha = emptyStateAlpha
            findViewById<FrameLayout>(ViewIds.avatarContainer).elevation = 0f
            findViewById<View>(ViewIds.crownImage).translationZ = 0f
            findViewById<FrameLayout>(ViewIds.rankingContainer).translationZ = 0f
        } else {
            alpha = initialAlpha
            findViewById<FrameLayout>(ViewIds.avatarContainer).elevation = elevation
            findViewById<View>(ViewIds.crownImage).translationZ = elevation
            findViewById<FrameLayout>(ViewIds.rankingContainer).translationZ = elevation
            findViewById<FrameLayout>(ViewIds.editButton)?.translationZ = elevation
        }
    }

    private fun setupRank(rank: Int) {
        // ICU ordinal formatting needs API 24, giving for example "1st" for 1 in English. Older
        // versions fall back to NumberFormatUtility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(ViewIds.rankingText).text = MessageFormat.format("{0, ordinal}", rank)
        } else {
            findViewById<TextView>(ViewIds.rankingText).text = NumberFormatUtility.getCountLabel(context, rank)
        }
    }

    private fun setupRankingColor(rankingColor: Int) {
        if (rankingColor != -1) {
            findViewById<TextView>(ViewIds.rankingText).background.setTint(rankingColor)
            // The ribbon drawables are mutated so the colour filter does not reach other views
            // using the same drawable.
            findViewById<View>(ViewIds.rankingRibbonLeft).background.mutate()
                .setColorFilter(PorterDuffColorFilter(rankingColor, PorterDuff.Mode.SRC_IN))
            findViewById<View>(ViewIds.rankingRibbonRight).background.mutate()
                .setColorFilter(PorterDuffColorFilter(rankingColor, PorterDuff.Mode.SRC_IN))
        }
    }

    fun bind(avatar: Avatar) {
        avatar.backgroundColor.get(context)

        // avatar icon
        if (avatar.avatarType == Avatar.Type.EMOJI) {
            findViewById<TextView>(ViewIds.emojiText).text = avatar.avatarId
            findViewById<TextView>(ViewIds.emojiText).visibility = View.VISIBLE

            findViewById<ImageView>(ViewIds.iconImage).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.emojiText).visibility = View.GONE

            findViewById<ImageView>(ViewIds.iconImage).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.iconImage)
                .setImageDrawable(ImageLoader.getDrawableByName(context, avatar.avatarId))

            // Ids are normalised to match the cases below, so "Happy-Leecher-Big" matches
            // "happy_leecher_big".
            when (avatar.avatarId.replace("-", "_").lowercase(Locale.getDefault())) {
                "happy_leecher_big", "non_royale_avatar" -> {
                    val colorId = R.color.raw_transitGreen
                    findViewById<ImageView>(ViewIds.iconImage)
                        .setColorFilter(PorterDuffColorFilter(ContextColors.getColor(context, colorId), PorterDuff.Mode.SRC_IN))

                }

                "crown_shape" -> {
                    val colorId = R.color.black_trans_30
                    findViewById<ImageView>(ViewIds.iconImage)
                        .setColorFilter(PorterDuffColorFilter(ContextColors.getColor(context, colorId), PorterDuff.Mode.SRC_IN))

                }
            }
        }

        // ranking
        val rank = avatar.rank.takeIf { it > 0 }

        if (rank != null) {
            findViewById<TextView>(ViewIds.rankingText).visibility = View.VISIBLE
            setupRank(rank.toInt())
        }

        // ribbons
        if (showRibbons && avatar.hasRankRibbons) {
            findViewById<View>(ViewIds.rankingRibbonLeft).visibility = View.VISIBLE
            findViewById<View>(ViewIds.rankingRibbonRight).visibility = View.VISIBLE

            findViewById<TextView>(ViewIds.rankingText).elevation = findViewById<TextView>(
                ViewIds.rankingText
            ).resources.getDimension(R.dimen.elevation_option)
        } else {
            findViewById<View>(ViewIds.rankingRibbonLeft).visibility = View.GONE
            findViewById<View>(ViewIds.rankingRibbonRight).visibility = View.GONE

            findViewById<TextView>(ViewIds.rankingText).elevation = 0f
        }

        // The user tint is set before rankColor, so a non-null rankColor below replaces it.
        if (avatar.isDisplayedAsUser) {
            val color = ContextColors.getColor(findViewById<FrameLayout>(ViewIds.avatarContainer).context, R.color.current_location)
            findViewById<TextView>(ViewIds.rankingText).background.setTint(color)
        }

        // colors
        avatar.rankColor?.let {
            setupRankingColor(it.get(this.context))
        }

        setupCrown(avatar.hasGoldCrown)

        // The background uses the current elevation and circular flag, so later elevation changes
        // do not rebuild it.
        LocationDotDrawable(
            context,
            avatar.backgroundColor.get(context),
            avatar.borderColor.get(context),
            avatar.isDisplayedAsUser,
            circular,
            elevation
        ).also {
            ViewCompat.setBackground(findViewById<FrameLayout>(ViewIds.avatarContainer), it)
        }

        // This only ever lowers elevation. A true hasShadow keeps whatever elevation was set
        // before.
        if (!avatar.hasShadow) {
            setElevation(0f)
        }

        if (avatar.isEditable) {
            findViewById<FrameLayout>(ViewIds.editButton).visibility = VISIBLE
        } else {
            findViewById<FrameLayout>(ViewIds.editButton).visibility = GONE
        }

        // Must come after the elevation step, since it resets child Z values from the elevation
        // field, or to 0 when empty.
        setupEmptyState(avatar.isEmptyState)

        if (!avatar.isEmptyState) {
            // The crown shadow rectangle is given in dp and then scaled. For example, at density 2
            // and scale 0.5, 44dp becomes 88px and then 44px.
            findViewById<View>(ViewIds.crownImage).outlineProvider = object : ViewOutlineProvider() {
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
        // A null accessibility text leaves the previous description in place.
        contentDescription?.let { this.contentDescription = it }
    }

    /**
     * Returning false for circular avatars lets alpha apply per child without an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return !circular
    }

    /**
     * Elevation is forwarded to the children instead of this view. The safe calls cover the
     * children being absent before the layout is inflated.
     */
    override fun setElevation(elevation: Float) {
        this.elevation = elevation
        findViewById<FrameLayout>(ViewIds.avatarContainer)?.elevation = this.elevation
        findViewById<View>(ViewIds.crownImage)?.translationZ = this.elevation
        findViewById<FrameLayout>(ViewIds.rankingContainer)?.translationZ = this.elevation
        findViewById<FrameLayout>(ViewIds.editButton)?.translationZ = this.elevation
    }

    /**
     * A ripple foreground is added only while a listener is set. Passing null removes it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        findViewById<FrameLayout>(ViewIds.avatarContainer).foreground =
            listener?.run { ContextColors.getDrawable(context, R.drawable.ripple_circle) }
    }
}
