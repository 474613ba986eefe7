/*
 * Moves a placemark's action sheet through its ActionSheetState values, driven by the view model
 * it shares with the current screen. actionInProgress shows or hides the sheet. The data fills the
 * title and subtitle, and also the action buttons once the sheet is expanded. The unlock code mode
 * swaps those buttons for the code view. Static helpers let callers find the sheet in its
 * container, ask whether it is visible or expanded, and expand it; collapse folds it back to the
 * title row.
 */
package com.calvalio.droid.nearby;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.DisplayUnlockCodeView;
import com.calvalio.droid.shared.data.PlacemarkActionSheetActionButton;
import com.calvalio.droid.shared.data.PlacemarkActionSheetViewModel;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;

/**
 * The action sheet of a tapped map placemark (TransitActivity.showPlacemarkActionSheet puts it in
 * R.id.placemark_action_sheet_content). It follows the PlacemarkActionSheetViewModel of the screen
 * in R.id.screen: it shows while actionInProgress is true, collapsed (title and subtitle) until it
 * is dragged up or its title is tapped, expanded (one button per allowed action) after.
 */
public class PlacemarkActionSheetFragment extends Fragment {
    private static final String ARG_INDEX = "index";

    /**
     * The sheet starts HIDDEN. show and isSheetVisible treat UNKNOWN the same as HIDDEN.
     */
    private ActionSheetState state = ActionSheetState.HIDDEN;
    private PlacemarkActionSheetViewModel viewModel;
    /**
     * Holds the last value passed to bind, so expanding later can build the buttons from it. It is
     * null until the first bind and whenever null data arrives.
     */
    private PlacemarkActionSheetViewModel.ActionSheetViewData data;
    private DragToDismissConstraintLayout dragLayout;
    private View overlayView;
    private TextView titleView;
    private TextView subtitleView;
    private LinearLayout actionsView;
    private View unlockCodeView;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one is
     * needed.
     */
    public PlacemarkActionSheetFragment() {
    }

    /**
     * The index is stored in the arguments, which survive when the fragment is recreated.
     */
    public PlacemarkActionSheetFragment(int index) {
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        setArguments(args);
    }

    /**
     * The sheet's view model is the one of the screen shown in R.id.screen (NearbyScreen and
     * RidingModeScreen scope it to themselves); null when no screen is shown.
     */
    public static PlacemarkActionSheetViewModel getViewModelFor(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.screen);
        // ViewModelProviders.of(screen) returns the model scoped to that screen, so the sheet and
        // the screen see the same instance.
        return screen != null ? ViewModelProviders.of(screen).get(PlacemarkActionSheetViewModel.class) : null;
    }

    private static PlacemarkActionSheetFragment find(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        // Returns null when the container is empty or holds some other fragment.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.placemark_action_sheet_content);
        return fragment instanceof PlacemarkActionSheetFragment ? (PlacemarkActionSheetFragment) fragment : null;
    }

    public static boolean isSheetVisible(FragmentActivity activity) {
        PlacemarkActionSheetFragment fragment = find(activity);
        // EXPANDING counts as visible, just as COLLAPSED and EXPANDED do.
        return fragment != null && fragment.state != ActionSheetState.HIDDEN && fragment.state != ActionSheetState.UNKNOWN;
    }

    public static boolean isSheetExpanded(FragmentActivity activity) {
        PlacemarkActionSheetFragment fragment = find(activity);
        return fragment != null && fragment.state == ActionSheetState.EXPANDED;
    }

    /**
     * Dragging a collapsed sheet up shows its action buttons.
     */
    public static void expandSheet(PlacemarkActionSheetFragment fragment) {
        // Only a collapsed sheet expands. The state is EXPANDING while bindActions builds the
        // buttons, then becomes EXPANDED. With no data yet, the state still becomes EXPANDED but
        // the actions stay hidden until the next bind builds them.
        if (fragment.state == ActionSheetState.COLLAPSED) {
            fragment.state = ActionSheetState.EXPANDING;
            fragment.bindActions();
            fragment.state = ActionSheetState.EXPANDED;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.placemark_action_sheet, container, false);
        dragLayout = view.findViewById(R.id.dragToDismissLayout);
        overlayView = view.findViewById(R.id.dragToDismisssOverlay);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        actionsView = view.findViewById(R.id.placemark_actions);
        unlockCodeView = view.findViewById(R.id.unlock_code_view);
        dragLayout.setListener(new PlacemarkSheetListener(this));
        // Tapping the title expands the sheet the same way dragging it up does.
        titleView.setOnClickListener(v -> expandSheet(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = getViewModelFor(getActivity());
        if (viewModel == null) {
            // With no screen in R.id.screen, the sheet is hidden and no observers are registered.
            hide();
            return;
        }
        viewModel.getDataLiveData().observe(getViewLifecycleOwner(), this::bind);
        // A code the view model got for the placemark shows in place of the actions; HIDE brings them back.
        viewModel.getUnlockCodeView().observe(getViewLifecycleOwner(), mode -> {
            // Only DISPLAY and DISPLAY_ANIMATED show the code view; any other mode hides it.
            boolean shown = mode == DisplayUnlockCodeView.DISPLAY || mode == DisplayUnlockCodeView.DISPLAY_ANIMATED;
            unlockCodeView.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                actionsView.setVisibility(View.GONE);
            } else if (state == ActionSheetState.EXPANDED) {
                actionsView.setVisibility(View.VISIBLE);
            }
        });
        viewModel.getActionInProgress().observe(getViewLifecycleOwner(), inProgress -> {
            // Boolean.TRUE.equals treats null as false, so a null value hides the sheet.
            if (Boolean.TRUE.equals(inProgress)) {
                show();
            } else {
                hide();
            }
        });
    }

    private void show() {
        // Only a hidden sheet is reset to COLLAPSED. A sheet that is already collapsed or expanded
        // keeps its state when shown again.
        if (state == ActionSheetState.HIDDEN || state == ActionSheetState.UNKNOWN) {
            state = ActionSheetState.COLLAPSED;
            actionsView.setVisibility(View.GONE);
        }
        dragLayout.setVisibility(View.VISIBLE);
    }

    private void hide() {
        // The state becomes HIDDEN even before the view exists, when dragLayout is still null.
        state = ActionSheetState.HIDDEN;
        if (dragLayout != null) {
            dragLayout.setVisibility(View.GONE);
        }
    }

    private void bind(PlacemarkActionSheetViewModel.ActionSheetViewData viewData) {
        data = viewData;
        if (viewData == null) {
            return;
        }
        titleView.setText(viewData.getTitle());
        String subtitle = viewData.getLayer().getName();
        String walking = viewData.getWalkingDistance();
        // For example, layer "Bikes" and walking distance "5 min" give "Bikes ·5 min". An empty
        // layer name shows only the walking distance.
        subtitleView.setText(TextUtils.isEmpty(subtitle) ? walking : subtitle + " ·" + walking);
        if (state == ActionSheetState.EXPANDED) {
            bindActions();
        }
    }

    private void bindActions() {
        // Old buttons are removed first, so rebinding on each data change does not add duplicates.
        actionsView.removeAllViews();
        Context context = getContext();
        if (data == null || context == null) {
            return;
        }
        // The click lambdas capture this local copy, so each button acts on the data it was built
        // from even after data changes.
        PlacemarkActionSheetViewModel.ActionSheetViewData viewData = data;
        for (PlacemarkActionSheetViewModel.ActionData action : viewData.getActions(context)) {
            PlacemarkActionSheetActionButton button = new PlacemarkActionSheetActionButton.Builder(context, action.getAction(), viewData.getLayer())
                    .setOnClick(() -> viewModel.performAction(viewData.getService(), action, (TransitActivity) getActivity()))
                    .build();
            actionsView.addView(button);
        }
        actionsView.setVisibility(View.VISIBLE);
    }

    /**
     * Folds an expanded sheet back to its title row; a hidden or collapsed sheet is left as it is.
     * The sheet changes at once, so animate is not used.
     */
    public void collapse(boolean animate) {
        // An EXPANDING sheet folds as well. The null check covers calls made before onCreateView.
        if (state == ActionSheetState.EXPANDED || state == ActionSheetState.EXPANDING) {
            state = ActionSheetState.COLLAPSED;
            if (actionsView != null) {
                actionsView.setVisibility(View.GONE);
            }
        }
    }

    public ActionSheetState getState() {
        return state;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public DragToDismissConstraintLayout getDragLayout() {
        return dragLayout;
    }

    public View getOverlayView() {
        return overlayView;
    }
}
