/*
 * Reads a text appearance style resource once, in the constructor, into size, colour, shadow,
 * style, font family and letter-spacing values, and later applies them to a TextPaint. The
 * typeface is resolved lazily. ensureTypeface builds a fallback from the family name or the family
 * index, loadTypeface tries the font resource synchronously, and requestFont falls back to an
 * asynchronous fetch whose callback replaces the cached typeface. The typeface and fontLoaded
 * fields are shared by all of these paths. Once fontLoaded is set, loadTypeface returns the cached
 * typeface without loading again.
 */
package appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import androidx.core.content.res.ResourcesCompat;
import app.resources.StyleableIds;
import com.google.android.material.resources.TextAppearanceConfig;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class TextAppearance {
    /**
     * The only style value that is not final. It is read with getDimension, and applyTypeface
     * writes its current value to the paint.
     */
    public float textSize;
    public final ColorStateList textColor;
    public final ColorStateList shadowColor;
    public final float shadowRadius;
    public final float shadowDx;
    public final float shadowDy;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public final int textStyle;
    /**
     * Defaults to 1 when the style does not set it, and ensureTypeface maps 1 to sans serif.
     */
    public final int fontFamilyIndex;
    public final String fontFamilyName;
    /**
     * Zero when the style names no font resource. In that case requestFont treats the font as
     * loaded, and isFontAvailable reports false unless fonts load synchronously.
     */
    private final int fontResourceId;
    /**
     * Cached result shared by ensureTypeface, loadTypeface and the asynchronous callback; it stays
     * null until one of them runs.
     */
    private Typeface typeface;
    /**
     * Set once a resource load has been tried or has finished, whether or not it succeeded. After
     * that, loadTypeface returns typeface without retrying.
     */
    private boolean fontLoaded = false;

    public TextAppearance(Context context, int id) {
        TypedArray typedArray = context.obtainStyledAttributes(id, StyleableIds.styleableThirtyOne);
        this.textSize = typedArray.getDimension(StyleableIds.styleableThirtyOneIndex0, 0f);
        this.textColor = ThemeAttributes.resolveColorStateList(context, typedArray, StyleableIds.styleableThirtyOneIndex3);
        ThemeAttributes.resolveColorStateList(context, typedArray, StyleableIds.styleableThirtyOneIndex4);
        ThemeAttributes.resolveColorStateList(context, typedArray, StyleableIds.styleableThirtyOneIndex5);
        this.textStyle = typedArray.getInt(StyleableIds.styleableThirtyOneIndex2, 0);
        this.fontFamilyIndex = typedArray.getInt(StyleableIds.styleableThirtyOneIndex1, 1);
        // Uses the first index when the style sets it and otherwise the second. Both the font
        // resource ID and the family name come from whichever index is chosen.
        int ff = ThemeAttributes.getIndexIfPresent(typedArray, StyleableIds.styleableThirtyOneIndex12,
                StyleableIds.styleableThirtyOneIndex10);
        this.fontResourceId = typedArray.getResourceId(ff, 0);
        this.fontFamilyName = typedArray.getString(ff);
        typedArray.getBoolean(StyleableIds.styleableThirtyOneIndex14, false);
        this.shadowColor = ThemeAttributes.resolveColorStateList(context, typedArray, StyleableIds.styleableThirtyOneIndex6);
        this.shadowDx = typedArray.getFloat(StyleableIds.styleableThirtyOneIndex7, 0f);
        this.shadowDy = typedArray.getFloat(StyleableIds.styleableThirtyOneIndex8, 0f);
        this.shadowRadius = typedArray.getFloat(StyleableIds.styleableThirtyOneIndex9, 0f);
        typedArray.recycle();

        // Letter spacing is read from a second attribute array only on API 21 and above. On older
        // versions it is recorded as absent, so applyTypeface never sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            typedArray =
                    context.obtainStyledAttributes(
                            id,
                            StyleableIds.styleableTwentyFour
                    );
            this.hasLetterSpacing =
                    typedArray.hasValue(StyleableIds.styleableTwentyFourIndex0);
            this.letterSpacing =
                    typedArray.getFloat(StyleableIds.styleableTwentyFourIndex0, 0f);
            typedArray.recycle();
        } else {
            this.hasLetterSpacing = false;
            this.letterSpacing = 0f;
        }
    }

    /**
     * Builds typeface only when none is cached. It tries fontFamilyName with textStyle first, and
     * if that still leaves null, it uses the index: fontFamilyIndex 3 gives MONOSPACE, and any
     * value outside 1 to 3 gives DEFAULT. The chosen face is then re-created with textStyle.
     */
    private void ensureTypeface() {
        if (typeface == null && fontFamilyName != null) {
            typeface = Typeface.create(fontFamilyName, textStyle);
        }
        if (typeface == null) {
            switch (fontFamilyIndex) {
                case/* sans */ 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case/* serif */ 2:
                    typeface = Typeface.SERIF;
                    break;
                case/* monospace */ 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    private boolean isFontAvailable(Context context) {
        // When synchronous loading is configured, the font counts as available even if it is not
        // cached, so callers take the blocking loadTypeface path.
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) return true;
        Typeface font;
        if (fontResourceId != 0) {
            font = ResourcesCompat.getCachedFont(context, fontResourceId);
        } else {
            font = null;
        }
        return font != null;
    }

    public Typeface getTypeface() {
        ensureTypeface();
        return typeface;
    }

    /**
     * This is a version of {@link TextAppearance#requestFont} method except that it loads the font synchronously.
     *
     * @param context A valid {@link android.content.Context}
     */
    public Typeface loadTypeface(Context context) {
        if (fontLoaded) {
            return typeface;
        }
        if (!context.isRestricted()) {
            try {
                // A null result leaves typeface null, so ensureTypeface below replaces it. A
                // non-null font is re-created with textStyle so that the bold or italic setting
                // carries over.
                typeface = ResourcesCompat.getFont(context, fontResourceId);
                if (typeface != null) {
                    typeface = Typeface.create(typeface, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
            } catch (Exception e) {
                new StringBuilder().append("Error loading font ").append(fontFamilyName);
            }
        }

        ensureTypeface();
        // Set even when loading failed, so a failed resource is never retried and later calls
        // return the fallback.
        fontLoaded = true;
        return typeface;
    }

    public void fetchFontAsync(
            final Context context, final TextPaint textPaint, final TextAppearanceFontCallback callback) {
        // The current or fallback typeface is applied at once, so text renders before the
        // requested font arrives. The wrapped callback then applies the fetched font to the same
        // paint.
        applyTypeface(textPaint, getTypeface());
        requestFont(
                context,
                new TextAppearanceFontCallback() {
                    @Override
                    public void onFontRetrieved(Typeface typeface, boolean temporaryFont) {
                        applyTypeface(textPaint, typeface);
                        callback.onFontRetrieved(typeface, temporaryFont);
                    }

                    @Override
                    public void onFontRetrievalFailed(int reason) {
                        callback.onFontRetrievalFailed(reason);
                    }
                });
    }

    /**
     * Request the {@link Typeface} for this {@link TextAppearance}. If this font is async, it will
     * fetch the font and call the callback.
     *
     * @param context A valid {@link android.content.Context}
     * @param callback The {@link FontCallback} to call when the {@link Typeface} is fetched.
     */
    public void requestFont(final Context context, final TextAppearanceFontCallback callback) {
        // Loads the resource synchronously when it is cached or loading is synchronous; otherwise
        // it only prepares the fallback typeface.
        if (isFontAvailable(context)) {
            loadTypeface(context);
        } else {
            ensureTypeface();
        }
        // With no font resource there is nothing to fetch, so the fallback is final and the
        // callback fires synchronously.
        if (fontResourceId == 0) {
            fontLoaded = true;
        }
        if (fontLoaded) {
            callback.onFontRetrieved(typeface, /* fontWasRetrievedSynchronously= */ true);
            return;
        }
        try {
            // The fetched typeface, re-created with textStyle, replaces the cached one. fontLoaded
            // is set in both outcomes, so a later loadTypeface returns the result without fetching
            // again.
            ResourcesCompat.getFont(
                    context,
                    fontResourceId,
                    new ResourcesCompat.FontCallback() {
                        @Override
                        public void onFontRetrieved(Typeface typeface) {
                            TextAppearance.this.typeface =
                                    Typeface.create(typeface, textStyle);
                            fontLoaded = true;
                            callback.onFontRetrieved(
                                    TextAppearance.this.typeface,
                                    /* fontWasRetrievedSynchronously= */ false);
                        }

                        @Override
                        public void onFontRetrievalFailed(int reason) {
                            fontLoaded = true;
                            callback.onFontRetrievalFailed(reason);
                        }
                    },
                    null);
        } catch (Resources.NotFoundException e) {
            fontLoaded = true;
            // Reports 1 to the callback when the resource is not found and -3 for any other
            // exception. Either way, typeface still holds the fallback prepared above.
            callback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            new StringBuilder().append("Error loading font ").append(fontFamilyName);
            fontLoaded = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    /** Loads the {@link Typeface} onto the given {@link TextPaint}. */
    public void applyTextAppearance(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        applyFontFromContext(context, textPaint, callback);

        // A missing colour falls back to black for the text and to transparent for the shadow.
        // Otherwise the colour for the paint's drawableState is used, or the list's default when
        // no state matches.
        ColorStateList textColor = this.textColor;
        textPaint.setColor(
                textColor != null
                        ? textColor.getColorForState(
                        textPaint.drawableState, textColor.getDefaultColor())
                        : Color.BLACK);
        float shadowRadius = this.shadowRadius;
        float shadowDx = this.shadowDx;
        float shadowDy = this.shadowDy;
        ColorStateList shadowColor = this.shadowColor;
        textPaint.setShadowLayer(
                shadowRadius,
                shadowDx,
                shadowDy,
                shadowColor != null
                        ? shadowColor.getColorForState(
                        textPaint.drawableState, shadowColor.getDefaultColor())
                        : Color.TRANSPARENT);
    }

    /**
     * Applies the custom font on the {@link TextPaint} if it is loaded. Otherwise, it will fetch
     * the font in the background and apply it when it fetches successfully.
     *
     * <p>See {@link TextAppearance#requestFont(Context, FontCallback)}.
     *
     * <p>Call {@link #applyTextAppearance(Context, TextPaint, FontCallback)} instead, if you also
     * want to apply the properties other than {@code fontFamily} from a {@code TextAppearance} style.
     */
    public void applyFontFromContext(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        // Uses the same availability test as requestFont. A cached or synchronously loadable font
        // is applied now; otherwise fetchFontAsync applies the fallback first and the fetched font
        // later.
        if (isFontAvailable(context)) {
            applyTypeface(textPaint, loadTypeface(context));
        } else {
            fetchFontAsync(context, textPaint, callback);
        }
    }

    public void applyTypeface(TextPaint textPaint, Typeface typeface) {
        textPaint.setTypeface(typeface);
        // Style bits that are requested but missing from the typeface are faked. For example,
        // textStyle BOLD_ITALIC on a bold-only typeface leaves only ITALIC, giving no fake bold
        // and a skew of -0.25.
        int fakeStyle = textStyle & ~typeface.getStyle();
        textPaint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0f);
        textPaint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasLetterSpacing) {
            textPaint.setLetterSpacing(letterSpacing);
        }
    }
}
