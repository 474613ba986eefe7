package com.belsavik.justride.sdk.ui.base.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belsavik.justride.sdk.R;
import com.belsavik.justride.sdk.ui.configuration.DrawableHelper;

import androidx.core.content.res.ResourcesCompat;

/** A base activity that acts as a container for a fragment. */
public abstract class BaseContainerActivity extends BaseActivity {

    private Fragment fragment;

    /**
     * Color.parseColor throws IllegalArgumentException for an unparseable string, so subclasses
     * must return a valid colour such as "#1A2B3C".
     */
    private int getActionBarBackgroundColour() {
        return Color.parseColor(getActionBarBackgroundColourHex());
    }

    private int getActionBarTintColour() {
        return Color.parseColor(getActionBarTintColourHex());
    }

    protected abstract String getActionBarBackgroundColourHex();

    protected abstract String getActionBarTintColourHex();

    /**
     * Use this method to provide your container with a fragment to use.
     *
     * @param arguments arguments to pass to the fragment if not {@code null}.
     * @return a new instance of a {@link Fragment}.
     */
    protected abstract Fragment getFragment(Bundle arguments);

    /**
     * Hides the back button in the action bar if one exists.
     */
    protected void hideActionBarBackButton() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBarColour(toolbar);

        // Restores the fragment saved in the bundle if there is one, otherwise builds a new one.
        if (fragment == null) {
            setFragment(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (fragment != null) {
            // Saved under the same key that setFragment reads back when the activity is recreated.
            // Nothing is saved before a fragment exists.
            getSupportFragmentManager().putFragment(outState, "CURRENT_FRAGMENT", fragment);
        }
    }

    public void setTitle(final String title) {
        // Does nothing when the activity has no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void setActionBarColour(final Toolbar toolbar) {
        toolbar.setTitleTextColor(getActionBarTintColour());
        toolbar.setBackgroundColor(getActionBarBackgroundColour());
    }

    private void setFragment(final Bundle savedInstanceState) {
        final Fragment restoredFragment;
        if (savedInstanceState != null) {
            restoredFragment = getSupportFragmentManager().getFragment(
                    savedInstanceState,
                    "CURRENT_FRAGMENT"
            );
        } else {
            restoredFragment = null;
        }

        // Covers the first launch and a saved state that holds no fragment.
        if (restoredFragment == null) {
            setNewFragment(savedInstanceState);
        } else {
            fragment = restoredFragment;
        }
    }

    private void setNewFragment(final Bundle savedInstanceState) {
        // On first launch the intent extras become the fragment's arguments, and they may be null.
        // On recreation the whole saved state bundle is passed instead.
        final Bundle arguments = savedInstanceState == null
                ? getIntent().getExtras() : savedInstanceState;
        fragment = getFragment(arguments);

        final FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(
                R.id.fragmentContainerView,
                fragment,
                fragment.getClass().getName()
        );
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the back button in the action bar if one exists. This button returns the user back to
     * the previous page.
     */
    protected void showActionBarBackButton() {
        final ActionBar actionBar = getSupportActionBar();

        //Load the back arrow with a 'null' theme
        final Drawable backArrow = ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.com_belsavik_justride_sdk_icon_back_white,
                null
        );

        // Leaves the action bar unchanged if there is no action bar or the drawable failed to
        // load.
        if (actionBar != null && backArrow != null) {
            final DrawableHelper drawableHelper = new DrawableHelper();
            // Tinted with the same colour as the toolbar title so the two match.
            drawableHelper.setDrawableTintColor(backArrow, getActionBarTintColour());

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(backArrow);
        }
    }
}
