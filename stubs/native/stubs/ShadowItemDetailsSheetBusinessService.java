package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistorySheetButton;
import com.calvalio.droid.shared.model.cpp.account_history.ItemDetailsSheet;
import com.calvalio.droid.shared.model.cpp.account_history.ItemDetailsSheetRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.ShadowAccountHistoryBusinessService.Entry;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.account_history.service.ItemDetailsSheetBusinessService's
 * natives: the details of an entry of the account history (ShadowAccountHistoryBusinessService):
 * its tickets and its amount, and for a purchase the refund request, offered while one of its tickets is unused
 * and valid in the account's wallet; its tap opens the refund sheet (ShadowRefundSheetBusinessService).
 */
@Implements(className = "com.calvalio.droid.account_history.service.ItemDetailsSheetBusinessService", isInAndroidSdk = false)
public class ShadowItemDetailsSheetBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final Protocols<Sheet> PROTOCOLS = new Protocols<>();

    private static final class Sheet implements Protocol {
        final Entry entry;
        final long refund = newHandle();
        volatile CppTwoValueCallback<String, Long> navigation;

        Sheet(Entry entry) {
            this.entry = entry;
        }

        @Override
        public void userPerformedAction(long action) {
            CppTwoValueCallback<String, Long> to = navigation;
            if (action != refund || to == null) return;
            long context = newHandle();
            ShadowAccountHistoryBusinessService.ENTRIES.put(context, entry);
            post(() -> to.onResponse("ShowRefundRequest", context));
        }
    }

    @Implementation
    protected long createItemDetailsSheetInteractionProtocol(long contextRef) {
        Entry e = ShadowAccountHistoryBusinessService.ENTRIES.get(contextRef);
        if (e == null) return 0;
        return PROTOCOLS.open(new Sheet(e));
    }

    @Implementation
    protected void createItemDetailsSheetResultObservable(long handle, CppValueCallback<ItemDetailsSheet> callback) {
        Sheet p = PROTOCOLS.get(handle);
        if (p != null) post(() -> callback.onResponse(sheet(p)));
    }

    @Implementation
    protected void createNavigationEventObservable(long instance, CppTwoValueCallback<String, Long> callback) {
        Sheet p = PROTOCOLS.get(instance);
        if (p != null) p.navigation = callback;
    }

    @Implementation
    protected void cleanUp(long handle) {
        PROTOCOLS.remove(handle);
    }

    private static ItemDetailsSheet sheet(Sheet p) {
        JSONObject item = p.entry.item();
        boolean purchase = item.optString("type").equals("PURCHASE");
        List<ItemDetailsSheetRow> rows = new ArrayList<>();
        JSONArray ids = item.optJSONArray("ticketIds"), names = item.optJSONArray("products");
        boolean refundable = false;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject ticket = ticket(p.entry.tickets(), ids.optString(i));
            String state = ticket == null ? "" : ticket.optString("state").equals("REFUNDED") ? "Refunded" : ticket.optInt("activationsUsed") > 0 ? "Used"
                    : ticket.optLong("validTo") < System.currentTimeMillis() ? "Expired" : "Not used yet";
            refundable |= purchase && "Not used yet".equals(state);
            rows.add(new ItemDetailsSheetRow(names != null ? names.optString(i) : "Ticket", state, null));
        }
        String total = (purchase ? "" : "-") + ShadowAccountHistoryBusinessService.money(item.optJSONObject("amount"));
        rows.add(new ItemDetailsSheetRow(purchase ? "Total paid" : "Total refunded", "", total));
        Colors brand = new Colors(p.entry.system().color()), white = new Colors(0xFFFFFFFF);
        AccountHistorySheetButton[] buttons = purchase ? new AccountHistorySheetButton[]{new AccountHistorySheetButton(
                refundable ? "Request a refund" : "No unused ticket to refund", brand, white, 0, refundable, p.refund)} : new AccountHistorySheetButton[0];
        return new ItemDetailsSheet(null, null, purchase ? "Purchase" : "Refund", ShadowAccountHistoryBusinessService.date(item),
                "Tickets", rows.toArray(new ItemDetailsSheetRow[0]), buttons);
    }

    /** The wallet's ticket of that id (the handler's TicketSummary), or null. */
    private static JSONObject ticket(JSONArray wallet, String id) {
        for (int i = 0; wallet != null && i < wallet.length(); i++) {
            if (id.equals(wallet.optJSONObject(i).optString("ticketId"))) return wallet.optJSONObject(i);
        }
        return null;
    }
}
