package stubs;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.SimpleAlert;
import com.calvalio.droid.shared.model.cpp.royale.Button;
import com.calvalio.droid.shared.model.cpp.royale.SubscriptionProduct;
import com.calvalio.droid.shared.model.cpp.royale.Upsell;
import com.calvalio.droid.shared.model.cpp.royale.VisualItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.royale.service.UpsellBusinessService's natives
 * (the Royale paywall). The pitch follows where the user came from (the analytic source and its
 * slogan). A member (TransitLib.isSubscribedToRoyale) is thanked and offered to manage the subscription;
 * anyone else sees the store's products, asked for through the TransitLib.fetchSubscriptionProducts upcall
 * once a run (ShadowInterstitialUpsellBusinessService.withProducts; a spinner until it answers; a note when the
 * store offers none), with their price per month, and a restore button. Each product and
 * button is an action: buying asks the app to buy the product (ShowBuyStoreProduct), restoring to restore
 * (ShowRestorePurchases). A purchase or restore that did not make the user a member ends in an alert
 * (ShowErrorAlert, read with getAlert); one that did refreshes the store status and the pitch.
 */
@Implements(className = "com.calvalio.droid.royale.service.UpsellBusinessService", isInAndroidSdk = false)
public class ShadowUpsellBusinessService extends ShadowBasicViewModuleProtocolService {
    /** UpsellScreen.AnalyticSource ordinals the pitch depends on. */
    private static final int AVATAR_PICKER = 1, THEME_PICKER = 2, LEADERBOARD = 3;
    /** VisualItem.VisualItemType ordinals. */
    private static final int TEXT = 0, BUTTON = 1, ROYALE_HEADER = 4, SUBSCRIPTION_PRODUCTS = 5, SPINNER = 6;
    private static final int INK = 0xFF1B1B1B, GOLD = 0xFFF5B400, WHITE = 0xFFFFFFFF;
    private static final Protocols<Session> sessions = new Protocols<>();
    /** Navigation contexts: the product to buy, the page to open, or the alert to show. */
    private static final Map<Long, Object> contexts = new HashMap<>();

    private static final class Session extends Actions {
        final int source;
        final String slogan;
        CppValueCallback<Upsell> upsell;
        List<SubscriptionProduct> products;
        boolean asked;

        Session(int source, String slogan) {
            this.source = source;
            this.slogan = slogan;
        }

        @Override
        public void prepareView() {
            push();
        }

        void navigate(String type, Object context) {
            long c = newHandle();
            synchronized (contexts) {
                contexts.put(c, context);
            }
            navigate(type, c);
        }

        void push() {
            boolean member = ShadowTransitLib.isSubscribedToRoyale();
            if (!member && !asked) {
                asked = true;
                ShadowInterstitialUpsellBusinessService.withProducts(() -> {
                    products = products(ShadowInterstitialUpsellBusinessService.products);
                    push();
                });
            }
            actions.clear();
            List<VisualItem> items = new ArrayList<>();
            items.add(item(ROYALE_HEADER, null, null, null, -1, new Colors(GOLD)));
            items.add(item(TEXT, 1, "Royale", null, -1, null));
            items.add(item(TEXT, 3, slogan != null && !slogan.isEmpty() ? slogan : pitch(source), null, -1, null));
            if (member) {
                items.add(item(TEXT, 3, "You are a Royale member. Thank you for your support!", null, -1, null));
                items.add(item(BUTTON, 0, null, button("Manage subscription", action(() ->
                        navigate("ShowManageSubscription", "https://play.google.com/store/account/subscriptions"))), -1, null));
            } else if (products == null) {
                items.add(item(SPINNER, 0, "Loading prices", null, -1, null));
            } else if (products.isEmpty()) {
                items.add(item(TEXT, 3, "Royale can't be bought on this device right now.", null, -1, null));
            } else {
                List<SubscriptionProduct> offered = new ArrayList<>();
                for (SubscriptionProduct p : products) {
                    long buy = action(() -> navigate("ShowBuyStoreProduct", p.getSku()));
                    offered.add(new SubscriptionProduct(p.getName(), p.getPrice(), p.getPriceAmount() == null ? -1f : p.getPriceAmount(),
                            p.getSku(), p.getTrial(), buy, p.getCurrencyCode()));
                }
                items.add(VisualItem.createFromCpp(SUBSCRIPTION_PRODUCTS, 0, 0, 0, null, null, null, null, null, 0, -1,
                        null, null, null, null, null, offered.toArray(new SubscriptionProduct[0]), null, 0));
            }
            if (!member) {
                items.add(item(BUTTON, 0, null, button("Restore purchases", action(() -> navigate("ShowRestorePurchases", null))), -1, null));
            }
            Upsell model = new Upsell(items.toArray(new VisualItem[0]), true, true, -1);
            CppValueCallback<Upsell> cb = upsell;
            if (cb != null) post(() -> cb.onResponse(model));
        }

        void alert(String title, String message) {
            navigate("ShowErrorAlert", new SimpleAlert(title, message));
        }
    }

    private static String pitch(int source) {
        switch (source) {
            case AVATAR_PICKER: return "Pick any avatar and stand out on the leaderboards.";
            case THEME_PICKER: return "Choose the app's colours and icon.";
            case LEADERBOARD: return "Show your rank with a Royale avatar.";
            default: return "Support the app and unlock avatars, themes and more.";
        }
    }

    private static Button button(String title, long action) {
        return new Button(title, null, null, 0, action, new Colors(WHITE), new Colors(INK));
    }

    private static VisualItem item(int type, Integer level, String text, Button button, int style, Colors rays) {
        return VisualItem.createFromCpp(type, 0, 0, level == null ? 0 : level, null, text, null,
                button == null ? null : new Button[]{button}, null, 0, -1, null, null, null, rays, null, null, null, style);
    }

    /** The store's products as the upcall sends them (RoyaleSubscriptionProduct JSON). */
    private static List<SubscriptionProduct> products(String json) {
        List<SubscriptionProduct> out = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) {
                JSONObject p = a.getJSONObject(i);
                // the price per month: SubscriptionType's ordinals, Lifetime (none), Annual ... Monthly, Weekly
                double[] months = {0, 12, 6, 3, 2, 1, 12 / 52.0};
                int type = p.optInt("subscription-type", -1);
                float perMonth = type > 0 && type < months.length && p.has("price") ? (float) (p.optDouble("price") / months[type]) : -1f;
                out.add(new SubscriptionProduct(p.optString("localized-name"), p.optString("localized-price"),
                        perMonth, p.optString("identifier"), p.optInt("trial-subscription-period", -1) >= 0,
                        -1, p.optString("currency-code")));
            }
        } catch (JSONException e) {
            out.clear();
        }
        return out;
    }

    @Implementation
    protected long createUpsellInteractionProtocol(long contextHandle, int context, String id, String source) {
        return sessions.open(new Session(context, source));
    }

    @Implementation
    protected void createUpsellResultObservable(long protocolHandle, CppValueCallback<Upsell> callback) {
        Session s = sessions.get(protocolHandle);
        if (s == null) return;
        s.upsell = callback;
        s.push();
    }

    @Implementation
    protected void createNavigationEventObservable(long protocolHandle, CppTwoValueCallback<String, Long> callback) {
        Session s = sessions.get(protocolHandle);
        if (s != null) s.navigation = callback;
    }

    /** BillingUtilities.BuyCompletionResult ordinals: 0 Succeed, 1 Failed, 2 Cancelled. */
    @Implementation
    protected void didCompleteBuyRoyaleSubscription(long protocolHandle, int result, long contextHandle, CppEmptyCallback callback) {
        Session s = sessions.get(protocolHandle);
        if (s != null && result == 0) {
            ShadowTransitLib.refreshRoyaleStoreSubscriptionStatus();
            post(s::push);
        } else if (s != null && result == 1) {
            s.alert("Purchase failed", "Your subscription could not be bought. You have not been charged.");
        }
        post(callback::onResponse);
    }

    /** UpsellBusinessService.RestorePurchaseResult ordinals: 0 Succeed, 1 NoSubscription, 2 Failed, 3 Cancelled. */
    @Implementation
    protected void didRestorePurchases(int result, long protocolHandle) {
        Session s = sessions.get(protocolHandle);
        if (s == null) return;
        if (result == 0) {
            ShadowTransitLib.refreshRoyaleStoreSubscriptionStatus();
            post(s::push);
        } else if (result == 1) {
            s.alert("No subscription found", "This store account holds no Royale subscription.");
        } else if (result == 2) {
            s.alert("Restore failed", "Your purchases could not be restored. Try again later.");
        }
    }

    @Implementation
    protected String getProductIdFromContext(long contextHandle) {
        Object c = context(contextHandle);
        return c instanceof String ? (String) c : "";
    }

    @Implementation
    protected String getWebPageUrlFromContext(long contextHandle) {
        Object c = context(contextHandle);
        return c instanceof String ? (String) c : "";
    }

    @Implementation
    protected SimpleAlert getAlert(long contextRef) {
        Object c = context(contextRef);
        return c instanceof SimpleAlert ? (SimpleAlert) c : null;
    }

    @Implementation
    protected void cleanUp(long protocolHandle) {
        sessions.close(protocolHandle);
    }

    @Resetter
    public static void reset() {
        sessions.clear();
        synchronized (contexts) {
            contexts.clear();
        }
        ShadowBasicViewModuleProtocolService.reset();
    }

    private static Object context(long handle) {
        synchronized (contexts) {
            return contexts.get(handle);
        }
    }
}
