/*
 * An RxJava function that centers the view model's map on each RouteDetails as a side effect and
 * passes the same object on unchanged, so it can sit in a map step.
 */
package app.route;

import com.calvalio.droid.shared.model.cpp.RouteDetails;

import io.reactivex.functions.Function;

public final class RouteDetailsMapper implements Function {
    public final RouteDetailsViewModel controller;

    public RouteDetailsMapper(RouteDetailsViewModel routeDetailsViewModel) {
        this.controller = routeDetailsViewModel;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        RouteDetailsViewModel routeDetailsViewModel = this.controller;
        // The cast throws ClassCastException for any element that is not a RouteDetails.
        RouteDetails routeDetails = (RouteDetails) obj;
        routeDetailsViewModel.centerMap(routeDetails);
        return routeDetails;
    }
}
