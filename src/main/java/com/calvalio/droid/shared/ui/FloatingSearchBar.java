/*
 * A card-style search bar that either prompts for a destination and shows an instant ETA to a
 * predicted favorite placemark, or shows the address of the selected location with an ETA between
 * it and the user. Most state changes flow through applyPlacemarks. It stores the origin in from,
 * chooses which ETA requestEta should ask for, and rebuilds the layout with a ConstraintSet for
 * the chosen mode. requestEta and onEtaRequestDone share fetchingEta and pendingRefresh, so calls
 * made while a request is marked as running only flag a refresh. Ticketing visibility, observed
 * between attach and detach, sets updatesEnabled, which gates color and location refreshes.
 * animateExpandTo and animateCollapseTo grow a separate target view from the bar's bounds to cover
 * the screen and shrink it back, animating its tint alongside.
 */
package com.calvalio.droid.shared.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.go.IgnoreErrorConsumer;
import com.calvalio.droid.nearby.service.InstantETABusinessService;
import com.calvalio.droid.nearby.service.PredictionBusinessService;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.model.cpp.FavoritePredictionResult;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.util.ClickDetector;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.IconRepository;
import com.calvalio.droid.shared.util.LocationUtils;
import com.calvalio.droid.ticketing.TicketingBusinessService;
import io.reactivex.disposables.Disposable;
import androidx.core.content.ContextCompat;
import animation.AnimationInterpolator;
import android.animation.AnimatorListenerAdapter;

import java.util.Locale;

import javax.inject.Inject;

public class FloatingSearchBar extends ConstraintLayout {

    /**
     * These views are filled by ButterKnife.bind in init after the layout is inflated, so they are
     * null until the constructor has run.
     */
    @BindView(R.id.leftDivider)
    protected View leftDivider;
    @BindView(R.id.rightDivider)
    protected View rightDivider;
    @BindView(R.id.leftImage)
    protected ImageView searchIcon;
    @BindView(R.id.eta_logo)
    protected ImageView etaLogo;
    @BindView(R.id.favorite_missing)
    protected ImageView favoriteMissing;
    @BindView(R.id.title)
    protected TextView title;
    @BindView(R.id.subtitle)
    protected TextView subtitle;
    @BindView(R.id.currentLocationContainer)
    protected ConstraintLayout currentLocationContainer;
    @BindView(R.id.eta_time)
    protected TextView etaTime;
    @BindView(R.id.eta_container)
    protected View etaContainer;
    @BindView(R.id.search_container_layout)
    protected View searchContainerLayout;

    /**
     * Injected through TransitApp's component at the start of init, before any view or service is
     * used.
     */
    @Inject
    protected ScreenNavigator navigator;
    @Inject
    protected PredictionBusinessService predictionService;
    @Inject
    protected InstantETABusinessService instantEtaService;
    /**
     * Starts true, so init applies the primary and accent colors; setNoLocationMode and
     * applyPlacemarks change it later.
     */
    protected boolean locationAvailable = true;
    /**
     * Together with locationAvailable, selects the live colors (primary and accent) over the
     * simulated colors (simulated and white) in getColor and getTextColor.
     */
    protected boolean showCurrentLocation = true;

    private int primaryColor;
    private int accentColor;
    private int simulatedColor;
    private int whiteColor;
    private int minTopMargin;
    /**
     * Makes animateExpandTo return null while an expansion runs; the expand listener clears it on
     * end or cancel.
     */
    private boolean isAnimating = false;
    private Disposable ticketingDisposable;
    private FavoritePredictionResult favoritePredictionResult;
    private Placemark from;
    private Placemark secondaryPlacemark;
    private Placemark to;
    private Disposable placemarkDisposable;
    /**
     * fetchingEta is set while requestEta's subscription is running; pendingRefresh records calls
     * made meanwhile, and onEtaRequestDone serves them.
     */
    private boolean fetchingEta = false;
    private boolean pendingRefresh = false;
    /**
     * Whole minutes from the last positive ETA; 0 until one arrives.
     */
    private int predictedTripDuration;
    /**
     * Mirrors the last ticketing visibility value; while false, updateColors and
     * updateCurrentLocationVisibility are skipped.
     */
    private boolean updatesEnabled = true;

    /**
     * The constructor used for XML inflation; it needs attrs and delegates all setup to init.
     */
    public FloatingSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds an unstarted animator that moves an ARGB color from fromColor to toColor and writes
     * each frame's value as target's background tint through applyTint. Callers set the duration
     * and start it.
     */
    private ValueAnimator createTintAnimator(int fromColor, int toColor, View target) {
        ValueAnimator backgroundAnimator = ValueAnimator.ofArgb(fromColor, toColor);
        backgroundAnimator.setEvaluator(new ArgbEvaluator());
        backgroundAnimator.setInterpolator(new AnimationInterpolator(true));
        backgroundAnimator.addUpdateListener(valueAnimator -> applyTint(target, valueAnimator));
        return backgroundAnimator;
    }

    // While a request is running, only remember that another one is needed.
    private void requestEta(Placemark from, Placemark to) {
        // from and to are stored even when no request is made, so a later pending refresh,
        // updateEtaText and the getters use this latest pair.
        this.from = from;
        this.to = to;
        // A destination that is a missing favorite gets no request; its ETA text is hidden by
        // setETAPlacemarkImage and updateFavoritePrediction instead.
        if (fetchingEta || to.getMissingFavoriteType() != Placemark.FavoriteType.NONE) {
            if (fetchingEta) {
                pendingRefresh = true;
            }
            return;
        }
        fetchingEta = true;
        // Errors pass through IgnoreErrorConsumer.INSTANCE, and the error handler then clears only
        // fetchingEta. pendingRefresh stays set until a later successful result.
        placemarkDisposable = instantEtaService.observeInstantETA(from, to)
                .doOnError(IgnoreErrorConsumer.INSTANCE::accept)
                .subscribe(this::onEtaRequestDone, error -> fetchingEta = false);
    }

    private void init(Context context) {
        // Injection comes first because the services are needed before any placemark arrives.
        // Binding must follow inflation, since ButterKnife looks the views up in the inflated
        // layout.
        TransitApp.getComponent().inject(this);
        LayoutInflater.from(context).inflate(R.layout.view_floating_search_bar, this);
        ButterKnife.bind(this);
        setBackgroundResource(R.drawable.elevated_card_background);
        setClickable(true);

        // Theme and resource colors are resolved once here and reused by every later color switch
        // and tint animation.
        primaryColor = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary);
        accentColor = ColorUtils.resolveThemeColor(context, R.attr.colorAccent);
        simulatedColor = ContextCompat.getColor(context, R.color.simulated_location);
        whiteColor = ContextCompat.getColor(context, R.color.white);
        if (locationAvailable) {
            applyColors(primaryColor, accentColor);
        } else {
            applyColors(simulatedColor, whiteColor);
            etaLogo.setVisibility(View.VISIBLE);
            etaLogo.setImageResource(R.drawable.direction_arrow);
        }
        // View.setForeground exists only from API 23, so older devices get no touch ripple on the
        // card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            setForeground(array.getDrawable(0));
            // The TypedArray is recycled once the drawable has been read from it.
            array.recycle();
        }
        // getDimension returns pixels as a float, and the cast truncates them; the value is
        // exposed through getMinTopMargin.
        minTopMargin = (int) getContext().getResources().getDimension(R.dimen.search_bar_top_margin);
    }

    /**
     * Returns false while from is null. Otherwise it compares the distance from
     * LocationUtils.distanceBetween against 100000, in that method's units.
     */
    private boolean isFarFromFrom(Placemark location) {
        return from != null && LocationUtils.distanceBetween(from.getLatLng(), location.getLatLng()) > 100000;
    }

    /**
     * End action of animateIn; it reveals the title that animateIn hid and shows the ticket bar
     * again.
     */
    private void resetAfterAnimation() {
        showTitle();
        TicketingBusinessService.showTicketBar();
    }

    private void onCollapseUpdate(View target, ValueAnimator valueAnimator) {
        if (valueAnimator.getAnimatedFraction() == 1.0002f) {
            setVisibility(VISIBLE);
            target.setVisibility(GONE);
        } else if (valueAnimator.getAnimatedFraction() > .75) {
            target.setElevation(getElevation());
        }
    }

    /**
     * The animated value is an Integer because createTintAnimator uses ValueAnimator.ofArgb.
     */
    private static void applyTint(View target, ValueAnimator animation) {
        target.setBackgroundTintList(ColorStateList.valueOf((Integer) animation.getAnimatedValue()));
    }

    /**
     * A true value re-enables updates and at once reapplies colors and the location layout; a
     * false value freezes both until the next true.
     */
    private void onTicketingStateChanged(Boolean ticketShown) {
        updatesEnabled = ticketShown;
        if (updatesEnabled) {
            updateColors();
            updateCurrentLocationVisibility();
        }
    }

    private void onEtaRequestDone(Boolean isWalking) {
        // A pending refresh is served when the request finishes, whatever it reports.
        fetchingEta = false;
        if (pendingRefresh) {
            pendingRefresh = false;
            // Re-runs the request with the from and to stored by the call that was skipped while
            // this one ran.
            requestEta(from, to);
        }
        // The text is read from the service for the current from and to, even when a refresh has
        // just been started.
        updateEtaText();
    }

    /**
     * favorite is the destination and current the origin; a null favorite skips both the ETA
     * request and the icon update.
     */
    private void onPlacemarkSelected(Placemark favorite, Placemark current) {
        if (favorite == null) {
            return;
        }
        requestEta(current, favorite);
        setETAPlacemarkImage(favorite);
    }

    /**
     * The ETA in seconds is shown as whole minutes, and the unit string depends on the count. For
     * example, 150 s gives 2 and the plural unit, 90 s gives 1 and the singular unit, and 45 s
     * gives 0 and the zero unit. A result of 0 or below shows "-" and leaves visibility unchanged.
     */
    private void updateEtaText() {
        int etaInSeconds = instantEtaService.computeInstantETA(from, to);
        if (etaInSeconds > 0) {
            predictedTripDuration = etaInSeconds / 60;
            int timeStringId = R.string.one_abbreviated_minute;
            if (predictedTripDuration > 1) {
                timeStringId = R.string.multiple_abbreviated_minute;
            } else if (predictedTripDuration == 0) {
                timeStringId = R.string.zero_abbreviated_minute;
            }
            CharSequence text = getContext().getString(R.string.n_min, predictedTripDuration, getContext().getString(timeStringId));
            etaTime.setText(text);
            etaTime.setVisibility(VISIBLE);
        } else {
            etaTime.setText("-");
        }
    }

    /**
     * Reapplies the placemarks with from as the user placemark and secondaryPlacemark as the
     * pickup, so applyPlacemarks then makes secondaryPlacemark the new from.
     */
    private void updateCurrentLocationVisibility() {
        if (!updatesEnabled) return;

        updateLocations(from, secondaryPlacemark);

        // With a live location, the container's visibility is set by the ConstraintSet in
        // applyPlacemarks instead.
        if (!locationAvailable) {
            currentLocationContainer.setVisibility(showCurrentLocation ? VISIBLE : GONE);
        }
    }

    private void updateColors() {
        applyColors(getColor(), getTextColor());
    }

    /**
     * The background color tints the whole card. The foreground color goes to the logo, as an
     * SRC_IN filter, and to both texts, the ETA and both dividers.
     */
    private void applyColors(int backgroundColor, int foregroundColor) {
        setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        etaLogo.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        title.setTextColor(foregroundColor);
        subtitle.setTextColor(foregroundColor);
        etaTime.setTextColor(foregroundColor);
        leftDivider.setBackgroundColor(foregroundColor);
        rightDivider.setBackgroundColor(foregroundColor);
    }

    /**
     * Returns primary only with a live location and the current location shown; every other case
     * gets the simulated color. getTextColor pairs accent with primary and white with simulated.
     */
    private int getColor() {
        return locationAvailable && showCurrentLocation ? primaryColor : simulatedColor;
    }

    private int getTextColor() {
        return locationAvailable && showCurrentLocation ? accentColor : whiteColor;
    }

    /**
     * The missing-favorite badge, its description and the logo alpha are reset first, because the
     * same views are reused for each placemark.
     */
    private void setETAPlacemarkImage(Placemark placemark) {
        favoriteMissing.setVisibility(GONE);
        favoriteMissing.setContentDescription(null);
        etaLogo.setAlpha(1f);

        // An explicit image wins and returns early, so the logo's content description and the ETA
        // visibility keep their previous values.
        if (placemark.getImage() != null) {
            IconRepository.of(placemark.getImage()).loadIntoViews(etaLogo);
            return;
        }

        if (placemark.getFavoriteType() != Placemark.FavoriteType.NONE) {
            etaLogo.setImageResource(placemark.getFavoriteType().getIconId());
            etaLogo.setContentDescription(getContext().getString(R.string.nearby_accessibility_search_instant_trip, placemark.getFavoriteName()));
        } else if (placemark.getMissingFavoriteType() != Placemark.FavoriteType.NONE) {
            etaLogo.setImageResource(placemark.getMissingFavoriteType().getIconId());
            etaLogo.setAlpha(.5f);
            favoriteMissing.setVisibility(VISIBLE);
            etaLogo.setContentDescription(null);
            favoriteMissing.setContentDescription(placemark.getMissingFavoriteAccessibilityLabel());
            etaTime.setVisibility(GONE);
        } else if (placemark.getLocationType() == Placemark.LocationType.RECENT) {
            etaLogo.setImageResource(R.drawable.suggestion_pin);
        } else if (placemark.getLocationType() == Placemark.LocationType.CALENDAR) {
            etaLogo.setImageResource(R.drawable.suggestion_calendar);
        } else if (placemark.getMissingFavoriteType() == Placemark.FavoriteType.NONE) {
            etaLogo.setImageResource(R.drawable.direction_arrow);
            etaLogo.setContentDescription(getContext().getString(R.string.nearby_accessibility_search_instant_trip, placemark.getFavoriteName()));
            etaTime.setVisibility(GONE);
        } else {
            etaLogo.setImageResource(R.drawable.suggestion_search);
        }
    }

    public void setAnimatedY(float value) {
        setY(value);
    }

    /**
     * The title stays invisible during the scale to 1 in both axes, which starts after 500 ms and
     * lasts 500 ms; resetAfterAnimation shows it again.
     */
    public void animateIn() {
        title.setVisibility(INVISIBLE);
        animate().scaleY(1f)
                .scaleX(1f)
                .setStartDelay(500)
                .setDuration(500)
                .setInterpolator(new AnimationInterpolator())
                .withEndAction(this::resetAfterAnimation)
                .start();
    }

    /**
     * Places target exactly over the bar, with the same size, tint and position and a pivot at its
     * top center. It then animates the target to (0,0), scaled past the screen's size. Width and
     * height fall back to 1 so the scale divisions never divide by zero.
     */
    public synchronized ViewPropertyAnimator animateExpandTo(View target) {
        DisplayMetrics dm = target.getContext().getResources().getDisplayMetrics();
        if (!isAnimating) {
            isAnimating = true;
            int width = getWidth() > 0 ? getWidth() : 1;
            int height = getHeight() > 0 ? getHeight() : 1;
            target.getLayoutParams().height = height;
            target.getLayoutParams().width = width;
            target.setBackgroundTintList(getBackgroundTintList());
            target.setX(getX());
            target.setY(getY());
            target.setPivotX(width / 2f);
            target.setPivotY(0);
            target.setVisibility(VISIBLE);
            // Example: a 300 px wide bar on a 1080 px screen gives (1080 + 900) / 300 = 6.6, so
            // the target grows to 1980 px. A 60 px bar on a 1920 px screen gives (1920 + 180) / 60
            // = 35.
            float expectedScaleX = (dm.widthPixels + width * 3f) / width;
            float expectedScaleY = (dm.heightPixels + 3f * height) / height;

            // Cancel forwards to end, so isAnimating is cleared however the expansion stops.
            AnimatorListenerAdapter endAnimatorEndListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    onAnimationEnd(animator);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimating = false;
                }
            };

            // The tint animates toward primary only when the bar currently shows the simulated
            // color.
            if (primaryColor != getColor()) {
                ValueAnimator animation = createTintAnimator(getColor(), primaryColor, target);
                animation.setDuration(500);
                animation.start();
            }

            ViewPropertyAnimator animator = target.animate()
                    .x(0)
                    .y(0)
                    .scaleX(expectedScaleX)
                    .scaleY(expectedScaleY)
                    .setListener(endAnimatorEndListener)
                    .setDuration(500)
                    .setInterpolator(new AnimationInterpolator());
            animator.start();
            return animator;
        } else {
            return null;
        }
    }

    /**
     * Reverses the expansion. The target starts at (0,0) already scaled over the screen with the
     * primary tint, then shrinks over 1000 ms to the bar's position at scale 1. The bar stays
     * invisible until the listener restores it, hides the target and shows the ticket bar.
     */
    public void animateCollapseTo(View target) {
        DisplayMetrics dm = target.getContext().getResources().getDisplayMetrics();

        AnimatorListenerAdapter selectorHiderEndAnimatorEndListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                onAnimationEnd(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(VISIBLE);
                target.setVisibility(GONE);
                TicketingBusinessService.showTicketBar();
            }
        };

        int width = getWidth() > 0 ? getWidth() : 1;
        int height = getHeight() > 0 ? getHeight() : 1;
        target.getLayoutParams().height = height;
        target.getLayoutParams().width = width;
        target.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
        target.getBackground().setBounds(0, 0, width, height);
        target.setX(0);
        target.setY(0);
        target.setPivotX(width / 2f);
        target.setPivotY(0);
        target.setVisibility(VISIBLE);
        // Example: a 300 px wide bar on a 1080 px screen starts at (1080 + 300) / 300 = 4.6. The
        // int sum is cast to float before the division, so the fraction is kept.
        float expectedScaleX = (float) (dm.widthPixels + width) / width;
        float expectedScaleY = (dm.heightPixels + 2f * height) / height;
        target.setScaleX(expectedScaleX);
        target.setScaleY(expectedScaleY);

        if (primaryColor != getColor()) {
            ValueAnimator animation = createTintAnimator(primaryColor, getColor(), target);
            animation.setDuration(500);
            animation.start();
        }

        target.animate()
                .x(getX())
                .y(getY())
                .scaleX(1f)
                .scaleY(1f)
                .setListener(selectorHiderEndAnimatorEndListener)
                .setDuration(1000)
                .setInterpolator(new AnimationInterpolator())
                .setUpdateListener(animation -> onCollapseUpdate(target, animation))
                .start();

        // The bar is hidden only after the collapse has started; the end or cancel listener makes
        // it visible again.
        setVisibility(INVISIBLE);
    }

    /**
     * Acts only when the prediction service has a placemark that is not equal to the one already
     * stored. With a live location, a missing favorite hides the ETA; any other placemark shows
     * "-" until the new request finishes. The request itself needs a live location and a known
     * origin.
     */
    public void updateFavoritePrediction() {
        FavoritePredictionResult localFavoritePrediction = predictionService.getFavoritePredictions();
        if (localFavoritePrediction.getPlacemark() != null && (favoritePredictionResult == null || !localFavoritePrediction.getPlacemark().equals(favoritePredictionResult.getPlacemark()))) {
            favoritePredictionResult = localFavoritePrediction;
            if (localFavoritePrediction.getPlacemark().getMissingFavoriteType() != Placemark.FavoriteType.NONE && locationAvailable) {
                etaTime.setVisibility(GONE);
            } else {
                etaTime.setVisibility(VISIBLE);
                etaTime.setText("-");
            }
            if (locationAvailable && from != null) {
                onPlacemarkSelected(localFavoritePrediction.getPlacemark(), from);
            }
        }
    }

    public void resetScale() {
        setScaleX(1f);
        setScaleY(1f);
    }

    /**
     * Writes only when there is no live location or the caller forces it. The text falls back from
     * address to name, then to "latitude, longitude" with six decimals. In the default locale that
     * may read "48.856600, 2.352200", or use commas where the locale uses a decimal comma. The
     * content description is set to the same text.
     */
    public void setTitlePlacemark(Placemark placemark, boolean shouldForceChange) {
        if (!locationAvailable || shouldForceChange) {
            String address = placemark.getAddress();
            if (TextUtils.isEmpty(address)) {
                address = placemark.getName();
            }
            if (TextUtils.isEmpty(address)) {
                address = String.format(Locale.getDefault(), "%.6f, %.6f", placemark.getLatitude(), placemark.getLongitude());
            }
            title.setAlpha(1f);
            title.setText(address);
            searchContainerLayout.setContentDescription(title.getText());
        }
    }

    /**
     * locationAvailable is cleared before updateColors so that getColor picks the simulated pair.
     * The card also stops being clickable and loses the ripple foreground that init set.
     */
    public void setNoLocationMode() {
        title.setVisibility(VISIBLE);
        etaContainer.setVisibility(GONE);
        currentLocationContainer.setVisibility(GONE);
        locationAvailable = false;
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.setMargin(subtitle.getId(),ConstraintSet.LEFT, getContext().getResources().getDimensionPixelSize(R.dimen.floating_search_bar_title_no_location_margin_left));
        constraintSet.applyTo(this);
        resetScale();

        setClickable(false);
        updateColors();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setForeground(null);
        }
    }

    public void showTitle() {
        title.setVisibility(VISIBLE);
    }

    /**
     * Does nothing when the value is unchanged; otherwise it refreshes colors and layout through
     * updateCurrentLocationVisibility.
     */
    public void setCurrentLocationVisible(boolean show) {
        if (showCurrentLocation != show) {
            showCurrentLocation = show;
            updateCurrentLocationVisibility();
        }
    }

    /**
     * Keeps the current locationAvailable value; applyPlacemarks is the variant that also changes
     * it.
     */
    public synchronized void updateLocations(Placemark userPlacemark, Placemark pickupPlacemark) {
        applyPlacemarks(locationAvailable, userPlacemark, pickupPlacemark);
    }

    public synchronized void applyPlacemarks(
            boolean locationAvailable,
            Placemark userPlacemark,
            Placemark pickupPlacemark) {
        // Returns without changing anything when the context is null. It also returns when both
        // placemarks are given and closer than 10 by Placemark.distanceTo, so from, colors and
        // layout all stay as they were.
        if (getContext() == null
                || userPlacemark != null && pickupPlacemark != null && userPlacemark.distanceTo(pickupPlacemark) < 10) {
            return;
        }

        // Stored before updateColors so that the colors match the new mode.
        this.locationAvailable = locationAvailable;
        if (updatesEnabled) {
            updateColors();
        }
        // The ETA shows "-" until a new request completes.
        etaTime.setText("-");
        favoritePredictionResult = predictionService.getFavoritePredictions();

        from = pickupPlacemark;
        // isFarFromFrom compares against from, which is now the pickup placemark.
        boolean isFartAway = userPlacemark != null && isFarFromFrom(userPlacemark);
        // In live mode, the ETA goes from the pickup to the predicted favorite, and
        // onPlacemarkSelected ignores a null favorite. Otherwise, the ETA goes from the pickup to
        // the user placemark, but only when both coordinates are valid and the two are not far
        // apart.
        if (this.locationAvailable && pickupPlacemark != null && pickupPlacemark.hasValidCoordinates() && showCurrentLocation) {
            onPlacemarkSelected(favoritePredictionResult.getPlacemark(), pickupPlacemark);
        } else if (pickupPlacemark != null && pickupPlacemark.hasValidCoordinates() && userPlacemark != null && userPlacemark.hasValidCoordinates() && !isFartAway) {
            requestEta(pickupPlacemark, userPlacemark);
        }

        // When they are far apart, the user placemark becomes the origin, and the destination is
        // replaced by an empty Placemark so getTo stays non-null. With the current location
        // hidden, an empty destination is created only if none exists yet.
        if (isFartAway) {
            from = userPlacemark;
            to = new Placemark();
        } else if (!showCurrentLocation && to == null) {
            to = new Placemark();
        }

        // The set is cloned from the live layout, edited, and applied at the end. etaTime's
        // visibility is set both on the view and in the set, so applyTo agrees with it.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // Live layout: the search icon is shown and subtitle and location container are hidden.
        // The title fills the height to the right of the icon with an 8 dp margin, at 0.8 alpha,
        // showing the "where to" prompt.
        if (this.locationAvailable && showCurrentLocation) {
            if (favoritePredictionResult.getPlacemark() != null) {
                etaTime.setVisibility(VISIBLE);
                constraintSet.setVisibility(etaTime.getId(), VISIBLE);
                setETAPlacemarkImage(favoritePredictionResult.getPlacemark());
            } else {
                etaTime.setVisibility(GONE);
                constraintSet.setVisibility(etaTime.getId(), GONE);
            }
            constraintSet.setVisibility(searchIcon.getId(), VISIBLE);
            constraintSet.setVisibility(subtitle.getId(), GONE);
            constraintSet.setVisibility(currentLocationContainer.getId(), GONE);

            constraintSet.clear(title.getId(), ConstraintSet.TOP);
            constraintSet.connect(title.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

            constraintSet.clear(title.getId(), ConstraintSet.START);
            constraintSet.connect(title.getId(), ConstraintSet.START, searchIcon.getId(), ConstraintSet.END);
            constraintSet.setMargin(title.getId(), ConstraintSet.START, DimensionUtils.dpToPixelsInt(8, getContext()));
            constraintSet.connect(title.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.setMargin(title.getId(), ConstraintSet.BOTTOM, 3);
            constraintSet.setAlpha(title.getId(), .8f);
            title.setText(R.string.where_to);
        } else {
            favoriteMissing.setVisibility(GONE);
            etaLogo.setAlpha(1f);
            etaLogo.setImageResource(R.drawable.direction_arrow);

            if (isFartAway) {
                etaTime.setVisibility(GONE);
                constraintSet.setVisibility(etaTime.getId(), GONE);
            } else {
                etaTime.setVisibility(VISIBLE);
                constraintSet.setVisibility(etaTime.getId(), VISIBLE);
            }
            constraintSet.setVisibility(searchIcon.getId(), GONE);
            constraintSet.setVisibility(subtitle.getId(), VISIBLE);
            if (showCurrentLocation) {
                constraintSet.setVisibility(currentLocationContainer.getId(), VISIBLE);
            } else {
                constraintSet.setVisibility(currentLocationContainer.getId(), GONE);
            }

            constraintSet.connect(title.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.setMargin(title.getId(), ConstraintSet.BOTTOM, DimensionUtils.dpToPixelsInt(14, getContext()));
            constraintSet.clear(title.getId(), ConstraintSet.TOP);
            constraintSet.connect(title.getId(), ConstraintSet.TOP, subtitle.getId(), ConstraintSet.BOTTOM);
            constraintSet.setMargin(title.getId(), ConstraintSet.TOP, DimensionUtils.dpToPixelsInt(6, getContext()));
            constraintSet.clear(title.getId(), ConstraintSet.START);
            constraintSet.connect(title.getId(), ConstraintSet.START, subtitle.getId(), ConstraintSet.START);
            constraintSet.connect(title.getId(), ConstraintSet.END, rightDivider.getId(), ConstraintSet.START);
            constraintSet.setMargin(title.getId(), ConstraintSet.START, 0);
            constraintSet.setAlpha(title.getId(), 1f);

            // setTitlePlacemark is called unforced, so with a live location but the current
            // location hidden the title keeps its previous text.
            if (userPlacemark != null && (!TextUtils.isEmpty(userPlacemark.getAddress()) ||
                    !TextUtils.isEmpty(userPlacemark.getName()))) {
                setTitlePlacemark(userPlacemark, false);
            } else {
                title.setText(getContext().getString(R.string.finding_address));
            }
        }
        // Replaces the description that setTitlePlacemark may have just copied from the title with
        // the generic search bar label.
        searchContainerLayout.setContentDescription(getContext().getString(R.string.accessibility_search_bar));
        constraintSet.applyTo(this);
    }

    /**
     * Only stored here; it becomes the pickup at the next updateCurrentLocationVisibility.
     */
    public void setSecondaryPlacemark(Placemark secondaryPlacemark) {
        this.secondaryPlacemark = secondaryPlacemark;
    }

    public FavoritePredictionResult getFavoritePredictionResult() {
        return favoritePredictionResult;
    }

    public Placemark getFrom() {
        return from;
    }

    /**
     * Reads the dimension resource, not the measured height of the view.
     */
    public int getLayoutHeight() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.floating_search_bar_height);
    }

    public int getMinTopMargin() {
        return minTopMargin;
    }

    public int getPredictedTripDuration() {
        return predictedTripDuration;
    }

    public Placemark getTo() {
        return to;
    }

    /**
     * Any earlier subscription is disposed first, so repeated attaches keep a single observer;
     * each emission goes to onTicketingStateChanged.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ticketingDisposable != null) {
            ticketingDisposable.dispose();
        }
        ticketingDisposable = TicketingBusinessService
                .observeVisibility()
                .subscribe(this::onTicketingStateChanged);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both subscriptions are disposed, so no result reaches the views after they leave the
        // window.
        super.onDetachedFromWindow();
        if (ticketingDisposable != null) {
            ticketingDisposable.dispose();
        }
        if (placemarkDisposable != null) {
            placemarkDisposable.dispose();
        }
    }

    /**
     * Clicks on the current-location container go to the given listener.
     */
    public void setCancelListener(OnClickListener listener) {
        currentLocationContainer.setOnClickListener(listener);
    }

    /**
     * Gestures on the ETA area and on the search area go to separate listeners through
     * ClickDetector.
     */
    public void setPlacemarkTouchListener(ClickDetector.GestureListener gestureListener) {
        ClickDetector.attach(gestureListener, etaContainer);
    }

    public void setSearchTouchListener(ClickDetector.GestureListener gestureListener) {
        ClickDetector.attach(gestureListener, searchContainerLayout);
    }
}
