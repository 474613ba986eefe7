/*
 * Binds BaseFragment's optional topContent view by lookup in the source view, leaving it null when
 * the layout lacks it; unbind clears it and throws if called twice.
 */
package com.calvalio.droid.shared.screen;

import android.view.View;

import butterknife.Unbinder;

import com.calvalio.CAL.R;

public class BaseFragment_ViewBinding implements Unbinder {
    private BaseFragment target;

    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        this.target = target;

        target.topContent = source.findViewById(R.id.top_content);
    }

    @Override
    public void unbind() {
        BaseFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topContent = null;
    }
}
