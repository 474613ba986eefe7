/*
 * A horizontal, elevated row that shows a service's name on a colored container whose opacity
 * reflects whether the row is selected. It is built only in code: the constructor inflates
 * route_step and binds its two views. setService then fills in the name, tints the container from
 * the service's color and returns this for chaining.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.NearbySimpleItems;
import com.calvalio.droid.shared.model.cpp.ServiceName;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.ThemeHelper;

public class GoStatsIndicator extends SelectableLinearLayout {

    @BindView(R.id.route_name_container)
    protected View container;
    @BindView(R.id.serviceNameView)
    protected ServiceNameView serviceNameView;

    public GoStatsIndicator(Context context) {
        super(context);
        initView(context, null);
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        // Selected rows are fully opaque; unselected rows fade to 0.4 in dark mode and 0.2
        // otherwise. The selected field is inherited.
        container.setAlpha(selected ? 1 : (ThemeHelper.isDarkMode() ? 0.4f : 0.2f));
        this.selected = selected;
    }

    protected void initView(Context context, AttributeSet attrs) {
        ViewCompat.setElevation(this, DimensionUtils.dpToPixelsInt(4, context));
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.route_step, this);
        ButterKnife.bind(this);
    }

    public GoStatsIndicator setService(final NearbyService service) {
        // Only NearbyRoute and NearbySimpleItems set a name; any other NearbyService keeps the
        // name already shown but still gets its color applied.
        if (service instanceof NearbyRoute) {
            serviceNameView.setServiceName(new ServiceName((NearbyRoute) service, true));
        } else if (service instanceof NearbySimpleItems) {
            serviceNameView.setServiceName(new ServiceName((NearbySimpleItems) service, true));
        }

        // service must not be null, since getColor is called on it here.
        final int color = service.getColor().get(container.getContext());
        // SRC_IN keeps the background's shape and replaces its color with the service color.
        container.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }
}
