/*
 * Dialog that lists a route's destination stops and lets the user pick one. onViewCreated gets the
 * view model, starts loading stops for the native context passed in the arguments and shows a
 * spinner. While the dialog is started, each DestinationStop emitted replaces the spinner with a
 * stop dot image and updates the list. Clicking a row sends its index to the view model and closes
 * the dialog. Views are bound by the generated binding class before onViewCreated runs.
 */
package com.calvalio.droid.stop_dialog;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.calvalio.CAL.R;
import com.calvalio.droid.go.IgnoreErrorConsumer;
import com.calvalio.droid.shared.dialog.StyledDialogFragment;
import com.calvalio.droid.shared.model.cpp.schedule.DestinationStop;

import app.drawables.ArcSpinnerDrawable;
import app.drawables.StopDotDrawable;

import io.reactivex.disposables.Disposable;

import app.itinerary.ItineraryAdapter;

import stoplist.StopListViewModel;

public class StopListDialog extends StyledDialogFragment {
    /**
     * Argument key under which newInstance stores the native context handle.
     */
    public static String cppContextArg = "com.calvalio.droid.schedule.cpp_context";
    @BindView(R.id.stopPathImage)
    ImageView image;
    @BindView(R.id.stop_list)
    RecyclerView stopList;
    @BindView(R.id.loading_container)
    View loadingContainer;
    @BindView(R.id.loadingSpinner)
    ImageView loading;
    private ItineraryAdapter adapter;
    private StopListViewModel viewModel;
    private Disposable subscription;
    private ArcSpinnerDrawable spinner;

    public StopListDialog() {
        super(R.layout.dialog_stop_list);
    }

    private void onStopSelected(DestinationStop stop) {
        drawStopImage(stop);
        adapter.setDestination(stop);
        // Index 0 is already at the top, so only later selections are scrolled into view.
        if (stop.getSelectedItemIndex() > 0) {
            stopList.scrollToPosition(stop.getSelectedItemIndex());
        }
    }

    private void onIndexSelected(Integer index) {
        // Selection goes to the view model before dismissing, so it is sent even as the dialog
        // closes.
        viewModel.selectDestination(index);
        dismiss();
    }

    public static StopListDialog newInstance(long cppContext) {
        Bundle args = new Bundle();

        args.putLong(cppContextArg, cppContext);
        StopListDialog fragment = new StopListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void drawStopImage(DestinationStop stop) {
        // Called on each emission; the first one ends the loading state, later ones only redraw
        // the image.
        spinner.stop();
        loadingContainer.setVisibility(View.GONE);
        StopDotDrawable drawable = new StopDotDrawable(getContext());
        drawable.setDots("STOP_IMAGE_DRAW_CURRENT", stop.getColor(getContext()), ContextCompat.getColor(getContext(), R.color.background_level_1));
        image.setImageDrawable(drawable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume, when the dialog window exists, to stretch it to full width with height
        // following content.
        android.view.WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow()
                .setAttributes(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes on every start and disposes in onStop, so updates reach views only while
        // visible; errors are ignored.
        subscription = viewModel.getDestinationStops()
                .subscribe(this::onStopSelected, IgnoreErrorConsumer.INSTANCE);
        viewModel.notifyViewAppeared();
    }

    @Override
    public void onStop() {
        super.onStop();
        subscription.dispose();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must happen here, before onStart uses viewModel.
        viewModel = ViewModelProviders.of(this).get(StopListViewModel.class);
        view.setMinimumWidth(getDialogWidth());
        long cppContext = 0;
        Bundle args = getArguments();
        // Without arguments cppContext stays 0 and no stops are loaded, so the spinner keeps
        // running.
        if (args != null) {
            cppContext = args.getLong(cppContextArg);
            viewModel.loadDestinationStops(cppContext);
        }
        // The adapter and its click subscription are made once per fragment instance and reused
        // when the view is recreated.
        if (adapter == null) {
            adapter = new ItineraryAdapter();
            adapter.getItemClicks()
                    .subscribe(this::onIndexSelected);
        }
        stopList.setHasFixedSize(false);
        stopList.setAdapter(adapter);


        // Reuses a spinner already set on the view, otherwise creates one in the text color sized
        // from small_progress_width.
        spinner = (ArcSpinnerDrawable) loading.getDrawable();

        if (spinner == null) {
            float radius = getContext().getResources()
                    .getDimension(R.dimen.small_progress_width);
            int color = ContextCompat.getColor(getContext(), R.color.text);
            spinner = new ArcSpinnerDrawable(color, radius);
            loading.setImageDrawable(spinner);
        }
        spinner.start();
    }
}
