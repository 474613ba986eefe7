/*
 * Binds and releases the view fields of a PlacemarkAdapter row holder with ButterKnife's runtime
 * helpers. The constructor looks up each view by id in the inflated source view and assigns it to
 * the matching holder field. A missing view or a view of another type makes the lookup fail, and
 * the quoted field name is used in that error. unbind clears this binding's own reference before
 * nulling every holder field, so a second call throws IllegalStateException instead of running
 * twice.
 */
package com.calvalio.droid.nearby.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.RealTimeSymbol;

public class PlacemarkAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlacemarkAdapter.ViewHolder target;

  public PlacemarkAdapter$ViewHolder_ViewBinding(PlacemarkAdapter.ViewHolder target, View source) {
    this.target = target;

    target.arrow = Utils.findRequiredViewAsType(source, R.id.routeDirectionImg, "field 'arrow'", ImageView.class);
    target.routeName = Utils.findRequiredViewAsType(source, R.id.routeName, "field 'routeName'", TextView.class);
    // routeNamePadding and minuteHolder are bound as plain View because the adapter uses them only
    // for visibility and layout parameters.
    target.routeNamePadding = Utils.findRequiredView(source, R.id.routeNamePadding, "field 'routeNamePadding'");
    target.stopName = Utils.findRequiredViewAsType(source, R.id.routeStopName, "field 'stopName'", TextView.class);
    target.noService = Utils.findRequiredViewAsType(source, R.id.noService, "field 'noService'", ImageView.class);
    target.minutes = Utils.findRequiredViewAsType(source, R.id.routeMinutes, "field 'minutes'", TextView.class);
    target.nextDeparture = Utils.findRequiredViewAsType(source, R.id.routeTime, "field 'nextDeparture'", TextView.class);
    target.nextRealTime = Utils.findRequiredViewAsType(source, R.id.routeRealtimeSymbol, "field 'nextRealTime'", RealTimeSymbol.class);
    target.minuteHolder = Utils.findRequiredView(source, R.id.routeItemMinuteInclude, "field 'minuteHolder'");
    target.bikeTitle = Utils.findRequiredViewAsType(source, R.id.bikeTitle, "field 'bikeTitle'", TextView.class);
    target.routeDown = Utils.findRequiredViewAsType(source, R.id.routeAlertDown, "field 'routeDown'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlacemarkAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arrow = null;
    target.routeName = null;
    target.routeNamePadding = null;
    target.stopName = null;
    target.noService = null;
    target.minutes = null;
    target.nextDeparture = null;
    target.nextRealTime = null;
    target.minuteHolder = null;
    target.bikeTitle = null;
    target.routeDown = null;
  }
}
