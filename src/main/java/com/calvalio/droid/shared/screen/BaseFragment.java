/*
 * Provides the shared base for the app's fragment screens: each instance inflates its layout once
 * and hands the same content view back on later view creations, unless the theme changed since it
 * was inflated. onCreateView decides between reuse and reinflation, and on a theme change it first
 * calls onViewRecreated so subclasses can drop state that depends on the theme. onStart registers
 * with the default EventBus and onStop clears the Rx disposables and unregisters; both also ask
 * the TransitActivity to refresh. Objects passed to emit go to the subject set through setSubject,
 * and onDestroy completes that subject.
 */
package com.calvalio.droid.shared.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.search.SearchScreen;
import com.calvalio.droid.searchResults.SearchResultsFragment;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.util.AppUtils;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.ThemeHelper;
import com.calvalio.droid.trip_planner.TripPlannerResultsFragment;

import app.touch.ViewUtils;

import io.reactivex.subjects.Subject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {
    /**
     * Static, so every screen shares it: it holds the last non-zero status bar height that any
     * instance measured in getCachedInsetTop.
     */
    private static int statusBarHeight;
    public ScreenNavigator core;
    private Subject<Object> subject;
    private int layoutId;
    private int secondaryId;
    private View contentView;
    /**
     * Dark mode flag and theme resource id recorded when contentView was last inflated;
     * onCreateView compares them with the current theme to decide whether the cached view can be
     * reused.
     */
    private boolean cachedFlag;
    private int cachedValue;
    @BindView(R.id.top_content)
    protected View topContent;
    protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * This class only ever sets this to true, in onViewRecreated; BaseMapScreen passes it to
     * onMapRefreshed.
     */
    protected boolean refreshNeeded = false;

    public BaseFragment() {
    }

    public int getSecondaryId() {
        return secondaryId;
    }

    protected int getTopInset() {
        // Adds the screen height and the status bar height, both read from ViewUtils for the
        // current activity.
        return ViewUtils.INSTANCE.getScreenHeight(getActivity()) + getStatusBarHeight();
    }

    public int getLayoutId() {
        return layoutId;
    }

    public View getContentView() {
        return contentView;
    }

    /** The stats section this screen reports under: the secondary id it was built with. */
    protected int getStatsSectionId() {
        return secondaryId;
    }

    /** Height of this screen's content view, 0 before it is laid out. */
    protected int getContentHeight() {
        return contentView != null ? contentView.getHeight() : 0;
    }

    /**
     * The activity offers the back press to its main screen first. True means the screen handled
     * it; the base handles nothing.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected int getStatusBarHeight() {
        return ViewUtils.INSTANCE.getStatusBarHeight(getActivity());
    }

    /**
     * A reading of 0 keeps the stored value: once any screen has measured 24, a later 0 still
     * returns 24. If no screen has measured a non-zero height yet, it returns 0.
     */
    protected int getCachedInsetTop() {
        int calculatedStatusBar = ViewUtils.INSTANCE.getStatusBarHeight(getActivity());
        if (calculatedStatusBar != 0) {
            statusBarHeight = calculatedStatusBar;
        }
        return statusBarHeight;
    }

    /**
     * Called when the cached view is inflated again because the theme no longer matches.
     *
     * @param isDarkMode the negation of the previously cached dark mode flag.
     */
    protected void onViewRecreated(Boolean isDarkMode) {
        refreshNeeded = true;
    }

    protected <T> void emit(T object) {
        // Does nothing until setSubject has been called.
        if (subject != null) subject.onNext(object);
    }

    public <T> void setSubject(Subject<T> subject) {
        // Unchecked cast so that emit can pass any type; the caller must make sure the subject
        // accepts whatever this screen emits.
        this.subject = (Subject<Object>) subject;
    }

    public boolean isFullScreen() {
        return false;
    }

    protected void refreshActivity() {
        TransitActivity activity = (TransitActivity) getActivity();
        if (activity == null) return;
        activity.onRidingModeToggled();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        TransitApp.getComponent().inject(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Reinflates when there is no cached view, when there is no context, or when the cached
        // dark flag and theme id no longer match the current theme.
        if (contentView == null || getContext() == null || !ThemeHelper.matchesTheme(cachedFlag, cachedValue)) {
            // The hook only runs when an existing view is dropped because the theme changed, not
            // on first inflation. Example: a view cached with dark mode true, with the app now
            // light, leads to onViewRecreated(false).
            if (getContext() != null && contentView != null && !ThemeHelper.matchesTheme(cachedFlag, cachedValue)) {
                onViewRecreated(!cachedFlag);
            }

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView = inflater.inflate(this.layoutId, container, false);

            // Recorded after inflation so that the next onCreateView compares against the theme
            // this view was actually built with.
            cachedFlag = ThemeHelper.isDarkMode();
            cachedValue = ThemeHelper.getThemeResId();
        } else if (contentView.getParent() != null && contentView.getParent() instanceof ViewGroup) {
            // Detach the reused view from its previous parent
            ViewGroup parent = (ViewGroup) contentView.getParent();
            // A reused view still attached to its old parent would make the container's addView
            // throw. Clearing the layout transition and ending any pending view transition makes
            // the removal take effect at once, instead of the old parent keeping the view as an
            // animating child.
            parent.setLayoutTransition(null);
            parent.endViewTransition(contentView);
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Completing the subject tells its subscribers that this screen will emit nothing more.
        if (subject != null) subject.onComplete();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Places topContent below the status bar with a 16dp gap; the cast assumes its layout
        // params support margins.
        if (topContent != null) ((ViewGroup.MarginLayoutParams) topContent.getLayoutParams()).topMargin =
                getCachedInsetTop() + DimensionUtils.dpToPixelsInt(16, getContext());

        // These three screens are left out because they keep the keyboard open for text entry.
        if (!(this instanceof SearchScreen) && !(this instanceof SearchResultsFragment) && !(this instanceof TripPlannerResultsFragment)) {
            AppUtils.hideKeyboard(getView());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshActivity();
        // The isRegistered checks keep a repeated onStart from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Subscriptions are disposed before unregistering, so no Rx work keeps running while the
        // screen is stopped.
        disposables.clear();
        refreshActivity();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    /**
     * layoutId is what onCreateView inflates; secondaryId is what getSecondaryId and
     * getStatsSectionId return.
     */
    public BaseFragment(int layoutId, int secondaryId) {
        this.layoutId = layoutId;
        this.secondaryId = secondaryId;
    }

    /**
     * Private event type that nothing posts; it exists only to give onNullSubscribe a parameter
     * type.
     */
    private static class NullEvent {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNullSubscribe(NullEvent event) {
    }
}
