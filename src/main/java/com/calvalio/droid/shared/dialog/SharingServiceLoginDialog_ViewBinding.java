/*
 * Wires SharingServiceLoginDialog's annotated fields to views found under a layout root and routes
 * forgot-password clicks to onLostPasswordClick; unbind undoes both.
 */
package com.calvalio.droid.shared.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class SharingServiceLoginDialog_ViewBinding implements Unbinder {
    private SharingServiceLoginDialog target;

    private View lostPasswordView;

    /**
     * Each lookup throws if the id is missing or the view has the wrong type, and the message
     * names the field involved.
     */
    public SharingServiceLoginDialog_ViewBinding(final SharingServiceLoginDialog target, View source) {
        this.target = target;

        target.logo = Utils.findRequiredViewAsType(source, R.id.login_logo, "field 'logo'", ImageView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.login_message, "field 'message'", TextView.class);
        target.user = Utils.findRequiredViewAsType(source, R.id.login_username, "field 'user'", EditText.class);
        target.pass = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'pass'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.login_forgot_password, "field 'lostPassword' and method 'onLostPasswordClick'");
        target.lostPassword = Utils.castView(view, R.id.login_forgot_password, "field 'lostPassword'", TextView.class);
        lostPasswordView = view;
        // DebouncingOnClickListener drops clicks that arrive too quickly after one another, so
        // repeated taps open only one tab.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLostPasswordClick();
            }
        });
    }

    /**
     * A second call throws because target is already null. Removing the click listener stops the
     * view from holding the dialog.
     */
    @Override
    public void unbind() {
        SharingServiceLoginDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.logo = null;
        target.message = null;
        target.user = null;
        target.pass = null;
        target.lostPassword = null;

        lostPasswordView.setOnClickListener(null);
        lostPasswordView = null;
    }
}
