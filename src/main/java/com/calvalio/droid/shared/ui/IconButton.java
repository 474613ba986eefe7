/*
 * Composite button that inflates a layout with a left icon, right icon, title and subtitle, binds
 * them with ButterKnife and fills them from styled attributes in init. The icon and subtitle
 * setters hide their view on null input. The theme's selectableItemBackground is drawn on top of
 * the children as an overlay, and the drawable-state, hotspot, size, verify and draw overrides
 * keep that overlay in step with the view.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.util.ImageLoader;
import com.calvalio.droid.shared.util.SmartStringFormatter;


public class IconButton extends RelativeLayout {
    /**
     * Width cap in pixels used by onMeasure; 0 or below means no cap.
     */
    private float maxWidth;
    @BindView(R.id.icon_button_icon_left)
    TransitImageView iconLeft;
    @BindView(R.id.icon_button_icon_right)
    ImageView iconRight;
    @BindView(R.id.icon_button_title)
    TextView title;
    @BindView(R.id.icon_button_subtitle)
    TextView subtitle;
    /**
     * Theme selectable background drawn over the children as an overlay; null when the theme does
     * not define one.
     */
    private Drawable selectableBackground;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Skips the state animation so the overlay shows its current state at once.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.selectableBackground != null)
            this.selectableBackground.jumpToCurrentState();
    }

    /**
     * Forwards pressed and focused states to the overlay, which is not the view background and
     * would otherwise not receive them.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.selectableBackground != null) {
            this.selectableBackground.setState(getDrawableState());
            invalidate();
        }
    }

    /**
     * The overlay's callback is this view, so it must be recognised here for its animation
     * invalidations to redraw the view.
     */
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || (who == selectableBackground);
    }

    /**
     * Moves the ripple origin to the touch point.
     */
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.selectableBackground != null) {
            this.selectableBackground.setHotspot(x, y);
        }
    }

    /**
     * Drawn after super.draw so it lies on top of the icons and text.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.selectableBackground != null) {
            this.selectableBackground.draw(canvas);
        }
    }

    /**
     * Kept to the full view size.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.selectableBackground != null) {
            this.selectableBackground.setBounds(0, 0, w, h);
        }
    }

    private void init(AttributeSet attrs) {
        // The layout is inflated and bound before any setter below, since every setter uses the
        // bound views.
        inflate(this.getContext(), R.layout.icon_button, this);
        ButterKnife.bind(this);

        if (attrs != null) {
            // The integer arguments are positions in the iconButtonAttrs styleable array; colours
            // default to R.color.text, and a missing max width reads as -1, meaning no cap.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.iconButtonAttrs);
            Drawable drawLeft = ta.getDrawable(1);
            Drawable drawRight = ta.getDrawable(3);
            setLeftIconResource(drawLeft);
            setRightIconResource(drawRight);

            CharSequence text = ta.getString(6);
            setTitle(text);
            CharSequence subtitle = ta.getString(4);
            setSubtitle(subtitle);
            int textColor = ta.getColor(7, androidx.core.content.ContextCompat.getColor(getContext(), R.color.text));
            setTitleTextColor(textColor);
            final int subColor = ta.getColor(5, androidx.core.content.ContextCompat.getColor(getContext(), R.color.text));
            setSubtitleTextColor(subColor);
            float maxWidth = ta.getDimension(2, -1);
            setMaxWidth(maxWidth);
            int color = ta.getColor(0, androidx.core.content.ContextCompat.getColor(getContext(), R.color.text));
            setColor(color);
            ta.recycle();
        }

        // Both text views take this layout's gravity.
        title.setGravity(getGravity());
        subtitle.setGravity(getGravity());

        final int[] attrSet = new int[] {R.attr.selectableItemBackground};
        TypedArray ta = getContext().obtainStyledAttributes(attrSet);
        selectableBackground = ta.getDrawable(0);
        ta.recycle();

        if (selectableBackground != null) {
            // Lets the overlay request redraws and schedule its animations on this view.
            selectableBackground.setCallback(this);
        }
    }

    public void setColor(int val) {
        // SRC_ATOP paints the colour only where the icon has pixels, tinting it while keeping its
        // shape; one filter is shared by both icons.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(val, PorterDuff.Mode.SRC_ATOP);
        iconLeft.setColorFilter(filter);
        iconRight.setColorFilter(filter);
    }

    public void setImageViewModelLeft(ImageViewModel val) {
        iconLeft.setImageModel(val);
    }

    /**
     * A null drawable hides the icon rather than clearing it.
     */
    public void setLeftIconResource(Drawable resource) {
        if (resource != null) {
            iconLeft.setImageDrawable(resource);
            iconLeft.setVisibility(View.VISIBLE);
        } else {
            iconLeft.setVisibility(View.GONE);
        }
    }

    public void setMaxWidth(float maxWidth) {
        // Only read in onMeasure; no relayout is requested here.
        this.maxWidth = maxWidth;
    }

    public void setRightIconResource(Drawable resource) {
        if (resource != null) {
            iconRight.setImageDrawable(resource);
            iconRight.setVisibility(View.VISIBLE);
        } else {
            iconRight.setVisibility(View.GONE);
        }
    }

    public void setSubtitle(CharSequence text) {
        // Null or empty text hides the subtitle; other text is formatted through
        // SmartStringFormatter.
        if (!TextUtils.isEmpty(text)) {
            SmartStringFormatter.setSmartText(text.toString(), subtitle);
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }
    }

    public void setSubtitleTextColor(int val) {
        subtitle.setTextColor(val);
    }

    public void setTitle(CharSequence text) {
        // Null keeps the current title.
        if (text != null)
            title.setText(text);
    }

    public void setTitleTextColor(int val) {
        title.setTextColor(val);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = widthMeasureSpec;
        // With a cap, the parent's width spec is replaced by AT_MOST the cap, rounded up: 200.4 px
        // becomes 201.
        if (maxWidth > 0) {
            w = MeasureSpec.makeMeasureSpec((int)Math.ceil(maxWidth), MeasureSpec.AT_MOST);
        }

        super.onMeasure(w, heightMeasureSpec);
    }

    public void setBackgroundTinColor(int color) {
        // Does nothing without a background; otherwise the tinted result is set as the new
        // background.
        if (getBackground() != null) {
            super.setBackground(ImageLoader.tintDrawable(getBackground(), color));
        }
    }
}
