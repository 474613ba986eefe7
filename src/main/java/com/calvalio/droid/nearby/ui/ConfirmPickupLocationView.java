/*
 * A pickup-confirmation panel for a rideshare product: it shows the pickup address, price, seat
 * choice and payment card, and on confirmation emits a PickupConfirmation through the Subject it
 * was given. Callers bind a product and placemark with bindWithPlacemark, then supply payment
 * methods with setPaymentMethods; each of these ends in refresh, which sets row visibility and
 * resolves the address text. Seat and payment choices come from bottom-sheet dialogs whose item
 * ids feed back into the seatCount and selectedPaymentMethod state. Addresses with no usable name
 * are reverse-geocoded asynchronously, and a result is applied only if its placemark is still the
 * current one.
 */
package com.calvalio.droid.nearby.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.PickupConfirmation;
import com.calvalio.droid.shared.service.GeocodeCallback;
import com.calvalio.droid.shared.service.ReverseGeocodeTask;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.IconRepository;

import io.reactivex.subjects.Subject;

import java.util.List;

public class ConfirmPickupLocationView extends ConstraintLayout {
    @BindView(R.id.confirmation_pickup_button)
    protected TextView confirmationButton;

    @BindView(R.id.address)
    protected TextView addressTextView;

    @BindView(R.id.last_digit)
    protected TextView lastDigit;

    @BindView(R.id.card_image)
    protected ImageView cardImage;

    @BindView(R.id.rideshare_price)
    protected TextView price;

    @BindView(R.id.rideshare_price_background)
    protected View backgroundPrice;

    @BindView(R.id.rideshare_riders)
    protected ImageView ridersImage;

    @BindView(R.id.seats_available)
    protected TextView seatsAvailableTextView;

    @BindView(R.id.separator)
    protected View separatorLayout;

    @BindView(R.id.separator_horizontal)
    protected View separatorHorizontal;

    @BindView(R.id.seats_layout)
    protected View seatsLayout;

    @BindView(R.id.card_layout)
    protected View cardLayout;

    @BindView(R.id.credit_group)
    protected View creditGroup;
    /**
     * Pickup location shown and confirmed. refresh dereferences it, so it must be set before
     * refresh runs. Async geocode callbacks compare against it by identity to tell whether their
     * result is stale.
     */
    private Placemark placemark;
    private RideshareProduct product;
    private Subject confirmSubject;
    private RidesharePaymentMethod selectedPaymentMethod;
    /**
     * Zero means the rider has not picked a seat count yet. Otherwise it holds 1 for "just me", or
     * the total rider count taken from the seats dialog item id.
     */
    private int seatCount = 0;
    private RidesharePaymentMethod[] paymentMethods;
    /**
     * Parallel to paymentMethods, with the same length. A slot stays null until that method's icon
     * finishes loading.
     */
    private Bitmap[] methodBitmaps;
    /**
     * Passed with every analytics event this view records.
     */
    private int requestId;

    public ConfirmPickupLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout into this view, then fills the annotated fields. The view fields are
     * only usable after this call.
     */
    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
        setFocusable(true);
        inflate(getContext(), R.layout.ridesharing_pickup_confirmation, this);
        ButterKnife.bind(this, this);
    }

    private void onSeatsClick(View v) {
        showSeatsDialog();
    }

    private void onCardClick(View v) {
        showPaymentDialog();
    }

    /**
     * which is the sheet item id. Payment entries use their array index as id, so only ids below
     * the array length select a method. The card row is then redrawn with the new choice.
     */
    private void onPaymentMethodSelected(DialogInterface dialog, int which) {
        if (which < paymentMethods.length) {
            selectedPaymentMethod = paymentMethods[which];
            AnalyticUtility.getInstance(getContext()).trackScreenAction(requestId, R.string.stats_rideshare_change_payment_method);
            updateCardDisplay();
        }
    }

    /**
     * The "just me" item has id R.id.rideshare_just_me, and every other seat item's id already
     * equals the total rider count, so which is stored directly. Cancel leaves the current choice
     * unchanged. Analytics fires only when a multi-seat count differs from the previous one.
     */
    private void onSeatsSelected(DialogInterface dialog, int which) {
        if (which != R.id.cancel) {
            if (which == R.id.rideshare_just_me) {
                seatCount = 1;
                seatsAvailableTextView.setText(getResources().getQuantityString(R.plurals.seats_reserved, 1, 1));
            } else {
                if (seatCount != which)
                    AnalyticUtility.getInstance(getContext()).trackScreenAction(requestId, R.string.stats_rideshare_change_number_passenger);
                seatCount = which;
                seatsAvailableTextView.setText(getResources().getQuantityString(R.plurals.seats_reserved, which, which));
            }
        }
    }

    /**
     * index is the method's position in paymentMethods. Only the first returned bitmap is kept. A
     * failed or empty load leaves the slot null.
     */
    private void onMethodBitmapLoaded(int index, boolean loaded, List bitmaps) {
        if (loaded && !bitmaps.isEmpty()) {
            methodBitmaps[index] = (Bitmap) bitmaps.get(0);
        }
    }

    /**
     * Requires selectedPaymentMethod to be set. The horizontal separator divides the seats and
     * card rows, so it shows only when the seats row is also visible.
     */
    private void updateCardDisplay() {
        creditGroup.setVisibility(VISIBLE);
        separatorLayout.setVisibility(VISIBLE);
        cardLayout.setVisibility(VISIBLE);
        if (seatsLayout.getVisibility() == View.VISIBLE) {
            separatorHorizontal.setVisibility(VISIBLE);
        } else {
            separatorHorizontal.setVisibility(GONE);
        }

        lastDigit.setText(selectedPaymentMethod.getLabel());
        // Clears the previous card icon before the asynchronous load, so an old card's icon does
        // not linger while the new one loads.
        cardImage.setImageDrawable(null);
        IconRepository cardIcon = IconRepository.of(selectedPaymentMethod.getPaymentKey());
        cardIcon.setSizeDp(17);
        cardIcon.loadIntoViews(cardImage);
    }

    /**
     * Geocodes the placemark current at call time. If another placemark was set meanwhile, the
     * result is dropped. Failures are ignored and the address text stays as it was.
     */
    private void fetchPlacemarkName() {
        final Placemark target = placemark;
        new ReverseGeocodeTask(getContext(), new GeocodeCallback<Placemark>() {
            @Override
            public void onSuccess(Placemark result) {
                if (target != placemark) {
                    return;
                }
                target.setName(result.getName());
                setCurrentPlacemark(target);
            }

            @Override
            public void onFailure(String message, Exception e) {
            }
        }).execute(placemark);
    }

    private void showPaymentDialog() {
        BottomSheet.Builder dialog = new BottomSheet.Builder(getContext(), R.style.BottomSheet_StyleDialog);
        dialog.title(R.string.change_method_payment);
        // Each entry's id is its array index, which onPaymentMethodSelected relies on. Its icon is
        // whatever bitmap has loaded so far for that index.
        for (int i = 0; i < paymentMethods.length; i++) {
            BitmapDrawable icon = new BitmapDrawable(getResources(), methodBitmaps[i]);
            SpannableString title = new SpannableString(paymentMethods[i].getId());
            title.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.sheet(
                i,
                icon,
                paymentMethods[i].getLabel());
        }
        // A cancel entry from a menu resource follows the payment entries.
        dialog.sheet(R.menu.cancel);
        dialog.listener((dialogInterface, which) -> onPaymentMethodSelected(dialogInterface, which));
        dialog.show();
    }

    /**
     * The title and the first label change when the product allows only one seat.
     */
    private void showSeatsDialog() {
        String title = product.getMaxSeats() == 1 ? getContext().getString(R.string.product_only_supports_one_passenger, product.getName()) :
            getContext().getString(R.string.how_many_seats_do_you_need);

        BottomSheet.Builder bottomSheet = new BottomSheet.Builder(getContext(), R.style.BottomSheet_StyleDialog);
        bottomSheet.title(title);
        bottomSheet.listener((dialogInterface, which) -> onSeatsSelected(dialogInterface, which));

        SpannableString justme;
        if (product.getMaxSeats() == 1) {
            justme = new SpannableString(getContext().getString(R.string.yes_just_me));
        } else {
            justme = new SpannableString(getContext().getString(R.string.just_me));
        }
        justme.setSpan(new ColoredTextStyle(getContext(), product.getColor()), 0, justme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomSheet.sheet(R.id.rideshare_just_me, justme);

        // Example with maxSeats 3: i=2 gives seatNumber 1 ("me plus one") with id 2, then i=1
        // gives seatNumber 2 with id 3, so each id is the total rider count. With maxSeats 1 the
        // loop does not run.
        for (int i = product.getMaxSeats() - 1; i > 0; i--) {
            int seatNumber = product.getMaxSeats() - i;
            SpannableString menuItem = new SpannableString(getResources().getQuantityString(R.plurals.me_plus_friends, seatNumber, seatNumber));
            menuItem.setSpan(new ColoredTextStyle(getContext(), product.getColor()), 0, menuItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bottomSheet.sheet(seatNumber + 1, menuItem);
        }

        SpannableString cancel = new SpannableString(getContext().getString(R.string.cancel));
        cancel.setSpan(new ColoredTextStyle(getContext(), product.getColor()), 0, cancel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The menu's cancel item is swapped for one with the same R.id.cancel id but a
        // product-coloured label, so onSeatsSelected still recognizes it.
        bottomSheet.sheet(R.menu.cancel_only);
        bottomSheet.remove(R.id.cancel).sheet(R.id.cancel, cancel);
        bottomSheet.show();
    }

    /**
     * Returns the first enabled method, or the first element if none is enabled. Needs a non-empty
     * array, which is the only case setPaymentMethods calls it in.
     */
    private RidesharePaymentMethod getLastPaymentMethod() {
        for (RidesharePaymentMethod paymentMethod : paymentMethods)
            if (paymentMethod.isEnabled())
                return paymentMethod;

        return paymentMethods[0];
    }

    /**
     * A null argument leaves the current placemark and text unchanged.
     */
    private void setCurrentPlacemark(Placemark placemark) {
        if (placemark != null) {
            this.placemark = placemark;
            addressTextView.setText(placemark.getName());
        }
    }

    /**
     * Needs product and placemark already set. It shows the price badge only for a non-empty price
     * string, shows the seats row when the product shows or prompts seats, and shows the card row
     * when payment methods exist.
     */
    public void refresh() {
        if (!product.getPrice().isEmpty()) {
            backgroundPrice.setVisibility(VISIBLE);
            price.setText(product.getPrice());
            price.setVisibility(VISIBLE);
        } else {
            price.setVisibility(GONE);
            backgroundPrice.setVisibility(GONE);
        }

        if (product.showSeats() || product.shouldPromptSeatsCount()) {
            creditGroup.setVisibility(VISIBLE);
            separatorLayout.setVisibility(VISIBLE);
            // When seats are shown but not promptable, the row is dimmed to half opacity and loses
            // its click handler and background.
            float alpha = product.shouldPromptSeatsCount() ? 1.0f : 0.5f;
            seatsLayout.setAlpha(alpha);
            seatsAvailableTextView.setText(getContext().getResources().getQuantityString(R.plurals.seats_availables, product.getMaxSeats(), product.getMaxSeats()));
            seatsLayout.setVisibility(View.VISIBLE);
            if(cardLayout.getVisibility() == View.VISIBLE) {
                separatorHorizontal.setVisibility(VISIBLE);
            }
            if (product.shouldPromptSeatsCount()) {
                seatsLayout.setOnClickListener(v -> onSeatsClick(v));
            } else {
                seatsLayout.setOnClickListener(null);
                seatsLayout.setBackground(null);
            }
        } else {
            creditGroup.setVisibility(GONE);
            separatorLayout.setVisibility(GONE);
            seatsLayout.setVisibility(GONE);
            separatorHorizontal.setVisibility(VISIBLE);
        }
        if (paymentMethods != null && paymentMethods.length > 0) {
            updateCardDisplay();
        } else {
            // With no payment methods the card row is hidden. The vertical separator stays only if
            // the seats row is still visible.
            cardLayout.setVisibility(GONE);
            separatorHorizontal.setVisibility(GONE);
            if (seatsLayout.getVisibility() == View.GONE) {
                separatorLayout.setVisibility(GONE);
            }
        }
        if (paymentMethods != null && paymentMethods.length > 0) {
            cardLayout.setOnClickListener(v -> onCardClick(v));
        }
        // An empty name is geocoded. A name equal to the localized "your location" string is
        // replaced by the stored address, or geocoded if there is no address. Any other name is
        // shown as is.
        if (TextUtils.isEmpty(placemark.getName())) {
            fetchPlacemarkName();
        } else if (placemark.getName().equals(getContext().getString(R.string.your_location))) {
            if (TextUtils.isEmpty(placemark.getAddress())) {
                fetchPlacemarkName();
            } else {
                placemark.setName(placemark.getAddress());
                setCurrentPlacemark(placemark);
            }
        } else {
            setCurrentPlacemark(placemark);
        }
    }

    /**
     * The placemark is stored first because setProduct ends in refresh, which reads it.
     */
    public void bindWithPlacemark(RideshareProduct item, int requestId, Placemark placemark, Subject confirmSubject) {
        this.placemark = placemark;
        setProduct(item, requestId, confirmSubject);
    }

    /**
     * Resets the seat choice so a previous product's count is not reused, then tints the confirm
     * button with the product's colours.
     */
    public void setProduct(RideshareProduct item, int requestId, Subject confirmSubject) {
        this.product = item;
        this.seatCount = 0;
        this.requestId = requestId;
        this.confirmSubject = confirmSubject;
        confirmationButton.getBackground().setColorFilter(this.product.getColor().get(confirmationButton.getContext()), PorterDuff.Mode.SRC_ATOP);
        confirmationButton.setTextColor(this.product.getTextColor().get(confirmationButton.getContext()));
        refresh();
    }

    /**
     * The array must not be null, since its length is read. Because this method ends in refresh,
     * the product and placemark must already be bound. The selection is reset to the first enabled
     * method, and icons load asynchronously into methodBitmaps.
     */
    public void setPaymentMethods(RidesharePaymentMethod[] paymentMethods) {
        this.paymentMethods = paymentMethods;
        methodBitmaps = new Bitmap[paymentMethods.length];
        if (paymentMethods.length > 0) {
            selectedPaymentMethod = getLastPaymentMethod();
            for (int i = 0; i < paymentMethods.length; i++) {
                IconRepository methodIcon = IconRepository.of(this.paymentMethods[i].getPaymentKey());
                methodIcon.setSizeDp(17);
                // A per-iteration copy so the lambda captures a fixed index.
                int index = i;
                methodIcon.loadBitmaps(
                        getContext(),
                        (loaded, bitmaps) -> onMethodBitmapLoaded(index, loaded, bitmaps));
            }
        }
        refresh();
    }

    @OnClick(R.id.confirmation_pickup_button)
    protected void onConfirmationClick() {
        if (placemark != null) {
            // A product that needs a seat count forces the seats dialog first, and nothing is
            // emitted until a count is chosen.
            if (product.shouldPromptSeatsCount() && seatCount == 0) {
                showSeatsDialog();
            } else {
                AnalyticUtility.getInstance(getContext()).trackScreenAction(requestId, R.string.stats_rideshare_confirm_pickup);
                // An unnamed placemark is geocoded first and emitted only on success. On failure
                // no confirmation is sent.
                if (TextUtils.isEmpty(placemark.getName())) {
                    final Placemark target = placemark;
                    new ReverseGeocodeTask(getContext(), new GeocodeCallback<Placemark>() {
                        @Override
                        public void onSuccess(Placemark result) {
                            target.setName(result.getName());
                            confirmSubject.onNext(new PickupConfirmation(target, selectedPaymentMethod, seatCount));
                        }

                        @Override
                        public void onFailure(String message, Exception e) {
                        }
                    }).execute(placemark);
                } else {
                    confirmSubject.onNext(new PickupConfirmation(placemark, selectedPaymentMethod, seatCount));
                }
            }
        }
    }

    /**
     * Builds a new placemark from the coordinates. On success it becomes the current one, which
     * also makes any pending fetchPlacemarkName result fail its identity check. Geocoding errors
     * are sent to Crashlytics.
     */
    public void setCurrentLocation(LatLng currentLocation) {
        final Placemark temporaryPlacemark = new Placemark(currentLocation.latitude, currentLocation.longitude);
        new ReverseGeocodeTask(getContext(),
            new GeocodeCallback<Placemark>() {
                @Override
                public void onFailure(String message, Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                @Override
                public void onSuccess(Placemark placemark) {
                    temporaryPlacemark.setName(placemark.getName());
                    setCurrentPlacemark(temporaryPlacemark);
                }
            })
            .execute(temporaryPlacemark);
    }
}
