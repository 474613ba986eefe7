/*
 * Shows a dialog that lists alternate routes, with a crowdsourced variant that keeps the image and
 * uses a different subtitle. newInstance packs the routes and the crowdsource flag into the
 * arguments Bundle, sets the cancel listener and shows the dialog at once. onViewCreated later
 * reads the same keys back to fill the bound views. The not-sure button cancels the dialog, so
 * that choice reaches the caller through onCancel like any other cancellation.
 */
package com.calvalio.droid.go.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calvalio.CAL.R;
import app.routes.AlternateRouteAdapter;
import com.calvalio.droid.shared.dialog.StyledDialogFragment;
import com.calvalio.droid.shared.model.cpp.AlternateRoute;

public class OverlappingLinesDialog extends StyledDialogFragment {
    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.image)
    View image;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Held only in memory, not in the arguments, so a dialog that the framework recreates has it
     * null; onCancel checks for that.
     */
    public DialogInterface.OnCancelListener cancelListener;

    public OverlappingLinesDialog() {
        super(R.layout.dialog_overlapping_lines);
    }

    public static OverlappingLinesDialog newInstance(FragmentManager fragmentManager, AlternateRoute[] alternateRoutes, boolean crowdsource, DialogInterface.OnCancelListener cancelListener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("routes", alternateRoutes);
        bundle.putBoolean("crowdsource", crowdsource);
        OverlappingLinesDialog dialog = new OverlappingLinesDialog();
        dialog.setArguments(bundle);
        dialog.setCancelListener(cancelListener);
        // FragmentManager throws IllegalStateException once the host state has been saved; the
        // dialog is then returned without being shown.
        try {
            dialog.show(fragmentManager, "overlapping_lines");
        } catch (IllegalStateException ignored) {
        }
        return dialog;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (cancelListener != null)
            cancelListener.onCancel(dialogInterface);
    }

    @OnClick(R.id.not_sure)
    protected void onNotSureClicked() {
        // Cancel rather than dismiss, so onCancel runs and the caller's listener is told.
        getDialog().cancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = super.getArguments();
        if (arguments != null) {
            // A missing flag reads as false, which hides the image and keeps the layout's own
            // subtitle.
            if (!arguments.getBoolean("crowdsource")) {
                image.setVisibility(View.GONE);
            } else {
                subtitle.setText(R.string.go_crowdsourced_alternate_route_modal_description);
            }

            AlternateRoute[] routes = (AlternateRoute[]) arguments.getSerializable("routes");

            // Null routes leave the list without a layout manager or adapter.
            if (routes != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
                recyclerView.setAdapter(new AlternateRouteAdapter(getContext(), routes));
                recyclerView.setHasFixedSize(true);
            }
        } else {
            // Without arguments there are no routes to list, so the dialog closes.
            super.dismiss();
        }
    }
}
