package com.calvalio.droid.widget;

import static com.calvalio.droid.JobTests.allTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calvalio.CAL.R;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.widget.eta_widget.EtaWidgetConfigActivity;
import com.calvalio.droid.widget.eta_widget.provider.SmallInstantEtaAppWidgetProvider;
import com.calvalio.droid.widget.eta_widget.service.EtaWidgetService;
import com.calvalio.droid.widget.nearby_widget.provider.TransitAppWidgetProvider;
import com.calvalio.droid.widget.nearby_widget.service.WidgetService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.util.ReflectionHelpers;

import com.calvalio.droid.shared.data.TransitLib;

import stubs.ShadowTransitLib;

/** A placed widget, updated the way the launcher and the config screen do, shows the sample feed. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    @Before
    public void atAtwaterWithTheAppClosed() {
        // a widget refreshes only while the app is not in the foreground: a fresh process, as when the launcher wakes it
        ReflectionHelpers.setStaticField(TransitLib.class, "instance", null);
        JobTests.locateAt(45.48970, -73.58610);
        // Robolectric would also hand the ETA config screen's update (meant for the ETA provider) to the nearby provider
        JobTests.deliverWidgetBroadcastsByName();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> running = new java.util.HashMap<>();

    /** Runs the services the broadcasts (or jobs) started, each with the intents sent to it, as the system does. */
    private void runStartedServices(Class<?> first) {
        assertTrue(first == null || first.getName().equals(shadowOf(app).peekNextStartedService().getComponent().getClassName()));
        while (!JobTests.startServices(running).isEmpty()) {
            for (int i = 0; i < 20; i++) {
                idle();
                try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
        }
    }

    /** A nearby widget placed by the launcher, which sends it its size and first update. */
    private int placeNearbyWidget() {
        int id = shadowOf(widgets).createWidget(TransitAppWidgetProvider.class, R.layout.widget_layout);
        android.os.Bundle size = new android.os.Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 420);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        widgets.updateAppWidgetOptions(id, size);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, TransitAppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle();
        return id;
    }

    /** An ETA widget placed and configured on the closest favourite. */
    private int placeEtaWidget() {
        return placeEtaWidget(null);
    }

    /** An ETA widget placed and configured on the favourite picked by that name in its destination dialog (null: none picked). */
    private int placeEtaWidget(String destination) {
        ShadowTransitLib.favorites().add(new ShadowTransitLib.Favorite("Work", 45.51530, -73.56090, 2, 0));
        int id = shadowOf(widgets).createWidget(SmallInstantEtaAppWidgetProvider.class, R.layout.widget_instant_eta_small);
        EtaWidgetConfigActivity config = Robolectric.buildActivity(EtaWidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        if (destination != null) {
            config.findViewById(R.id.destinationButton).performClick();
            androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.ListView rows = picker.getListView();
            for (int i = 0; i < rows.getCount(); i++) if (destination.equals(String.valueOf(rows.getItemAtPosition(i)))) rows.performItemClick(null, i, i);
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(destination, ((android.widget.TextView) config.findViewById(R.id.destinationText)).getText().toString());
        }
        config.findViewById(R.id.createWidgetButton).performClick();
        assertTrue(config.isFinishing());
        idle();
        return id;
    }

    @Test
    public void nearbyWidgetShowsTheLinesAroundTheDevice() throws Exception {
        int id = placeNearbyWidget();
        runStartedServices(WidgetService.class);
        String shown = allTexts(shadowOf(widgets).getViewFor(id));
        // Atwater: the metro's Green line stops within 1 km (listed at any hour, out of service at night); the 55 does not.
        assertTrue(shown, shown.startsWith("1|") || shown.contains("|1|"));
        assertTrue(shown, !shown.contains("|55|"));
    }

    @Test
    public void etaWidgetConfiguredOnTheFavouriteShowsTheTimeToIt() throws Exception {
        int id = placeEtaWidget();
        runStartedServices(EtaWidgetService.class);
        String shown = allTexts(shadowOf(widgets).getViewFor(id));
        // no destination chosen: the closest favourite (the run may hold others besides Work)
        assertTrue(shown, ShadowTransitLib.favorites().stream().anyMatch(f -> shown.startsWith(f.name() + "|")));
        assertTrue(shown, shown.matches("(?s).*\\d+ min.*"));
    }

    @Test
    public void etaWidgetShowsTheFavouritePickedInItsConfiguration() throws Exception {
        ShadowTransitLib.favorites().add(new ShadowTransitLib.Favorite("Gym", 45.52460, -73.58170, 3, 0)); // farther than Work
        int id = placeEtaWidget("Gym");
        runStartedServices(EtaWidgetService.class);
        String shown = allTexts(shadowOf(widgets).getViewFor(id));
        assertTrue(shown, shown.startsWith("Gym|"));
    }

    @Test
    public void refreshJobsLastAsLongAsAWidgetDoes() {
        int[] ids = shadowOf(widgets).createWidgets(TransitAppWidgetProvider.class, R.layout.widget_layout, 2);
        ComponentName provider = new ComponentName(app, TransitAppWidgetProvider.class);
        // an update naming both widgets (as after a reboot) records both; each one's own update does too
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        idle();
        assertEquals(2, TransitAppWidgetProvider.getValidWidgetIdList(app).size());
        for (int id : ids) {
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        }
        idle();
        android.app.job.JobScheduler jobs = app.getSystemService(android.app.job.JobScheduler.class);
        assertTrue(jobs.getPendingJob(11) != null);
        int scheduled = jobs.getAllPendingJobs().size();

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        idle();
        assertEquals(scheduled, jobs.getAllPendingJobs().size());
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1]));
        idle();
        assertEquals(0, jobs.getAllPendingJobs().size());  // both the JobScheduler job and the dispatcher's
    }

    /** JobScheduler's turn: each pending job (the dispatcher's refresh job, ids 11 and 13) runs, then the services it started. */
    private void runPendingJobs() {
        JobTests.runPendingJobs(running);
        idle();
        runStartedServices(null);
    }

    @Test
    public void refreshJobsUpdateBothWidgets() throws Exception {
        // the process dies before a placed widget's first update is drawn; its refresh job draws it
        int nearby = placeNearbyWidget();
        shadowOf(app).clearStartedServices();
        assertTrue(!("|" + allTexts(shadowOf(widgets).getViewFor(nearby))).contains("|1|"));
        runPendingJobs();
        assertTrue(("|" + allTexts(shadowOf(widgets).getViewFor(nearby))).contains("|1|"));
        int eta = placeEtaWidget();
        shadowOf(app).clearStartedServices();
        assertTrue(!allTexts(shadowOf(widgets).getViewFor(eta)).contains(" min"));
        runPendingJobs();
        assertTrue(allTexts(shadowOf(widgets).getViewFor(eta)).matches("(?s).*\\d+ min.*"));
    }
}
