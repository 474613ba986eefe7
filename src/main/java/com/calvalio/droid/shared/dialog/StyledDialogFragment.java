/*
 * Base for dialog fragments that inflate a fixed layout into an AlertDialog, styled with
 * DialogStyle plus the app theme and given an optional title. onCreateDialog goes through
 * createDialogBuilder, which inflates the layout and calls onViewCreated itself to bind views with
 * ButterKnife. Subclasses can override createDialogBuilder to add buttons before create() is
 * called.
 */
package com.calvalio.droid.shared.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.util.ThemeHelper;
import com.calvalio.droid.shared.util.DimensionUtils;

public abstract class StyledDialogFragment extends DialogFragment {
    private int layoutId;
    private int titleRes;
    private View view;

    /**
     * A title of -1 means the dialog has no title.
     */
    public StyledDialogFragment(int layoutId) {
        this(layoutId, -1);
    }

    public StyledDialogFragment(int layoutId, int titleRes) {
        this.layoutId = layoutId;
        this.titleRes = titleRes;
    }

    /**
     * Screen width minus 80dp, capped at max_dialog_width. For example, if 80dp is 240px on a
     * 1080px-wide screen, the result is 840px unless the cap is smaller.
     */
    protected int getDialogWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.max_dialog_width);
        screenWidth -= DimensionUtils.dpToPixelsInt(80, getContext());
        return Math.min(screenWidth, maxWidth);
    }

    /**
     * The fragment's own view is never created here, so the inflated dialog view is returned
     * instead; it is null until createDialogBuilder runs.
     */
    @Override
    public View getView() {
        return view;
    }

    public AlertDialog.Builder createDialogBuilder(@Nullable Bundle savedInstanceState) {
        // The force flag lets the current app theme override matching attributes from DialogStyle.
        ContextThemeWrapper contextWrapperThemeResId = new ContextThemeWrapper(getContext(), R.style.DialogStyle);
        contextWrapperThemeResId.getTheme().applyStyle(ThemeHelper.getThemeResId(), true);

        // With a null root the layout's own root layout params are dropped, and the AlertDialog
        // supplies the parent.
        view = LayoutInflater.from(contextWrapperThemeResId).inflate(layoutId, null);
        onViewCreated(view, savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapperThemeResId, R.style.DialogStyle);
        builder.setView(view);
        builder.setCancelable(true);

        if (titleRes != -1) {
            builder.setTitle(contextWrapperThemeResId.getString(titleRes));
        }

        return builder;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return createDialogBuilder(savedInstanceState).create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }
}
