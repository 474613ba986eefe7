package com.belsavik.justride.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.models.purchase.FinalisedOrder;
import com.belsavik.justride.sdk.models.purchase.NewCardPaymentData;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;
import com.belsavik.justride.sdk.models.wallet.WalletContents;
import com.belsavik.justride.sdk.ui.features.universalticket.UniversalTicketActivity;
import com.belsavik.justride.sdk.ui.features.universalticket.UniversalTicketScreenConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.Consumer;

import stubs.TicketingBrokerStandIn;

/** Jobs 16 (buy and show a ticket) and 17 (account history) through the ticketing SDK and its back end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TicketingJobsTest {

    private final TicketingBrokerStandIn broker = new TicketingBrokerStandIn();
    private AndroidJustRideSdk sdk;

    @Before
    public void signIn() throws Exception {
        String host = broker.start();
        broker.addAccount("rider@example.org", "secret");
        broker.addProduct("zone-1", 11, "Day pass", "CAD", 900, 25);
        String config = "{\"brandId\":\"demo\",\"environment\":\"test\",\"hostname\":\"" + host + "\"}";
        sdk = AndroidJustRideSdk.builder().application(RuntimeEnvironment.getApplication())
                .configuration(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))).build();
        assertEquals(null, sdk.getAccountUseCases().accountLogin("rider@example.org", "secret", true).getError());
    }

    @After
    public void stop() {
        broker.stop();
    }

    /** Runs one callback use case to its end, letting the main looper deliver the answer. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object await(Consumer<UseCaseCallback> call) throws InterruptedException {
        final Object[] box = new Object[1];
        call.accept(new UseCaseCallback() {
            public void onResponse(Object response) { box[0] = new Object[]{response}; }
            public void onError(Error error) { box[0] = error; }
        });
        for (int i = 0; i < 1000 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return box[0] instanceof Object[] ? ((Object[]) box[0])[0] : box[0];
    }

    private String buyDayPass() throws Exception {
        PurchaseUseCases purchases = sdk.getPurchaseUseCases();
        OrderSummary order = (OrderSummary) await(cb -> purchases.createOrder(Collections.singletonList("zone-1"), cb));
        OrderSummary withPass = (OrderSummary) await(cb -> purchases.addProductToOrder(order, order.getAvailableProducts().get(0), 1, cb));
        FinalisedOrder finalised = (FinalisedOrder) await(cb -> purchases.finaliseOrder(withPass, cb));
        NewCardPaymentData card = new NewCardPaymentData.Builder().setCardholderName("A Rider").setFullPAN("4111111111111111")
                .setCardExpiryDate("12/30").setSecurityCode("123").setPostalCode("H2X 1Y4").setEmailAddress("rider@example.org").build();
        // Billing answers unpaid until the test accepts payments: the wallet stays empty.
        Object declined = await(cb -> purchases.completePurchase(finalised, card, new PurchaseOptions(), cb));
        assertTrue(declined instanceof Error);
        assertEquals(0, ((WalletContents) await(cb -> sdk.getWalletUseCases().getWalletContents(cb))).getInactive().size());
        broker.acceptPayments(true);
        assertEquals(null, await(cb -> purchases.completePurchase(finalised, card, new PurchaseOptions(), cb)));
        WalletContents wallet = (WalletContents) await(cb -> sdk.getWalletUseCases().getWalletContents(cb));
        assertEquals(1, wallet.getInactive().size());
        return wallet.getInactive().get(0).getTicketId();
    }

    @Test
    public void buyAPassThenShowIt() throws Exception {
        String ticketId = buyDayPass();
        ActivityController<UniversalTicketActivity> controller = Robolectric.buildActivity(UniversalTicketActivity.class,
                UniversalTicketActivity.getIntent(sdk, RuntimeEnvironment.getApplication(), ticketId, new UniversalTicketScreenConfiguration()));
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        UniversalTicketActivity screen = controller.setup().get();
        TextView product = screen.findViewById(R.id.productName);
        for (int i = 0; i < 500 && product.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Day pass", product.getText().toString());
        assertEquals("Not active", ((TextView) screen.findViewById(R.id.ticketState)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.barcode).getVisibility());
    }

    @Test
    public void accountHistoryListsThePurchase() throws Exception {
        assertEquals(0, new JSONObject(sdk.getAccountUseCases().getAccountHistory(10, null, null, null).getResponse())
                .getJSONArray("items").length());
        String ticketId = buyDayPass();
        JSONArray items = new JSONObject(sdk.getAccountUseCases().getAccountHistory(10, null, null, null).getResponse())
                .getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals(925, items.getJSONObject(0).getJSONObject("amount").getInt("amount"));
        assertEquals(ticketId, items.getJSONObject(0).getJSONArray("ticketIds").getString(0));
    }
}
