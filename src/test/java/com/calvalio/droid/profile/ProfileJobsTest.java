package com.calvalio.droid.profile;

import static com.calvalio.droid.JobTests.locateAt;
import static com.calvalio.droid.JobTests.online;
import static com.calvalio.droid.JobTests.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.about.AboutFragment;
import app.ride.RideViewModel;

import com.calvalio.CAL.R;
import com.calvalio.droid.settings.SettingsScreen;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.ThemePolicy;
import com.calvalio.droid.shared.util.ThemeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Feed;
import stubs.ShadowTransitRide;

/** Jobs 18, 19 and 20: the profile, settings and about pages, opened from Nearby's avatar, downtown and online. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // its own sandbox: the app's singletons keep this run's network and location
public class ProfileJobsTest {
    @Before
    public void downtownOnline() {
        locateAt(45.5040, -73.5715);
        online();
    }

    /** The theme is process-wide (AppCompat's default night mode, ThemeHelper): later tests start in the automatic one. */
    @After
    public void automaticTheme() {
        ThemeHelper.updateThemePolicy(RuntimeEnvironment.getApplication(), ThemePolicy.AUTO);
        ThemeHelper.setDarkMode(false);
    }

    /** Starts the app and taps Nearby's avatar; returns the page of the user preferences that is a T. */
    private static <T extends Fragment> T page(Class<T> c) {
        TransitActivity main = Robolectric.buildActivity(TransitActivity.class).setup().get();
        run(1);
        main.getSupportFragmentManager().findFragmentById(R.id.screen).requireView().findViewById(R.id.avatarView).performClick();
        run(3);
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.screen).getChildFragmentManager().getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** The texts a view shows, a list's rows each on its own line. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(' ');
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView.Adapter a = ((RecyclerView) v).getAdapter();
            for (int i = 0; i < a.getItemCount(); i++) {
                RecyclerView.ViewHolder h = a.createViewHolder((RecyclerView) v, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                b.append(texts(h.itemView)).append('\n');
            }
        } else if (v instanceof ListView) {
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) b.append(texts(row((ListView) v, i))).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void profileShowsTheRidersTheUsersGoRideHelpedAndTheLinesNearby() {
        RideViewModel ride = new RideViewModel(RuntimeEnvironment.getApplication());
        Bundle args = new Bundle();
        args.putInt("context", 2);
        ride.createRide(args, ShadowTransitRide.tripPlan(Feed.get().plan(45.4905, -73.5858, 45.5133, -73.5695, System.currentTimeMillis()).get(0)), null);
        ride.ride.start();

        String shown = texts(page(ProfileScreen.class).requireView());
        assertTrue(shown, shown.contains("Riders you helped"));
        assertTrue(shown, shown.matches("(?s).*\\b1 .*Since .*"));
        assertTrue(shown, shown.contains("Lines near you"));
        assertTrue(shown, shown.contains("Get Royale"));
    }

    @Test
    public void darkThemePickedInSettingsIsShownAndRemembered() {
        SettingsScreen settings = page(SettingsScreen.class);
        String shown = texts(settings.requireView());
        assertTrue(shown, shown.contains("Theme Automatic"));
        assertTrue(shown, shown.contains("Use metric units"));

        RecyclerView list = (RecyclerView) settings.getRecyclerView();
        RecyclerView.ViewHolder theme = null;
        for (int i = 0; i < list.getAdapter().getItemCount() && theme == null; i++) {
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(h, i);
            if (texts(h.itemView).startsWith("Theme ")) theme = h;
        }
        theme.itemView.performClick();
        run(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        choices.performItemClick(row(choices, 1), 1, 1); // Light 0, Dark 1, Automatic 2
        run(1);

        // the app restarts its screens in the dark theme; a new start keeps it
        assertEquals(ThemePolicy.FORCE_DARK, TransitLib.getThemePolicy());
        String again = texts(page(SettingsScreen.class).requireView());
        assertTrue(again, again.contains("Theme Dark"));
    }

    @Test
    public void aboutShowsVersionAndSectionsAndContactGoesToTheStore() {
        AboutFragment about = page(AboutFragment.class);
        ExpandableListView list = (ExpandableListView) about.getListView();
        String shown = texts(list);
        assertTrue(shown, shown.contains("Version 5.9.18"));
        assertTrue(shown, shown.contains("Contact"));
        assertTrue(shown, shown.contains("Schedules of 3 Montréal lines"));

        int contact = 0;
        while (!shown.split("\n")[contact].startsWith("Review the app")) contact++;
        list.performItemClick(list, contact, list.getAdapter().getItemId(contact));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.calvalio.CAL", String.valueOf(store.getData()));
    }
}
