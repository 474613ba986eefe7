package com.calvalio.droid.royale;

import static com.calvalio.droid.JobTests.locateAt;
import static com.calvalio.droid.JobTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvalio.CAL.R;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.profile.ProfileScreen;
import com.calvalio.droid.royale.adapter.cells.AvatarPickerColorItemView;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.util.ThemeHelper;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PeriodType;
import com.revenuecat.purchases.Purchases;

import java.time.Duration;
import java.util.Date;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The avatar picker (from the profile), the app-theme picker (from Settings) and a route's leaderboard. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // a phone's screen, as the start's: the picker's emojis and the leaderboard's rows below its podium lie below the default 470dp one
public class RoyaleJobsTest {
    private ActivityController<TransitActivity> app;
    private TransitActivity main;

    @Before
    public void downtown() {
        locateAt(45.5040, -73.5715);
    }

    /** The store's entitlement is the stand-in's state for the whole run: the user ends each test unpaid; the theme is process-wide. */
    @After
    public void unpaid() {
        royale(new Date(System.currentTimeMillis() - 60_000));
        ThemeHelper.setThemeResId(0);
    }

    /** The test's own grant of Royale (expiring at until; null: no end), as the store would tell the app. */
    private static void royale(Date until) {
        Purchases.grantEntitlement(Purchases.getSharedInstance().getAppUserID(), new EntitlementInfo("Royale", "royale.monthly",
                true, PeriodType.NORMAL, new Date(), new Date(), until, null, null));
        idle(1);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the app until found gives something (bounded: the view models answer on background threads). */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        T t = found.get();
        for (int i = 0; i < 50 && t == null; i++) {
            Thread.sleep(100);
            idle(1);
            t = found.get();
        }
        assertNotNull(t);
        return t;
    }

    /** The first view under v with this id, or whose text or description starts with label. */
    private static View find(View v, int id, String label) {
        CharSequence said = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (v.getId() == id || (label != null && said != null && said.toString().startsWith(label))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Fragment screen(Class<?> c) {
        return main.getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
    }

    /** Starts the app and taps Nearby's avatar: the user's pages (profile, settings...). */
    private void start() {
        app = Robolectric.buildActivity(TransitActivity.class).setup();
        main = app.get();
        idle(1);
        main.getSupportFragmentManager().findFragmentById(R.id.screen).requireView().findViewById(R.id.avatarView).performClick();
        idle(2);
    }

    /** The view of the user's page c shows, null while there is none. */
    private View page(Class<?> c) {
        Fragment pages = main.getSupportFragmentManager().findFragmentById(R.id.screen);
        for (Fragment f : pages.getChildFragmentManager().getFragments()) if (c.isInstance(f) && f.getView() != null) return f.getView();
        return null;
    }

    @Test
    public void avatarAndColourPickedOnTheProfileAreSavedAndShownBack() throws Exception {
        start();
        View profile = await(() -> page(ProfileScreen.class));
        View picker = picker(profile);
        // saving is Royale's: a non-member is told so and gets no Done
        await(() -> texts(picker).contains("Avatars are a Royale feature") ? picker : null);
        assertFalse(picker.findViewById(R.id.doneButton).isEnabled());
        picker.findViewById(R.id.cancelButton).performClick();
        await(() -> screen(AvatarPickerScreen.class) == null ? "closed" : null);

        royale(null);
        View member = picker(profile);
        await(() -> member.findViewById(R.id.doneButton).isEnabled() ? member : null);
        ((View) await(() -> find(member.findViewById(R.id.emojisView), 0, "🐱")).getParent()).performClick();
        await(() -> texts(member.findViewById(R.id.colorView)).startsWith("🐱") ? member : null);
        ViewGroup colours = member.findViewById(R.id.avatarColorPickerPager);
        for (int i = 0; i < colours.getChildCount(); i++) {
            if (((AvatarPickerColorItemView) colours.getChildAt(i)).getPosition() == 1) colours.getChildAt(i).performClick();
        }
        idle(1);
        member.findViewById(R.id.doneButton).performClick();
        await(() -> screen(AvatarPickerScreen.class) == null ? "closed" : null);

        // the profile shows the saved avatar, and the picker opens again on its colour
        await(() -> page(ProfileScreen.class) != null && "🐱".contentEquals(((TextView) find(page(ProfileScreen.class), R.id.emojiText, null)).getText()) ? "shown" : null);
        View again = picker(page(ProfileScreen.class));
        await(() -> texts(again.findViewById(R.id.colorView)).startsWith("🐱") ? again : null);
        // the saved colour is animated to from the first one shown
        await(() -> ((ColorDrawable) again.findViewById(R.id.dragToDismissLayout).getBackground()).getColor() == 0xFF0072BC ? "blue" : null);
    }

    /** Taps the profile's avatar: the avatar picker's view. */
    private View picker(View profile) throws InterruptedException {
        await(() -> find(profile, R.id.avatar, null)).performClick();
        return await(() -> screen(AvatarPickerScreen.class) != null ? screen(AvatarPickerScreen.class).getView() : null);
    }

    @Test
    public void themePickedByAMemberIsAppliedAndItsIconSwitchedOnLeaving() throws Exception {
        start();
        com.calvalio.droid.shared.TransitApp.getComponent().screenNavigator().showAppThemePicker(AppThemePickerScreen.AnalyticSource.SETTINGS);
        View picker = await(() -> screen(AppThemePickerScreen.class) != null ? screen(AppThemePickerScreen.class).getView() : null);
        // a non-member is told themes are Royale's, and a pick is not taken
        await(() -> texts(picker).contains("Themes are a Royale feature") ? picker : null);
        int before = ThemeHelper.getThemeResId();
        await(() -> find(picker, 0, "Blue")).performClick();
        tapsDone();
        assertEquals(before, ThemeHelper.getThemeResId());

        royale(null);
        await(() -> find(picker, 0, "dark icon")).performClick();
        tapsDone();
        await(() -> find(picker, 0, "Blue")).performClick();
        await(() -> ThemeHelper.getThemeResId() == R.style.Royale_0072BC ? "applied" : null);

        // leaving the app switches the launcher entry to the dark icon
        app.pause().stop();
        PackageManager pm = main.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias("dark")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias("")));
    }

    /** Each tap reaches the core from its own coroutine in the picker's view model: waits until none is left. */
    private void tapsDone() throws InterruptedException {
        kotlinx.coroutines.Job taps = androidx.lifecycle.ViewModelKt.getViewModelScope(new androidx.lifecycle.ViewModelProvider(
                screen(AppThemePickerScreen.class)).get(app.ui.royale.AppThemePickerViewModel.class)).getCoroutineContext().get(kotlinx.coroutines.Job.Key);
        await(() -> kotlin.sequences.SequencesKt.none(taps.getChildren()) ? "done" : null);
    }

    private static ComponentName alias(String icon) {
        return new ComponentName("com.calvalio.CAL", "com.calvalio.droid.shared.activity.SplashActivity" + icon);
    }

    @Test
    public void routeLeaderboardFromTheProfileListsTheRidersItIsGivenRanked() throws Exception {
        // other riders' points this week, as the leaderboard's store holds them; Cy rides another line
        String[][] riders = {{"Ana", "24", "3"}, {"Bo", "24", "9"}, {"Cy", "55", "50"}, {"Di", "24", "5"}, {"Ed", "24", "1"}};
        for (String[] r : riders) {
            com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("leaderboard").document(r[0])
                    .set(java.util.Map.of("route", r[1], "name", r[0], "week_points", Integer.parseInt(r[2])), com.google.firebase.firestore.SetOptions.merge());
        }
        start();
        View profile = await(() -> page(ProfileScreen.class));
        View line = await(() -> find(profile, 0, "24"));
        while (!line.isClickable()) line = (View) line.getParent();
        line.performClick();
        await(() -> find(main.getWindow().getDecorView(), R.id.leaderboardButton, null)).performClick();
        android.content.Intent opened = shadowOf(main).getNextStartedActivity();
        View board = Robolectric.buildActivity(com.calvalio.droid.shared.activity.TransitFragmentActivity.class, opened).setup().get().getWindow().getDecorView();
        // this week's page: the podium (rank badge, points, name for 1st, 2nd, 3rd), then the rows (name, rank, points)
        String shown = await(() -> texts(board).contains("Ana") ? texts(board) : null);
        assertTrue(shown, shown.matches("(?s).*1st\n9\nBo\n.*2nd\n5\nDi\n.*3rd\n3\nAna\n.*\nEd\n4\n1\n.*"));
        assertFalse(shown, shown.contains("Cy"));
    }

    @Test
    public void routeDetailsAvatarOpensTheLinesLeaderboard() {
        String[][] riders = {{"Gus", "24", "2"}, {"Fay", "24", "7"}, {"Hal", "55", "20"}};
        for (String[] r : riders) {
            com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("leaderboard").document(r[0])
                    .set(java.util.Map.of("route", r[1], "name", r[0], "week_points", Integer.parseInt(r[2])), com.google.firebase.firestore.SetOptions.merge());
        }
        // online: the crowdsource button shows only while connected
        JobTests.online();
        main = Robolectric.buildActivity(TransitActivity.class).setup().get();
        View window = main.getWindow().getDecorView();
        JobTests.tap(JobTests.await("no line 24 nearby", () -> JobTests.find(window, "24")));
        // where rewards are offered, the line's crowdsource button is the user's avatar
        JobTests.tap(JobTests.await("no avatar on the 24", () -> JobTests.find(window, v -> v.getId() == R.id.avatarButton && v.isShown() && !JobTests.texts(v).isBlank())));
        String shown = JobTests.await("no leaderboard of the 24", () -> screen(LeaderboardScreen.class) != null && JobTests.texts(window).contains("Gus") ? JobTests.texts(window) : null);
        assertTrue(shown, shown.indexOf("Fay") < shown.indexOf("Gus") && !shown.contains("Hal"));
    }
}
