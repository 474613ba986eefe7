/*
 * Drives the full TransitActivity under Robolectric. Each test places the device downtown and
 * online, opens the user-preference pages through Nearby's avatar, and reads what a screen shows
 * as one flattened string. texts walks the view tree and binds every RecyclerView row and inflates
 * every ListView row, so rows that are not laid out still count. setting and click find rows by
 * that text. Activities come from start, which records them so the @After hook can destroy them
 * and reset the process-wide theme, keeping a theme picked in one test out of the next.
 */
package com.calvalio.droid.profile;

import static com.calvalio.droid.JobTests.find;
import static com.calvalio.droid.JobTests.locateAt;
import static com.calvalio.droid.JobTests.online;
import static com.calvalio.droid.JobTests.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.calvalio.droid.shared.model.cpp.VehicleLocation;
import com.calvalio.droid.shared.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Feed;
import stubs.ShadowTransitRide;

/** The profile, settings and about pages, opened from Nearby's avatar, downtown (at McGill) and online. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // its own sandbox: the app's singletons keep this run's network and location
public class ProfileJobsTest {
    @Before
    public void downtownOnline() {
        // Position and network are set before any activity starts, so the first screen built
        // already sees them.
        locateAt(45.5040, -73.5715);
        online();
    }

    /** The activities a test starts; a theme change reaches every live one, so each is closed after its test. */
    private static final List<ActivityController<TransitActivity>> started = new ArrayList<>();

    private static TransitActivity start() {
        // setup() takes the activity through create, start and resume, so it is on screen before
        // the test taps anything.
        ActivityController<TransitActivity> c = Robolectric.buildActivity(TransitActivity.class).setup();
        started.add(c);
        return c.get();
    }

    /** The theme is process-wide (AppCompat's default night mode, ThemeHelper): later tests start in the automatic one. */
    @After
    public void automaticTheme() {
        // The list is static, so clearing it after teardown keeps a later test from stopping or
        // destroying these controllers again.
        started.forEach(c -> c.pause().stop().destroy());
        started.clear();
        // Both the stored policy and the dark-mode flag are reset, since a test may have changed
        // either one.
        ThemeHelper.updateThemePolicy(RuntimeEnvironment.getApplication(), ThemePolicy.AUTO);
        ThemeHelper.setDarkMode(false);
    }

    /** Starts the app and taps Nearby's avatar; returns the page of the user preferences that is a T. */
    private static <T extends Fragment> T page(Class<T> c) {
        // Clicks the avatar in the fragment held by R.id.screen, then returns the first child
        // fragment of that screen that is a c, or throws AssertionError naming the class.
        TransitActivity main = start();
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
        // Returning here skips the children too, so a hidden container hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each text is followed by a space, which is what setting's startsWith(text + " ") relies
        // on: "Theme" matches "Theme Automatic " but not a label that only begins with those
        // letters.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(' ');
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView.Adapter a = ((RecyclerView) v).getAdapter();
            for (int i = 0; i < a.getItemCount(); i++) {
                // A fresh holder is created and bound for each position, so every row counts even
                // if the RecyclerView has not laid it out. Each row ends with a newline, so a
                // caller can split rows by line.
                RecyclerView.ViewHolder h = a.createViewHolder((RecyclerView) v, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                b.append(texts(h.itemView)).append('\n');
            }
        } else if (v instanceof ListView) {
            // ExpandableListView is a ListView, so the about list also gives one line per adapter
            // row. click relies on this to map a line index to a list position.
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) b.append(texts(row((ListView) v, i))).append('\n');
        } else if (v instanceof ViewGroup) {
            // Plain containers join their children's texts with no separator of their own.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row each time rather than reuse one.
        return list.getAdapter().getView(i, null, list);
    }

    /** A bound row of the settings list that shows text. */
    private static RecyclerView.ViewHolder setting(SettingsScreen settings, String text) {
        // Binds each row in turn and returns the first whose text starts with the label and a
        // space; throws AssertionError when none does.
        RecyclerView list = (RecyclerView) settings.getRecyclerView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(h, i);
            if (texts(h.itemView).startsWith(text + " ")) return h;
        }
        throw new AssertionError("no setting " + text);
    }

    @Test
    public void profileShowsTheUsersGoRideAndCrowdingReportTheirStandingOnTheLineAndTheirMemberships() {
        RideViewModel ride = new RideViewModel(RuntimeEnvironment.getApplication());
        Bundle args = new Bundle();
        args.putInt("context", 2);
        // Keeps the first plan with a leg on route 1. findFirst().get() throws
        // NoSuchElementException if no plan at the current time uses that route.
        Feed.Plan byMetro = Feed.get().plan(45.4905, -73.5858, 45.5133, -73.5695, System.currentTimeMillis()).stream()
                .filter(p -> p.legs().stream().anyMatch(l -> l.route() != null && l.route().id() == 1)).findFirst().get();
        ride.createRide(args, ShadowTransitRide.tripPlan(byMetro), null);
        ride.ride.start();
        ride.ride.sendCrowdingSurveyAnswer(VehicleLocation.OccupancyStatus.Crowded).subscribe(); // on board at McGill, on line 1
        run(1);

        String shown = texts(page(ProfileScreen.class).requireView());
        // (?s) lets .* cross the row newlines, so the count and the later labels may sit on
        // different rows.
        assertTrue(shown, shown.matches("(?s).*\\b2 .*Riders you helped.*Since .*")); // the ride and the report
        // [^\n]* keeps the heading and the next row adjacent: the first row after the heading must
        // begin with that service's name.
        assertTrue(shown, shown.matches("(?s).*Services you can join[^\\n]*\\nVélo Partage.*"));
        assertTrue(shown, shown.contains("Lines near you"));
        // (?m) makes ^ match at each line start, so one row must start with "1 " and show "1st "
        // on that same row.
        assertTrue(shown, java.util.regex.Pattern.compile("(?m)^1 [^\\n]*1st ").matcher(shown).find()); // line 1: the only rider who reported there
        assertTrue(shown, shown.contains("Get Royale"));
    }

    @Test
    public void darkThemePickedInSettingsIsShownAndRemembered() {
        SettingsScreen settings = page(SettingsScreen.class);
        String shown = texts(settings.requireView());
        assertTrue(shown, shown.contains("Theme Automatic"));
        assertTrue(shown, shown.contains("Use metric units"));

        setting(settings, "Theme").itemView.performClick();
        run(1);
        // getLatestDialog returns the most recently shown dialog, which is the theme picker that
        // the click just opened.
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
    public void settingsChoicesTakeEffectInNearbyAndGoAndAreReadBack() {
        SettingsScreen settings = page(SettingsScreen.class);
        // the list takes one choice per 300 ms: run(4) lets each pass
        setting(settings, "Bus").itemView.performClick();
        run(4);
        setting(settings, "Use metric units").itemView.performClick();
        run(4);
        // The click goes to the row's checkbox view and not to the row itself.
        setting(settings, "Spoken directions").itemView.findViewById(R.id.setting_check).performClick();
        run(4);

        TransitActivity main = (TransitActivity) settings.requireActivity();
        main.onBackPressed(); // back to the Nearby the settings were opened from
        run(3);
        View nearby = main.getSupportFragmentManager().findFragmentById(R.id.screen).requireView();
        for (String bus : new String[]{"24", "55"}) assertNull(bus, find(nearby, v -> v.getId() == R.id.short_name && bus.contentEquals(((TextView) v).getText())));
        assertNotNull(find(nearby, v -> v.getId() == R.id.short_name && "1".contentEquals(((TextView) v).getText()))); // the metro line
        // After the metric toggle, some view's content description gives a distance in feet.
        assertNotNull(find(nearby, v -> String.valueOf(v.getContentDescription()).matches("(?s).*, \\d+ ft away.*")));
        assertTrue(TransitLib.isSpeechMuted(false) && TransitLib.isSpeechMuted(true)); // GO reads it for its voice
        String again = texts(page(SettingsScreen.class).requireView());
        assertTrue(again, again.matches("(?s).*Spoken directions .*"));
        // The checkbox's drawable resource, read through its Robolectric shadow, shows the
        // spoken-directions choice still off on a page opened fresh.
        assertEquals(R.drawable.checkbox_disabled, shadowOf(((android.widget.ImageView) setting(page(SettingsScreen.class), "Spoken directions")
                .itemView.findViewById(R.id.setting_check)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aboutContactOpensAnEmailToTheCitysAddressAndShareTheChooserWithTheAppsLink() {
        AboutFragment about = page(AboutFragment.class);
        ExpandableListView list = (ExpandableListView) about.getListView();
        String shown = texts(list);
        assertTrue(shown, shown.contains("Version 5.9.18"));
        assertTrue(shown, shown.contains("Transit in Montréal"));
        assertTrue(shown, shown.contains("Schedules of 3 Montréal lines"));

        click(list, shown, "Review the app");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // send an e-mail
        run(2);
        // getNextStartedActivity removes the intent it returns, so the share check below reads a
        // different intent.
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent message = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, message.getAction());
        assertArrayEquals(new String[]{"info+en@montreal.example.org"}, message.getStringArrayExtra(Intent.EXTRA_EMAIL));

        click(list, shown, "Share the app");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent, whose EXTRA_TEXT holds the shared message.
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=com.calvalio.CAL"));
    }

    /** Clicks the about list's row that starts with text (shown: the list's texts, a row a line). */
    private static void click(ExpandableListView list, String shown, String text) {
        // Walks shown line by line until one starts with text, and uses that index as the list
        // position. This needs one line per list row in the same order. With no match, the index
        // runs past the array and throws ArrayIndexOutOfBoundsException.
        int row = 0;
        while (!shown.split("\n")[row].startsWith(text)) row++;
        // The id passed is the adapter's own id for that position, as a real tap would pass it.
        list.performItemClick(list, row, list.getAdapter().getItemId(row));
        run(1);
    }
}
