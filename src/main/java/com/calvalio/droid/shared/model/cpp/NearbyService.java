/*
 * Base model for rows in a nearby list, built around a native handle ref and a stable idRef.
 * Subclasses pass colors, cell height and status flags through the full constructor, and the color
 * getters resolve each Colors value with the caller's Context. finalize hands ref to
 * FinalizeDispatcher once, and the nested Deserializer picks the concrete subclass from the JSON
 * shape.
 */
package com.calvalio.droid.shared.model.cpp;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.FinalizeDispatcher;

import java.io.Serializable;
import java.lang.reflect.Type;

public class NearbyService implements Serializable {
    protected Colors color;
    protected Colors bottomGlossColor;
    protected Colors backgroundColor;
    protected Colors textColor;
    protected Colors foregroundColor;
    protected Colors foregroundDetailColor;
    protected boolean useWhiteTextColor;

    private static final long serialVersionUID = -4280847723167985102L;
    /**
     * Native handle; it is transient, so serialized copies carry 0 and their finalize releases
     * nothing.
     */
    private transient long ref;
    /**
     * Final identity of the native item and the only input to hashCode.
     */
    private final long idRef;
    private boolean favorite;
    private int cellHeight;
    private boolean loading;
    private int distance;

    public NearbyService() {
        ref = 0;
        idRef = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NearbyService that = (NearbyService) o;
        // Compares identity plus favorite, cellHeight and loading; colors and distance are
        // ignored.
        return idRef == that.idRef && favorite == that.favorite && cellHeight == that.cellHeight && loading == that.loading;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit idRef into an int, so objects equal above always hash alike; e.g. idRef
        // 5 gives 36.
        return 31 + (int) (idRef ^ idRef >>> 32);
    }

    @Override
    protected void finalize() {
        try {
            // The inner finally runs Object.finalize even if dispatch throws; the outer catch
            // rethrows anything, since this override declares no checked exceptions.
            try {
                if (ref != 0) {
                    // Zeroing after dispatch prevents a second release of the same handle.
                    FinalizeDispatcher.dispatchFinalize(ref);
                    ref = 0;
                }
            } finally {
                super.finalize();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable, checked or not, propagates
        // unchanged; callers write throw sneakyThrow(...) only to satisfy flow analysis.
        throw (T) thrown;
    }

    public NearbyService(long ref,
                         long idRef,
                         boolean favorite,
                         int cellHeight,
                         Colors color,
                         Colors bottomGlossColor,
                         Colors textColor,
                         Colors foregroundColor,
                         Colors foregroundDetailColor,
                         boolean useWhiteTextColor,
                         boolean loading,
                         Colors backgroundColor,
                         int distance) {
        this.ref = ref;
        this.idRef = idRef;
        this.favorite = favorite;
        this.cellHeight = cellHeight;
        this.color = color;
        this.bottomGlossColor = bottomGlossColor;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.foregroundColor = foregroundColor;
        this.foregroundDetailColor = foregroundDetailColor;
        this.useWhiteTextColor = useWhiteTextColor;
        this.loading = loading;
        this.distance = distance;
    }

    public Colors getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Each color getter needs its Colors field set; the default constructor leaves them null.
     */
    public int getTextColor(Context context) {
        return textColor.get(context);
    }

    public int getForegroundColor(Context context) {
        return foregroundColor.get(context);
    }

    public int getForegroundDetailColor(Context context) {
        return foregroundDetailColor.get(context);
    }

    public int getCellHeight(Context context) {
        // cellHeight is treated as sp, converted with the context and rounded to the nearest
        // pixel; NearbyRoute always supplies 100.
        return Math.round(DimensionUtils.spToPixels(cellHeight, context));
    }

    public int getBackgroundColor(Context context) {
        return backgroundColor.get(context);
    }

    public int getBottomGlossColor(Context context) {
        return bottomGlossColor.get(context);
    }

    public void setColor(Colors color) {
        this.color = color;
    }

    public Colors getColor() {
        return color;
    }

    public long get_ref() {
        return ref;
    }

    public long getIdRef() {
        return idRef;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean shouldUseWhiteAsTextColor() {
        return useWhiteTextColor;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getDistance() {
        return distance;
    }

    public interface DirectionedService {
        RouteDirection[] getDirections();
        int getCurrentDirectionIndex();
    }

    public static class Deserializer implements JsonDeserializer<NearbyService> {
        @Override
        public NearbyService deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A fresh Gson has no custom adapters, so the chosen subclass is parsed by plain
            // reflection and this deserializer is not re-entered.
            Gson gson = new Gson();
            JsonObject jsonObject = json.getAsJsonObject();
            // The globalRouteID key marks a NearbyRoute; any other object, whatever its fields,
            // becomes NearbyRideshare.
            if (jsonObject.has("globalRouteID")) {
                return gson.fromJson(jsonObject, NearbyRoute.class);
            }

            return gson.fromJson(jsonObject, NearbyRideshare.class);
        }
    }
}
