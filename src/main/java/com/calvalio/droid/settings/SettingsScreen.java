/*
 * A settings fragment that shows setting sections in a vertical RecyclerView and sends row events
 * to a SettingsViewModel and TransitLib. onViewCreated must run before onStart, because it creates
 * the view model and the adapter that onStart uses. onStart loads the sections for the map bounds
 * given to the constructor and subscribes to the adapter's event streams, the view model's
 * document-loaded signal and the caller's refresh subject. Each finished load goes to the adapter
 * through onListLoaded, then restoreScrollPosition runs once after the next layout. That step
 * applies the state saved in onStop and, if setScrollPosition was called, scrolls to that item and
 * flashes its background.
 */
package com.calvalio.droid.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.CAL.R;
import com.calvalio.droid.favorite.FavoriteEditorBottomSheet;
import com.calvalio.droid.royale.AppThemePickerScreen;
import com.calvalio.droid.royale.UpsellScreen;
import com.calvalio.droid.settings.adapter.SettingsAdapter;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.AnalyticsSource;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.SettingItem;
import com.calvalio.droid.shared.model.cpp.ThemePolicy;
import com.calvalio.droid.shared.screen.BaseFragment;
import com.calvalio.droid.shared.util.AccessibilityUtils;
import com.calvalio.droid.shared.util.ThemeHelper;

import app.settings.SettingsViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class SettingsScreen extends BaseFragment {

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    /**
     * Created in onViewCreated with this fragment as owner, so it holds the loading and saving
     * logic behind every handler below.
     */
    private SettingsViewModel viewModel;
    /**
     * The load currently in flight; loadSettings disposes it before starting another, so an older
     * result can't arrive after a newer one.
     */
    private Disposable loadDisposable;

    /**
     * The map bounds are fixed at construction and passed unchanged to every getSettingSections
     * call.
     */
    private final LatLng topLeft;
    private final LatLng bottomRight;
    /**
     * Supplied by the caller; each emission starts a fresh loadSettings and the Boolean value is
     * ignored.
     */
    private final PublishSubject<Boolean> refreshSubject;
    private SettingsAdapter adapter;
    /**
     * Kept only so showThemeDialog can refuse to open a second dialog while one is showing.
     */
    private AlertDialog themeDialog;
    private LinearLayoutManager layoutManager;
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * Written in onStop and applied once after the next layout, then set back to null so later
     * loads keep their own scroll offset.
     */
    private Parcelable savedLayoutState;
    /**
     * Null means no scroll is pending; it is cleared only after a scroll to the matching item has
     * settled.
     */
    private Integer pendingScrollPosition = null;

    public SettingsScreen(LatLng topLeft, LatLng bottomRight, PublishSubject<Boolean> refreshSubject) {
        super(R.layout.screen_settings, 0);
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
        this.refreshSubject = refreshSubject;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.loadSettings();
        // Each adapter stream goes to one handler: row and checkbox events go to the view model,
        // and theme, accent and location taps open dialogs or other screens.
        disposables.add(this.adapter.getItemSelections().subscribe(this::onItemSelected));
        disposables.add(this.adapter.getThemeSelections().subscribe(this::onThemeClicked));
        disposables.add(this.adapter.getAccentSelections().subscribe(this::openThemeOrUpsell));
        disposables.add(this.adapter.getItemClicks().subscribe(this::onItemChanged));
        disposables.add(this.adapter.getLocationSelections().subscribe(this::onPlacemarkClicked));
        disposables.add(this.viewModel.observeDocumentLoaded().subscribe(this::onViewModelSignal));
        disposables.add(this.refreshSubject.subscribe(this::onRefreshSignal));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The layout manager's state is saved so that setSections on the next load does not reset
        // the list to the top.
        this.savedLayoutState = this.recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        // A fragment instance whose view is recreated keeps its adapter, so the rows shown before
        // are not rebuilt from empty.
        if (this.adapter == null) {
            this.adapter = new SettingsAdapter(this.getContext());
            // Stable ids let RecyclerView match rows between successive setSections calls instead
            // of treating every row as new.
            this.adapter.setHasStableIds(true);
        }

        this.recyclerView.setAdapter(this.adapter);
        view.setContentDescription(this.getString(R.string.settings));
        this.smoothScroller = new LinearSmoothScroller(view.getContext()) {
            // Snap the target item to the top of the list
            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }

        };

        this.layoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // Row change animations are turned off while an accessibility service is enabled.
        if (AccessibilityUtils.hasEnabledAccessibilityService((AccessibilityManager) this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE))) {
            this.recyclerView.setItemAnimator(null);
        }
    }

    /**
     * The position is an adapter position; if that row has no laid-out view, the animators still
     * run but change nothing. Timing: 60 ms delay, 800 ms fade to the highlight colour, then 230
     * ms delay and 800 ms back, about 1.9 s in all.
     */
    private void highlightView(Integer position) {
        View highlightedView = this.layoutManager.findViewByPosition(position);
        int colorFrom = this.getContext().getColor(R.color.background_level_1);
        int colorTo = this.getContext().getColor(R.color.setting_hightlight);

        final ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues(colorFrom, colorTo);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setDuration(800);
        colorAnimation.setStartDelay(60);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (highlightedView != null) {
                    highlightedView.setBackgroundColor((Integer) animation.getAnimatedValue());
                }
            }

        });

        // The clone is taken before the end listener below is added, so the fade-back copy keeps
        // the duration, evaluator and update listener but does not restart itself when it ends.
        final ValueAnimator colorAnimationEnding = colorAnimation.clone();
        colorAnimationEnding.setIntValues(colorTo, colorFrom);
        colorAnimationEnding.setStartDelay(230);

        // Fade back to the original background once the highlight is shown
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                colorAnimationEnding.start();
            }
        });

        colorAnimation.start();
    }

    /**
     * Only stores the target; it takes effect after the next completed load, in
     * restoreScrollPosition.
     */
    public void setScrollPosition(int position) {
        this.pendingScrollPosition = position;
    }

    private void onItemSelected(SettingItem item) {
        this.viewModel.updateSetting(item);
        TransitLib.getInstance(this.getContext()).setDataReady(true);
        TransitLib.getInstance(this.getContext()).setActivityVisible(true);
    }

    private void onThemeClicked(SettingItem item) {
        this.showThemeDialog();
    }

    private void openThemeOrUpsell(SettingItem item) {
        // Subscribers go to the theme picker; everyone else goes to the upsell screen. Both are
        // tagged with the settings source.
        if (TransitLib.isSubscribedToRoyale()) {
            core.showAppThemePicker(AppThemePickerScreen.AnalyticSource.SETTINGS);
        }
        else {
            core.showUpsell(UpsellScreen.AnalyticSource.SETTINGS);
        }
    }

    private void onItemChanged(SettingItem item) {
        this.viewModel.saveSetting(item);
    }

    private void onPlacemarkClicked(Placemark placemark) {
        // The editor opens only for a known location with no missing favourite type. Any other
        // case opens the favourite search for the missing type, which can be NONE when the
        // location type is UNKNOWN.
        if (placemark.getMissingFavoriteType() == Placemark.FavoriteType.NONE && placemark.getLocationType() != Placemark.LocationType.UNKNOWN) {
            this.showFavoriteEditor(placemark);
        }
        else {
            core.showFavoriteSearchByType(AnalyticsSource.Source.PROFILE, placemark.getMissingFavoriteType());
        }
    }

    private void onViewModelSignal(Boolean b) {
        // The document-loaded signal only asks the view model to reload; the list itself is
        // refreshed by other loads.
        this.viewModel.reload();
    }

    private void onRefreshSignal(Boolean b) {
        this.loadSettings();
    }

    private void onListLoaded(ArrayList list) {
        this.adapter.setSections(list);
        // The scroll restore is scheduled after setSections so it runs against the new rows.
        this.restoreScrollPosition();
    }

    /**
     * selectedIndex is not used; the policy comes from the list's checked position, which for a
     * single-choice list is the row just tapped. The settings are reloaded so the theme row shows
     * the new policy before the policy is applied to the activity.
     */
    private void onThemePolicySelected(AppCompatActivity themeActivity, DialogInterface dialogInterface, int selectedIndex) {
        dialogInterface.dismiss();
        ThemePolicy themePolicy = ThemePolicy.fromMenuIndex(((AlertDialog) dialogInterface).getListView().getCheckedItemPosition());
        TransitLib.setThemePolicy(themePolicy);
        this.loadSettings();
        ThemeHelper.updateThemePolicy(themeActivity, themePolicy);

    }

    /**
     * The name, type and id reported by the editor are ignored; the view model reload picks up the
     * change.
     */
    private void onFavoriteSaved(String name, Placemark.FavoriteType favoriteType, int locationId) {
        this.viewModel.reload();
        TransitLib.getInstance(this.getContext()).setActivityVisible(true);
    }

    private void loadSettings() {
        Disposable disposable = this.loadDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
        this.loadDisposable = this.viewModel.getSettingSections(this.topLeft, this.bottomRight)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onListLoaded);
        // The load is also added to the fragment's shared disposables, so clearing those stops it
        // as well.
        disposables.add(this.loadDisposable);
    }

    private void restoreScrollPosition() {
        // One-shot listener: it removes itself first, so each load gets exactly one restore pass.
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SettingsScreen.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (SettingsScreen.this.savedLayoutState != null && SettingsScreen.this.recyclerView.getLayoutManager() != null) {
                    SettingsScreen.this.recyclerView.getLayoutManager().onRestoreInstanceState(SettingsScreen.this.savedLayoutState);
                    SettingsScreen.this.savedLayoutState = null;
                }

                if (SettingsScreen.this.pendingScrollPosition != null) {
                    // The adapter maps the pending value to an adapter position. If it finds none,
                    // nothing scrolls and the value stays pending for the next load.
                    Integer scrollPosition = SettingsScreen.this.adapter.findPositionOfItem(SettingsScreen.this.pendingScrollPosition);
                    if (scrollPosition != null) {
                        // Leave a few rows above the target item visible
                        int scrollTooPosition = Math.max(scrollPosition - 3, 0);
                        SettingsScreen.this.smoothScroller.setTargetPosition(scrollTooPosition);

                        // When the smooth scroll comes to rest, the target row flashes, the
                        // pending target is cleared and the listener detaches, so it fires once.
                        SettingsScreen.this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    highlightView(scrollPosition);
                                    SettingsScreen.this.pendingScrollPosition = null;
                                    recyclerView.removeOnScrollListener(this);
                                }
                            }

                        });

                        // The smooth scroll starts 500 ms later on the view's message queue; the
                        // idle listener above is already attached by then.
                        SettingsScreen.this.recyclerView.postDelayed(this::scrollToRestoredPosition, 500);
                    }

                }
            }

            private void scrollToRestoredPosition() {
                SettingsScreen.this.layoutManager.startSmoothScroll(SettingsScreen.this.smoothScroller);
            }

        });

    }

    /**
     * Returns without showing anything if the fragment has no context or activity, or if the
     * previous theme dialog is still showing.
     */
    private void showThemeDialog() {
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        ThemePolicy selectedPolicy = TransitLib.getThemePolicy();
        AppCompatActivity themeActivity = (AppCompatActivity) this.getActivity();
        if (themeActivity == null) {
            return;
        }
        Dialog dialog = this.themeDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(themeActivity, R.style.DialogStyle);
        builder.setCancelable(true);
        // The current policy's menu index is pre-checked, and a tap goes straight to
        // onThemePolicySelected.
        builder.setSingleChoiceItems(R.array.theme_policy, selectedPolicy.getMenuIndex(), (dialog1, selectedIndex) -> this.onThemePolicySelected(themeActivity, dialog1, selectedIndex));
        builder.setTitle(R.string.android_theme_settings_title);
        builder.setNegativeButton(R.string.cancel, null);
        // show() returns the dialog, which is kept for the showing check above.
        this.themeDialog = builder.show();
    }

    private void showFavoriteEditor(Placemark placemark) {
        FavoriteEditorBottomSheet fragment = FavoriteEditorBottomSheet.newInstance(placemark, AnalyticsSource.Source.PROFILE);
        // The sheet lives in the child fragment manager, and onFavoriteSaved is its save callback.
        fragment.show(this.getChildFragmentManager(), "editorBottomSheet");
        fragment.setCallback(this::onFavoriteSaved);
    }

    public View getRecyclerView() {
        return this.recyclerView;
    }

}
