/*
 * Renders one alternate-route row: the row background in the route's colours, an optional branch
 * badge, the service name and the headsign. ButterKnife fills the view fields in the constructor,
 * and bind then styles each view from the NearbyRoute inside the given AlternateRoute.
 */
package com.calvalio.droid.go.adapter.cells;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.AlternateRoute;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.ServiceName;
import com.calvalio.droid.shared.ui.RoundedTextView;
import com.calvalio.droid.shared.ui.ServiceNameView;
import com.calvalio.droid.shared.util.DimensionUtils;

import app.drawables.RoundedButtonDrawable;

public class SimpleRouteCellHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.serviceNameView)
    protected ServiceNameView serviceNameView;
    @BindView(R.id.branch)
    protected RoundedTextView branch;
    @BindView(R.id.headsign)
    protected TextView headsign;

    public SimpleRouteCellHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bind(AlternateRoute alternateRoute) {
        NearbyRoute route = alternateRoute.getRoute();

        RoundedButtonDrawable transitBackground;
        // The rounded background is created only on the first bind of an item view. Later binds of
        // a recycled row reuse it and only reset its colours, so no new drawable is made per bind.
        if (itemView.getBackground() instanceof RoundedButtonDrawable) {
            transitBackground = (RoundedButtonDrawable) itemView.getBackground();
        } else {
            transitBackground = new RoundedButtonDrawable(itemView.getContext());
            // The corner radius is given as 3 dp and converted to pixels for this context's screen
            // density.
            transitBackground.setCornerRadius(DimensionUtils.dpToPixels(3.0F, itemView.getContext()));
            ViewCompat.setBackground(itemView, transitBackground);
        }
        transitBackground.setColors(route.getBackgroundColor(itemView.getContext()), route.getColor().get(itemView.getContext()), route.getBottomGlossColor(itemView.getContext()));

        // A null or empty branch code hides the badge with GONE, so it takes no space. The visible
        // case must set VISIBLE explicitly, because a recycled row may have been hidden before.
        // The badge uses the route's background colour for its text.
        if (!TextUtils.isEmpty(alternateRoute.getBranchCode())) {
            branch.setVisibility(View.VISIBLE);
            branch.setBackgroundColor(route.getForegroundDetailColor(branch.getContext()));
            branch.setTextColor(route.getBackgroundColor(branch.getContext()));
            branch.setText(alternateRoute.getBranchCode());
        } else {
            branch.setVisibility(View.GONE);
        }

        serviceNameView.setServiceName(new ServiceName(route));

        headsign.setText(alternateRoute.getHeadsign());
        headsign.setTextColor(route.getTextColor(headsign.getContext()));

    }
}
