/*
 * Renders a ticket bar as a ConstraintLayout. init inflates view_ticket, binds the child views,
 * reads the overlay attribute and routes both click targets to openTicketDetails. bindTicket fills
 * the views from a TicketModel, or from a feed logo when the ticket has no id, and does so only
 * when the ticket reference changes. In overlay mode, showOverlay and hideOverlay push booleans
 * into a local BehaviorSubject, and a de-duplicated main-thread subscription turns them into show
 * and hide. show and hide slide the view by hiddenOffset over 500 ms.
 */
package com.calvalio.droid.ticketing.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.TicketModel;
import com.calvalio.droid.shared.screen.BaseFragment;
import com.calvalio.droid.shared.ui.ShadowImageView;
import com.calvalio.droid.shared.util.ImageType;
import com.calvalio.droid.shared.util.ThemeHelper;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.ImageLoader;
import com.calvalio.droid.shared.util.IconRepository;
import com.calvalio.droid.shared.util.SmartStringFormatter;
import com.calvalio.droid.shared.util.FontUtility;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import app.touch.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;


import androidx.core.content.ContextCompat;

public class TicketLayout extends ConstraintLayout {
    /**
     * The slide animation in progress, or null once it has finished; show and hide cancel it
     * before starting a slide the other way.
     */
    private ViewPropertyAnimatorCompat animator;
    /**
     * The translationY in pixels at which the bar sits fully below its place; it is 0 until show
     * computes it from the measured size.
     */
    protected int hiddenOffset;
    /**
     * When false, show, hide, the overlay methods and the visibility subscription all do nothing.
     */
    protected boolean overlay;
    @BindView(R.id.ticket_brand)
    protected ImageView brand;
    @BindView(R.id.count)
    protected TextView count;
    @BindView(R.id.loading_image)
    protected ImageView loadingImage;
    @BindView(R.id.royaleIcon)
    protected ShadowImageView royaleIcon;
    @BindView(R.id.royaleTextView)
    protected TextView royaleTextView;
    @BindView(R.id.royaleSeparator)
    protected View separator;
    @BindView(R.id.ticket_action)
    protected View ticketAction;
    @BindView(R.id.ticket_action_text)
    protected TextView ticketActionText;
    @BindView(R.id.ticketContainer)
    protected ConstraintLayout ticketContainer;
    @BindView(butterknife.R.id.time)
    protected TextView time;
    @BindView(butterknife.R.id.title)
    protected TextView title;
    /**
     * Replays its latest value to each new subscription, which is why showOverlay and hideOverlay
     * resubscribe before they emit.
     */
    protected BehaviorSubject<Boolean> visibilitySubject = BehaviorSubject.create();
    /**
     * Disposed by cancelSubscription but not cleared, so the field may still hold an already
     * disposed subscription.
     */
    protected Disposable subscription = null;
    /**
     * The last bound feed and ticket; openTicketDetails and setRoyaleVisible read them, and
     * bindTicket compares ticketModel by reference.
     */
    protected SharingSystemFeed sharingFeed = null;
    protected TicketModel ticketModel = null;

    public TicketLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TicketLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    /**
     * A null value hides the bar, just as false does.
     */
    private void applyVisibility(Boolean visibility) {
        if (visibility != null && visibility) {
            show();
        } else {
            hide();
        }
    }

    /**
     * Passes no attributes, so the result starts with overlay off.
     */
    public static TicketLayout create(TransitActivity transitActivity) {
        return new TicketLayout(transitActivity);
    }

    /**
     * The map layer comes from the feed if there is one, otherwise from the ticket identifier with
     * an empty second argument; when both are null, nothing happens. The context is cast to
     * TransitActivity, so the view must live in one. The page is the current fragment's secondary
     * id when it is added, and otherwise the trip plan details string id.
     */
    private void openTicketDetails() {
        MapLayer mapLayer = sharingFeed != null ? new MapLayer(sharingFeed) : ticketModel != null ? new MapLayer(ticketModel.getIdentifier(), "") : null;
        if ((mapLayer != null)) {
            MapLayerAction action = ticketModel.getAction();
            TransitActivity activity = (TransitActivity) getContext();
            BaseFragment fragment = activity.getCurrentFragment();
            int page = fragment != null && fragment.isAdded() ? fragment.getSecondaryId() : R.string.stats_trip_plan_details;
            MapBusinessService.getIdentifierOverlay(mapLayer.getIdentifier(), activity).performAction(action, mapLayer, null, null, page, null);
        }
    }

    /**
     * Sets the view to GONE only once the slide has ended, so it stays drawn while it moves out.
     */
    private void onHideFinished() {
        setVisibility(GONE);
        this.animator = null;
    }

    private void onShowFinished() {
        this.animator = null;
    }

    private void onTicketClicked(View v) {
        openTicketDetails();
    }

    private void onActionClicked(View v) {
        openTicketDetails();
    }

    protected void hide() {
        // Clicks are turned off at once, before the slide out starts.
        if (overlay && getVisibility() != GONE) {
            setClickable(false);
            // A view at a negative y skips the animation and is hidden at once.
            if (getY() >= 0) {
                if (animator != null) {
                    animator.cancel();
                }
                // This local animator shadows the field; it is stored in the field before start so
                // that a later show can cancel it.
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(this);
                animator.translationY(hiddenOffset);
                animator.setDuration(500);
                animator.withEndAction(() -> onHideFinished());
                this.animator = animator;
                animator.start();
            } else {
                setVisibility(GONE);
            }
        }
    }

    protected void show() {
        if (overlay) {
            // The slide distance is the view's height plus its bottom margin
            if (hiddenOffset <= 0 && getMeasuredHeight() > 0) {
                hiddenOffset = getMeasuredHeight() + ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
            }
            if (hiddenOffset > 0) {
                // A bar that is not yet visible is placed at the hidden offset first, so it slides
                // up instead of jumping into place.
                if (getVisibility() != VISIBLE) {
                    setTranslationY(hiddenOffset);
                }
                setVisibility(VISIBLE);
                // Clicks are turned back on only when the slide in actually runs.
                if (getY() > 0) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    ViewPropertyAnimatorCompat animator = ViewCompat.animate(this);
                    animator.translationY(0);
                    animator.setDuration(500);
                    animator.withEndAction(() -> onShowFinished());
                    this.animator = animator;
                    animator.start();
                    setClickable(true);
                }
            } else {
                // Before the first measure there is no offset, so the bar simply appears without
                // sliding.
                setVisibility(VISIBLE);
            }
        }
    }

    protected void cancelSubscription() {
        if (subscription != null) {
            subscription.dispose();
        }
    }

    protected void init(Context context, AttributeSet attributeSet) {
        // Inflating and binding must come before anything else here, because the listeners below
        // use the bound fields.
        inflate(context, R.layout.view_ticket, this);
        ButterKnife.bind(this);

        // Lets children draw into the padding and outside this view's bounds.
        setClipToPadding(false);
        setClipChildren(false);
        boolean isOverlay = false;

        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ticketLayoutAttrs);
            // Reads the first attribute of ticketLayoutAttrs, with false as the default; without
            // attributes the bar is never an overlay.
            isOverlay = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }

        int padding = context.getResources().getDimensionPixelSize(R.dimen.five_o_padding);
        setPadding(padding, 0, padding, 0);
        ticketContainer.setOnClickListener(view -> onTicketClicked(view));
        ticketAction.setOnClickListener(view -> onActionClicked(view));
        // Called last, so the visibility subscription starts only after the views are bound.
        setOverlay(isOverlay);
    }

    /**
     * Resubscribing gives distinctUntilChanged a fresh start. Example: if the subject holds true,
     * the new subscription first replays true, which calls show, and then receives false, which
     * passes as a change and calls hide.
     */
    public void hideOverlay() {
        if (overlay && getVisibility() != GONE) {
            cancelSubscription();
            subscribeVisibility();
            visibilitySubject.onNext(false);
        }
    }

    public void showOverlay() {
        // Mirrors hideOverlay; if the subject already holds true, the replayed true shows the bar,
        // and the following true is dropped as a duplicate.
        if (overlay && getVisibility() != VISIBLE) {
            cancelSubscription();
            subscribeVisibility();
            visibilitySubject.onNext(true);
        }
    }

    public void bindTicket(SharingSystemFeed feed, TicketModel ticket) {
        // A full rebind runs only for a different object, so passing the same ticket again, even
        // if it has changed, updates no views. When the reference differs, ticket must not be
        // null, since it is dereferenced at once.
        if (ticketModel != ticket) {
            // Visibility and height changes are collected in a copy of the container's constraints
            // and applied together at the end.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(ticketContainer);
            ticketContainer.setContentDescription(ticket.getAccessibilityString());

            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.five_o_padding);
            // A ticket with an id shows title, time and count; otherwise a non-null feed shows its
            // logo instead; with neither, those views keep their earlier state.
            if (!TextUtils.isEmpty(ticket.getTicketId())) {
                constraintSet.setVisibility(title.getId(), VISIBLE);
                constraintSet.setVisibility(brand.getId(), GONE);
                constraintSet.setVisibility(count.getId(), VISIBLE);

                // The count is shown only above 1 and outside overlay mode. For example, a count
                // of 3 shows "3" and drops the left padding to 0, while a count of 1 hides the
                // count and keeps both sides padded.
                if (ticket.getCount() > 1 && !overlay) {
                    setPadding(0, 0, padding, 0);

                    constraintSet.setVisibility(count.getId(), VISIBLE);
                    count.setText(String.format("%d", ticket.getCount()));
                    count.setTextColor(ticket.getCountTextColor(getContext()));
                } else {
                    setPadding(padding, 0, padding, 0);
                    constraintSet.setVisibility(count.getId(), GONE);
                }

                title.setText(ticket.getTitle());
                title.setTextColor(ticket.getTitleTextColor(title.getContext()));

                if (!TextUtils.isEmpty(ticket.getSubtitle())) {
                    constraintSet.setVisibility(time.getId(), VISIBLE);
                    time.setText(SmartStringFormatter.format(ticket.getSubtitle(), false, time.getContext()));
                } else {
                    constraintSet.setVisibility(time.getId(), GONE);
                }

                time.setTextColor(ticket.getSubtitleTextColor(time.getContext()));


                // The time line of an active ticket uses the active typeface; any other ticket
                // uses the default one.
                if (ticket.getActive()) {
                    time.setTypeface(FontUtility.getActiveTypeface(getContext()));
                } else {
                    time.setTypeface(FontUtility.getDefaultTypeface(getContext()));

                }
            } else if (feed != null) {
                constraintSet.setVisibility(title.getId(), GONE);
                constraintSet.setVisibility(time.getId(), GONE);
                constraintSet.setVisibility(count.getId(), GONE);
                constraintSet.setVisibility(brand.getId(), VISIBLE);

                setPadding(padding, 0, padding, 0);
                // The old logo is cleared, then the feed logo is loaded at 34 dp, tinted with the
                // feed color, in the dark or light variant to match the theme.
                brand.setImageDrawable(null);

                ImageType imageType = ThemeHelper.isDarkMode() ? ImageType.COLOR_DARK : ImageType.COLOR_LIGHT;
                int primaryColor = feed.getColor(getContext());

                IconRepository loader = IconRepository.of(feed.getLogo());
                loader.setImageType(imageType);
                loader.setTintColor(primaryColor);
                loader.setSizeDp(34);
                loader.loadIntoViews(brand);
            }

            final String title = ticket.getButtonTitle();
            String smartTitle = SmartStringFormatter.format(title, false, ticketActionText.getContext());
            // All-caps button titles use a slightly smaller text size
            if (smartTitle.toUpperCase().equals(smartTitle)) {
                ticketActionText.setTextSize(13);
            } else {
                ticketActionText.setTextSize(14);
            }
            SmartStringFormatter.setFormatted(title, ticketActionText);
            ticketActionText.setTextColor(ticket.getButtonTextColor());

            Context context = getContext();
            int height;
            int horPadding;

            // A "rectangle" layout gets the rounded action background, the default font, the
            // rectangle height and 10 dp of side padding; any other layout gets the floating
            // style.
            if (ticket.getAction().getSupportedLayouts().contains("rectangle")) {
                ticketAction.setBackgroundResource(R.drawable.rounded_action_button);
                ticketActionText.setTypeface(FontUtility.getDefaultTypeface(context));
                height = context.getResources().getDimensionPixelSize(R.dimen.card_rect_action_height);
                horPadding = DimensionUtils.dpToPixelsInt(10, context);
            } else {
                ticketAction.setBackgroundResource(R.drawable.rounded_floating_button);
                ticketActionText.setTypeface(FontUtility.getButtonTypeface(context));
                height = getContext().getResources().getDimensionPixelSize(R.dimen.card_round_action_height);
                horPadding = getContext().getResources().getDimensionPixelSize(R.dimen.five_o_margin);
            }
            constraintSet.constrainHeight(ticketAction.getId(), height);
            ticketAction.setPadding(horPadding, 0, horPadding, 0);

            // A "loading" layout shows a spinner tinted with the button text color.
            if (ticket.getAction().getSupportedLayouts().contains("loading")) {
                ViewUtils.showLoading(loadingImage, ticket.getButtonTextColor());
            } else {
                ViewUtils.hideLoading(loadingImage);
            }

            ImageLoader.tintDrawable(ticketAction.getBackground(), ticket.getButtonColor());
            int white = ContextCompat.getColor(getContext(), R.color.raw_white);
            // White buttons are drawn translucent
            if (ticket.getButtonColor() == white) {
                ticketAction.getBackground().setAlpha(51);
            } else {
                ticketAction.getBackground().setAlpha(255);
            }

            int backgroundColor = ticket.getBackgroundColor(getContext());
            // A value of -1 from getBackgroundColor falls back to the theme's level 2 background
            // color.
            if (backgroundColor == -1) {
                backgroundColor = getContext().getColor(R.color.background_level_2);
            }
            Drawable bgDrawable = getBackground();
            if (bgDrawable != null) {
                // Only shape, gradient and color drawables are recolored; any other background is
                // left unchanged.
                if (bgDrawable instanceof ShapeDrawable) {
                    ((ShapeDrawable) bgDrawable).getPaint().setColor(backgroundColor);
                } else if (bgDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) bgDrawable).setColor(backgroundColor);
                } else if (bgDrawable instanceof ColorDrawable) {
                    ((ColorDrawable) bgDrawable).setColor(backgroundColor);
                }
            }


            constraintSet.applyTo(ticketContainer);
        }

        // These are stored even when the rebind was skipped, so a new feed with the same ticket is
        // kept without redrawing.
        sharingFeed = feed;
        ticketModel = ticket;
    }

    protected void subscribeVisibility() {
        if (overlay) {
            // Runs on the main thread because show and hide change the view; each new subscription
            // has its own distinctUntilChanged state.
            subscription = visibilitySubject
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::applyVisibility);
        }
    }

    public void updateTicket(SharingSystemFeed feed, TicketModel ticket) {
        bindTicket(feed, ticket);
    }

    public void setRoyaleVisible(boolean isRoyaleVisible) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // A ticket must already be bound, since its action is read here; the royale views are
        // shown only when requested and the action type is PURCHASE. The constraints are cloned
        // from this layout, not from the ticket container.
        int visible = isRoyaleVisible && ticketModel.getAction().getType() == ActionType.PURCHASE ? VISIBLE : GONE;
        constraintSet.setVisibility(separator.getId(), visible);
        constraintSet.setVisibility(royaleIcon.getId(), visible);
        constraintSet.setVisibility(royaleTextView.getId(), visible);

        // Both shadow arguments use 1 dp converted to pixels, with the color from black_trans_20.
        float shadowRadius = DimensionUtils.dpToPixels(1.f, getContext());
        int shadowColor = ContextCompat.getColor(getContext(), R.color.black_trans_20);
        royaleIcon.updateShadow(shadowRadius, 0, shadowRadius, shadowColor);
        constraintSet.applyTo(this);
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
        if (overlay) {
            // The old subscription is always disposed first, so calling this twice with true does
            // not leave two subscriptions running.
            cancelSubscription();
            subscribeVisibility();
        } else {
            cancelSubscription();
        }
    }
}
