/*
 * Loads icons by URL through TransitLib.getImage, which returns SVG text, renders them to bitmaps
 * with SvgRenderer and caches the bitmaps in a static map keyed by URL, image type, size and
 * colours. Callers build an instance with a factory and fluent setters, then call loadBitmaps,
 * loadIntoMap or loadIntoViews. Each of these delivers synchronously when every non-empty URL is
 * already cached under the current settings. Otherwise it shows or returns fixed fallback bitmaps
 * and loads the URLs with RxJava on the computation scheduler, delivering on the main thread. A
 * shared allLoaded flag records any failed decode and is passed to every listener.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calvalio.CAL.R;
import com.calvalio.droid.go.IgnoreErrorConsumer;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.MapLayerAnnotationInfo;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.ServiceName;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconRepository {
    /**
     * Shared by all instances and threads. Keys come from buildCacheKey, so one URL is cached
     * separately for each type, size and colour combination.
     */
    private static Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * These loading placeholders are created on first need with that call's sizePair and then
     * reused by every later call.
     */
    private static Bitmap levelLoadingBitmap = null;
    private static Bitmap levelSelectedLoadingBitmap = null;
    private static Bitmap reservedPinLoadingBitmap = null;
    private static Bitmap pinLoadingBitmap = null;
    /**
     * Identity marker for a failed load; results equal to it are never shown and never cached.
     */
    private static final Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

    /**
     * Placeholders shown or returned while images load; only forMapLayer adds any.
     */
    private List<Bitmap> fixedBitmaps;
    private String tintColor;
    private String borderColor;
    /**
     * Starts true and is cleared by any failed decode, which can run off the main thread. It is
     * never set back to true, and every listener callback passes it on.
     */
    private volatile boolean allLoaded;
    private boolean manageVisibility;
    private ImageType imageType = ImageType.MONO;
    /**
     * Icon height in sp used when decoding; -1 renders at the image's own size.
     */
    private int sizeDp;
    private OnLoadingStateListener loadingListener;
    private OnImageLoadedListener imageListener;
    /**
     * Entries may be empty strings; loading skips them and isAllCached treats them as cached.
     */
    private String[] urls;

    private IconRepository(String... urls) {
        this.sizeDp = 21;
        this.fixedBitmaps = new ArrayList<>();
        this.allLoaded = true;
        this.urls = urls;
    }

    private static boolean isNonEmpty(String url) {
        return !TextUtils.isEmpty(url);
    }

    /**
     * sizePair[1] is converted back to sp for the cache key; for example, 63 px at scaled density
     * 3 gives sizeDp 21.
     */
    public static IconRepository forMapLayer(Context context, MapLayerAnnotationInfo.LayoutType type, String url, int[] sizePair) {
        Bitmap fallback = null;
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        int sizeDp = Math.round(sizePair[1] / density);

        if ("suggestion-favorite-3".equals(url) || "suggestion_favorite_3".equals(url)) {
            fallback = ImageLoader.loadBitmap(context, R.drawable.suggestion_favorite_3, sizePair);
        } else if (type == MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION) {
            Drawable drawable = ImageLoader.getDrawableByName(context, url);
            int width = Math.round(sizePair[0] / 1.5f);

            if (drawable != null) {
                // Cached under the key that a MONO instance with no colours computes, since empty
                // and null colours build the same key. The repository built below therefore finds
                // this icon cached.
                memoryCache.put(buildCacheKey(url, ImageType.MONO, "", "", sizeDp), ImageLoader.toScaledBitmap(drawable, width));
            }
            fallback = ImageLoader.toScaledBitmap(drawable, width);
        } else {
            // A placeholder is chosen only when the icon is not yet cached at this size.
            if (memoryCache.get(buildCacheKey(url, ImageType.MONO, "", "", sizeDp)) == null) {
                if (type == MapLayerAnnotationInfo.LayoutType.LEVEL) {
                    if (levelLoadingBitmap == null) {
                        levelLoadingBitmap = ImageLoader.loadBitmap(context, R.drawable.pin_25_loading, sizePair);
                    }
                    fallback = levelLoadingBitmap;
                } else if (type == MapLayerAnnotationInfo.LayoutType.LEVEL_SELECTED) {
                    if (levelSelectedLoadingBitmap == null) {
                        levelSelectedLoadingBitmap = ImageLoader.loadBitmap(context, R.drawable.pin_25_loading, sizePair);
                    }

                    fallback = levelSelectedLoadingBitmap;
                } else if (type == MapLayerAnnotationInfo.LayoutType.PIN_SELECTED || type == MapLayerAnnotationInfo.LayoutType.RESERVE) {
                    // Selected and reserve pins use one drawable but keep separate static copies,
                    // chosen by whether the URL contains "reserved".
                    boolean reserved = url.contains("reserved");

                    fallback = reserved ? reservedPinLoadingBitmap : pinLoadingBitmap;

                    if (fallback == null) {
                        if (reserved) {
                            fallback = ImageLoader.loadBitmap(context, R.drawable.pin_20_loading, sizePair);
                            reservedPinLoadingBitmap = fallback;
                        } else {
                            fallback = ImageLoader.loadBitmap(context, R.drawable.pin_20_loading, sizePair);
                            pinLoadingBitmap = fallback;
                        }
                    }
                }
            }
        }

        // The fallback, if any, becomes the only fixed bitmap, shown until the real icon arrives.
        IconRepository repository = IconRepository.of(url).setImageType(ImageType.MONO).setSizeDp(sizeDp);

        if (fallback != null) {
            repository.addFixedBitmaps(fallback);
        }

        return repository;
    }

    /**
     * Null sides become "", so the URL array always has two entries, left then right.
     */
    public static IconRepository forNearbyRoute(NearbyRoute route) {
        String imageLeft = route.getImageLeft() == null ? "" : route.getImageLeft();
        String imageRight = route.getImageRight() == null ? "" : route.getImageRight();
        return new IconRepository(imageLeft, imageRight);
    }

    public static IconRepository forService(ServiceName service) {
        String imageLeft = service.getImageLeft() == null ? "" : service.getImageLeft();
        String imageRight = service.getImageRight() == null ? "" : service.getImageRight();
        return new IconRepository(imageLeft, imageRight);
    }

    public static IconRepository of(String... urls) {
        return new IconRepository(urls);
    }

    /**
     * Cache hits are returned at once. Misses are fetched and decoded on the computation scheduler
     * and delivered on the main thread.
     */
    private io.reactivex.Observable<Bitmap> loadBitmap(final String url, final Context context) {
        String key = cacheKey(url);
        Bitmap bitmap = memoryCache.get(key);

        return bitmap != null ? io.reactivex.Observable.just(bitmap) :
            io.reactivex.Observable.<Bitmap>create(e -> fetchImage(context, url, key, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void fetchImage(Context context, String url, String key, ObservableEmitter<Bitmap> emitter) {
        // The image type's ordinal is passed to the library along with the URL, and the SVG text
        // arrives in the callback.
        TransitLib.getInstance(context).getImage(url, imageType.ordinal(), svg -> decodeImage(context, key, emitter, svg));
    }

    private void decodeImage(Context context, String key, ObservableEmitter<Bitmap> emitter, String svg) {
        // Starts as the failure marker, so a decode failure still emits one item and completes,
        // which keeps the batch moving.
        Bitmap bitmap = emptyBitmap;

        if (!TextUtils.isEmpty(svg)) {
            try {
                // The target is height-only: {0, h}, with h converted from sp. For example, sizeDp
                // 21 at sp scale 3 gives {0, 63}. {-1, -1} leaves the size to the SVG.
                int[] size = sizeDp != -1 ? new int[]{0, Math.round(DimensionUtils.spToPixels(sizeDp, context))} : new int[]{-1, -1};

                // Non-MONO types are recoloured with the tint and border strings; MONO ignores
                // them.
                Bitmap decoded = imageType != ImageType.MONO ? SvgRenderer.decodeSvgFileWithColors(svg, context.getResources().getDisplayMetrics(), size, tintColor, borderColor) :
                    SvgRenderer.decodeSvgFile(svg, context.getResources().getDisplayMetrics(), size);

                if (decoded == null) {
                    allLoaded = false;
                } else {
                    bitmap = decoded;
                    memoryCache.put(key, decoded);
                }
            } catch (Throwable throwable) {
                allLoaded = false;
            }
        } else {
            allLoaded = false;
        }

        // A disposed subscription receives no items, but a successful decode has already been
        // cached above.
        if (!emitter.isDisposed()) {
            if (bitmap != null) {
                emitter.onNext(bitmap);
            }
            emitter.onComplete();
        }
    }

    static void clearCache() {
        memoryCache.clear();
    }

    private IconRepository addFixedBitmaps(Bitmap... bitmaps) {
        Collections.addAll(fixedBitmaps, bitmaps);
        return this;
    }

    /**
     * Empty URLs map to "", which isAllCached skips.
     */
    private String cacheKey(String url) {
        return !TextUtils.isEmpty(url) ? buildCacheKey(url, imageType, tintColor, borderColor, sizeDp) : "";
    }

    /**
     * For example, url "bus", size 21, tint "#FF0000" and no border give "bus", then the type's
     * string form, then "h21prc#FF0000".
     */
    private static String buildCacheKey(String url, ImageType imageType, String tintColor, String borderColor, int sizeDp) {
        String key = url + imageType + "h" + sizeDp;

        if (!TextUtils.isEmpty(tintColor)) {
            key = key + "prc" + tintColor;
        }

        if (!TextUtils.isEmpty(borderColor)) {
            key += "src" + borderColor;
        }

        return key;
    }

    /**
     * True when every non-empty URL has a bitmap under the current settings, and also when all
     * URLs are empty.
     */
    private boolean isAllCached() {
        for (String url : urls) {
            String key = cacheKey(url);

            if (!TextUtils.isEmpty(key) && memoryCache.get(key) == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Transparent means no tint; otherwise alpha is dropped, so 0xFF1A2B3C becomes "#1A2B3C". Set
     * this before loading, because the colour is part of the cache key.
     */
    public IconRepository setTintColor(int color) {
        if (color == Color.TRANSPARENT) {
            tintColor = null;
        } else {
            tintColor = String.format("#%06X", 0xFFFFFF & color);
        }
        return this;
    }

    public IconRepository setBorderColor(int color) {
        if (color == Color.TRANSPARENT) {
            borderColor = null;
        } else {
            borderColor = String.format("#%06X", 0xFFFFFF & color);
        }
        return this;
    }

    public IconRepository setImageType(ImageType type) {
        imageType = type;
        return this;
    }

    public IconRepository enableVisibilityToggle() {
        this.manageVisibility = true;
        return this;
    }

    public IconRepository setLoadingListener(OnLoadingStateListener listener) {
        loadingListener = listener;
        return this;
    }

    /**
     * When everything is cached, this fills and returns the list and fires the listeners before
     * returning. Otherwise it returns the fixed placeholders at once, and the listener later
     * receives a different list.
     */
    public synchronized List<Bitmap> loadBitmaps(Context context, final OnBatchLoadedListener listener) {
        final List<Bitmap> bitmaps = new ArrayList<>();

        if (isAllCached()) {
            for (String url : urls) {
                String key = cacheKey(url);
                bitmaps.add(memoryCache.get(key));

                if (imageListener != null) {
                    imageListener.onImageLoaded(url, allLoaded);
                }
            }

            if (loadingListener != null) {
                loadingListener.onLoadingComplete(allLoaded);
            }

            if (listener != null) {
                listener.onBitmapsLoaded(allLoaded, bitmaps);
            }

            return bitmaps;
        } else {
            // concatMapEager starts every load at once but emits results in URL order, so the
            // listener's list follows URL order without failures or empty URLs. This subscription
            // is not returned to the caller.
            io.reactivex.Observable.fromArray(urls)
                .filter(IconRepository::isNonEmpty)
                .concatMapEager(url -> loadImageObservable(context, url))
                .subscribe(result -> collectResult(bitmaps, result), IgnoreErrorConsumer.INSTANCE, () -> notifyBatchComplete(listener, bitmaps));

            return fixedBitmaps;
        }
    }

    private LoadResult createResult(String url, Bitmap bitmap) {
        return new LoadResult(bitmap, url);
    }

    private ObservableSource<LoadResult> loadImageObservable(Context context, String url) {
        return loadBitmap(url, context).map(result -> createResult(url, result));
    }

    private void collectResult(List<Bitmap> bitmaps, LoadResult result) {
        if (result.bitmap != emptyBitmap) {
            bitmaps.add(result.bitmap);
        }

        if (imageListener != null) {
            imageListener.onImageLoaded(result.url, allLoaded);
        }
    }

    private void notifyBatchComplete(OnBatchLoadedListener listener, List<Bitmap> bitmaps) {
        if (loadingListener != null) {
            loadingListener.onLoadingComplete(allLoaded);
        }

        if (listener != null) {
            listener.onBitmapsLoaded(allLoaded, bitmaps);
        }
    }

    public IconRepository setSizeDp(int sizeDp) {
        this.sizeDp = sizeDp;
        return this;
    }

    /**
     * Returns null when everything was cached and written synchronously. Otherwise it returns the
     * subscription, whose results are written into the map by URL on the main thread.
     */
    public synchronized Disposable loadIntoMap(Map<String, Bitmap> map, Context context) {
        boolean cached = isAllCached();

        if (cached) {
            for (String url : urls) {
                String key = cacheKey(url);
                map.put(url, memoryCache.get(key));

                if (imageListener != null) {
                    imageListener.onImageLoaded(url, allLoaded);
                }
            }

            if (loadingListener != null) {
                loadingListener.onLoadingComplete(allLoaded);
            }

            return null;
        } else {
            if (fixedBitmaps.size() > 0) {
                for (int i = 0; i < urls.length; i++) {
                    map.put(urls[i], fixedBitmaps.get(Math.min(i, fixedBitmaps.size())));
                }
            }

            // flatMap delivers results in completion order, which works here because results are
            // keyed by URL.
            return io.reactivex.Observable.fromArray(urls)
                .filter(IconRepository::isNonEmpty)
                .flatMap(url -> loadMapImage(context, url))
                .subscribe(result -> putMapResult(map, result), IgnoreErrorConsumer.INSTANCE, () -> notifyMapLoaded());
        }
    }

    private LoadResult createMapResult(String url, Bitmap bitmap) {
        return new LoadResult(bitmap, url);
    }

    private ObservableSource<LoadResult> loadMapImage(Context context, String url) {
        return loadBitmap(url, context).map(result -> createMapResult(url, result));
    }

    private void putMapResult(Map<String, Bitmap> map, LoadResult result) {
        // A failed load leaves any placeholder already stored for that URL.
        if (result.bitmap != emptyBitmap) {
            map.put(result.url, result.bitmap);
        }

        if (imageListener != null) {
            imageListener.onImageLoaded(result.url, allLoaded);
        }
    }

    private void notifyMapLoaded() {
        if (loadingListener != null) {
            loadingListener.onLoadingComplete(allLoaded);
        }
    }

    /**
     * Keeps only pairs whose URL is non-empty.
     */
    private boolean hasUrl(androidx.core.util.Pair pair) {
        return !TextUtils.isEmpty((CharSequence) pair.first);
    }


    /**
     * imageViews pair with urls by index, so both arrays must have the same length.
     */
    public synchronized Disposable loadIntoViews(ImageView... imageViews) {
        if (imageViews.length != urls.length) {
            throw new IllegalArgumentException("Trying to load " + urls.length + " images into " + imageViews.length + " ImageViews");
        } else if (imageViews.length == 0) {
            return null;
        } else {
            Context context = imageViews[0].getContext();
            boolean cached = isAllCached();

            if (cached) {
                for (int i = 0; i < imageViews.length; i++) {
                    // An empty URL hides its view only when visibility is managed; otherwise the
                    // view is left as it was.
                    if (TextUtils.isEmpty(urls[i])) {
                        if (manageVisibility) {
                            imageViews[i].setVisibility(View.GONE);
                        }
                    } else {
                        String key = cacheKey(urls[i]);
                        Bitmap bitmap = memoryCache.get(key);

                        if (bitmap == emptyBitmap) {
                            allLoaded = false;
                        } else {
                            imageViews[i].setImageBitmap(bitmap);

                            if (manageVisibility) {
                                imageViews[i].setVisibility(View.VISIBLE);
                            }
                        }

                        if (imageListener != null) {
                            imageListener.onImageLoaded(urls[i], allLoaded);
                        }
                    }
                }

                if (loadingListener != null) {
                    loadingListener.onLoadingComplete(allLoaded);
                }

                return null;
            } else {
                // Placeholders appear first; if there are none, managed views stay hidden until
                // their images arrive.
                if (fixedBitmaps.size() > 0) {
                    for (int i = 0; i < imageViews.length; i++) {
                        imageViews[i].setImageBitmap(fixedBitmaps.get(Math.min(i, fixedBitmaps.size())));

                        if (manageVisibility) {
                            imageViews[i].setVisibility(View.VISIBLE);
                        }
                    }
                } else if (manageVisibility) {
                    for (ImageView imageView : imageViews) {
                        imageView.setVisibility(View.GONE);
                    }
                }

                // zipWith pairs each URL with its view by position before empty URLs are filtered
                // out, so the filter does not shift the pairing.
                return io.reactivex.Observable.fromArray(urls)
                    .zipWith(io.reactivex.Observable.fromArray(imageViews), androidx.core.util.Pair::new)
                    .filter(this::hasUrl)
                    .flatMap(pair -> loadViewImage(context, pair))
                    .subscribe(result -> applyResult(result), IgnoreErrorConsumer.INSTANCE, () -> notifyViewsLoaded());
            }
        }
    }

    private LoadResult createViewResult(androidx.core.util.Pair pair, Bitmap bitmap) {
        return new LoadResult((String) pair.first, bitmap, (ImageView) pair.second);
    }

    private ObservableSource<LoadResult> loadViewImage(Context context, androidx.core.util.Pair pair) {
        return loadBitmap((String) pair.first, context).map(result -> createViewResult(pair, result));
    }

    private void applyResult(LoadResult result) {
        // A failed load skips onImageLoaded and hides the view if visibility is managed.
        if (result.bitmap != emptyBitmap) {
            result.imageView.setImageBitmap(result.bitmap);

            if (imageListener != null) {
                imageListener.onImageLoaded(result.url, allLoaded);
            }

            if (manageVisibility) {
                result.imageView.setVisibility(View.VISIBLE);
            }
        } else if (manageVisibility) {
            result.imageView.setVisibility(View.GONE);
        }
    }

    private void notifyViewsLoaded() {
        if (loadingListener != null) {
            loadingListener.onLoadingComplete(allLoaded);
        }
    }

    /**
     * Carries one loaded bitmap back with its URL and, for view loads, its target view; the
     * two-argument constructor leaves imageView null.
     */
    private class LoadResult {
        final String url;
        final Bitmap bitmap;
        ImageView imageView;

        LoadResult(String url, Bitmap bitmap, ImageView imageView) {
            this.url = url;
            this.bitmap = bitmap;
            this.imageView = imageView;
        }

        LoadResult(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }
    }

    /**
     * Receives the final bitmap list for a loadBitmaps call.
     */
    public interface OnBatchLoadedListener {
        void onBitmapsLoaded(boolean allLoaded, List<Bitmap> bitmaps);
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(String url, boolean allLoaded);
    }

    /**
     * Called once per load call, after every image has finished, with the shared success flag.
     */
    public interface OnLoadingStateListener {
        void onLoadingComplete(boolean allLoaded);
    }
}
