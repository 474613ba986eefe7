package stubs;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.royale.Button;
import com.calvalio.droid.shared.model.cpp.royale.InterstitialUpsell;
import com.calvalio.droid.shared.model.cpp.royale.SlideshowVisualItem;
import com.calvalio.droid.shared.model.cpp.royale.SlideshowVisualItem.Companion.InterstitialUpsellSlide;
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
 * Stands in for libtransitBgtfs behind com.calvalio.droid.royale.service.InterstitialUpsellBusinessService's
 * natives (the interstitial upsell that the core puts over the app: ShadowRoyaleUtils says when). Its
 * context is the slide it opens on (InterstitialUpsellSlide's ordinal). It shows Royale's features as slides,
 * the store's first product of the current offering (asked for through the TransitLib.fetchSubscriptionProducts
 * upcall, as the paywall does, and kept: the model comes once the app has answered) as the button to buy it
 * (ShowBuyStoreProduct), and a button to see all plans (ShowUpsell, the paywall). A purchase that made the user a member thanks them
 * (ShowThankYou); one that did not leaves the interstitial as it is.
 */
@Implements(className = "com.calvalio.droid.royale.service.InterstitialUpsellBusinessService", isInAndroidSdk = false)
public class ShadowInterstitialUpsellBusinessService extends ShadowBasicViewModuleProtocolService {
    /** VisualItem.VisualItemType ordinals. */
    private static final int BUTTON = 1, ROYALE_HEADER = 4, SLIDE = 11;
    private static final int INK = 0xFF1B1B1B, GOLD = 0xFFF5B400, WHITE = 0xFFFFFFFF;
    /** The slides: key (SlideshowVisualItem's, which names the slide and its image), title, body. */
    private static final String[][] SLIDES = {
            {"interstitial_upsell_nearby", "Every line near you", "Royale opens every line Nearby lists."},
            {"interstitial_upsell_avatar", "Your avatar", "Pick any avatar and stand out on the leaderboards."},
            {"interstitial_upsell_themes", "Your colours", "Choose the app's colours and icon."},
    };
    private static final Protocols<Session> sessions = new Protocols<>();
    /** Navigation contexts: the product to buy. */
    private static final Map<Long, String> contexts = new HashMap<>();

    /** The store's products (RoyaleSubscriptionProduct JSON) as the app answered; null until it has. Kept for the run. */
    static String products;
    private static final List<Runnable> waiting = new ArrayList<>();

    /**
     * Runs then on the main looper once the store's products are known, asking the app for them
     * (TransitLib.fetchSubscriptionProducts) the first time. The paywall's stand-in asks through here too.
     */
    static void withProducts(Runnable then) {
        synchronized (waiting) {
            if (products == null) {
                waiting.add(then);
                if (waiting.size() == 1) TransitLib.fetchSubscriptionProducts(null, ShadowTransitLib.expectReply(json -> {
                    List<Runnable> ready;
                    synchronized (waiting) {
                        products = json;
                        ready = new ArrayList<>(waiting);
                        waiting.clear();
                    }
                    ready.forEach(Runnable::run);
                }));
                return;
            }
        }
        post(then);
    }

    private static final class Session extends Actions {
        int slide;
        CppValueCallback<InterstitialUpsell> upsell;

        Session(int slide) {
            this.slide = slide;
        }

        @Override
        public void prepareView() {
            withProducts(this::push);
        }

        void navigate(String type, String product) {
            long c = newHandle();
            synchronized (contexts) {
                contexts.put(c, product);
            }
            navigate(type, c);
        }

        void push() {
            VisualItem[] slides = new VisualItem[SLIDES.length];
            for (int i = 0; i < SLIDES.length; i++) {
                long shown = newHandle();
                slides[i] = item(SLIDE, SLIDES[i][0], SLIDES[i][1], SLIDES[i][2], null, shown, null);
                int picked = ((SlideshowVisualItem) slides[i]).getUpsellSlide().ordinal();
                actions.put(shown, () -> slide = picked);
            }
            JSONObject product = first(products);
            VisualItem buy = null;
            if (product != null) {
                String sku = product.optString("identifier");
                boolean trial = product.optInt("trial-subscription-period", -1) >= 0;
                buy = item(BUTTON, null, null, null, button(trial ? "Start your free trial" : "Get Royale",
                        product.optString("localized-name").trim() + ", " + product.optString("localized-price"),
                        action(() -> navigate("ShowBuyStoreProduct", sku))), -1, null);
            }
            VisualItem plans = item(BUTTON, null, null, null, button("See all plans", null, action(() -> navigate("ShowUpsell", null))), -1, null);
            InterstitialUpsell model = new InterstitialUpsell(slides, item(ROYALE_HEADER, null, null, null, null, -1, new Colors(GOLD)),
                    buy, null, plans, -1f, null, -1, slide, "Royale");
            CppValueCallback<InterstitialUpsell> cb = upsell;
            if (cb != null) post(() -> cb.onResponse(model));
        }
    }

    private static Button button(String title, String subtitle, long action) {
        return new Button(title, subtitle, null, 0, action, new Colors(WHITE), new Colors(INK));
    }

    private static VisualItem item(int type, String label, String text, String image, Button button, long handle, Colors rays) {
        return VisualItem.createFromCpp(type, 0, 0, 0, label, text, image, button == null ? null : new Button[]{button},
                null, 0, handle, null, null, null, rays, null, null, null, -1);
    }

    /** The current offering's first product as the upcall sends it (RoyaleSubscriptionProduct JSON); null when none. */
    private static JSONObject first(String json) {
        if (json == null) return null;
        try {
            JSONArray a = new JSONArray(json);
            return a.length() > 0 ? a.getJSONObject(0) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @Implementation
    protected long createInterstitialUpsellInteractionProtocol(long context) {
        return sessions.open(new Session(context >= 0 && context < InterstitialUpsellSlide.values().length ? (int) context : 0));
    }

    @Implementation
    protected void createInterstitialUpsellResultObservable(long handle, CppValueCallback<InterstitialUpsell> callback) {
        Session s = sessions.get(handle);
        if (s == null) return;
        s.upsell = callback;
    }

    @Implementation
    protected void createNavigationEventObservable(long handle, CppTwoValueCallback<String, Long> callback) {
        Session s = sessions.get(handle);
        if (s != null) s.navigation = callback;
    }

    /** BillingUtilities.BuyCompletionResult ordinals: 0 Succeed, 1 Failed, 2 Cancelled. */
    @Implementation
    protected void didCompleteBuyRoyaleSubscription(long handle, int result, long navigationType, CppEmptyCallback callback) {
        Session s = sessions.get(handle);
        if (s != null && result == 0) {
            ShadowTransitLib.refreshRoyaleStoreSubscriptionStatus();
            s.navigate("ShowThankYou", null);
        }
        post(callback::onResponse);
    }

    @Implementation
    protected String getProductIdFromContext(long context) {
        synchronized (contexts) {
            String sku = contexts.get(context);
            return sku != null ? sku : "";
        }
    }

    @Implementation
    protected void cleanUp(long handle) {
        sessions.close(handle);
    }

    @Resetter
    public static void reset() {
        sessions.clear();
        synchronized (contexts) {
            contexts.clear();
        }
        synchronized (waiting) {
            products = null;
            waiting.clear();
        }
        ShadowBasicViewModuleProtocolService.reset();
    }
}
