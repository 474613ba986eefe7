package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistorySheetButton;
import com.calvalio.droid.shared.model.cpp.account_history.RefundSheet;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.ShadowAccountHistoryBusinessService.Entry;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.account_history.service.RefundSheetBusinessService's
 * natives: the refund of a purchase of the account history. The core asks the app for the
 * refund preview of the purchase's first ticket (the getSdkRefundPreview upcall, which the system's handler
 * answers from its back end) and shows what was paid, what is kept and what comes back; its button sends the
 * refund request (the sdkSendRefundRequest upcall): done, the sheet closes and the open history is asked again;
 * refused, the sheet says so. A preview the handler could not give leaves only a way out.
 */
@Implements(className = "com.calvalio.droid.account_history.service.RefundSheetBusinessService", isInAndroidSdk = false)
public class ShadowRefundSheetBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final Protocols<Refund> PROTOCOLS = new Protocols<>();

    private static final class Refund implements Protocol {
        final Entry entry;
        final long request = newHandle(), close = newHandle();
        volatile CppValueCallback<RefundSheet> sheet;
        volatile CppTwoValueCallback<String, Long> navigation;
        volatile JSONObject preview;

        Refund(Entry entry) {
            this.entry = entry;
        }

        String identifier() {
            return ShadowMapBusinessService.identifier(entry.system());
        }

        void preview() {
            String ticketId = entry.item().optJSONArray("ticketIds") != null ? entry.item().optJSONArray("ticketIds").optString(0) : "";
            post(() -> TransitLib.getSdkRefundPreview(identifier(), ticketId, ShadowTransitLib.expectReply(json -> {
                try {
                    JSONObject got = new JSONObject(json);
                    preview = got.has("refundAmount") ? got : null;
                } catch (JSONException unreadable) {
                    preview = null;
                }
                show(preview == null ? "This purchase can't be refunded." : ShadowAccountHistoryBusinessService.products(entry.item()));
            })));
        }

        void show(String subtitle) {
            CppValueCallback<RefundSheet> cb = sheet;
            if (cb != null) cb.onResponse(refundSheet(this, subtitle));
        }

        @Override
        public void userPerformedAction(long action) {
            CppTwoValueCallback<String, Long> to = navigation;
            if (action == close && to != null) {
                post(() -> to.onResponse("Dismiss", action));
            } else if (action == request && preview != null) {
                post(() -> TransitLib.sdkSendRefundRequest(identifier(), ShadowTransitLib.expectReply(done -> {
                    if (!done.equals("{}")) {
                        show("The refund was not accepted.");
                        return;
                    }
                    ShadowAccountHistoryBusinessService.reload(entry.system());
                    if (to != null) to.onResponse("Dismiss", action);
                })));
            }
        }
    }

    @Implementation
    protected long createRefundSheetInteractionProtocol(long protocolHandle) {
        Entry e = ShadowAccountHistoryBusinessService.ENTRIES.get(protocolHandle);
        if (e == null) return 0;
        return PROTOCOLS.open(new Refund(e));
    }

    @Implementation
    protected void createRefundSheetResultObservable(long protocolHandle, CppValueCallback<RefundSheet> callback) {
        Refund p = PROTOCOLS.get(protocolHandle);
        if (p == null) return;
        p.sheet = callback;
        p.preview();
    }

    @Implementation
    protected void createNavigationEventObservable(long protocolHandle, CppTwoValueCallback<String, Long> callback) {
        Refund p = PROTOCOLS.get(protocolHandle);
        if (p != null) p.navigation = callback;
    }

    @Implementation
    protected void cleanUp(long protocolHandle) {
        PROTOCOLS.remove(protocolHandle);
    }

    /** Paid, kept (the part of the price that does not come back) and the refund, in the preview's currency. */
    private static RefundSheet refundSheet(Refund p, String subtitle) {
        Colors brand = new Colors(p.entry.system().color()), white = new Colors(0xFFFFFFFF);
        if (p.preview == null) {
            return new RefundSheet("Refund", subtitle, 0, 0, 0, 0, null,
                    new AccountHistorySheetButton("Close", brand, white, 0, true, p.close), null, brand);
        }
        JSONObject paid = p.preview.optJSONObject("purchasePrice"), back = p.preview.optJSONObject("refundAmount");
        double original = paid == null ? 0 : paid.optInt("amount") / 100.0, amount = back.optInt("amount") / 100.0;
        String currency = back.optString("currencyCode", "CAD");
        return new RefundSheet("Refund", subtitle, original, 0, original - amount, amount, currency,
                new AccountHistorySheetButton("Refund " + ShadowAccountHistoryBusinessService.money(back), brand, white, 0, true, p.request),
                null, brand);
    }
}
