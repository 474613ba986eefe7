/*
 * Shows a MinibarViewModel in a TripHeader that is itself the whole RecyclerView row. The create
 * factory builds the header from the parent's context and passes it to the private constructor
 * with the caller's listeners and ticket subject, which are kept for the holder's life. Each bind
 * call sets the action and custom-riding listeners on the header and then hands the model,
 * occupancy listener and ticket subject to bindModel. A recycled row therefore reuses the same
 * callbacks for every model it shows.
 */
package com.calvalio.droid.go.adapter.cells;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.droid.shared.model.CustomRidingModeAction;
import com.calvalio.droid.shared.model.cpp.VehicleLocation;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.MinibarViewModel;
import com.calvalio.droid.shared.ui.TripHeader;

import io.reactivex.subjects.PublishSubject;

import app.servicealert.ActionCallback;

public class MinibarViewHolder extends RecyclerView.ViewHolder {
    private TripHeader header;
    private ActionCallback<ActionViewModel> actionListener;
    private final ActionCallback<VehicleLocation.OccupancyStatus> occupancyListener;
    private final PublishSubject<Boolean> ticketSubject;
    private ActionCallback<CustomRidingModeAction> customRidingListener;

    private MinibarViewHolder(TripHeader header, ActionCallback<ActionViewModel> actionListener, ActionCallback<CustomRidingModeAction> customRidingListener, ActionCallback<VehicleLocation.OccupancyStatus> occupancyListener, PublishSubject<Boolean> ticketSubject) {
        super(header);
        this.header = header;
        // Ticket height is zeroed once, when the header is built; bind does not set it again.
        header.setTicketHeight(0);
        this.actionListener = actionListener;
        this.customRidingListener = customRidingListener;
        this.occupancyListener = occupancyListener;
        this.ticketSubject = ticketSubject;
    }

    public static RecyclerView.ViewHolder create(ViewGroup parent, ActionCallback<ActionViewModel> actionListener, ActionCallback<CustomRidingModeAction> customRidingListener, ActionCallback<VehicleLocation.OccupancyStatus> occupancyListener, PublishSubject<Boolean> ticketSubject) {
        return new MinibarViewHolder(new TripHeader(parent.getContext()), actionListener, customRidingListener, occupancyListener, ticketSubject);
    }

    public void bind(MinibarViewModel model) {
        // Listeners are attached on every bind, always before bindModel, and they are the same
        // instances given at construction.
        header.setOnActionClickListener(actionListener);
        header.setActionCustomRidingListener(customRidingListener);
        header.bindModel(model, occupancyListener, ticketSubject);
    }
}
