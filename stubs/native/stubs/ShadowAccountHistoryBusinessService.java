package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.model.cpp.ServiceName;
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistory;
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistoryItem;
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistoryPage;
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistorySection;
import com.calvalio.droid.shared.util.NumberFormatUtility;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.account_history.service.AccountHistoryBusinessService's
 * natives: the account history of a ticketing system of Feed, opened from its feed. The
 * core asks the app for the account's history through the getSdkAccountHistory upcall (the system's handler
 * answers from its back end) and shows it as one page: each purchase or refund with its products, its date
 * and its amount (a refund's with a minus). A tapped entry opens its details (ShadowItemDetailsSheetBusinessService);
 * an open history is asked again after a refund. Answers come on the main looper.
 */
@Implements(className = "com.calvalio.droid.account_history.service.AccountHistoryBusinessService", isInAndroidSdk = false)
public class ShadowAccountHistoryBusinessService extends ShadowBasicViewModuleProtocolService {
    /** An entry of the account's history, with the account's tickets (the wallet) it was listed with. */
    record Entry(Feed.SharingSystem system, JSONObject item, JSONArray tickets) {}

    /** The entries the core handed to a sheet, by their context handle. */
    static final Map<Long, Entry> ENTRIES = new ConcurrentHashMap<>();
    private static final Protocols<History> PROTOCOLS = new Protocols<>();

    private static final class History implements Protocol {
        final Feed.SharingSystem system;
        final Map<Long, Entry> rows = new ConcurrentHashMap<>();
        volatile CppValueCallback<AccountHistory> result;
        volatile CppTwoValueCallback<String, Long> navigation;

        History(Feed.SharingSystem system) {
            this.system = system;
        }

        void load() {
            post(() -> TransitLib.getSdkAccountHistory(ShadowMapBusinessService.identifier(system), 20, null, 0, 0,
                    ShadowTransitLib.expectReply(json -> {
                        CppValueCallback<AccountHistory> cb = result;
                        if (cb != null) cb.onResponse(history(this, json));
                    })));
        }

        @Override
        public void userPerformedAction(long action) {
            Entry row = rows.get(action);
            CppTwoValueCallback<String, Long> to = navigation;
            if (row == null || to == null) return;
            long context = newHandle();
            ENTRIES.put(context, row);
            post(() -> to.onResponse("ShowItemBottomSheet", context));
        }
    }

    @Implementation
    protected long createAccountHistoryInteractionProtocol(long contextRef, long sharingProtocol) {
        for (Feed.SharingSystem s : Feed.get().sharingSystems()) {
            if (s.id() == sharingProtocol && s.tickets()) {
                return PROTOCOLS.open(new History(s));
            }
        }
        return 0;
    }

    @Implementation
    protected void createAccountHistoryResultObservable(long handle, CppValueCallback<AccountHistory> callback) {
        History p = PROTOCOLS.get(handle);
        if (p == null) return;
        p.result = callback;
        p.load();
    }

    @Implementation
    protected void createNavigationEventObservable(long instance, CppTwoValueCallback<String, Long> callback) {
        History p = PROTOCOLS.get(instance);
        if (p != null) p.navigation = callback;
    }

    @Implementation
    protected void cleanUp(long handle) {
        PROTOCOLS.remove(handle);
    }

    /** The open histories of the system are asked again (after a refund). */
    static void reload(Feed.SharingSystem system) {
        for (History p : PROTOCOLS.values()) if (p.system.id() == system.id()) p.load();
    }

    /** The history the handler answered: one page, its entries newest first; an empty one when it could not be read. */
    private static AccountHistory history(History p, String json) {
        Colors brand = new Colors(p.system.color()), white = new Colors(0xFFFFFFFF);
        List<AccountHistoryItem> items = new ArrayList<>();
        p.rows.clear();
        try {
            JSONObject page = new JSONObject(json);
            JSONArray entries = page.has("abt") ? page.getJSONObject("abt").optJSONArray("items") : null;
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject item = entries.getJSONObject(i);
                long tap = newHandle();
                p.rows.put(tap, new Entry(p.system, item, page.optJSONArray("tickets")));
                String price = (item.optString("type").equals("REFUND") ? "-" : "") + money(item.optJSONObject("amount"));
                String title = products(item);
                items.add(new AccountHistoryItem(new ImageViewModel(-1, "", null, null, false, 0, 0, 1.0), title, date(item),
                        price, title + ", " + date(item) + ", " + price, tap));
            }
        } catch (JSONException unreadable) {
            // the handler failed: no entries
        }
        AccountHistorySection section = new AccountHistorySection("Purchases and refunds", brand, items.toArray(new AccountHistoryItem[0]));
        AccountHistoryPage page = new AccountHistoryPage("History", items.isEmpty() ? new AccountHistorySection[0] : new AccountHistorySection[]{section},
                items.isEmpty() ? "No purchases yet" : null);
        ServiceName name = new ServiceName(null, null, p.system.name(), p.system.name(), null, brand, white, brand, null, null, 0, false, 1.0, -1);
        return new AccountHistory(name, new AccountHistoryPage[]{page}, white, brand, null, -1, -1);
    }

    /** An entry's products, counted: "2 × Single fare". */
    static String products(JSONObject item) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        JSONArray names = item.optJSONArray("products");
        for (int i = 0; names != null && i < names.length(); i++) counts.merge(names.optString(i), 1, Integer::sum);
        List<String> out = new ArrayList<>();
        counts.forEach((n, c) -> out.add(c > 1 ? c + " × " + n : n));
        return out.isEmpty() ? (item.optString("type").equals("REFUND") ? "Refund" : "Purchase") : String.join(", ", out);
    }

    /** An entry's day, in the feed's zone: "Mar 3, 2025". */
    static String date(JSONObject item) {
        return DateTimeFormatter.ofPattern("MMM d, yyyy").withZone(Feed.get().zone).format(Instant.ofEpochMilli(item.optLong("date")));
    }

    /** A price of the back end (cents and currency) as the app writes money. */
    static String money(JSONObject price) {
        if (price == null) return "";
        return NumberFormatUtility.formatCurrencyFor(price.optInt("amount") / 100.0, Currency.getInstance(price.optString("currencyCode", "CAD")));
    }
}
