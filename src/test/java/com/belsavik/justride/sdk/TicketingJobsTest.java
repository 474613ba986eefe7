package com.belsavik.justride.sdk;

import static com.calvalio.droid.JobTests.await;
import static com.calvalio.droid.JobTests.find;
import static com.calvalio.droid.JobTests.tap;
import static com.calvalio.droid.JobTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belsavik.justride.sdk.jobs.common.refresh.RefreshSavedDataJob;
import com.belsavik.justride.sdk.ui.features.universalticket.UniversalTicketActivity;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistorySheetButton;
import com.calvalio.droid.shared.ui.BottomSheetActionButton;

import app.ticketing.BelsavikTicketingPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.JsPackageStandIn;
import stubs.TicketingBrokerStandIn;

/**
 * Buying and showing a ticket, and the account history and refunds, from the app's main screen: the
 * region's ticketing system (asset 9.justrideconfig, pointed at the back end stand-in by justride.hostname)
 * sells through the brand's package page, opened from the ticket bar or the profile's account cell.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketingJobsTest {
    private final TicketingBrokerStandIn broker = new TicketingBrokerStandIn();
    private TransitActivity main;

    @Before
    public void startTheApp() throws Exception {
        System.setProperty("justride.hostname", broker.start());
        ReflectionHelpers.setStaticField(BelsavikTicketingPlugin.class, "instance", null); // a new process
        // downtown, where the main screen (Nearby) carries the ticket bar
        JobTests.locateAt(45.5040, -73.5715);
        main = Robolectric.buildActivity(TransitActivity.class).setup().get();
    }

    @After
    public void stop() {
        broker.stop();
        System.clearProperty("justride.hostname");
    }

    /** The brand's page its package shows in the web flow dialog, once it offers that choice. */
    private static WebView page(String offering) {
        return await("the page offering " + offering, () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            WebView page = shown == null || !shown.isShowing() ? null : (WebView) find(shown.getWindow().getDecorView(), WebView.class::isInstance);
            return page != null && String.valueOf(JsPackageStandIn.shown(page)).contains(offering) ? page : null;
        });
    }

    /** The view showing that text on the dialog on top, if it is showing. */
    private static View shown(String text) {
        Dialog top = ShadowDialog.getLatestDialog();
        return top == null || !top.isShowing() ? null : find(top.getWindow().getDecorView(), text);
    }

    private static void signIn(String password) {
        WebView page = page("[Sign in]");
        JsPackageStandIn.choose(page, "Email=rider@example.org");
        JsPackageStandIn.choose(page, "Password=" + password);
        JsPackageStandIn.choose(page, "Sign in");
    }

    private TextView barAction() {
        return main.findViewById(com.calvalio.CAL.R.id.ticket_status).findViewById(com.calvalio.CAL.R.id.ticket_action_text);
    }

    @Test
    public void buyADayPassFromTheTicketBarThenShowTheAccountsTicket() throws Exception {
        tap(await("the ticket bar's purchase", () -> barAction().isShown() && "Buy tickets".contentEquals(barAction().getText()) ? barAction() : null));
        JsPackageStandIn.choose(page("[Day pass, $11.00]"), "Day pass, $11.00");
        signIn("secret");
        // billing answers unpaid until the test accepts payments: the order is declined
        JsPackageStandIn.choose(page("[Pay $11.25]"), "Security code=123");
        JsPackageStandIn.choose(page("[Pay $11.25]"), "Pay $11.25");
        WebView page = page("The payment did not go through.");
        broker.acceptPayments(true);
        JsPackageStandIn.choose(page, "Try again");
        JsPackageStandIn.choose(page("[Pay $11.25]"), "Security code=123");
        JsPackageStandIn.choose(page, "Pay $11.25");
        JsPackageStandIn.choose(page("Thank you: your ticket is in your account."), "Close");

        // signed in, the bar shows the account's first ticket; its action opens the ticket screen
        tap(await("the bar's ticket", () -> barAction().isShown() && "Show".contentEquals(barAction().getText()) ? barAction() : null));
        assertEquals(UniversalTicketActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void accountHistoryFromTheProfileRefundsAnUnusedPurchase() throws Exception {
        tap(main.findViewById(com.calvalio.CAL.R.id.avatarView));
        View profile = main.getWindow().getDecorView();
        tap(await("the account cell", () -> find(profile, "Transit tickets")));
        // a mistyped password first: the SDK starts, and its start-up refresh (a wallet sync, answered signed out) ends
        // before the sign-in; a sync that ends after the sign-in's own is asked for stands for it, without the account's tickets
        signIn("wrong");
        page("The email or password is not right.");
        await("the start-up refresh", () -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .noneMatch(f -> f.getClassName().equals(RefreshSavedDataJob.class.getName())));
        signIn("secret");
        await("the page closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(await("the account cell", () -> find(profile, "Transit tickets")));
        tap(await("the unused purchase", () -> find(profile, "2 × Single fare")));
        tap(await("its refund request", () -> shown("Request a refund")));
        View refund = await("the refund sheet", () -> shown("Refund CA$7.50"));
        assertTrue(texts(refund.getRootView()), texts(refund.getRootView()).contains("Paid\nCA$7.50\nRefund\nCA$7.50"));
        tap(refund);
        await("the refund listed", () -> find(profile, "-CA$7.50"));
    }

    @Test
    public void sheetButtonSpinsOnlyWhileDisabled() {
        BottomSheetActionButton button = new BottomSheetActionButton(main, null);
        button.bind(new AccountHistorySheetButton("Request a refund", new Colors(0xFF1A237E), new Colors(0xFFFFFFFF), 0, true, 1L), action -> null);
        assertEquals(View.GONE, button.getBindings().loadingImage.getVisibility());
        button.bind(new AccountHistorySheetButton("Request a refund", new Colors(0xFF1A237E), new Colors(0xFFFFFFFF), 0, false, 1L), action -> null);
        assertEquals(View.VISIBLE, button.getBindings().loadingImage.getVisibility());
    }
}
