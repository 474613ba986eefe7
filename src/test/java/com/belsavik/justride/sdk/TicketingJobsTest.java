package com.belsavik.justride.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belsavik.justride.sdk.ui.features.universalticket.UniversalTicketActivity;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.cpp.TicketModel;
import com.calvalio.droid.ticketing.TicketingBusinessService;

import app.ticketing.BelsavikTicketingPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.LongConsumer;

import stubs.ShadowTransitLib;
import stubs.TicketingBrokerStandIn;

/**
 * Jobs 16 (buy and show a ticket) and 17 (account history and refunds) from the app's main screen: the
 * region's ticketing system (asset 9.justrideconfig, pointed at the back end stand-in by justride.hostname)
 * gets its SDK_* actions as a JS package sends them, and the core's ticket bar and account-history upcalls.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketingJobsTest {
    private static final SharingSystemIdentifier TICKETS = new SharingSystemIdentifier(9, -1, "belsavik");
    private final TicketingBrokerStandIn broker = new TicketingBrokerStandIn();
    private TransitActivity main;
    private BelsavikTicketingPlugin plugin;

    @Before
    public void startTheApp() throws Exception {
        System.setProperty("justride.hostname", broker.start());
        ReflectionHelpers.setStaticField(BelsavikTicketingPlugin.class, "instance", null); // a new process
        // downtown, where the main screen (Nearby) carries the ticket bar
        JobTests.locateAt(45.5040, -73.5715);
        main = Robolectric.buildActivity(TransitActivity.class).setup().get();
        plugin = (BelsavikTicketingPlugin) MapBusinessService.getIdentifierOverlay(TICKETS, main);
    }

    @After
    public void stop() {
        broker.stop();
        System.clearProperty("justride.hostname");
    }

    /** Sends one SDK_* action as a JS package does; returns the reply the package gets (shown in the plug-in's toast mode). */
    private JSONObject send(String action) throws Exception {
        ShadowToast.reset();
        plugin.showToastOnResult = true;
        plugin.performAction(new MapLayerAction(action), new MapLayer(TICKETS, ""), null, null, 0, null);
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String shown = ShadowToast.getTextOfLatestToast();
            if (shown != null && shown.startsWith("{\"method\"")) return new JSONObject(shown).getJSONObject("payload");
            Thread.sleep(10);
        }
        throw new AssertionError("no reply to " + action);
    }

    /** Calls a TransitLib upcall as the core does and returns its reply. */
    private static String reply(LongConsumer upcall) throws InterruptedException {
        String[] got = new String[1];
        upcall.accept(ShadowTransitLib.expectReply(r -> got[0] = r));
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got[0];
    }

    private String buyDayPass() throws Exception {
        assertTrue(!send("{\"id\":\"sdk-sign-in\",\"params\":{\"username\":\"rider@example.org\",\"password\":\"secret\"}}").has("error"));
        String purchase = "{\"id\":\"sdk-complete-purchase\",\"params\":{\"selection_keys\":[\"zone-1\"],"
                + "\"products\":[{\"id\":11,\"quantity\":1}],\"payment_token\":\"card-1\",\"security_code\":\"123\"}}";
        // Billing answers unpaid until the test accepts payments: the purchase reaches payment and is declined.
        assertTrue(send(purchase).has("error"));
        assertEquals(0, send("{\"id\":\"sdk-get-passes\"}").getJSONArray("passes").length());
        broker.acceptPayments(true);
        assertTrue(!send(purchase).has("error"));
        JSONArray passes = send("{\"id\":\"sdk-get-passes\"}").getJSONArray("passes");
        assertEquals(1, passes.length());
        return passes.getJSONObject(0).getString("ticketId");
    }

    @Test
    public void buyAPassThenShowItFromTheTicketBar() throws Exception {
        String ticketId = buyDayPass();
        // the core puts the account's pass on the ticket bar
        Colors c = new Colors(0xFF1A237E), w = new Colors(0xFFFFFFFF);
        MapLayerAction show = new MapLayerAction("{\"id\":\"sdk-show-pass\",\"title\":\"Show\",\"params\":{\"ticket_id\":\"" + ticketId
                + "\"},\"appearance\":{\"color\":\"FFFFFF\",\"text_color\":\"1A237E\",\"supported_layouts\":[\"rectangle\"]}}");
        TicketingBusinessService.updateTicketBar(new SharingSystemFeed(1, TICKETS.toJson(), "Tickets", true, false, true, "", c, w, "sdk", "belsavik"),
                new TicketModel(ticketId, TICKETS.toJson(), false, "Day pass", "", c, w, w, c, w, new MapLayerAction[]{show}, 1, "Day pass"));
        TicketingBusinessService.showTicketBar();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = main.findViewById(com.calvalio.CAL.R.id.ticket_status);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(com.calvalio.CAL.R.id.ticket_action).performClick();

        android.content.Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<UniversalTicketActivity> controller = Robolectric.buildActivity(UniversalTicketActivity.class, opened);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        UniversalTicketActivity screen = controller.setup().get();
        TextView product = screen.findViewById(R.id.productName);
        for (int i = 0; i < 500 && product.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Day pass", product.getText().toString());
        // activated on the ticket screen, the pass shows its barcode
        screen.findViewById(R.id.activate).performClick();
        View barcode = screen.findViewById(R.id.barcode);
        for (int i = 0; i < 500 && barcode.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, barcode.getVisibility());
    }

    @Test
    public void accountHistoryListsThePurchaseAndItsRefund() throws Exception {
        String ticketId = buyDayPass();
        JSONObject page = new JSONObject(reply(h -> TransitLib.getSdkAccountHistory(TICKETS.toJson(), 10, null, 0, 0, h)));
        JSONArray items = page.getJSONObject("abt").getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals(925, items.getJSONObject(0).getJSONObject("amount").getInt("amount"));
        assertEquals(ticketId, items.getJSONObject(0).getJSONArray("ticketIds").getString(0));

        // the refund sheet: its preview, then the request
        assertTrue(reply(h -> TransitLib.getSdkRefundPreview(TICKETS.toJson(), ticketId, h)).contains("900"));
        assertEquals("{}", reply(h -> TransitLib.sdkSendRefundRequest(TICKETS.toJson(), h)));
        page = new JSONObject(reply(h -> TransitLib.getSdkAccountHistory(TICKETS.toJson(), 10, null, 0, 0, h)));
        assertEquals("REFUND", page.getJSONObject("abt").getJSONArray("items").getJSONObject(0).getString("type"));
        assertEquals(0, send("{\"id\":\"sdk-get-passes\"}").getJSONArray("passes").length());
    }
}
