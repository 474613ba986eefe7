/*
 * Reports no header views whenever getCount() is 0, and the inherited header count otherwise; the
 * rest of the list behaviour comes from NestedScrollExpandableListView.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

public class TransitExpandableListView extends NestedScrollExpandableListView {

    public TransitExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getHeaderViewsCount() {
        int adapterSize = getCount();
        if (adapterSize == 0) {
            return 0;
        } else {
            return super.getHeaderViewsCount();
        }
    }
}
