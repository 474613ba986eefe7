/*
 * Lists alternate routes in simple route cells. Tapping a cell binds to RidingModeService; once
 * connected, it confirms that route on the service's current ride session and then unbinds. Each
 * tap creates its own connection that carries the tapped route, so taps share no state.
 */
package app.routes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ride.RideViewModel;
import app.servicealert.ActionCallback;

import com.calvalio.CAL.R;
import com.calvalio.droid.go.adapter.cells.SimpleRouteCellHolder;
import com.calvalio.droid.shared.model.cpp.AlternateRoute;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.service.RidingModeService;

public class AlternateRouteAdapter extends RecyclerView.Adapter<SimpleRouteCellHolder> {

    private AlternateRoute[] routes;
    private Context context;

    public AlternateRouteAdapter(Context context, AlternateRoute[] routes) {
        this.routes = routes;
        this.context = context;
    }
    
    private void bindAndConfirmRoute(AlternateRoute route) {
        // With no context there is nothing to bind from, so the tap does nothing.
        if (context == null) return;

        final var intent = new Intent(context, RidingModeService.class);
        final var connection = new ConnectionImpl(route);
        // BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later,
        // asynchronously, in onServiceConnected.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @NonNull
    @Override
    public SimpleRouteCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_simple_route, parent, false);
        return new SimpleRouteCellHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleRouteCellHolder holder, int position) {
        final var route = routes[position];

        // The route is captured when the holder is bound, so the click confirms the route shown in
        // that cell.
        holder.itemView.setOnClickListener(new ActionCallback<NearbyRoute>() {
            @Override
            public void onClick(View view) {
                bindAndConfirmRoute(route);
            }
        });
        holder.bind(route);
    }

    @Override
    public int getItemCount() {
        return routes.length;
    }

    private class ConnectionImpl implements ServiceConnection {
        private final AlternateRoute route;

        public ConnectionImpl(AlternateRoute route) {
            this.route = route;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // This cast holds only if the service returns a RideBinder from onBind, as a local
            // same-process binding does.
            final RidingModeService.RideBinder binder = (RidingModeService.RideBinder) iBinder;
            final RideViewModel session = binder.getSession();

            // With no active session nothing is confirmed, but the connection still unbinds.
            if (session != null) {
                session.ride.confirmRidingRoute(route.getRoute());
            }
            // Unbinding after one use keeps the connection from holding the service bound after
            // the route is confirmed.
            context.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) { }
    }
}
