/*
 * A cancel-ride dialog that fetches an alert first and only appears once that request succeeds.
 * show() injects dependencies, keeps the manager and tag, and calls loadAlert; on success
 * handleAlertResponse applies the alert's title, body and actions, then calls the parent show. The
 * first cancel tap calls validateCancel. If the returned cancel message is empty, the listener is
 * told and the dialog closes at once. Otherwise the spinner stops, a service-charge message
 * appears and the price is loaded, and a second tap sends cancelBooking with the stored message.
 */
package com.calvalio.droid.nearby;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import app.touch.ViewUtils;
import app.ride.RideViewModel;
import nearby.rideshare.RideshareSource;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.ui.RidesharePriceView;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.PackageAlertView;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod;
import com.calvalio.droid.shared.model.cpp.RideshareValidateCancel;
import com.calvalio.droid.shared.model.cpp.riding.TransitRide;
import com.calvalio.droid.shared.model.RequestResult;
import com.calvalio.droid.shared.ui.RideshareMessageDialog;

public class RideshareCancelDialog extends BaseRideshareDialog {
    /**
     * loadAlert uses this field, which is why show() injects dependencies before calling it.
     */
    protected RideshareSource presenter;

    @BindView(R.id.loadingImage) protected ImageView loadingImage;
    @BindView(R.id.rideshare_price_view) protected RidesharePriceView ridesharePriceView;
    @BindView(R.id.dismiss) protected TextView dismissDialog;
    @BindView(R.id.cancel_ride) protected TextView cancelRide;
    /**
     * Null until the first validation succeeds; requestCancel checks it to decide whether a tap
     * validates or books the cancellation.
     */
    private RideshareValidateCancel validateCancelResponse;
    private TransitRide ride;
    /**
     * tag and fragmentManager are kept from show() so the parent show can run later, once the
     * alert response arrives.
     */
    private String tag;
    private FragmentManager fragmentManager;
    private CancelListener cancelListener;
    // When true, the matching button is hidden; an alert action clears the flag
    private boolean showDismissButton = true;
    /**
     * Follows the same rule for the cancel button; applyAlert sets both flags to true before
     * walking the alert's actions.
     */
    private boolean showCancelButton = true;
    private String dismissButtonTitle;
    private String cancelButtonTitle;
    private String alertMessage;
    private String alertTitle;

    public RideshareCancelDialog() {
        super(R.layout.rideshare_cancel_dialog);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setRide(TransitRide ride) {
        this.ride = ride;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialogBuilder(savedInstanceState)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set again on each resume, and each call replaces the earlier listener.
        cancelRide.setOnClickListener(this::onCancelClicked);
        dismissDialog.setOnClickListener(this::onDismissClicked);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getContext() != null) {
            // getContext() is null while the dialog is not attached, hence the guard; the colour
            // comes from the product.
            dismissDialog.setTextColor(getProduct().getColor().get(getContext()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // With no alert title, the default question text is used.
        if (TextUtils.isEmpty(alertTitle)) {
            title.setText(R.string.cancel_ride_question);
        } else {
            title.setText(alertTitle);
        }

        if (!TextUtils.isEmpty(alertMessage)) message.setText(alertMessage);

        // true hides the button; false keeps it and uses the action's title if one was given.
        // Example: an alert with only a DISMISS action leaves showCancelButton true, so cancelRide
        // is GONE.
        if (showCancelButton) {
            cancelRide.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(cancelButtonTitle)) {
            cancelRide.setText(cancelButtonTitle);
        }

        if (showDismissButton) {
            dismissDialog.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(dismissButtonTitle)) {
            dismissDialog.setText(dismissButtonTitle);
        }
    }

    /**
     * ride must be set before show(), since its ref goes into this request.
     */
    private void loadAlert() {
        presenter
                .getAlertView(ride.get_ref(), getProduct().getSystemIdentifier())
                .subscribe(this::handleAlertResponse);
    }

    private void loadPrice(int serviceCharge) {
        presenter
                .getPaymentMethods(getProduct().getSystemIdentifier(), getProduct().getProductId(), null, null)
                .subscribe(subject -> handlePriceResponse(serviceCharge, subject));
    }

    private void handleAlertResponse(RequestResult value) {
        // On error the details go to ErrorDialogBuilder and super.show is skipped, so this dialog
        // never appears.
        if (value.isError()) {
            new RideshareMessageDialog.ErrorDialogBuilder(getContext())
                    .createDialog((PackageRequestError) value.getError());
        } else {
            applyAlert((PackageAlertView) value.getData());
            // Calls the parent show directly; this.show would inject again and fetch the alert a
            // second time.
            super.show(fragmentManager, tag);
        }
    }

    private void handlePriceResponse(int serviceCharge, RequestResult value) {
        if (value.isError()) {
            new RideshareMessageDialog.ErrorDialogBuilder(getContext())
                    .createDialog((PackageRequestError) value.getError());
        } else {
            RidesharePaymentMethod[] objs = (RidesharePaymentMethod[]) value.getData();
            // An empty array leaves the price view as it is. isAdded skips the update if the
            // response arrives after the fragment has been removed.
            if (objs.length > 0) {
                if (isAdded()) {
                    RidesharePaymentMethod method = getDefaultPaymentMethod(objs);
                    ridesharePriceView.setPriceAndMethod(serviceCharge, getProduct(), method);
                }
            }
        }
    }

    /**
     * Returns the first enabled method, or objs[0] when none is enabled. Example: [disabled A,
     * enabled B, enabled C] gives B. The caller only calls this with a non-empty array.
     */
    private RidesharePaymentMethod getDefaultPaymentMethod(RidesharePaymentMethod[] objs) {
        RidesharePaymentMethod method = objs[0];

        for (int i = 0; i < objs.length; i++) {
            if (objs[i].isEnabled()) {
                method = objs[i];
                break;
            }
        }
        return method;
    }

    private void handleValidateResponse(RequestResult value) {
        if (value.isError()) {
            new RideshareMessageDialog.ErrorDialogBuilder(getContext())
                    .createDialog((PackageRequestError) value.getError());
        } else {
            validateCancelResponse = (RideshareValidateCancel) value.getData();
            // An empty cancel message ends the flow here, so the cancelBooking branch in
            // requestCancel is never reached for it.
            if (TextUtils.isEmpty(validateCancelResponse.getCancelMessage())) {
                cancelListener.onCancelled();
                dismiss();
            } else {
                // Stops and hides the spinner; showServiceCharge makes the message visible again.
                ViewUtils.INSTANCE.hideLoading(loadingImage);
                loadingImage.setVisibility(View.GONE);

                // The cancel code is passed on as the service charge that the price view displays.
                showServiceCharge(validateCancelResponse.getCancelCode());
            }
        }
    }

    private void onCancelClicked(View view) {
        requestCancel();
    }

    private void onDismissClicked(View view) {
        dismiss();
    }

    private void requestCancel() {
        // First tap: show the spinner, hide the message, then validate. Further taps while
        // validation is pending take this branch again, because the response is stored only when
        // it arrives.
        if (validateCancelResponse == null) {
            loadingImage.setVisibility(View.VISIBLE);
            ViewUtils.INSTANCE.startLoading(loadingImage, null);
            message.setVisibility(View.GONE);

            presenter
                    .validateCancel(ride.get_ref(), getProduct().getSystemIdentifier())
                    .subscribe(this::handleValidateResponse);
        } else if (!TextUtils.isEmpty(validateCancelResponse.getCancelMessage())) {
            presenter
                    .cancelBooking(ride.get_ref(), getProduct().getSystemIdentifier(), validateCancelResponse.getCancelMessage())
                    .subscribe(this::onCancelSuccess, this::onCancelError);
        }
    }

    /**
     * PackageRequestError is shown in the error dialog; other throwables are shown as a short
     * message. The stored validation is kept, so the next cancel tap tries the booking again.
     */
    private void onCancelError(Throwable throwable) {
        // A throwable that is not a PackageRequestError, arriving with no context, produces no
        // message.
        if (throwable instanceof PackageRequestError)
            new RideshareMessageDialog.ErrorDialogBuilder(getContext())
                    .createDialog((PackageRequestError) throwable);
        else if (getContext() != null)
            Toast.makeText(getContext(), R.string.alert_connection_error_message, Toast.LENGTH_LONG).show();
    }

    private void onCancelSuccess() {
        cancelListener.onCancelled();
        dismiss();
    }

    /**
     * Product, ride and listener are set before show, because the alert request reads the product
     * and the ride.
     */
    public static void showCancelDialog(FragmentManager fragmentManager, RideViewModel rideViewModel, CancelListener listener) {
        RideshareCancelDialog dialog = new RideshareCancelDialog();
        dialog.setProduct(rideViewModel.getProduct());
        dialog.setRide(rideViewModel.ride);
        dialog.setCancelListener(listener);
        // This runs the overridden show below, which fetches the alert instead of displaying the
        // dialog at once.
        dialog.show(fragmentManager, "cancel_ride");
    }

    private void applyAlert(PackageAlertView alertView) {
        alertTitle = alertView.title;
        alertMessage = alertView.body;
        // Both flags start as true (button hidden); each matching action sets its flag false and
        // records its title. Example: actions [DISMISS "Keep ride"] show only the dismiss button,
        // labelled "Keep ride".
        showDismissButton = true;
        showCancelButton = true;
        for (MapLayerAction action : alertView.actions)
            switch (action.getType()) {
                case DISMISS:
                    dismissButtonTitle = action.getTitle();
                    showDismissButton = false;
                    break;
                case CANCEL_BOOKING:
                    cancelButtonTitle = action.getTitle();
                    showCancelButton = false;
                    break;
                // Any other action type leaves both buttons as they are.
                default:
                    break;
            }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Injection happens here rather than in onCreate, so presenter is set before loadAlert
        // uses it.
        TransitApp.getComponent().inject(this);
        this.fragmentManager = manager;
        this.tag = tag;
        loadAlert();
    }

    /**
     * Runs after a validation with a non-empty cancel message; the text names the product's
     * service.
     */
    private void showServiceCharge(int serviceCharge) {
        message.setVisibility(View.VISIBLE);
        String serviceName = getProduct().getServiceName();
        message.setText(getString(R.string.if_you_cancel_now_service_will_charge, serviceName));
        ridesharePriceView.setVisibility(View.VISIBLE);
        loadPrice(serviceCharge);
    }

    public interface CancelListener {
        void onCancelled();
    }
}
