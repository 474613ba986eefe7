/*
 * Draws a ticket as a card with up to two more cards peeking out beneath it, behind a single
 * TicketLayout child. create attaches that child, and bind recolors the paints and sets the stack
 * depth from a TicketModel before handing the model to the child. onMeasure records the child's
 * height as contentHeight and, unless the height is exact, adds room for the cards below. onDraw
 * paints the stack from the deepest card up, then lets the children draw on top. The four Paint
 * fields are shared mutable state: setColors rebuilds them, and drawCardStack recolors them per
 * layer when fading is on and resets them before the top card.
 */
package com.calvalio.droid.ticketing.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.TicketModel;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.DimensionUtils;


import androidx.core.content.ContextCompat;

public class StackedTicketView extends FrameLayout {
    /**
     * Number of cards drawn including the top one; setStackDepth keeps it within 1 to 3.
     */
    protected int stackDepth;
    private Paint foregroundPaint;
    private Paint leftShadowPaint;
    private Paint rightShadowPaint;
    private Paint backgroundPaint;
    private int cornerRadius;
    /**
     * Amount passed to ColorUtils.darken per depth level; shadows under a layer use one and a half
     * times this amount.
     */
    private float fadeStep;
    /**
     * Measured height of child 0, written in onMeasure; every draw method sizes its cards from it,
     * so drawing relies on a prior measure pass.
     */
    private int contentHeight;
    /**
     * Vertical distance in pixels between the bottom edges of successive cards in the stack.
     */
    private int stackOffset;
    private boolean fadeEnabled;
    private boolean flatStack;
    private int shadowColor;
    /**
     * Half of one_dp; the shadow offsets in setColors and the flat-mode card positions scale from
     * it.
     */
    private float borderInset;
    /**
     * Base top-card color; drawCardStack darkens copies of it per layer and restores it afterward.
     */
    private int foregroundColor;
    private TicketLayout ticketLayout;

    public StackedTicketView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * Attaches the TicketLayout as child 0, which onMeasure and bind both read, so a view built
     * with the constructor alone has no content to measure or bind.
     */
    public static StackedTicketView create(TransitActivity activity) {
        StackedTicketView stackedTicket = new StackedTicketView(activity);
        stackedTicket.ticketLayout = TicketLayout.create(activity);
        stackedTicket.addView(stackedTicket.ticketLayout);
        return stackedTicket;
    }

    /**
     * Top card in flat mode, shifted down by borderInset. The same rect is filled three times so
     * the up-left and up-right shadow layers of the two shadow paints show along its edges, and
     * the foreground fill is drawn last over both.
     */
    private void drawSingleCardOutline(Canvas canvas) {
        // Left side drop shadow.
        RectF leftCardBounds = new RectF(0.0F, borderInset, canvas.getWidth(), contentHeight + borderInset);
        canvas.drawRoundRect(leftCardBounds, cornerRadius, cornerRadius, leftShadowPaint);

        // Right side drop shadow.
        canvas.drawRoundRect(leftCardBounds, cornerRadius, cornerRadius, rightShadowPaint);

        // Top color.
        canvas.drawRoundRect(leftCardBounds, cornerRadius, cornerRadius, foregroundPaint);
    }

    /**
     * Top card when the stack is one deep and not flat: a single rounded rect spanning the full
     * width and contentHeight.
     */
    private void drawSingleCard(Canvas canvas) {
        RectF backgroundCard = new RectF(0.0F, 0.0F, canvas.getWidth(), contentHeight);
        canvas.drawRoundRect(backgroundCard, cornerRadius, cornerRadius, foregroundPaint);
    }

    /**
     * Top card when the stack is deeper than one and not flat. There are four clipped fills, and
     * each DIFFERENCE clip hides one side of a seam. Each rect reaches cornerRadius past its clip
     * edge, so its rounded corners on the seam side are cut off and the joins are square. For
     * example, with a cutoutWidth of 48 and a margin of 4, the background paint covers 0 to 48, a
     * 4-pixel gap follows, and the foreground covers 52 to the right edge.
     */
    private void drawSplitCard(Canvas canvas) {
        int cutoutWidth = DimensionUtils.dpToPixelsInt(24, getContext());
        int margin = DimensionUtils.dpToPixelsInt(2, getContext());
        int cutoutRadius = cornerRadius / 4;

        int centerX = canvas.getWidth() / 2;
        RectF cutoutClipRect = new RectF(cutoutWidth + margin, 0.0F, centerX + cornerRadius, contentHeight);
        RectF leftCropRect = new RectF(centerX - cornerRadius, 0.0F, canvas.getWidth(), contentHeight);

        RectF leftCardRect = new RectF(0.0F, 0.0F, (cutoutWidth / 2) + cornerRadius, contentHeight);
        RectF cutoutRect = new RectF((cutoutWidth / 2) - cornerRadius, 0.0F, cutoutWidth, contentHeight);

        canvas.save();
        canvas.clipRect(0, 0, cutoutWidth / 2, canvas.getHeight(), Region.Op.DIFFERENCE);
        canvas.drawRoundRect(cutoutRect, cutoutRadius, cutoutRadius, backgroundPaint); // Background clip.
        canvas.restore();

        canvas.save();
        canvas.clipRect(cutoutWidth / 2, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.DIFFERENCE);
        canvas.drawRoundRect(leftCardRect, cornerRadius, cornerRadius, backgroundPaint); // Background clip into cutout.
        canvas.restore();

        canvas.save();
        canvas.clipRect(0, 0, centerX, canvas.getHeight(), Region.Op.DIFFERENCE);
        canvas.drawRoundRect(leftCropRect, cornerRadius, cornerRadius, foregroundPaint); // Clip right half.
        canvas.restore();

        canvas.save();
        canvas.clipRect(centerX, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.DIFFERENCE);
        canvas.drawRoundRect(cutoutClipRect, cutoutRadius, cutoutRadius, foregroundPaint); // Foreground clip into cutout.
        canvas.restore();
    }

    /**
     * The origin is moved to the bottom of the stack, then stepped up by stackOffset per layer, so
     * the deepest card is painted first and each nearer card covers it. With a depth of 3, an
     * offset of 10 and a contentHeight of 100, the origin starts at 120. The pass with i = 0 draws
     * at 110 with an offset of 20, and i = 1 draws at 100 with an offset of 10.
     */
    private void drawCardStack(Canvas canvas) {
        canvas.save();

        canvas.translate(0.0F, contentHeight + (stackOffset * (stackDepth - 1)));

        for (int i = 0; i < stackDepth - 1; ++i) {
            int relativeDepth = (stackDepth - i) - 1;

            canvas.translate(0.0F, -stackOffset);

            // Deeper layers get darker; their shadow paints are darkened 1.5 times as much as the
            // fill.
            if (fadeEnabled) {
                foregroundPaint.setColor(ColorUtils.darken(foregroundColor, fadeStep * relativeDepth));
                int shadowColor = ColorUtils.darken(foregroundColor, fadeStep * relativeDepth * 1.5f);
                leftShadowPaint.setColor(shadowColor);
                rightShadowPaint.setColor(shadowColor);
            }

            if (flatStack) {
                drawOffsetCard(canvas, relativeDepth, stackOffset * relativeDepth);
            } else {
                drawClippedCard(canvas, relativeDepth, stackOffset * relativeDepth);
            }
        }

        canvas.restore();

        // The paints are shared with the top card, so the per-layer colors must be undone here;
        // the top card's shadows keep one step of darkening.
        if (fadeEnabled) {
            foregroundPaint.setColor(foregroundColor);
            int shadowColor = ColorUtils.darken(foregroundColor, fadeStep);
            leftShadowPaint.setColor(shadowColor);
            rightShadowPaint.setColor(shadowColor);
        }

        if (flatStack) {
            drawSingleCardOutline(canvas);
        } else if (stackDepth <= 1) {
            drawSingleCard(canvas);
        } else {
            drawSplitCard(canvas);
        }
    }

    /**
     * Each side is inset by cornerRadius plus offset, so deeper cards are narrower. The top edge
     * starts at minus cornerRadius, above the layer origin, so the top corners fall behind the
     * card drawn next. For example, an offset of 20 and a radius of 8 give edges at 28 and width
     * minus 28.
     */
    private void drawOffsetCard(Canvas canvas, int relativeDepth, int offset) {
        RectF backgroundCard = new RectF(cornerRadius + offset,
                -cornerRadius + borderInset,
                (canvas.getWidth() - offset) - cornerRadius,
                (stackOffset - relativeDepth) + borderInset);
        canvas.drawRoundRect(backgroundCard, cornerRadius, cornerRadius, leftShadowPaint);
        canvas.drawRoundRect(backgroundCard, cornerRadius, cornerRadius, rightShadowPaint);
        canvas.drawRoundRect(backgroundCard, cornerRadius, cornerRadius, foregroundPaint);
    }

    /**
     * Mirrors drawSplitCard for a lower card shifted right by offset. The background paint shows
     * only left of offset plus cutoutWidth, and the foreground shows only right of it, narrowed on
     * the right by offset.
     */
    private void drawClippedCard(Canvas canvas, int relativeDepth, int offset) {
        int cutoutWidth = DimensionUtils.dpToPixelsInt(24, getContext());

        // Background.
        canvas.save();
        canvas.clipRect(offset + cutoutWidth, -contentHeight + stackOffset, canvas.getWidth() * 2,
                canvas.getHeight(), Region.Op.DIFFERENCE);

        RectF backgroundCard = new RectF(offset, -contentHeight + stackOffset, canvas.getWidth(),
                stackOffset - relativeDepth);
        canvas.drawRoundRect(backgroundCard, cornerRadius, cornerRadius, backgroundPaint);
        canvas.restore();

        // Foreground.
        canvas.save();
        canvas.clipRect(0, -contentHeight + stackOffset, offset + cutoutWidth, canvas.getHeight(), Region.Op.DIFFERENCE);

        RectF foregroundCard = new RectF(offset, -cornerRadius, canvas.getWidth() - offset,
                stackOffset - relativeDepth);
        canvas.drawRoundRect(foregroundCard, cornerRadius, cornerRadius, foregroundPaint);
        canvas.restore();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Must be set before setColors, which reads it into the paints' shadow layer offsets.
        borderInset = context.getResources().getDimension(R.dimen.one_dp) / 2.0F;
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.stackedTicketView);
            // The indices are positions in R.styleable.stackedTicketView and must match that
            // array's order.
            setStackDepth(attributeArray.getInt(5, 1));
            // The default offset between cards is the shield_border_radius dimension.
            stackOffset = attributeArray.getDimensionPixelOffset(7, getResources().getDimensionPixelOffset(R.dimen.shield_border_radius));
            shadowColor = attributeArray.getColor(6, ContextCompat.getColor(context, R.color.black_trans_20));
            fadeStep = attributeArray.getFloat(1, 0.1F);
            fadeEnabled = attributeArray.getBoolean(3, false);
            flatStack = attributeArray.getBoolean(4, false);
            setColors(attributeArray.getColor(0, ContextCompat.getColor(context, R.color.background_level_1)),
                    attributeArray.getColor(2, ContextCompat.getColor(context, R.color.text)));
            attributeArray.recycle();
        } else {
            fadeEnabled = false;
            flatStack = false;
            fadeStep = 0.1F;
            shadowColor = ContextCompat.getColor(context, R.color.black_trans_20);
            stackOffset = getResources().getDimensionPixelOffset(R.dimen.shield_border_radius);

            setColors(ContextCompat.getColor(context, R.color.background_level_1), ContextCompat.getColor(context, R.color.text));

            setStackDepth(1);
        }

        // Assigned after setColors, which does not read it; only measuring and drawing use it.
        cornerRadius = getResources().getDimensionPixelOffset(R.dimen.ticket_border_radius);

        setWillNotDraw(false); // Required so that onDraw is called.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); // Software layer so the paint shadow layers are drawn.
    }

    /**
     * Rebuilds all four paints on each call, reading the shadowColor and borderInset already set.
     * The fill paints cast a blur-2 shadow downward by four times borderInset. The two edge paints
     * cast faint alpha-15 shadows up-left and up-right.
     */
    public void setColors(int backgroundColor, int foregroundColor) {
        this.foregroundColor = foregroundColor;

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        foregroundPaint.setColor(foregroundColor);
        foregroundPaint.setShadowLayer(2, 0, borderInset * 4, shadowColor);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setShadowLayer(2, 0, borderInset * 4, shadowColor);

        leftShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        leftShadowPaint.setColor(foregroundColor);
        leftShadowPaint.setShadowLayer(1, -borderInset, -borderInset, ColorUtils.withAlpha(15, shadowColor));

        rightShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        rightShadowPaint.setColor(foregroundColor);
        rightShadowPaint.setShadowLayer(1, borderInset, -borderInset, ColorUtils.withAlpha(15, shadowColor));
        invalidate();
    }

    /**
     * The count background color feeds the background paint of the stub strip, and the ticket
     * color feeds the foreground. An active ticket shows a single card; otherwise the count is
     * clamped to 1 to 3. setStackDepth only invalidates, so the extra height follows a new depth
     * only on the next measure pass.
     */
    public void bind(SharingSystemFeed systemFeed, TicketModel ticketModel) {
        Context context = getContext();
        setColors(ticketModel.getCountBackgroundColor(context), ticketModel.getBackgroundColor(context));
        setStackDepth(ticketModel.getActive() ? 1 : ticketModel.getCount());
        ticketLayout.updateTicket(systemFeed, ticketModel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stack is painted before super.onDraw so the cards sit beneath everything the
        // FrameLayout draws.
        drawCardStack(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // Read after super.onMeasure, which has just measured child 0.
        int heightMeasureSpec = getChildAt(0).getMeasuredHeight();
        contentHeight = heightMeasureSpec;
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            // Room for the lower cards plus one corner radius; a depth of 3, an offset of 10 and a
            // radius of 8 add 38.
            heightMeasureSpec += ((stackDepth > 0) ? ((stackDepth - 1) * stackOffset) + cornerRadius : 0);
        }

        setMeasuredDimension(widthSpec, heightMeasureSpec);
    }

    @Override
    public void setElevation(float elevation) {
        // Do not allow this view to use native shadows.
        super.setElevation(0f);
    }

    /**
     * Out-of-range depths are clamped, so 5 becomes 3 and 0 or a negative count becomes 1.
     */
    protected void setStackDepth(int stackDepth) {
        if (stackDepth > 3) {
            this.stackDepth = 3;
        } else if (stackDepth < 1) {
            this.stackDepth = 1;
        } else {
            this.stackDepth = stackDepth;
        }
        invalidate();
    }
}
