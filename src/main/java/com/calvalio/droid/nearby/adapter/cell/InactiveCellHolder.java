/*
 * Footer row of the nearby list whose button asks for inactive routes to be shown or hidden. bind
 * picks the button text, enabled state, colors and background from which of the primary and
 * secondary services are present. A tap swaps the button for a spinner, records an analytics event
 * and emits a Boolean on the selection subject given at construction. The spinner stays until the
 * next bind, which hides and stops it and shows the button again.
 */
package com.calvalio.droid.nearby.adapter.cell;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.drawables.ArcSpinnerDrawable;
import app.drawables.RoundedButtonDrawable;
import app.servicealert.ActionCallback;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.util.AnalyticUtility;

import io.reactivex.subjects.Subject;

public class InactiveCellHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.show_inactive_button) protected Button inactiveButton;
    @BindView(R.id.loading_container) protected ImageView loadingContainer;
    @BindView(R.id.bottom_border) protected View bottomBorder;

    /**
     * Chosen in bind and read by the click handler, so the spinner uses the color of the most
     * recent bind.
     */
    private int foregroundColor;
    private ActionCallback<Boolean> toggleListener;

    public InactiveCellHolder(final View rootView, final Subject<Boolean> selectionSubject) {
        super(rootView);
        ButterKnife.bind(this, rootView);

        // The listener is built once per holder; bind only changes the Boolean it carries through
        // setItem, which the click emits.
        toggleListener = new ActionCallback<Boolean>() {
            @Override
            public void onClick(View view) {
                showLoading(foregroundColor);
                AnalyticUtility.getInstance(rootView.getContext()).trackSimpleScreen(R.string.stats_nearby_list, R.string.stats_nearby_load_inactive_routes);
                // Disabling the button stops a second tap from emitting again before the next bind
                // enables it.
                inactiveButton.setEnabled(false);
                selectionSubject.onNext(this.getItem());
            }
        };
        inactiveButton.setOnClickListener(toggleListener);
    }

    /**
     * Reuses the spinner already on the image view and only recolors it, so repeated taps do not
     * allocate a new drawable.
     */
    private void showLoading(int foregroundColor) {
        ArcSpinnerDrawable loadingSpinner = (ArcSpinnerDrawable) loadingContainer.getDrawable();
        if (loadingSpinner == null) {
            float progressWidth = itemView.getResources().getDimension(R.dimen.progress_width);
            loadingSpinner = new ArcSpinnerDrawable(foregroundColor, progressWidth);
            loadingContainer.setImageDrawable(loadingSpinner);
        } else {
            loadingSpinner.setColor(foregroundColor);
        }
        loadingSpinner.start();
        inactiveButton.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Example: primary null and secondary present gives the text showing_inactive_lines, a
     * disabled button and a background from the secondary service alone.
     */
    public void bind(NearbyService primary, NearbyService secondary, boolean hasInactiveRoute) {
        // INVISIBLE rather than GONE keeps the border's layout space when there is no secondary
        // service.
        bottomBorder.setVisibility(secondary == null ? View.INVISIBLE : View.VISIBLE);
        // The emitted value is the opposite of hasInactiveRoute, so a tap asks for the other
        // state.
        toggleListener.setItem(!hasInactiveRoute);
        // Color priority is primary, then secondary, then the white color resource.
        if (primary != null) {
            foregroundColor = primary.getForegroundColor(inactiveButton.getContext());
        } else if (secondary != null) {
            foregroundColor = secondary.getForegroundColor(inactiveButton.getContext());
        } else {
            foregroundColor = ContextCompat.getColor(itemView.getContext(), R.color.white);
        }
        // Reset any loading state left by an earlier tap, since holders are reused for other rows.
        loadingContainer.setVisibility(View.GONE);
        if (loadingContainer.getDrawable() != null) {
            ((ArcSpinnerDrawable)loadingContainer.getDrawable()).stop();
        }
        inactiveButton.setVisibility(View.VISIBLE);
        inactiveButton.setEnabled(true);
        if (secondary == null) {
            if (hasInactiveRoute) {
                inactiveButton.setText(R.string.no_inactive_lines);
            } else {
                inactiveButton.setText(R.string.show_inactive_routes);
            }
        } else if (primary == null) {
            inactiveButton.setText(R.string.showing_inactive_lines);
            inactiveButton.setEnabled(false);
        } else {
            inactiveButton.setText(R.string.hide_inactive_lines);

        }
        RoundedButtonDrawable background = new RoundedButtonDrawable(itemView.getContext());
        if (primary != null) {
            background.applyServiceColors(primary, secondary, itemView.getContext());
        } else if (secondary != null) {
            background.setService(secondary, itemView.getContext());
        } else {
            background.setColors(ContextCompat.getColor(itemView.getContext(), R.color.notice_background), 0, ContextCompat.getColor(itemView.getContext(), R.color.text));
        }
        inactiveButton.setTextColor(foregroundColor);
        ViewCompat.setBackground(itemView, background);
    }
}
