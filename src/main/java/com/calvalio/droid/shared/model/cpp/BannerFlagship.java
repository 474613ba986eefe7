/*
 * A banner for the region-in-flagship case. The constructor sets only the REGION_IN_FLAGSHIP
 * filter, with null text and zeroed colors. load must then be called with a Context to fill in the
 * localized title and message and the warning and white colors.
 */
package com.calvalio.droid.shared.model.cpp;

import android.content.Context;

import com.calvalio.CAL.R;
import androidx.core.content.ContextCompat;

public class BannerFlagship extends Banner {
    public BannerFlagship() {
        super(null, null, new Colors(0, 0), new Colors(0, 0), Filter.REGION_IN_FLAGSHIP, null);
    }

    public void load(Context context) {
        this.title = context.getString(R.string.region_in_flagship);
        this.message = context.getString(R.string.tap_to_download);
        this.color = new Colors(ContextCompat.getColor(context, R.color.warning));
        this.textColor = new Colors(ContextCompat.getColor(context, R.color.white));
    }
}
