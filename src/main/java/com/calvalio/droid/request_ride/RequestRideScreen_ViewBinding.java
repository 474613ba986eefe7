/*
 * Binds RequestRideScreen's pin, location button and pickup view by id, failing if any of them is
 * missing. Button clicks are routed to onCurrentLocationClick through a DebouncingOnClickListener.
 * unbind clears those fields and the listener before releasing the base binding.
 */
package com.calvalio.droid.request_ride;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.ui.ConfirmPickupLocationView;
import com.calvalio.droid.shared.screen.BaseMapScreen_ViewBinding;

public class RequestRideScreen_ViewBinding extends BaseMapScreen_ViewBinding {
    private RequestRideScreen target;
    /**
     * Holds the location button so that unbind can detach its click listener after the screen's
     * field has been nulled.
     */
    private View view2131362171;

    public RequestRideScreen_ViewBinding(RequestRideScreen target, View source) {
        super(target, source);

        this.target = target;

        target.locationPin = Utils.findRequiredViewAsType(source, R.id.location_pin, "field 'locationPin'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.current_location_button, "field 'currentLocationButton' and method 'onCurrentLocationClick'");
        target.currentLocationButton = Utils.castView(view, R.id.current_location_button, "field 'currentLocationButton'", FloatingActionButton.class);
        view2131362171 = view;
        // DebouncingOnClickListener drops clicks that arrive in rapid succession, so fast taps
        // move the camera only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCurrentLocationClick();
            }
        });
        target.confirmPickupLocationView = Utils.findRequiredViewAsType(source, R.id.confirmation_pickup, "field 'confirmPickupLocationView'", ConfirmPickupLocationView.class);
    }

    @Override
    public void unbind() {
        RequestRideScreen target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.locationPin = null;
        target.currentLocationButton = null;
        target.confirmPickupLocationView = null;

        view2131362171.setOnClickListener(null);
        view2131362171 = null;

        // The base binding is released last, after this class's own views.
        super.unbind();
    }
}
