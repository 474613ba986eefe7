package app.ticketing;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belsavik.justride.sdk.AccountBasedTicketingUseCases;
import com.belsavik.justride.sdk.AccountUseCases;
import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.PurchaseUseCases;
import com.belsavik.justride.sdk.StoredValueUseCases;
import com.belsavik.justride.sdk.TicketUseCases;
import com.belsavik.justride.sdk.UseCaseCallback;
import com.belsavik.justride.sdk.UseCaseResult;
import com.belsavik.justride.sdk.WalletUseCases;
import com.belsavik.justride.sdk.generators.abt.AccountBarcodeGenerator;
import com.belsavik.justride.sdk.generators.abt.PayloadGenerationResult;
import com.belsavik.justride.sdk.internal.models.purchase.SavedCardPaymentData;
import com.belsavik.justride.sdk.models.abt.AccountToken;
import com.belsavik.justride.sdk.models.abt.BarcodeToken;
import com.belsavik.justride.sdk.models.account.EntitlementSummary;
import com.belsavik.justride.sdk.models.account.LoginResponse;
import com.belsavik.justride.sdk.models.account.LoginResult;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.account.ProductRestriction;
import com.belsavik.justride.sdk.models.account.UserAccount;
import com.belsavik.justride.sdk.models.purchase.Card;
import com.belsavik.justride.sdk.models.purchase.ExternalPaymentRequest;
import com.belsavik.justride.sdk.models.purchase.FinalisedOrder;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;
import com.belsavik.justride.sdk.models.purchase.ProductSummary;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;
import com.belsavik.justride.sdk.models.storedvalue.ExternalTopUpRequest;
import com.belsavik.justride.sdk.models.storedvalue.InCommBarcode;
import com.belsavik.justride.sdk.models.storedvalue.StoredValueInfo;
import com.belsavik.justride.sdk.models.storedvalue.TopUpInfo;
import com.belsavik.justride.sdk.models.ticket.RefundPreview;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;
import com.belsavik.justride.sdk.models.wallet.WalletContents;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;
import com.belsavik.justride.sdk.platform.events.BarcodeTokenUpdatedEvent;
import com.belsavik.justride.sdk.platform.events.Subscription;
import com.belsavik.justride.sdk.ui.features.universalticket.UniversalTicketActivity;
import com.belsavik.justride.sdk.ui.features.universalticket.UniversalTicketScreenConfiguration;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.js_package.JsPackageService;
import com.calvalio.droid.shared.model.ResponseWrapper;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.JsPackageRunner;
import com.calvalio.droid.shared.util.NumberFormatUtility;
import com.calvalio.droid.ticketing.exception.BelsavikSdkException;

import com.google.android.gms.maps.model.Marker;

import androidx.core.util.Pair;

import io.reactivex.ObservableSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.functions.BiConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schedulers.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.touch.DateFormatUtils;

public class BelsavikTicketingPlugin extends JsPackageService {
    /**
     * The one plugin handed out by getInstance. It is created on the first call and is not reset
     * anywhere in this class.
     */
    private static BelsavikTicketingPlugin instance;

    /**
     * Generator reused by emitAccountBarcodeGenerator for every barcode request while it is set.
     * onBarcodeTokenUpdated sets it to null, so the next request asks the SDK for a new generator
     * that matches the current token.
     */
    private AccountBarcodeGenerator barcodeGenerator;
    /**
     * Debug switch. When true, the next reply is shown as a long toast and is not sent to the JS
     * package. sendResult and respondWithResult set it back to false after each reply, so one
     * setting affects exactly one response. handleDeviceSwitch also toasts the raw login response
     * while it is set.
     */
    public boolean showToastOnResult = false;
    /**
     * SDK instances keyed by the value from sdkIdentifier. In this class only emitSdk fills the
     * cache. openTicketActivity and subscribeBarcodeUpdates only read it, so they get null for an
     * identifier whose SDK has not been built yet.
     */
    protected SparseArray<AndroidJustRideSdk> sdkCache = new SparseArray<>();
    /**
     * Scheduler for blocking SDK work. The Single wrappers below subscribe on it and observe on
     * the Android main thread, so respond callbacks and the toasts they may show run on the main
     * thread.
     */
    private final Scheduler ioScheduler = SchedulerProvider.io();
    /**
     * Written by storeExternalPaymentRequest after SDK_SUBMIT_ORDER, which stores null when that
     * request fails. Read by SDK_COMPLETE_ORDER. Cleared once an external payment finishes,
     * whatever its outcome, and on sign-out.
     */
    private ExternalPaymentRequest pendingPaymentRequest = null;
    /**
     * Written by emitRefundPreview each time a preview arrives through getLayerExtras. While it is
     * non-null, isLayerEnabled sends it to the SDK to confirm the refund. Only sign-out clears it.
     */
    private RefundPreview pendingRefundPreview = null;
    /**
     * Layer of the most recent SDK_SHOW_PASS action, returned by getCurrentLayer. It stays null
     * until a pass has been shown.
     */
    private MapLayer currentLayer = null;

    public BelsavikTicketingPlugin(Context context) {
        super(context);
    }

    /**
     * One plugin serves the whole app, built with the first caller's context. Later calls replace
     * the context only when it is an androidx.fragment.app.FragmentActivity; other contexts leave
     * the stored one in place.
     */
    public static BelsavikTicketingPlugin getInstance(Context context) {
        if (instance == null)
            instance = new BelsavikTicketingPlugin(context);
        if (context instanceof androidx.fragment.app.FragmentActivity)
            instance.setContext(context);
        return instance;
    }

    public MapLayer getCurrentLayer() {
        return currentLayer;
    }

    @Override
    public void performAction(
            MapLayerAction mapLayerAction,
            MapLayer layer,
            MapLayerPlacemark placemark,
            Marker feature,
            int startPos,
            io.reactivex.subjects.Subject<ResponseWrapper> parentDownloadCenter
    ) {
        // The parent service handles the action first. The switch then answers SDK action types
        // only; any other type does nothing more here.
        super.performAction(mapLayerAction, layer, placemark, feature, startPos, parentDownloadCenter);
        // One response object per action. It is built before subscribing, and whichever respond
        // method runs fills in its payload or error before sending it.
        JSONObject responseJson = buildResponse(mapLayerAction);
        // Generic responder for cases whose result needs no reshaping. respondWithResult puts the
        // raw result object in as the payload, or the error payload on failure.
        BiConsumer<Object, Throwable> respond = (result, error) -> respondWithResult(responseJson, mapLayerAction, layer, result, error);

        switch (mapLayerAction.getType()) {
            case SDK_SIGN_IN:
                // Sign-in first tries without device switching. handleDeviceSwitch retries with
                // the caller's "device_switch" value only if the account is bound to another
                // device.
                signInFeed(layer, mapLayerAction.getParams()).subscribe(respond);
                break;
            case SDK_SIGN_UP:
                signUpFeed(layer, mapLayerAction.getParams()).subscribe(respond);
                break;
            case SDK_SIGN_OUT:
                // The sign-out result goes through respondAfterSignOut, which drops the pending
                // payment request and refund preview before replying and then refreshes the
                // layer's service state.
                logoutFeed(layer)
                        .subscribe((signedOut, err) -> respondAfterSignOut(respond, layer, signedOut, err));
                break;
            case SDK_ACCOUNT_STATUS:
                loginStatusFeed(layer)
                        .subscribe(respond);
                break;

            case SDK_GET_AVAILABLE_PRODUCTS:
                // The selection keys are null when params has no "selection_keys" array, and they
                // are passed to createOrder as they are. The reply lists the available products of
                // the new order.
                List<String> selectionKeys = parseSelectionKeys(mapLayerAction.getParams());
                availableProductsFeed(layer, selectionKeys)
                        .subscribe((productSummaries, error) -> respondWithProducts(responseJson, mapLayerAction, layer, productSummaries, error));
                break;

            case SDK_GET_PASSES:
                // Passes come from walletTicketList, which joins active, inactive and
                // not-yet-valid tickets and leaves out final-state ones.
                ticketSummariesFeed(layer)
                        .subscribe((ticketSummaries, error) -> respondWithPasses(responseJson, mapLayerAction, layer, ticketSummaries, error));
                break;

            case SDK_GET_AVAILABLE_PRODUCTS_RESTRICTIONS:
                productRestrictionsFeed(layer)
                        .subscribe((productRestrictions, error) -> respondWithRestrictions(responseJson, mapLayerAction, layer, productRestrictions, error));
                break;

            case SDK_CREATE_ENTITLEMENT:
                JSONObject newEntitlement = mapLayerAction.getParams();
                // parseProductRestriction gives null when "restriction" is missing. parseProofId
                // turns a missing or empty "proof_id" into null. Both values reach the SDK
                // unchanged.
                ProductRestriction productRestriction = parseProductRestriction(newEntitlement);
                String proofId = parseProofId(newEntitlement);
                createEntitlementFeed(layer, productRestriction, proofId)
                        .subscribe((entitlementSummary, error) -> respondWithCreatedEntitlement(responseJson, mapLayerAction, layer, entitlementSummary, error));
                break;

            case SDK_GET_ENTITLEMENTS:
                entitlementsFeed(layer)
                        .subscribe((entitlements, error) -> respondWithEntitlementSummaries(responseJson, mapLayerAction, layer, entitlements, error));
                break;

            case SDK_UPDATE_ENTITLEMENT:
                // parseEntitlementSummary gives null when "entitlement_summary" is absent. The
                // proof id follows the same empty-to-null rule as in entitlement creation.
                EntitlementSummary entitlementSummary = parseEntitlementSummary(mapLayerAction.getParams());
                String proofTokenId = parseProofId(mapLayerAction.getParams());
                updateEntitlementFeed(layer, entitlementSummary, proofTokenId)
                        .subscribe((updatedEntitlementSummary, error) -> respondWithUpdatedEntitlement(responseJson, mapLayerAction, layer, updatedEntitlementSummary, error));
                break;

            case SDK_CANCEL_ENTITLEMENT:
                // Cancelling uses only the entitlement summary from params. No proof id is read
                // for this action.
                EntitlementSummary cancelEntitlement = parseEntitlementSummary(mapLayerAction.getParams());
                cancelEntitlementFeed(layer, cancelEntitlement)
                        .subscribe((updatedEntitlementSummary, error) -> respondWithEntitlementSummary(responseJson, mapLayerAction, layer, updatedEntitlementSummary, error));
                break;

            case SDK_GET_QUOTE:
                // The quote builds an order from "selection_keys" and "products", adds each
                // product with its quantity and finalises the order. No payment is made; the reply
                // carries the finalised order.
                finalisedOrderFeed(layer, mapLayerAction.getParams()).subscribe(respond);
                break;

            case SDK_ASSOCIATE_SMART_CARD:
                // A missing "inventory_control_number" becomes an empty string. It is sent to the
                // SDK as the card access code.
                String inventoryControlNumber = mapLayerAction.getParams().optString("inventory_control_number", "");

                associateSmartCardFeed(layer, inventoryControlNumber)
                        .subscribe((accountTokens, error) -> respondWithSmartCardTokens(responseJson, mapLayerAction, layer, accountTokens, error));
                break;

            // Barcode
            case SDK_ENROLL_BARCODE_TOKEN:
                // Enrolling asks the SDK to create a barcode token. SDK_GET_BARCODE_TOKEN below
                // only reads the token the account already has.
                enrolBarcodeTokenFeed(layer)
                        .subscribe((barcodeToken, error) -> respondWithBarcodeToken(responseJson, mapLayerAction, layer, barcodeToken, error));
                break;

            case SDK_GET_BARCODE_TOKEN:
                // The reply payload is the token's own JSON, not nested under a key as in the
                // enrol reply.
                barcodeTokenFeed(layer)
                        .subscribe((barcodeToken, error) -> respondWithBarcodePayload(responseJson, mapLayerAction, layer, barcodeToken, error));
                break;

            case SDK_SUBMIT_ORDER:
                // A successful submit keeps the payment request for SDK_COMPLETE_ORDER and also
                // returns it to the JS side. A failed submit leaves the stored request null.
                externalPaymentRequestFeed(layer, mapLayerAction.getParams())
                        .subscribe((request, error) -> storeExternalPaymentRequest(respond, request, error));
                break;

            case SDK_GET_TOP_UP_INFO:
                topUpInfoFeed(layer)
                        .subscribe((topUpInfo, error) -> respondWithTopUpInfo(responseJson, mapLayerAction, layer, topUpInfo, error));
                break;

            case SDK_GET_INCOMM_BARCODE:
                // A missing "top_up_request_id" becomes an empty string before it reaches the SDK.
                String topUpRequestId = mapLayerAction.getParams().optString("top_up_request_id", "");

                inCommBarcodeFeed(layer, topUpRequestId)
                        .subscribe((inCommBarcode, error) -> respondWithInCommBarcode(responseJson, mapLayerAction, layer, inCommBarcode, error));
                break;

            case SDK_GET_STORED_VALUE_INFO:
                // Reply payload is the stored-value info serialized straight from the SDK model.
                storedValueInfoSingle(layer)
                        .subscribe((storedValueInfo, error) -> respondWithStoredValueInfo(responseJson, mapLayerAction, layer, storedValueInfo, error));
                break;

            case SDK_GET_BARCODE:
                // The reply carries the barcode payload text. Right after the fetch starts, the
                // plugin subscribes to token-update events, so a token change drops the cached
                // generator and the next request gets a payload from a new one.
                barcodeTextFeed(layer)
                        .subscribe((barcode, error) -> respondWithBarcode(responseJson, mapLayerAction, layer, barcode, error));
                subscribeBarcodeUpdates(layer);
                break;

            case SDK_SYNC_BARCODE_TOKEN:
                // Forces a barcode token sync. On success the reply carries no payload, only the
                // fields already in the response object.
                barcodeTokenSyncFeed(layer)
                        .subscribe((successful, error) -> respondAfterTokenSync(responseJson, mapLayerAction, layer, successful, error));
                break;

            case SDK_GET_EXTERNAL_TOP_UP_REQUEST:
                // A missing "amount" becomes 0 through optLong, and a missing request id becomes
                // an empty string.
                long amount = mapLayerAction.getParams().optLong("amount");
                String topUpRequestIdParam = mapLayerAction.getParams().optString("top_up_request_id", "");

                externalTopUpFeed(layer, amount, topUpRequestIdParam)
                        .subscribe((externalTopUpRequest, error) -> respondWithTopUpRequest(responseJson, mapLayerAction, layer, externalTopUpRequest, error));
                break;

            case SDK_EXTERNAL_AUTHENTICATION:
                // Logs in with an external token. On success this path also syncs the wallet
                // before replying, like password sign-in.
                externalAuthFeed(layer, mapLayerAction.getParams()).subscribe(respond);
                break;

            case SDK_GET_ACCOUNT_TOKENS:
                allAccountTokensFeed(layer)
                        .subscribe((tokens, error) -> respondWithAccountTokens(responseJson, mapLayerAction, layer, tokens, error));
                break;

            case SDK_COMPLETE_ORDER:
                // Reads the request that the last successful SDK_SUBMIT_ORDER stored. Completing
                // an order therefore needs a submit first, with no sign-out and no other
                // completion in between.
                ExternalPaymentRequest request = pendingPaymentRequest;

                if (request != null) {
                    externalPaymentFeed(layer, request)
                            .subscribe((complete, error) -> respondAfterExternalPayment(respond, layer, complete, error));
                } else {
                    // With no stored request, an error payload is built and sent directly. This
                    // skips respondWithResult, so toast mode and the request GUID check do not
                    // apply. If building the payload throws JSONException, nothing is sent.
                    try {
                        putErrorPayload(
                                responseJson,
                                new NullPointerException("No external payment request found"),
                                mapLayerAction
                        );
                        JsPackageRunner.executeMapLayerAction(mapLayerAction, responseJson.toString(), layer.getIdentifier());
                    } catch (JSONException error) {
                    }
                }
                break;

            case SDK_GET_SAVED_CARDS:
                savedCardsFeed(layer)
                        .subscribe((cards, error) -> respondWithCards(responseJson, mapLayerAction, layer, cards, error));
                break;

            case SDK_REMOVE_SAVED_CARD:
                // Params must contain a "card" object. Gson turns it into the SDK Card model that
                // is passed to removal.
                Card removeCard = gson.fromJson(mapLayerAction.getParams().optJSONObject("card").toString(), Card.class);

                removeCardFeed(layer, removeCard)
                        .subscribe((success, error) -> respondAfterCardRemoval(responseJson, mapLayerAction, layer, success, error));
                break;

            case SDK_COMPLETE_PURCHASE:
                // Completing a purchase rebuilds and finalises the order from params, then pays
                // with the saved card whose token and security code come from the same params.
                completePurchaseFeed(layer, mapLayerAction.getParams())
                        .subscribe((success, error) -> respondAfterPurchase(responseJson, mapLayerAction, layer, success, error));
                break;

            case SDK_SHOW_PASS:
                // currentLayer is set before the ticket screen opens so getCurrentLayer reports
                // the layer whose pass is showing. Stats are logged after the launch.
                currentLayer = layer;
                openTicketActivity(layer, mapLayerAction.getParams(), layer.getIdentifier());
                logShowPassStats(layer, mapLayerAction);
                break;
        }
    }

    protected void openTicketActivity(
            MapLayer layer,
            JSONObject config,
            SharingSystemIdentifier sharingSystemIdentifier
    ) {
        // With no config nothing is launched and no secureStore key is written.
        if (config == null)
            return;

        // The SDK is read from the cache and not built here, so an earlier SDK action must already
        // have created it for this identifier.
        int identifier = sdkIdentifier(layer);
        AndroidJustRideSdk sdk = sdkCache.get(identifier);

        // optString gives an empty string when "ticket_id" is absent.
        String ticketId = config.optString("ticket_id");

        Intent intent = UniversalTicketActivity.getIntent(
                sdk,
                activity,
                ticketId,
                new UniversalTicketScreenConfiguration()
        );

        // Remembers which identifier's SDK opened the ticket screen. emitLogout removes this key
        // on sign-out.
        secureStore.putInt("BELSAVIK_LAST_TICKET_FEED", identifier);
        // Request code 91 lets the activity's result handler pick out the return from the ticket
        // screen.
        activity.startActivityForResult(intent, 91);
    }

    @Override
    public Single<Boolean> isLayerEnabled(MapLayer layer) {
        // With no refund preview pending this answers false and does not touch the SDK. Otherwise
        // the stored preview is sent to confirmTicketRefund, and success comes back as TRUE
        // through booleanCallback.
        if (pendingRefundPreview == null) {
            return Single.just(Boolean.FALSE);
        } else {
            return ticketUseCasesFeed(layer)
                    .flatMap(this::refundConfirmSingle);
        }
    }

    @Override
    public Single<Boolean> isActionEnabled(MapLayer layer, String field) {
        // The field argument is used as the ticket id for a receipt request. The answer is TRUE
        // when the SDK accepts it and an error when the SDK rejects it.
        return ticketUseCasesFeed(layer)
                    .flatMap(ticketUseCases -> ticketReceiptSingle(field, ticketUseCases));
    }

    @Override
    public Single<String> getLayerState(MapLayer layer) {
        int identifier = sdkIdentifier(layer);
        // emitSdk sets this flag on every SDK access. It is cleared by sign-out and by a status
        // check that finds the user logged out.
        boolean hasInteracted = secureStore.getBoolean("BELSAVIK_INTERACTED_WITH_" + identifier, false);

        // Before any interaction, a fixed signed-out summary is returned without building an SDK.
        if (!hasInteracted) {
            JSONObject object = new JSONObject();

            try {
                object.put("signed_in", false);
                object.put("can_purchase", true);
                object.put("tickets", new JSONArray());
            } catch (JSONException error) {
                // A JSONException is recorded, and the partly built object is still returned.
                FirebaseCrashlytics.getInstance().recordException(error);
            }

            return Single.just(object.toString());
        } else {
            // The choice between the stored-value summary and the pass summary uses the system id,
            // not the subsystem-first identifier the SDK cache uses.
            int selectedSystemId = layer.getIdentifier().getSystemId();
            Observable<String> payloadFeed = isTicketingStoredValueBased(selectedSystemId)
                    ? loadStoredValueFeed(layer)
                    : loadPassFeed(layer);

            // Any failure in the chosen feed turns into the signed-out summary. firstOrError keeps
            // only the first emitted summary.
            return payloadFeed
                    .onErrorReturn((throwable) -> signedOutJson(throwable))
                    .firstOrError();
        }
    }

    @Override
    public Single<String> getLayerData(
            MapLayer layer,
            int limit,
            String cursor,
            long startTimestamp,
            long endTimestamp
    ) {
        int identifier = sdkIdentifier(layer);
        boolean hasInteracted = secureStore.getBoolean("BELSAVIK_INTERACTED_WITH_" + identifier, false);

        // Before any interaction, an empty JSON object is returned and no SDK is built.
        if (!hasInteracted) {
            return Single.just("{}");
        } else {
            // The cursor argument goes to the account history query as its since-timestamp text.
            // Start and end are epoch milliseconds, and 0 means no bound.
            Observable<String> historyFeed = accountHistoryFeed(layer, limit, cursor, startTimestamp, endTimestamp)
                    .toObservable();
            Observable<WalletContents> walletFeed = walletContentsFeed(layer)
                    .toObservable();
            // The balance feed has its own fallback and does not fail, so errors here come from
            // history or wallet contents.
            Observable<Pair<String, Boolean>> balanceFeed = balanceDisplayFeed(layer);

            // combineLatest emits once all three sources have produced a value. Since each source
            // emits one item, the first combined string is the full wallet JSON.
            return Observable.combineLatest(historyFeed, walletFeed, balanceFeed, (history, contents, balance) -> {
                return buildWalletJson(history, contents, balance);
            }).onErrorReturn((throwable) -> {
                // A history or wallet failure, or history text that is not a JSON object, gives
                // "{}" in place of an error.
                return emptyHistoryJson(throwable);
            }).firstOrError();
        }
    }

    @Override
    public Single<String> getLayerExtras(MapLayer layer, String ticketId) {
        // Requests a refund preview for the ticket and returns it as JSON. As a side effect it
        // stores the preview, and from then on isLayerEnabled confirms that refund when it is next
        // queried.
        return ticketUseCasesFeed(layer)
                .flatMap((ticketUseCases) -> pendingRefundPreviewSingle(ticketUseCases, ticketId));
    }

    @Override
    public boolean isActionAllowed(MapLayerAction action, Context context, MapLayerPlacemark placemark, MapLayer layer) {
        // Validity is checked against getSelectedPlacemark(), not the placemark argument; the
        // argument is only passed on to the parent. For a valid action the listed types are
        // allowed here, and all other types, or an invalid action, are decided by the parent.
        if (action.isValid(context, getSelectedPlacemark(), null, this, layer)) {
            switch (action.getType()) {
                case SDK_SIGN_IN:
                case SDK_SIGN_UP:
                case SDK_SIGN_OUT:
                case SDK_ACCOUNT_STATUS:
                case SDK_GET_AVAILABLE_PRODUCTS:
                case SDK_GET_QUOTE:
                case SDK_SUBMIT_ORDER:
                case SDK_EXTERNAL_AUTHENTICATION:
                case SDK_GET_ACCOUNT_TOKENS:
                case SDK_COMPLETE_ORDER:
                case SDK_GET_SAVED_CARDS:
                case SDK_REMOVE_SAVED_CARD:
                case SDK_COMPLETE_PURCHASE:
                case SDK_GET_INCOMM_BARCODE:
                case SDK_SHOW_PASS:
                    return true;
            }
        }

        return super.isActionAllowed(action, context, placemark, layer);
    }

    /**
     * Subscribes to the SDK's barcode token update events for this layer's SDK. If no SDK is
     * cached yet, no subscription is made.
     */
    private void subscribeBarcodeUpdates(MapLayer layer) {
        int identifier = sdkIdentifier(layer);
        AndroidJustRideSdk sdk = sdkCache.get(identifier);

        if (sdk != null) {
            Subscription subscription = sdk.getNotificationService().subscribe(BarcodeTokenUpdatedEvent.class, this::onBarcodeTokenUpdated);

            // The subscription is handed to the web flow fragment, which holds it from here on.
            getWebFlowFragment().setSubscription(subscription);
        }
    }

    private void onBarcodeTokenUpdated(BarcodeTokenUpdatedEvent event) {
        // Dropping the generator makes emitAccountBarcodeGenerator fetch a new one on the next
        // barcode request, so payloads follow the updated token.
        barcodeGenerator = null;
    }

    private int sdkIdentifier(MapLayer layer) {
        // The cache key is the subsystem id, or the system id when the subsystem id is -1. For
        // example, subsystem 7 gives 7, and subsystem -1 with system 3 gives 3. The key also names
        // the config asset and the interacted flag.
        int identifier = layer.getIdentifier().getSubSystemId();

        if (identifier == -1)
            identifier = layer.getIdentifier().getSystemId();

        return identifier;
    }

    private void sendResult(
            MapLayerAction mapLayerAction,
            MapLayer layer,
            JSONObject resultJson
    ) {
        // In toast mode the reply is shown on screen and the JS package gets no answer for this
        // action.
        if (showToastOnResult)
            Toast.makeText(getContext(), resultJson.toString(), Toast.LENGTH_LONG).show();
        else
            JsPackageRunner.executeMapLayerAction(mapLayerAction, resultJson.toString(), layer.getIdentifier());
        // Reset after every reply, so toast mode applies to a single response.
        showToastOnResult = false;
    }

    private void respondWithResult(
            JSONObject responseJson,
            MapLayerAction mapLayerAction,
            MapLayer layer,
            Object result,
            Throwable error
    ) throws JSONException {
        // On failure the error payload replaces the result. On success putPayload stores the raw
        // result object.
        if (error != null)
            putErrorPayload(responseJson, error, mapLayerAction);
        else
            putPayload(responseJson, result);

        if (showToastOnResult)
            Toast.makeText(getContext(), responseJson.toString(), Toast.LENGTH_LONG).show();
        else if (mapLayerAction.getRequestGuid() != null && mapLayerAction.getPackagePath() != null)
            JsPackageRunner.executeMapLayerAction(mapLayerAction, responseJson.toString(), layer.getIdentifier());
        showToastOnResult = false;
    }

    protected Single<LoginStatus> loginStatusFeed(MapLayer layer) {
        // The login status comes from the SDK callback on the I/O scheduler and is delivered on
        // the main thread.
        return accountUseCasesFeed(layer)
                .flatMap(accountUseCases -> loginStatusSingle(accountUseCases));
    }

    /**
     * Wraps the synchronous getter in a Single so it can be chained with flatMap after sdkFeed.
     * The sibling static helpers below do the same for the other use-case groups.
     */
    private static Single accountUseCasesSingle(AndroidJustRideSdk sdk) {
        return Single.just(sdk.getAccountUseCases());
    }

    private Single loginStatusSingle(AccountUseCases accountUseCases) {
        // A null status from the SDK becomes a NullPointerException error through resultCallback.
        return Single.<LoginStatus>create(emitter -> emitLoginStatus(accountUseCases, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Single ticketUseCasesSingle(AndroidJustRideSdk sdk) {
        return Single.just(sdk.getTicketUseCases());
    }

    private static Single purchaseUseCasesSingle(AndroidJustRideSdk sdk) {
        return Single.just(sdk.getPurchaseUseCases());
    }

    protected Single<PurchaseUseCases> purchaseUseCasesFeed(MapLayer layer) {
        return sdkFeed(layer, false)
                .flatMap(BelsavikTicketingPlugin::purchaseUseCasesSingle);
    }

    protected Single<TicketUseCases> ticketUseCasesFeed(MapLayer layer) {
        return sdkFeed(layer, false)
                .flatMap(BelsavikTicketingPlugin::ticketUseCasesSingle);
    }

    protected Single<Boolean> externalPaymentFeed(MapLayer layer, ExternalPaymentRequest request) {
        // Completes the given payment request with the SDK. The result is TRUE on success; the
        // request object is not changed here.
        return purchaseUseCasesFeed(layer)
                .flatMap((purchaseUseCases) -> externalPaymentCompleteSingle(request, purchaseUseCases));
    }

    public Single<FinalisedOrder> finalisedOrderFeed(MapLayer layer, JSONObject params) {
        // Null params give an error Single and do not throw, so the subscriber's error path
        // handles it.
        if (params == null)
            return Single.error(new IllegalArgumentException());

        List<String> selectionKeys = parseSelectionKeys(params);
        // Product quantities come from the "products" array. If that array is empty, the order
        // flow ends in an error because lastOrError in orderSummaryFeed sees no added product.
        SparseIntArray productQuantities = parseProductQuantities(params);

        return orderSummaryFeed(
                layer,
                selectionKeys,
                productQuantities)
                .flatMap((orderSummary) -> finaliseOrderForCheckout(layer, orderSummary));
    }

    protected Single<Boolean> syncWalletFeed(MapLayer layer, boolean successFlag) {
        // successFlag is the value reported when the SDK sync fails. Only a synchronous throw from
        // the SDK turns into an error.
        return walletUseCasesFeed(layer)
                .flatMap((walletUseCases -> syncWalletSingle(successFlag, walletUseCases)));
    }

    private static Single walletUseCasesSingle(AndroidJustRideSdk sdk) {
        return Single.just(sdk.getWalletUseCases());
    }

    private static Single storedValueUseCasesSingle(AndroidJustRideSdk sdk) {
        return Single.just(sdk.getStoredValueUseCases());
    }

    protected Single<LoginResponse> loginFeed(
            MapLayer layer,
            String username,
            String password,
            boolean deviceSwitch
    ) {
        // Performs one login attempt and, if it succeeds, syncs the wallet before the response is
        // emitted.
        return accountUseCasesFeed(layer)
                .flatMap((accountUseCases) -> loginSingle(
                        username,
                        password,
                        deviceSwitch,
                        layer,
                        accountUseCases));
    }

    protected Single<Boolean> logoutFeed(MapLayer layer) {
        // On success emitLogout also clears the interacted flag and the last-ticket-feed key.
        return accountUseCasesFeed(layer)
                .flatMap((accountUseCases) -> logoutSingle(layer, accountUseCases));
    }

    private Single ticketReceiptSingle(String ticketId, TicketUseCases ticketUseCases) {
        // Emits TRUE once the SDK accepts the receipt request for the ticket id.
        return Single.<Boolean>create(emitter -> emitTicketReceipt(ticketUseCases, ticketId, emitter));
    }

    private Single refundConfirmSingle(TicketUseCases ticketUseCases) {
        // Uses pendingRefundPreview as it stands at the moment of subscription.
        return Single.<Boolean>create(emitter -> emitRefundConfirm(ticketUseCases, emitter));
    }

    protected Single<OrderSummary> addProductFeed(
            MapLayer layer,
            OrderSummary currentOrder,
            ProductSummary product,
            int quantity
    ) {
        // Each call adds one product to the given summary and emits the SDK's updated summary.
        // orderSummaryFeed chains these calls.
        return purchaseUseCasesFeed(layer)
                .flatMap((purchaseUseCases) -> addProductSingle(
                        currentOrder,
                        product,
                        quantity,
                        purchaseUseCases));
    }

    public Single<WalletContents> walletContentsFeed(MapLayer layer) {
        // Wallet contents come from the SDK callback on the I/O scheduler and are delivered on the
        // main thread.
        return walletUseCasesFeed(layer)
                .flatMap((walletUseCases) -> walletContentsSingle(walletUseCases));
    }

    public Single<List<TicketSummary>> ticketSummariesFeed(MapLayer layer) {
        // Turns the wallet into one list that excludes final-state tickets; see walletTicketList.
        return walletContentsFeed(layer)
                .map(walletContents -> walletTicketList(walletContents));
    }

    private static Single accountBasedTicketingSingle(AndroidJustRideSdk sdk) {
        return Single.just(sdk.getAccountBasedTicketingUseCases());
    }

    protected Single<AndroidJustRideSdk> sdkFeed(MapLayer layer, boolean force) {
        // Single.create runs emitSdk again on every subscription. Each subscriber re-checks the
        // cache and sets the interacted flag again.
        return Single.create(emitter -> emitSdk(layer, force, emitter));
    }

    protected Single<WalletUseCases> walletUseCasesFeed(MapLayer layer) {
        return sdkFeed(layer, false).flatMap(BelsavikTicketingPlugin::walletUseCasesSingle);
    }

    protected Single<AccountUseCases> accountUseCasesFeed(MapLayer layer) {
        return sdkFeed(layer, false).flatMap(BelsavikTicketingPlugin::accountUseCasesSingle);
    }

    protected Single<Boolean> completePurchaseFeed(MapLayer layer, JSONObject params) {
        // Params must be non-null here, because it is read before finalisedOrderFeed's null check.
        // Missing "payment_token" or "security_code" become empty strings.
        SavedCardPaymentData paymentData = new SavedCardPaymentData.Builder()
                .setToken(params.optString("payment_token"))
                .setSecurityCode(params.optString("security_code"))
                .build();
        // The purchase runs only after the order is built, filled and finalised. Any failure in
        // those steps skips the payment.
        return finalisedOrderFeed(layer, params)
                .flatMap((finalisedOrder) -> purchaseSingle(layer, paymentData, finalisedOrder));
    }

    protected Single<UserAccount> createAccountFeed(MapLayer layer, String username, String password) {
        return accountUseCasesFeed(layer)
                .flatMap((accountUseCases) -> createAccountSingle(
                        username,
                        password,
                        accountUseCases));
    }

    public Single<ExternalPaymentRequest> externalPaymentRequestFeed(MapLayer layer, JSONObject params) {
        // Null params give an error Single and do not throw.
        if (params == null)
            return Single.error(new IllegalArgumentException());

        List<String> selectionKeys = parseSelectionKeys(params);
        SparseIntArray productQuantities = parseProductQuantities(params);

        // Builds, fills and finalises the order, then asks the SDK for an external payment request
        // for it.
        return purchaseOrderFeed(layer, selectionKeys, productQuantities);
    }

    protected Single<ExternalPaymentRequest> finalisedOrderPaymentFeed(MapLayer layer, FinalisedOrder finalisedOrder) {
        // The external payment request is fetched on the I/O scheduler for the already finalised
        // order.
        return purchaseUseCasesFeed(layer)
                .flatMap((purchaseUseCases) -> externalPaymentSingle(
                        finalisedOrder,
                        purchaseUseCases));
    }

    public Single<UserAccount> signUpFeed(MapLayer layer, JSONObject params) {
        // A missing "username" or "password" becomes an empty string and is sent to account
        // creation as is.
        if (params == null)
            return Single.error(new IllegalArgumentException());
        return createAccountFeed(layer, params.optString("username"), params.optString("password"));
    }

    private Single finaliseOrderForCheckout(MapLayer layer, OrderSummary summary) {
        // Checkout and payment-request paths share finaliseOrderFeed through these thin wrappers.
        return finaliseOrderFeed(layer, summary);
    }

    private Single<FinalisedOrder> finaliseOrderForFeed(MapLayer layer, OrderSummary summary) {
        return finaliseOrderFeed(layer, summary);
    }

    private Single paymentRequestForOrder(MapLayer layer, FinalisedOrder finalisedOrder) {
        return finalisedOrderPaymentFeed(layer, finalisedOrder);
    }

    public Single<EntitlementSummary> createEntitlementFeed(
            MapLayer layer,
            ProductRestriction productRestriction,
            String proofId
    ) {
        // Creates an entitlement from the restriction and the optional proof id. The SDK result is
        // emitted as the new summary.
        return accountUseCasesFeed(layer)
                .flatMap((accountUseCases) -> createEntitlementSingle(productRestriction, proofId, accountUseCases));
    }

    public Single<EntitlementSummary> updateEntitlementFeed(
            MapLayer layer,
            EntitlementSummary entitlementSummary,
            String proofId
    ) {
        // Updates an existing entitlement. The SDK's returned summary is emitted, not the one
        // passed in.
        return accountUseCasesFeed(layer)
                .flatMap((accountUseCases) -> updateEntitlementSingle(entitlementSummary, proofId, accountUseCases));
    }

    public Single<List<ProductRestriction>> productRestrictionsFeed(MapLayer layer) {
        // Lists the product restrictions the account may use to create entitlements.
        return accountUseCasesFeed(layer)
                .flatMap((accountUseCases) -> productRestrictionsSingle(accountUseCases));
    }

    public Single<List<EntitlementSummary>> entitlementsFeed(MapLayer layer) {
        return accountUseCasesFeed(layer)
                .flatMap((accountUseCases) -> accountEntitlementsSingle(accountUseCases));
    }

    protected Single<AccountBasedTicketingUseCases> accountBasedTicketingFeed(MapLayer layer) {
        // The account-based ticketing use cases back every barcode and smart card operation below.
        return sdkFeed(layer, false)
                .flatMap((sdk) -> accountBasedTicketingSingle(sdk));
    }

    private static Single allAccountTokensSingle(AccountBasedTicketingUseCases accountBasedTicketingUseCases) {
        // Calls the SDK synchronously. A failed result becomes a BelsavikSdkException.
        return Single.<List<AccountToken>>create(emitter -> emitAllAccountTokens(
                accountBasedTicketingUseCases,
                emitter));
    }

    private Single<List<AccountToken>> allAccountTokensFeed(MapLayer layer) {
        // Also used by the token status fallback when fetching the barcode token fails.
        return accountBasedTicketingFeed(layer)
                .flatMap((accountBasedTicketingUseCases) -> allAccountTokensSingle(accountBasedTicketingUseCases));
    }

    private static Single storedValueInfoOf(StoredValueUseCases storedValueUseCases) {
        // The SDK returns stored-value info directly, not through a callback.
        return Single.<StoredValueInfo>create(emitter -> emitStoredValueInfo(storedValueUseCases, emitter));
    }

    private Single<StoredValueInfo> storedValueInfoSingle(MapLayer layer) {
        // Feeds both the stored-value info reply and the balance display.
        return storedValueUseCasesFeed(layer)
                .flatMap((storedValueUseCases) -> storedValueInfoOf(storedValueUseCases));
    }

    private Single<List<AccountToken>> associateSmartCardFeed(MapLayer layer, String tppToken) {
        // tppToken is the inventory control number from SDK_ASSOCIATE_SMART_CARD. The SDK answers
        // with the account's tokens after association.
        return accountBasedTicketingFeed(layer)
                .flatMap((accountBasedTicketingUseCases) -> associateSmartCardSingle(tppToken, accountBasedTicketingUseCases));
    }

    private static Single barcodeTokenSingle(AccountBasedTicketingUseCases accountBasedTicketingUseCases) {
        // Reads the account's current barcode token without enrolling a new one.
        return Single.<BarcodeToken>create(emitter -> emitBarcodeToken(accountBasedTicketingUseCases, emitter));
    }

    private Single<BarcodeToken> barcodeTokenFeed(MapLayer layer) {
        // Success means the account has a barcode token; tokenStatusFeed relies on this.
        return accountBasedTicketingFeed(layer)
                .flatMap((accountBasedTicketingUseCases) -> barcodeTokenSingle(accountBasedTicketingUseCases));
    }

    private Single enrolBarcodeTokenSingle(AccountBasedTicketingUseCases accountBasedTicketingUseCases) {
        // Enrolment is asynchronous. resultCallback turns a null token into an error.
        return Single.<BarcodeToken>create(emitter -> emitEnrolBarcode(accountBasedTicketingUseCases, emitter));
    }

    private Single<BarcodeToken> enrolBarcodeTokenFeed(MapLayer layer) {
        return accountBasedTicketingFeed(layer)
                .flatMap((accountBasedTicketingUseCases) -> enrolBarcodeTokenSingle(accountBasedTicketingUseCases));
    }

    private static Single syncBarcodeSingle(AccountBasedTicketingUseCases accountBasedTicketingUseCases) {
        // The sync result carries no value, so success is reported as TRUE.
        return Single.<Boolean>create(emitter -> emitSyncBarcode(accountBasedTicketingUseCases, emitter));
    }

    private Single<Boolean> barcodeTokenSyncFeed(MapLayer layer) {
        // Also run from tokenStatusFromAccountTokens when a barcode token is listed and syncing is
        // requested.
        return accountBasedTicketingFeed(layer)
                .flatMap((accountBasedTicketingUseCases) -> syncBarcodeSingle(accountBasedTicketingUseCases));
    }

    private Single accountBarcodeGeneratorSingle(AccountBasedTicketingUseCases accountBasedTicketingUseCases) {
        // Gives the cached generator if there is one; otherwise asks the SDK and caches the
        // result.
        return Single.<AccountBarcodeGenerator>create(emitter -> emitAccountBarcodeGenerator(accountBasedTicketingUseCases, emitter));
    }

    private Single<AccountBarcodeGenerator> barcodeGeneratorFeed(MapLayer layer) {
        // The generator is cached per plugin, not per layer identifier.
        return accountBasedTicketingFeed(layer)
                .flatMap((accountBasedTicketingUseCases) -> accountBarcodeGeneratorSingle(accountBasedTicketingUseCases));
    }

    private Single<String> barcodePayloadSingle(AccountBarcodeGenerator generator) {
        // The payload is generated when this Single is built inside the flatMap, before anyone
        // subscribes. create then only reports the stored result, so each build produces a fresh
        // payload.
        PayloadGenerationResult payloadGenerationResult = generator.generatePayload();
        return Single.create(emitter -> emitPayload(payloadGenerationResult, emitter));
    }

    private Single<String> barcodeTextFeed(MapLayer layer) {
        // Gets or creates the generator, then produces the barcode payload text.
        return barcodeGeneratorFeed(layer)
                .flatMap((generator) -> barcodePayloadSingle(generator));
    }

    private static Single externalTopUpSingle(String topUpRequestId, long amount, StoredValueUseCases storedValueUseCases) {
        // The parameter order is request id then amount, while externalTopUpFeed takes amount then
        // request id.
        return Single.<ExternalTopUpRequest>create(emitter -> emitExternalTopUp(
                storedValueUseCases,
                topUpRequestId,
                amount,
                emitter));
    }

    private Single<ExternalTopUpRequest> externalTopUpFeed(MapLayer layer, long amount, String topUpRequestId) {
        // Fetches an external top-up request for the amount and request id. The amount is a long,
        // 0 when the action gave none.
        return storedValueUseCasesFeed(layer)
                .flatMap((storedValueUseCases) -> externalTopUpSingle(topUpRequestId, amount, storedValueUseCases));
    }

    private static Single cancelEntitlementSingle(
            EntitlementSummary entitlementSummary,
            AccountUseCases accountUseCases
    ) {
        // Cancellation is synchronous through the SDK's UseCaseResult. The emitted summary is the
        // SDK's updated one.
        return Single.<EntitlementSummary>create(emitter -> emitCancelledEntitlement(
                accountUseCases,
                entitlementSummary,
                emitter));
    }

    private Single<EntitlementSummary> cancelEntitlementFeed(MapLayer layer, EntitlementSummary entitlementSummary) {
        // Cancels the given entitlement. A null summary from parsing is passed through unchanged.
        return accountUseCasesFeed(layer)
                .flatMap((accountUseCases) -> cancelEntitlementSingle(entitlementSummary, accountUseCases));
    }

    protected Single<List<Card>> savedCardsFeed(MapLayer layer) {
        // Lists the account's saved cards through the SDK callback.
        return purchaseUseCasesFeed(layer)
                .flatMap((purchaseUseCases) -> savedCardsSingle(purchaseUseCases));
    }

    protected Single<Boolean> removeCardFeed(MapLayer layer, Card card) {
        // Removes the card. Success is reported as TRUE through booleanCallback.
        return purchaseUseCasesFeed(layer)
                .flatMap((purchaseUseCases) -> removeCardSingle(card, purchaseUseCases));
    }

    private Single pendingRefundPreviewSingle(TicketUseCases ticketUseCases, String ticketIdentifier) {
        // The preview is also kept in pendingRefundPreview when it arrives.
        return Single.<String>create(emitter -> emitRefundPreview(ticketUseCases, ticketIdentifier, emitter));
    }

    private static Single associateSmartCardSingle(String tppToken, AccountBasedTicketingUseCases accountBasedTicketingUseCases) {
        // The access code is passed unchanged to associateSmartCard.
        return Single.<List<AccountToken>>create(emitter -> emitAssociatedSmartCard(
                accountBasedTicketingUseCases,
                tppToken,
                emitter));
    }

    protected Single<StoredValueUseCases> storedValueUseCasesFeed(MapLayer layer) {
        // Stored-value use cases back balance, top-up and the top-up barcode.
        return sdkFeed(layer, false).flatMap(BelsavikTicketingPlugin::storedValueUseCasesSingle);
    }

    protected List<Pair<ProductSummary, Integer>> pairProductsWithQuantity(
            List<ProductSummary> productSummaries,
            SparseIntArray productQuantities
    ) {
        // Returns an empty list when either input is null. Otherwise each quantity key is matched
        // to the first product with that id.
        List<Pair<ProductSummary, Integer>> productsAndQuantities = new ArrayList<>();

        if (productQuantities != null && productSummaries != null) {
            // SparseIntArray keys are in ascending order, so the output follows product id order.
            // For example, quantities {15:1, 12:2} with products [15, 12] give [(12,2), (15,1)].
            for (int keyIndex = 0; keyIndex < productQuantities.size(); keyIndex++) {
                for (ProductSummary productSummary : productSummaries) {
                    int key = productQuantities.keyAt(keyIndex);

                    // A quantity whose product id matches no available product is skipped. The
                    // result is then shorter than the quantity array, which
                    // orderProductsObservable reports as an error.
                    if (productSummary.getProductId().equals(key)) {
                        Pair<ProductSummary, Integer> pair = new Pair<>(
                                productSummary,
                                productQuantities.get(key)
                        );

                        productsAndQuantities.add(pair);
                        // Stops at the first matching product, so duplicate product summaries with
                        // the same id yield one pair.
                        break;
                    }
                }
            }
        }

        return productsAndQuantities;
    }

    public Single<String> accountHistoryFeed(
            MapLayer layer,
            int limit,
            String sinceTimestamp,
            long start,
            long end
    ) {
        // sinceTimestamp is the opaque cursor text. start and end are epoch milliseconds that
        // emitAccountHistory turns into optional dates.
        return accountUseCasesFeed(layer)
                .flatMap((accountUseCases) -> accountHistorySingle(
                        start,
                        end,
                        limit,
                        sinceTimestamp,
                        accountUseCases));
    }

    private Single accountHistorySingle(
            long start,
            long end,
            int limit,
            String sinceTimestamp,
            AccountUseCases accountUseCases
    ) {
        // History arrives as text from the SDK callback. The I/O scheduler runs the request and
        // the main thread receives it.
        return Single.<String>create(emitter -> emitAccountHistory(
                start,
                end,
                accountUseCases,
                limit,
                sinceTimestamp,
                emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Single topUpInfoSingleOf(StoredValueUseCases storedValueUseCases) {
        // Top-up info is returned synchronously by the SDK.
        return Single.<TopUpInfo>create(emitter -> emitTopUpInfo(storedValueUseCases, emitter));
    }

    private Single<TopUpInfo> topUpInfoFeed(MapLayer layer) {
        // Feeds the SDK_GET_TOP_UP_INFO reply unchanged.
        return storedValueUseCasesFeed(layer).flatMap(BelsavikTicketingPlugin::topUpInfoSingleOf);
    }

    private Single<InCommBarcode> inCommBarcodeFeed(MapLayer layer, String topUpRequestId) {
        // subscribeOn here also moves the SDK construction in sdkFeed onto the I/O scheduler, not
        // only the barcode fetch.
        return storedValueUseCasesFeed(layer)
                .flatMap((storedValueUseCases) -> inCommBarcodeSingle(
                        topUpRequestId,
                        storedValueUseCases))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single inCommBarcodeSingle(String topUpRequestId, StoredValueUseCases storedValueUseCases) {
        // The callback form turns a null barcode into an error.
        return Single.<InCommBarcode>create(emitter -> emitInCommBarcode(storedValueUseCases, topUpRequestId, emitter));
    }

    public Single<List<ProductSummary>> availableProductsFeed(MapLayer layer, List<String> selectionKeys) {
        // Creates an order only to read the products offered for these selection keys. That order
        // is not filled or finalised here.
        return createOrderFeed(layer, selectionKeys)
                .map(OrderSummary::getAvailableProducts);
    }

    protected Single<OrderSummary> createOrderFeed(MapLayer layer, List<String> selectionKeys) {
        // The new order summary is the starting point for adding products.
        return purchaseUseCasesFeed(layer)
                .flatMap((purchaseUseCases) -> createOrderSingle(selectionKeys, purchaseUseCases));
    }

    protected Single<OrderSummary> orderSummaryFeed(
            MapLayer layer,
            List<String> selectionKeys,
            SparseIntArray productQuantities
    ) {
        // Holds the latest order summary while the selected products are added one by one
        io.reactivex.subjects.BehaviorSubject orderSubject = io.reactivex.subjects.BehaviorSubject.create();

        // createOrder gives the starting summary. orderProductsObservable stores it in the subject
        // and emits one product-quantity pair per product. concatMap runs the adds one at a time
        // so each starts from the summary the previous add produced. lastOrError returns the final
        // summary. For example, quantities {12:2, 15:1}: create S0, add 12×2 to S0 giving S1, add
        // 15×1 to S1 giving S2, result S2.
        return createOrderFeed(layer, selectionKeys)
                .toObservable()
                .flatMap((orderSummary) -> orderProductsObservable(productQuantities, orderSubject, orderSummary))
                .concatMap((item) -> addProductObservable(layer, orderSubject, item))
                .lastOrError();
    }

    private ObservableSource orderProductsObservable(
            SparseIntArray productQuantities,
            io.reactivex.subjects.BehaviorSubject orderSubject,
            OrderSummary orderSummary
    ) {
        // Matches requested quantities against what this order offers.
        List<Pair<ProductSummary, Integer>> products = pairProductsWithQuantity(
                orderSummary.getAvailableProducts(),
                productQuantities
        );

        // The subject is seeded before the size check so the first add reads the created summary.
        orderSubject.onNext(orderSummary);

        // Any requested product that the order does not offer fails the whole order. For example,
        // quantities for ids 12 and 15 with only 12 available gives 1 pair against 2 keys and an
        // error.
        if (products.size() != productQuantities.size())
            return Observable.error(new RuntimeException("Product list incomplete"));

        // Items are emitted as plain Objects from the array, so addProductObservable checks and
        // casts them.
        return Observable.fromArray(products.toArray());
    }

    private ObservableSource<OrderSummary> addProductObservable(MapLayer layer, io.reactivex.subjects.BehaviorSubject orderSubject, Object item) {
        // Items from orderProductsObservable are always Pairs. Anything else becomes an
        // IllegalStateException.
        if (item instanceof Pair) {
            Pair pair = (Pair) item;

            // Each add reads the subject's latest summary. doOnSuccess stores the new summary
            // before concatMap starts the next pair.
            return addProductFeed(layer, (OrderSummary) orderSubject.getValue(), (ProductSummary) pair.first, (Integer) pair.second)
                    .doOnSuccess((orderSummary) -> orderSubject.onNext(orderSummary))
                    .toObservable();
        }

        return Observable.error(new IllegalStateException());
    }

    protected Single<ExternalPaymentRequest> purchaseOrderFeed(
            MapLayer layer,
            List<String> selectionKeys,
            SparseIntArray productQuantities
    ) {
        // An empty or null quantity array is refused up front with "No provided products" before
        // any SDK call.
        if (productQuantities != null && productQuantities.size() != 0) {
            return orderSummaryFeed(layer, selectionKeys, productQuantities)
                    .flatMap((orderSummary) -> finaliseOrderForFeed(layer, orderSummary))
                    .flatMap((finalisedOrder) -> paymentRequestForOrder(layer, finalisedOrder));
        }

        return Single.error(new RuntimeException("No provided products"));
    }

    protected Single<FinalisedOrder> finaliseOrderFeed(MapLayer layer, OrderSummary orderSummary) {
        // Finalising fixes the order's contents and pricing for payment or a quote.
        return purchaseUseCasesFeed(layer)
                .flatMap((purchaseUseCases) -> finaliseOrderSingle(orderSummary, purchaseUseCases));
    }

    protected Single<LoginResponse> externalLoginFeed(MapLayer layer, String externalToken, boolean deviceSwitch) {
        // On success this path syncs the wallet before the login response is emitted.
        return accountUseCasesFeed(layer)
                .flatMap((accountUseCases) -> externalLoginSingle(externalToken, deviceSwitch, layer, accountUseCases));
    }

    public Single<LoginResponse> externalAuthFeed(MapLayer layer, JSONObject params) {
        if (params == null)
            return Single.error(new IllegalArgumentException());
        // A missing "external_token" becomes an empty string, and "device_switch" defaults to
        // false.
        return externalLoginFeed(layer, params.optString("external_token"), params.optBoolean("device_switch", false));
    }

    protected Single<LoginResponse> loginWithRetryFeed(
            MapLayer layer,
            String username,
            String password,
            boolean deviceSwitch
    ) {
        // The first attempt always passes false for device switching, whatever the caller asked
        // for.
        return loginFeed(layer, username, password, false)
                .flatMap((loginResponse) -> handleDeviceSwitch(layer, username, password, deviceSwitch, loginResponse));
    }

    public Single<LoginResponse> signInFeed(MapLayer layer, JSONObject params) {
        if (params == null)
            return Single.error(new IllegalArgumentException());
        // Missing "username" or "password" become empty strings, and "device_switch" defaults to
        // false.
        return loginWithRetryFeed(
                layer,
                params.optString("username"),
                params.optString("password"),
                params.optBoolean("device_switch", false));
    }

    // A login refused because the account is tied to another device is retried with the caller's device switch choice
    private Single handleDeviceSwitch(
            MapLayer layer,
            String username,
            String password,
            boolean deviceSwitch,
            LoginResponse loginResponse
    ) {
        // The flag is not reset here, so the final reply is also toasted by respondWithResult.
        if (showToastOnResult)
            Toast.makeText(getContext(), loginResponse.toString(), Toast.LENGTH_LONG).show();

        // Only this result triggers a second attempt, with the caller's switch flag. If the caller
        // passed false, the retry repeats the same request. The retry's response is returned as
        // is.
        if (loginResponse.getLoginResult() == LoginResult.FAILED_ACCOUNT_ASSIGNED_TO_ANOTHER_DEVICE)
            return loginFeed(layer, username, password, deviceSwitch);

        return Single.just(loginResponse);
    }

    private Observable<Pair<String, Boolean>> balanceDisplayFeed(MapLayer layer) {
        // Any failure yields an empty balance text with FALSE. This feed never errors, so
        // combineLatest users do not fail because of the balance.
        return storedValueInfoSingle(layer)
                .map((storedValueInfo) -> balanceDisplay(storedValueInfo))
                .onErrorReturnItem(new Pair<>("", Boolean.FALSE))
                .toObservable();
    }

    private static Pair<String, Boolean> balanceDisplay(StoredValueInfo storedValueInfo) {
        Currency currency = Currency.getInstance(storedValueInfo.getBalance().getCurrencyCode());
        // The amount is in minor units divided by 100, so 1250 becomes 12.5 and is then formatted
        // for the balance's currency code.
        String balance = NumberFormatUtility.formatCurrencyFor(storedValueInfo.getBalance().getAmount() / 100.0, currency);
        // The health flag is TRUE only when the status text equals "healthy", ignoring case.
        return new Pair<>(balance, "healthy".equalsIgnoreCase(storedValueInfo.getHealthStatus()));
    }

    private static Pair<Boolean, Boolean> barcodePresencePair(BarcodeToken barcodeToken) {
        // The token is not inspected: a found barcode token reports has-barcode TRUE and
        // smart-card FALSE.
        return new Pair<>(Boolean.TRUE, Boolean.FALSE);
    }

    // Pair of (has barcode, has smart card permitted to travel)
    private Observable<Pair<Boolean, Boolean>> tokenStatusFeed(MapLayer layer, boolean syncIfBarcode) {
        // When the barcode token loads, smart cards are not checked. When it fails, the account
        // token list is used instead.
        return barcodeTokenFeed(layer)
                .map((barcodeToken) -> barcodePresencePair(barcodeToken))
                .onErrorResumeNext((error) -> tokenStatusFallback(layer, syncIfBarcode, error))
                .toObservable();
    }

    /**
     * The triggering error is not used. If the account token list also fails, the status is
     * (FALSE, FALSE).
     */
    private Single tokenStatusFallback(MapLayer layer, boolean syncIfBarcode, Throwable error) {
        Boolean noToken = Boolean.FALSE;
        return allAccountTokensFeed(layer)
                .flatMap((accountTokens) -> tokenStatusFromAccountTokens(syncIfBarcode, layer, accountTokens))
                .onErrorReturnItem(new Pair<>(noToken, noToken));
    }

    private Single tokenStatusFromAccountTokens(boolean syncIfBarcode, MapLayer layer, List<AccountToken> accountTokens) {
        boolean hasBarcode = false;
        boolean hasSmartCard = false;

        for (AccountToken token : accountTokens) {
            // A barcode token sets the barcode flag. continue keeps the same token from also being
            // checked as a smart card.
            if ("barcode".equalsIgnoreCase(token.getMediaType())) {
                hasBarcode = true;
                continue;
            }
            // Only a smart card whose travel eligibility is "permitted", ignoring case, counts.
            if ("smartcard".equalsIgnoreCase(token.getMediaType())
                    && "permitted".equalsIgnoreCase(token.getTravelEligibility())) {
                hasSmartCard = true;
            }
        }

        // When a barcode token is listed and syncing is allowed, the token is synced and the
        // status is worked out again. The recomputation passes false, so at most one sync happens.
        if (hasBarcode && syncIfBarcode)
            return barcodeTokenSyncFeed(layer).flatMap((synced) -> tokenStatusAfterSync(layer, synced));

        return Single.just(new Pair<>(hasBarcode, hasSmartCard));
    }

    private Single tokenStatusAfterSync(MapLayer layer, Boolean synced) {
        // The sync result is ignored. The status is rebuilt from a fresh barcode token fetch with
        // syncing disabled.
        return tokenStatusFeed(layer, false).firstOrError();
    }

    private Observable<String> loadStoredValueFeed(MapLayer layer) {
        int identifier = sdkIdentifier(layer);
        // The status depends on login state, so stored-value details are fetched only after login
        // is confirmed.
        return loginStatusFeed(layer)
                .toObservable()
                .flatMap((loginStatus) -> storedValueStatusObservable(identifier, layer, loginStatus));
    }

    private ObservableSource storedValueStatusObservable(int identifier, MapLayer layer, LoginStatus loginStatus) throws JSONException {
        JSONObject object = new JSONObject();
        // can_purchase is TRUE in both branches.
        object.put("can_purchase", true);

        if (!loginStatus.isLoggedIn()) {
            object.put("signed_in", false);
            // A logged-out status clears the interacted flag, so the next getLayerState answers
            // from the fixed signed-out JSON without the SDK.
            secureStore.putBoolean("BELSAVIK_INTERACTED_WITH_" + identifier, false);
            return Observable.just(object.toString());
        }

        object.put("signed_in", true);
        // Balance, token status and tickets are combined once each has emitted. A ticket or token
        // failure falls through to getLayerState's signed-out fallback.
        return Observable.combineLatest(
                balanceDisplayFeed(layer),
                tokenStatusFeed(layer, true),
                ticketSummariesFeed(layer).toObservable(),
                (balance, tokenStatus, tickets) -> buildSignedInJson(loginStatus, object, balance, tokenStatus, tickets));
    }

    private String buildSignedInJson(
            LoginStatus loginStatus,
            JSONObject object,
            Pair<String, Boolean> balance,
            Pair<Boolean, Boolean> tokenStatus,
            List<TicketSummary> tickets
    ) throws JSONException {
        // The username is added only when the status carries an account.
        if (loginStatus.getUserAccount() != null)
            object.put("username", loginStatus.getUserAccount().getUsername());

        // An empty balance text means the balance feed fell back, so both balance keys are left
        // out.
        if (!balance.first.isEmpty()) {
            object.put("balance", balance.first);
            object.put("balance_healthy", balance.second);
        }

        object.put("has_barcode", tokenStatus.first);
        object.put("has_smart_card", tokenStatus.second);
        // Tickets are grouped for display by ticketListJson.
        object.put("tickets", ticketListJson(tickets));
        return object.toString();
    }

    private Observable<String> loadPassFeed(MapLayer layer) {
        int identifier = sdkIdentifier(layer);
        // Login status and tickets are fetched together. The ticket request runs even when the
        // user turns out to be logged out.
        return Observable.combineLatest(
                loginStatusFeed(layer).toObservable(),
                ticketSummariesFeed(layer).toObservable(),
                (loginStatus, tickets) -> buildPassStatusJson(identifier, loginStatus, tickets));
    }

    private String buildPassStatusJson(int identifier, LoginStatus loginStatus, List<TicketSummary> tickets) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("can_purchase", true);

        if (!loginStatus.isLoggedIn()) {
            object.put("signed_in", false);
            // Same logged-out rule as the stored-value summary: clear the flag and answer without
            // tickets.
            secureStore.putBoolean("BELSAVIK_INTERACTED_WITH_" + identifier, false);
            return object.toString();
        }

        object.put("signed_in", true);

        if (loginStatus.getUserAccount() != null)
            object.put("username", loginStatus.getUserAccount().getUsername());

        object.put("tickets", ticketListJson(tickets));
        return object.toString();
    }

    private String buildWalletJson(String history, WalletContents walletContents, Pair<String, Boolean> balance) throws JSONException {
        JSONObject object = new JSONObject();
        // History must be JSON object text. Anything else throws here and getLayerData answers
        // "{}".
        object.put("abt", new JSONObject(history));
        // Unlike the state summary, the balance is included even when it is the empty fallback
        // text.
        object.put("balance", balance.first);

        // Includes final-state tickets, which walletTicketList leaves out.
        List<TicketSummary> allTickets = new ArrayList<>();
        allTickets.addAll(walletContents.getActive());
        allTickets.addAll(walletContents.getInactive());
        allTickets.addAll(walletContents.getFinalState());
        allTickets.addAll(walletContents.getNotYetValid());

        // Tickets are serialized with Gson, so the array holds the SDK model's fields as Gson
        // names them.
        String ticketsJson = gson.toJson(allTickets);
        object.put("tickets", new JSONArray(ticketsJson));
        return object.toString();
    }

    /**
     * The error is not used. The output matches the fixed summary returned before any interaction.
     */
    private static String signedOutJson(Throwable error) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("signed_in", false);
        object.put("can_purchase", true);
        object.put("tickets", new JSONArray());
        return object.toString();
    }

    private static String emptyHistoryJson(Throwable error) {
        return "{}";
    }

    // Active tickets are listed one by one; usable inactive tickets of the same product and fare type are grouped with a count
    private JSONArray ticketListJson(List<TicketSummary> tickets) throws JSONException {
        JSONArray array = new JSONArray();
        Map<String, JSONObject> groupedTickets = new HashMap<>();

        for (TicketSummary ticket : tickets) {
            // ACTIVE and PENDING_ACTIVE are shown individually. BEFORE_VP, LIVE and LIVE_UNUSABLE
            // are grouped as usable. Any other state is left out.
            boolean active = "ACTIVE".equals(ticket.getState()) || "PENDING_ACTIVE".equals(ticket.getState());
            boolean usable = "BEFORE_VP".equals(ticket.getState())
                    || "LIVE".equals(ticket.getState())
                    || "LIVE_UNUSABLE".equals(ticket.getState());

            // A ticket whose activation end date has passed is treated as active whatever its
            // state. For example, a LIVE ticket with an activation end date of yesterday is listed
            // on its own, not grouped.
            if (ticket.getActivationEndDate() != null && ticket.getActivationEndDate().before(new Date()))
                active = true;

            if (active) {
                JSONObject ticketJson = baseTicketJson(ticket);
                ticketJson.put("active", active);
                // The subtitle comes from the expected finalisation date; see validityText.
                ticketJson.put("subtitle", validityText(ticket.getExpectedFinalisationDate()));
                array.put(ticketJson);
                continue;
            }

            if (usable) {
                // Tickets group by product name followed by fare type, so a product "Day Pass"
                // with fare type "Adult" uses the key "Day PassAdult".
                String groupKey = ticket.getProductName() + ticket.getFareType();
                JSONObject grouped = groupedTickets.get(groupKey);

                if (grouped == null) {
                    JSONObject ticketJson = baseTicketJson(ticket);
                    ticketJson.put("active", false);
                    // Only LIVE tickets are marked as activable. BEFORE_VP and LIVE_UNUSABLE
                    // tickets are grouped but not activable.
                    ticketJson.put("activable", "LIVE".equals(ticket.getState()));

                    // The fare type is shown upper-cased only when it is non-empty and differs
                    // from the product name, ignoring case.
                    if (!TextUtils.isEmpty(ticket.getFareType())
                            && !ticket.getFareType().equalsIgnoreCase(ticket.getProductName())) {
                        ticketJson.put("fare_type", ticket.getFareType().toUpperCase());
                    }

                    groupedTickets.put(groupKey, ticketJson);
                    continue;
                }

                // baseTicketJson starts each group at 1, so the second matching ticket sets the
                // count to 2 and the third to 3.
                grouped.put("count", grouped.optInt("count", 1) + 1);
            }
        }

        // Groups come after all active tickets, in HashMap iteration order, so their relative
        // order is not fixed.
        for (JSONObject grouped : groupedTickets.values())
            array.put(grouped);

        return array;
    }

    private JSONObject baseTicketJson(TicketSummary ticket) throws JSONException {
        JSONObject object = new JSONObject();
        // Every entry starts with a count of 1, which ticketListJson raises for grouped
        // duplicates.
        object.put("count", 1);
        object.put("id", ticket.getTicketId());
        object.put("title", ticket.getProductName());
        object.put("subbrand_id", ticket.getSubBrandId());
        return object;
    }

    private String validityText(Date date) {
        // A date today shows "valid until" with a time, a date tomorrow shows the tomorrow text
        // with a time, and any other date shows a medium date.
        if (DateFormatUtils.INSTANCE.isToday(date))
            return getContext().getString(com.calvalio.CAL.R.string.valid_until_time, DateFormatUtils.INSTANCE.formatTime(date, getContext()));

        if (DateFormatUtils.INSTANCE.isTomorrow(date))
            return getContext().getString(com.calvalio.CAL.R.string.valid_until_tomorrow_time, DateFormatUtils.INSTANCE.formatTime(date, getContext()));

        return getContext().getString(com.calvalio.CAL.R.string.valid_until_date, DateFormatUtils.INSTANCE.formatMediumDate(date, getContext()));
    }

    private void respondWithProducts(
            JSONObject responseJson,
            MapLayerAction mapLayerAction,
            MapLayer layer,
            List<ProductSummary> products,
            Throwable error
    ) throws JSONException {
        // Products go under "products" as a Gson-serialized array, and errors take the shared
        // error payload.
        if (error != null) {
            putErrorPayload(responseJson, error, mapLayerAction);
        } else {
            JSONObject payloadJson = new JSONObject();

            payloadJson.put("products", new JSONArray(gson.toJson(products)));
            responseJson.put("payload", payloadJson);
        }

        sendResult(mapLayerAction, layer, responseJson);
    }

    private void respondWithSmartCardTokens(
            JSONObject responseJson,
            MapLayerAction mapLayerAction,
            MapLayer layer,
            List<AccountToken> accountTokens,
            Throwable error
    ) throws JSONException {
        // Tokens from association are returned under "account_tokens", the same key the token
        // listing reply uses.
        if (error != null) {
            putErrorPayload(responseJson, error, mapLayerAction);
        } else {
            JSONObject payloadJson = new JSONObject();

            payloadJson.put("account_tokens", new JSONArray(gson.toJson(accountTokens)));
            responseJson.put("payload", payloadJson);
        }

        sendResult(mapLayerAction, layer, responseJson);
    }

    private void respondWithBarcodeToken(
            JSONObject responseJson,
            MapLayerAction mapLayerAction,
            MapLayer layer,
            BarcodeToken barcodeToken,
            Throwable error
    ) throws JSONException {
        // The enrolled token is nested under "barcode" in the payload.
        if (error != null) {
            putErrorPayload(responseJson, error, mapLayerAction);
        } else {
            JSONObject payloadJson = new JSONObject();

            payloadJson.put("barcode", new JSONObject(gson.toJson(barcodeToken)));
            responseJson.put("payload", payloadJson);
        }

        sendResult(mapLayerAction, layer, responseJson);
    }

    private void respondWithTopUpInfo(
            JSONObject responseJson,
            MapLayerAction mapLayerAction,
            MapLayer layer,
            TopUpInfo topUpInfo,
            Throwable error
    ) throws JSONException {
        // Top-up info is the payload itself, not nested under a key.
        if (error != null) {
            putErrorPayload(responseJson, error, mapLayerAction);
        } else {
            JSONObject topUpInfoJson = new JSONObject(gson.toJson(topUpInfo));
            responseJson.put("payload", topUpInfoJson);
        }

        sendResult(mapLayerAction, layer, responseJson);
    }

    private void respondWithTopUpRequest(
            JSONObject responseJson,
            MapLayerAction mapLayerAction,
            MapLayer layer,
            ExternalTopUpRequest externalTopUpRequest,
            Throwable error
    ) throws JSONException {
        // The external top-up request is the payload itself, serialized with Gson.
        if (error != null) {
            putErrorPayload(responseJson, error, mapLayerAction);
        } else {
            JSONObject externalTopUpRequestJson = new JSONObject(gson.toJson(externalTopUpRequest));
            responseJson.put("payload", externalTopUpRequestJson);
        }

        sendResult(mapLayerAction, layer, responseJson);
    }

    private void respondWithCreatedEntitlement(
            JSONObject jsonObject,
            MapLayerAction action,
            MapLayer layer,
            EntitlementSummary entitlement,
            Throwable error
    ) throws JSONException {
        // The created entitlement is nested under "entitlement_summary".
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject payloadJson = new JSONObject();

            payloadJson.put("entitlement_summary", new JSONObject(gson.toJson(entitlement)));
            jsonObject.put("payload", payloadJson);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondWithUpdatedEntitlement(
            JSONObject jsonObject,
            MapLayerAction action,
            MapLayer layer,
            EntitlementSummary entitlementSummary,
            Throwable error
    ) throws JSONException {
        // The updated entitlement uses the same "entitlement_summary" key as creation.
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject payloadJson = new JSONObject();

            payloadJson.put("entitlement_summary", new JSONObject(gson.toJson(entitlementSummary)));
            jsonObject.put("payload", payloadJson);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondWithRestrictions(
            JSONObject jsonObject,
            MapLayerAction action,
            MapLayer layer,
            List<ProductRestriction> productRestrictions,
            Throwable error
    ) throws JSONException {
        // Restrictions go under "restrictions" as an array.
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject payloadJson = new JSONObject();

            payloadJson.put("restrictions", new JSONArray(gson.toJson(productRestrictions)));
            jsonObject.put("payload", payloadJson);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondWithPasses(
            JSONObject jsonObject,
            MapLayerAction action,
            MapLayer layer,
            List<TicketSummary> ticketSummaries,
            Throwable error
    ) throws JSONException {
        // Passes go under "passes" as an array of Gson-serialized ticket summaries.
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject payloadJson = new JSONObject();

            payloadJson.put("passes", new JSONArray(gson.toJson(ticketSummaries)));
            jsonObject.put("payload", payloadJson);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondWithAccountTokens(
            JSONObject jsonObject,
            MapLayerAction action,
            MapLayer layer,
            List<AccountToken> accountTokens,
            Throwable error
    ) throws JSONException {
        // The listed tokens go under "account_tokens".
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject payloadJson = new JSONObject();

            payloadJson.put("account_tokens", new JSONArray(gson.toJson(accountTokens)));
            jsonObject.put("payload", payloadJson);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondAfterExternalPayment(
            BiConsumer<Object, Throwable> respond,
            MapLayer layer,
            Boolean success,
            Throwable error
    ) throws Exception {
        // Cleared on success and on failure, so completing again needs a new submit.
        pendingPaymentRequest = null;

        // The success value is not forwarded. A placeholder object stands as the payload, and an
        // error replaces it on failure.
        respond.accept(new Object(), error);
        // Refreshes the layer's service state after the reply so displays pick up the new ticket.
        updateLayerServiceState(layer);
    }

    private void respondAfterSignOut(
            BiConsumer<Object, Throwable> respond,
            MapLayer layer,
            Boolean success,
            Throwable error
    ) throws Exception {
        // Sign-out drops both pending flows so a later user cannot complete the previous session's
        // payment or refund.
        pendingPaymentRequest = null;
        pendingRefundPreview = null;

        // The reply carries TRUE on success. On failure the pending state has still been cleared.
        respond.accept(success, error);
        updateLayerServiceState(layer);
    }

    private void respondAfterPurchase(JSONObject jsonObject, MapLayerAction action, MapLayer layer, Boolean success, Throwable error) throws JSONException {
        // A successful purchase replies without a payload.
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondAfterCardRemoval(JSONObject jsonObject, MapLayerAction action, MapLayer layer, Boolean success, Throwable error) throws JSONException {
        // A successful removal replies without a payload.
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondWithCards(JSONObject jsonObject, MapLayerAction action, MapLayer layer, List<Card> cards, Throwable error) throws JSONException {
        // Saved cards go under "cards".
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject payloadJson = new JSONObject();

            payloadJson.put("cards", new JSONArray(gson.toJson(cards)));
            jsonObject.put("payload", payloadJson);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondWithInCommBarcode(JSONObject jsonObject, MapLayerAction action, MapLayer layer, InCommBarcode inCommBarcode, Throwable error) throws JSONException {
        // The top-up barcode model is the payload itself.
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject payloadJson = new JSONObject(gson.toJson(inCommBarcode));
            jsonObject.put("payload", payloadJson);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondWithStoredValueInfo(JSONObject jsonObject, MapLayerAction action, MapLayer layer, StoredValueInfo storedValueInfo, Throwable error) throws JSONException {
        // The stored-value info model is the payload itself.
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject storedValueInfoJson = new JSONObject(gson.toJson(storedValueInfo));
            jsonObject.put("payload", storedValueInfoJson);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondWithBarcode(JSONObject jsonObject, MapLayerAction action, MapLayer layer, String barcode, Throwable error) throws JSONException {
        // The payload text is nested under "barcode".
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject barcodeJson = new JSONObject();
            barcodeJson.put("barcode", barcode);
            jsonObject.put("payload", barcodeJson);
        }

        sendResult(action, layer, jsonObject);
    }

    private void respondAfterTokenSync(JSONObject jsonObject, MapLayerAction action, MapLayer layer, Boolean success, Throwable error) throws JSONException {
        // A successful sync replies without a payload.
        if (error != null)
            putErrorPayload(jsonObject, error, action);

        sendResult(action, layer, jsonObject);
    }

    private void storeExternalPaymentRequest(BiConsumer<Object, Throwable> respond, ExternalPaymentRequest request, Throwable error) throws Exception {
        // Stored before replying. A failed submit stores null here, because the result is null
        // when there is an error.
        pendingPaymentRequest = request;
        respond.accept(request, error);
    }

    /**
     * Entitlements go under "entitlement_summaries" as an array.
     */
    private void respondWithEntitlementSummaries(JSONObject jsonObject, MapLayerAction action, MapLayer layer, List<EntitlementSummary> entitlementSummaries, Throwable error) throws JSONException {
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONArray entitlementSummariesJson = new JSONArray(gson.toJson(entitlementSummaries));
            JSONObject entitlementsPayload = new JSONObject();

            entitlementsPayload.put("entitlement_summaries", entitlementSummariesJson);
            jsonObject.put("payload", entitlementsPayload);
        }

        sendResult(action, layer, jsonObject);
    }

    /**
     * A cancelled entitlement is nested under "entitlement_summary".
     */
    private void respondWithEntitlementSummary(JSONObject jsonObject, MapLayerAction action, MapLayer layer, EntitlementSummary entitlementSummary, Throwable error) throws JSONException {
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject entitlementJson = new JSONObject(gson.toJson(entitlementSummary));
            JSONObject entitlementPayload = new JSONObject();

            entitlementPayload.put("entitlement_summary", entitlementJson);
            jsonObject.put("payload", entitlementPayload);
        }

        sendResult(action, layer, jsonObject);
    }

    /**
     * The barcode token model is the payload itself.
     */
    private void respondWithBarcodePayload(JSONObject jsonObject, MapLayerAction action, MapLayer layer, BarcodeToken barcodeToken, Throwable error) throws JSONException {
        if (error != null) {
            putErrorPayload(jsonObject, error, action);
        } else {
            JSONObject payload = new JSONObject(gson.toJson(barcodeToken));

            jsonObject.put("payload", payload);
        }

        sendResult(action, layer, jsonObject);
    }

    private void emitTicketReceipt(TicketUseCases ticketUseCases, String ticketId, SingleEmitter<Boolean> emitter) {
        // The receipt request has no result value, so booleanCallback reports TRUE.
        ticketUseCases.requestTicketReceipt(ticketId, booleanCallback(emitter));
    }

    private void emitRefundPreview(TicketUseCases ticketUseCases, String ticketId, SingleEmitter<String> emitter) {
        ticketUseCases.requestTicketRefundPreview(ticketId, new UseCaseCallback<RefundPreview>() {
            @Override
            public void onResponse(RefundPreview refundPreview) {
                // Stored before success is emitted, so isLayerEnabled can confirm this refund even
                // if the subscriber has been disposed.
                pendingRefundPreview = refundPreview;

                if (!emitter.isDisposed())
                    emitter.onSuccess(gson.toJson(refundPreview));
            }

            @Override
            public void onError(com.belsavik.justride.sdk.error.Error error) {
                if (!emitter.isDisposed())
                    emitter.onError(new BelsavikSdkException(error));
            }
        });
    }

    private void emitRefundConfirm(TicketUseCases ticketUseCases, SingleEmitter<Boolean> emitter) {
        // Sends whatever preview is stored. isLayerEnabled calls this only when it is non-null.
        ticketUseCases.confirmTicketRefund(pendingRefundPreview, booleanCallback(emitter));
    }

    private Single externalPaymentCompleteSingle(
            ExternalPaymentRequest request,
            PurchaseUseCases purchaseUseCases
    ) {
        // Completion runs on the I/O scheduler and is delivered on the main thread.
        return Single.<Boolean>create(emitter -> emitCompleteExternalPayment(
                purchaseUseCases,
                request,
                emitter)
        ).subscribeOn(ioScheduler).observeOn(AndroidSchedulers.mainThread());
    }

    private void emitCompleteExternalPayment(
            PurchaseUseCases purchaseUseCases,
            ExternalPaymentRequest request,
            SingleEmitter<Boolean> emitter
    ) {
        // A synchronous throw from the SDK becomes an error on the Single, not an uncaught
        // exception.
        try {
            purchaseUseCases.completeExternalPaymentRequest(request, booleanCallback(emitter));
        } catch (Exception error) {
            if (!emitter.isDisposed())
                emitter.onError(error);
        }
    }

    private Single syncWalletSingle(boolean successFlag, WalletUseCases walletUseCases) {
        // The sync uses the fallback flag for SDK errors; see emitSyncWallet.
        return Single.<Boolean>create(emitter -> emitSyncWallet(walletUseCases, successFlag, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single walletContentsSingle(WalletUseCases walletUseCases) {
        return Single.<WalletContents>create(emitter -> emitWalletContents(walletUseCases, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single loginSingle(
            String username,
            String password,
            boolean deviceSwitch,
            MapLayer layer,
            AccountUseCases accountUseCases
    ) {
        // After a login response, loginSuccessSingle syncs the wallet when the login succeeded.
        // The whole chain runs on the I/O scheduler.
        return Single.<LoginResponse>create(emitter -> emitAccountLogin(
                accountUseCases,
                username,
                password,
                deviceSwitch,
                emitter))
                .flatMap((loginResponse) -> loginSuccessSingle(layer, loginResponse))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single loginSuccessSingle(MapLayer layer, LoginResponse loginResponse) {
        // The sync passes TRUE as the fallback, so a failed sync still lets the login response
        // through unchanged.
        if (loginResponse.getLoginResult() == LoginResult.SUCCESS)
            return syncWalletFeed(layer, true).map(synced -> loginResponseAfterSync(loginResponse, synced));
        else
            return Single.just(loginResponse);
    }

    private Single logoutSingle(MapLayer layer, AccountUseCases accountUseCases) {
        // The layer is passed so the logout callback can clear that identifier's interacted flag.
        return Single.<Boolean>create(emitter -> emitLogout(accountUseCases, layer, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single externalLoginSingle(
            String externalToken,
            boolean deviceSwitch,
            MapLayer layer,
            AccountUseCases accountUseCases
    ) {
        // Same shape as password login: external login, then a wallet sync on success.
        return Single.<LoginResponse>create(emitter -> emitExternalLogin(
                accountUseCases,
                externalToken,
                deviceSwitch,
                emitter))
                .flatMap((loginResponse) -> externalLoginSuccess(layer, loginResponse))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single externalLoginSuccess(MapLayer layer, LoginResponse loginResponse) {
        // Sync failure does not fail an external login, because the fallback flag is TRUE.
        if (loginResponse.getLoginResult() == LoginResult.SUCCESS)
            return syncWalletFeed(layer, true).map(synced -> externalLoginResponseAfterSync(loginResponse, synced));
        else
            return Single.just(loginResponse);
    }

    private Single externalPaymentSingle(FinalisedOrder finalisedOrder, PurchaseUseCases purchaseUseCases) {
        // The SDK builds the payment request for the finalised order. A null request becomes an
        // error through resultCallback.
        return Single.<ExternalPaymentRequest>create(emitter -> emitExternalPaymentRequest(
                purchaseUseCases,
                finalisedOrder,
                emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single addProductSingle(
            OrderSummary orderSummary,
            ProductSummary productSummary,
            int quantity,
            PurchaseUseCases purchaseUseCases
    ) {
        // The quantity is boxed when the SDK is called.
        return Single.<OrderSummary>create(emitter -> emitAddProductToOrder(
                purchaseUseCases,
                orderSummary,
                productSummary,
                quantity,
                emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single finaliseOrderSingle(OrderSummary orderSummary, PurchaseUseCases purchaseUseCases) {
        // The finalised order comes from the SDK callback. A null result becomes an error.
        return Single.<FinalisedOrder>create(emitter -> emitFinaliseOrder(purchaseUseCases, orderSummary, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single createOrderSingle(List<String> selectionKeys, PurchaseUseCases purchaseUseCases) {
        // A null selection key list is passed to the SDK unchanged.
        return Single.<OrderSummary>create(emitter -> emitCreateOrder(purchaseUseCases, selectionKeys, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single savedCardsSingle(PurchaseUseCases purchaseUseCases) {
        return Single.<List<Card>>create(emitter -> emitSavedCards(purchaseUseCases, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single removeCardSingle(Card card, PurchaseUseCases purchaseUseCases) {
        return Single.<Boolean>create(emitter -> emitRemoveSavedCard(purchaseUseCases, card, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single completePurchaseSingle(
            FinalisedOrder finalisedOrder,
            SavedCardPaymentData paymentData,
            PurchaseUseCases purchaseUseCases
    ) {
        // The threads for this Single are set by purchaseSingle, which wraps it.
        return Single.<Boolean>create(emitter -> emitCompletePurchase(
                purchaseUseCases,
                finalisedOrder,
                paymentData,
                emitter));
    }

    private Single purchaseSingle(MapLayer layer, SavedCardPaymentData paymentData, FinalisedOrder finalisedOrder) {
        // Fetching the purchase use cases and paying both run on the I/O scheduler.
        return purchaseUseCasesFeed(layer)
                .flatMap((purchaseUseCases) -> completePurchaseSingle(finalisedOrder, paymentData, purchaseUseCases))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single createAccountSingle(String username, String password, AccountUseCases accountUseCases) {
        // A null account from the SDK becomes an error.
        return Single.<UserAccount>create(emitter -> emitCreateAccount(accountUseCases, username, password, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single createEntitlementSingle(
            ProductRestriction productRestriction,
            String proofId,
            AccountUseCases accountUseCases
    ) {
        // A null proof id is passed through to the SDK.
        return Single.<EntitlementSummary>create(emitter -> emitCreateEntitlement(accountUseCases, productRestriction, proofId, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single updateEntitlementSingle(
            EntitlementSummary entitlementSummary,
            String proofId,
            AccountUseCases accountUseCases
    ) {
        return Single.<EntitlementSummary>create(emitter -> emitUpdateEntitlement(accountUseCases, entitlementSummary, proofId, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single productRestrictionsSingle(AccountUseCases accountUseCases) {
        return Single.<List<ProductRestriction>>create(emitter -> emitProductRestrictions(accountUseCases, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single accountEntitlementsSingle(AccountUseCases accountUseCases) {
        return Single.<List<EntitlementSummary>>create(emitter -> emitEntitlements(accountUseCases, emitter))
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void emitAccountBarcodeGenerator(
            AccountBasedTicketingUseCases accountBasedTicketingUseCases,
            SingleEmitter<AccountBarcodeGenerator> emitter
    ) {
        AccountBarcodeGenerator generator = barcodeGenerator;

        // A cached generator is returned without calling the SDK.
        if (generator != null) {
            emitter.onSuccess(generator);
        } else {
            UseCaseResult<AccountBarcodeGenerator> barcodeGeneratorResult = accountBasedTicketingUseCases.getAccountBarcodeGenerator();

            // On failure nothing is cached, so the next request asks the SDK again.
            if (barcodeGeneratorResult.hasFailed()) {
                emitter.onError(new BelsavikSdkException(barcodeGeneratorResult.getError()));
            } else {
                // Cached before emitting so concurrent and later requests reuse it until a token
                // update clears it.
                barcodeGenerator = barcodeGeneratorResult.getResponse();
                emitter.onSuccess(barcodeGenerator);
            }
        }
    }

    private void emitEnrolBarcode(AccountBasedTicketingUseCases accountBasedTicketingUseCases, SingleEmitter<BarcodeToken> emitter) {
        // Enrolment reports a token through resultCallback. A null token becomes an error.
        accountBasedTicketingUseCases.enrolBarcodeToken(resultCallback(emitter));
    }

    private static void emitSyncBarcode(AccountBasedTicketingUseCases accountBasedTicketingUseCases, SingleEmitter<Boolean> emitter) {
        // The SDK returns its result directly, so the emitter is settled before create returns.
        UseCaseResult<Void> syncResult = accountBasedTicketingUseCases.syncBarcodeToken();

        if (!emitter.isDisposed()) {
            if (syncResult.hasFailed()) {
                emitter.onError(new BelsavikSdkException(syncResult.getError()));
            } else {
                emitter.onSuccess(Boolean.TRUE);
            }
        }
    }

    private static void emitBarcodeToken(AccountBasedTicketingUseCases accountBasedTicketingUseCases, SingleEmitter<BarcodeToken> emitter) {
        // A failed lookup becomes a BelsavikSdkException, which tokenStatusFeed uses as its signal
        // to fall back.
        UseCaseResult<BarcodeToken> barcodeTokenResult = accountBasedTicketingUseCases.getBarcodeToken();

        if (!emitter.isDisposed()) {
            if (barcodeTokenResult.hasFailed()) {
                emitter.onError(new BelsavikSdkException(barcodeTokenResult.getError()));
            } else {
                BarcodeToken barcodeToken = barcodeTokenResult.getResponse();
                emitter.onSuccess(barcodeToken);
            }
        }
    }

    private static void emitAllAccountTokens(AccountBasedTicketingUseCases accountBasedTicketingUseCases, SingleEmitter<List<AccountToken>> emitter) {
        // The full token list is returned unfiltered. Filtering by media type happens in
        // tokenStatusFromAccountTokens.
        UseCaseResult<List<AccountToken>> accountTokensResult = accountBasedTicketingUseCases.getAllAccountTokens();

        if (!emitter.isDisposed()) {
            if (accountTokensResult.hasFailed()) {
                emitter.onError(new BelsavikSdkException(accountTokensResult.getError()));
            } else {
                emitter.onSuccess(accountTokensResult.getResponse());
            }
        }
    }

    private static void emitAssociatedSmartCard(AccountBasedTicketingUseCases accountBasedTicketingUseCases, String accessCode, SingleEmitter<List<AccountToken>> emitter) {
        // Association is synchronous. The SDK's token list is emitted as is.
        UseCaseResult<List<AccountToken>> associationTokensResult = accountBasedTicketingUseCases.associateSmartCard(accessCode);

        if (!emitter.isDisposed()) {
            if (associationTokensResult.hasFailed()) {
                emitter.onError(new BelsavikSdkException(associationTokensResult.getError()));
            } else {
                emitter.onSuccess(associationTokensResult.getResponse());
            }
        }
    }

    private void emitLoginStatus(
            AccountUseCases accountUseCases,
            SingleEmitter<LoginStatus> emitter
    ) {
        // Synchronous throws from the SDK become errors on the Single.
        try {
            accountUseCases.getLoginStatus(resultCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitExternalLogin(
            AccountUseCases accountUseCases,
            String externalToken,
            boolean deviceSwitch,
            SingleEmitter<LoginResponse> emitter
    ) {
        try {
            // The device switch flag reaches the SDK as given.
            accountUseCases.loginWithExternalToken(
                    externalToken,
                    deviceSwitch,
                    resultCallback(emitter)
            );
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitLogout(
            AccountUseCases accountUseCases,
            MapLayer layer,
            SingleEmitter<Boolean> emitter
    ) {
        try {
            accountUseCases.accountLogout(new UseCaseCallback<Void>() {
                @Override
                public void onResponse(Void ignored) {
                    // Only a successful logout clears the interacted flag and the last ticket key.
                    // A failed logout leaves both in place.
                    int identifier = sdkIdentifier(layer);
                    secureStore.putBoolean("BELSAVIK_INTERACTED_WITH_" + identifier, false);
                    secureStore.remove("BELSAVIK_LAST_TICKET_FEED");

                    if (!emitter.isDisposed())
                        emitter.onSuccess(Boolean.TRUE);
                }

                @Override
                public void onError(com.belsavik.justride.sdk.error.Error error) {
                    if (!emitter.isDisposed())
                        emitter.onError(new BelsavikSdkException(error));
                }
            });
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    private void emitAccountLogin(
            AccountUseCases accountUseCases,
            String username,
            String password,
            boolean deviceSwitch,
            SingleEmitter<LoginResponse> emitter
    ) {
        try {
            // The device switch flag decides whether the SDK may move the account to this device.
            accountUseCases.accountLogin(
                    username,
                    password,
                    deviceSwitch,
                    resultCallback(emitter)
            );
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitCreateAccount(AccountUseCases accountUseCases, String username, String password, SingleEmitter<UserAccount> emitter) {
        try {
            // The callback form turns a null account into an error.
            accountUseCases.createAccount(username, password, resultCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitCreateEntitlement(
            AccountUseCases accountUseCases,
            ProductRestriction productRestriction,
            String proofId,
            SingleEmitter<EntitlementSummary> emitter
    ) {
        try {
            // A synchronous throw or an SDK error both end in onError.
            accountUseCases.createEntitlement(
                    productRestriction,
                    proofId,
                    resultCallback(emitter)
            );
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private static void emitStoredValueInfo(StoredValueUseCases storedValueUseCases, SingleEmitter<StoredValueInfo> emitter) {
        // Synchronous. The disposal check prevents emitting to a subscriber that has gone.
        UseCaseResult<StoredValueInfo> storedValueInfoResult = storedValueUseCases.getStoredValueInfo();

        if (!emitter.isDisposed()) {
            if (storedValueInfoResult.hasFailed()) {
                emitter.onError(new BelsavikSdkException(storedValueInfoResult.getError()));
            } else {
                emitter.onSuccess(storedValueInfoResult.getResponse());
            }
        }
    }

    private static void emitExternalTopUp(
            StoredValueUseCases storedValueUseCases,
            String topUpRequestIdentifier,
            long amount,
            SingleEmitter<ExternalTopUpRequest> emitter
    ) {
        // Synchronous SDK call with the request id and amount in minor units as received.
        UseCaseResult<ExternalTopUpRequest> topUpResult = storedValueUseCases
                .getExternalTopUpRequest(topUpRequestIdentifier, amount);

        if (!emitter.isDisposed()) {
            if (topUpResult.hasFailed()) {
                emitter.onError(new BelsavikSdkException(topUpResult.getError()));
            } else {
                emitter.onSuccess(topUpResult.getResponse());
            }
        }
    }

    private static void emitTopUpInfo(StoredValueUseCases storedValueUseCases, SingleEmitter<TopUpInfo> emitter) {
        // Synchronous SDK call that gives top-up info for the account.
        UseCaseResult<TopUpInfo> topUpInfoResult = storedValueUseCases.getTopUpInfo();

        if (!emitter.isDisposed()) {
            if (topUpInfoResult.hasFailed()) {
                emitter.onError(new BelsavikSdkException(topUpInfoResult.getError()));
            } else {
                emitter.onSuccess(topUpInfoResult.getResponse());
            }
        }
    }

    private void emitInCommBarcode(StoredValueUseCases storedValueUseCases, String topUpRequestIdentifier, SingleEmitter<InCommBarcode> emitter) {
        // The callback form turns a null barcode into an error.
        storedValueUseCases.getInCommBarcode(topUpRequestIdentifier, resultCallback(emitter));
    }

    private void emitRemoveSavedCard(PurchaseUseCases purchaseUseCases, Card card, SingleEmitter<Boolean> emitter) {
        try {
            // No result value, so booleanCallback reports TRUE on success.
            purchaseUseCases.removeSavedCard(card, booleanCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitCompletePurchase(
            PurchaseUseCases purchaseUseCases,
            FinalisedOrder finalisedOrder,
            SavedCardPaymentData paymentData,
            SingleEmitter<Boolean> emitter
    ) {
        try {
            // Default purchase options are used for every purchase.
            PurchaseOptions purchaseOptions = new PurchaseOptions();

            purchaseUseCases.completePurchase(
                    finalisedOrder,
                    paymentData,
                    purchaseOptions,
                    booleanCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitSavedCards(PurchaseUseCases purchaseUseCases, SingleEmitter<List<Card>> emitter) {
        try {
            // An account with no saved cards depends on what the SDK returns. A null list becomes
            // an error through resultCallback.
            purchaseUseCases.getSavedCards(resultCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitFinaliseOrder(
            PurchaseUseCases purchaseUseCases,
            OrderSummary orderSummary,
            SingleEmitter<FinalisedOrder> emitter
    ) {
        try {
            // Synchronous throws become errors on the Single.
            purchaseUseCases.finaliseOrder(orderSummary, resultCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitCreateOrder(PurchaseUseCases purchaseUseCases, List<String> selectionKeys, SingleEmitter<OrderSummary> emitter) {
        try {
            // The SDK creates the order for the given selection keys.
            purchaseUseCases.createOrder(selectionKeys, resultCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitExternalPaymentRequest(
            PurchaseUseCases purchaseUseCases,
            FinalisedOrder finalisedOrder,
            SingleEmitter<ExternalPaymentRequest> emitter
    ) {
        try {
            // The callback turns a null request into an error.
            purchaseUseCases.getExternalPaymentRequest(finalisedOrder, resultCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitSdk(MapLayer layer, boolean resetSdk, SingleEmitter<AndroidJustRideSdk> emitter) {
        Context context = getContext();
        Application localApplication;

        // The SDK needs the Application. It is taken from a TransitActivity context or used
        // directly. Any other context type fails with "No application reference".
        if (context instanceof TransitActivity)
            localApplication = ((TransitActivity) context).getApplication();
        else if (context instanceof Application)
            localApplication = (Application) context;
        else {
            emitter.onError(new RuntimeException("No application reference"));
            return;
        }

        int identifier = sdkIdentifier(layer);
        // The flag is set before the build, so even a failed build counts as interaction and later
        // getLayerState calls go to the SDK.
        secureStore.putBoolean("BELSAVIK_INTERACTED_WITH_" + identifier, true);

        // Builds when nothing is cached for this identifier or when a rebuild is forced.
        if (sdkCache.indexOfKey(identifier) < 0 || resetSdk) {
            InputStream inputStream = null;

            try {
                // The config asset is named after the identifier, so identifier 42 reads
                // "42.justrideconfig". A missing asset throws and ends in onError.
                inputStream = openConfigStream(identifier, localApplication);

                AndroidJustRideSdk ticketingSdk = AndroidJustRideSdk
                        .builder()
                        .application(localApplication)
                        .configuration(inputStream)
                        .build();

                // Cached only after a successful build. A failure leaves the cache empty, so the
                // next call tries again.
                sdkCache.put(identifier, ticketingSdk);
                emitter.onSuccess(ticketingSdk);
            } catch (Exception error) {
                // Build failures are recorded in Crashlytics and passed to the subscriber.
                FirebaseCrashlytics.getInstance().recordException(error);
                emitter.onError(error);
            } finally {
                // The stream is closed whether or not the build worked. A close failure is only
                // recorded.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        FirebaseCrashlytics.getInstance().recordException(closeError);
                    }
                }
            }
        } else {
            emitter.onSuccess(sdkCache.get(identifier));
        }
    }

    protected InputStream openConfigStream(int identifier, Application localApplication) throws IOException {
        // Subclasses may override this to load configuration from elsewhere. IOException
        // propagates to emitSdk's catch.
        return localApplication.getAssets().open(identifier + ".justrideconfig");
    }

    protected void logShowPassStats(MapLayer layer, MapLayerAction action) {
        Context context = getContext();

        // Skipped when there is no context.
        if (context != null) {
            JSONObject params = action.getParams();
            String ticketName = params.optString("ticket_name");
            boolean activated = params.optBoolean("activated");
            // Base properties describe the layer's sharing system. The pass name, activation flag
            // and a transit type are added to them.
            JSONObject properties = AnalyticUtility.getInstance(context).buildSharingSystemProperties(layer.getIdentifier());

            try {
                properties.put(context.getString(com.calvalio.CAL.R.string.stats_property_name), ticketName);
                properties.put(context.getString(com.calvalio.CAL.R.string.stats_property_activated), activated);
                properties.put(context.getString(com.calvalio.CAL.R.string.stats_property_type),
                        context.getString(com.calvalio.CAL.R.string.stats_property_type_transit));
            } catch (JSONException error) {
            }

            AnalyticUtility.getInstance(context).trackWithProperties(sourceId, com.calvalio.CAL.R.string.stats_show_pass, properties);
            // Records a "show-pass" sharing event with the raw action params.
            StatsManager.obtain(context).recordSharingEvent(layer, null, "show-pass", null, params);
        }
    }

    protected EntitlementSummary parseEntitlementSummary(JSONObject params) {
        // Returns null when params or "entitlement_summary" is missing. Otherwise Gson maps the
        // object onto the SDK model.
        if (params != null) {
            JSONObject entitlementJson = params.optJSONObject("entitlement_summary");

            if (entitlementJson != null)
                return gson.fromJson(entitlementJson.toString(), EntitlementSummary.class);
        }

        return null;
    }

    protected SparseIntArray parseProductQuantities(JSONObject params) {
        SparseIntArray productQuantities = new SparseIntArray();
        // Params must be non-null. Callers check for null before calling.
        JSONArray products = params.optJSONArray("products");

        if (products != null) {
            for (int index = 0; index < products.length(); index++) {
                JSONObject product = products.optJSONObject(index);

                if (product != null) {
                    int productId = product.optInt("id", -1);
                    int quantity = product.optInt("quantity", -1);

                    // Entries without an id or quantity default to -1 and are skipped, so an
                    // explicit -1 is also dropped. A repeated id keeps the last quantity, so [{id
                    // 12, quantity 2}, {id 12, quantity 3}] gives {12:3}.
                    if (productId != -1 && quantity != -1)
                        productQuantities.put(productId, quantity);
                }
            }
        }

        return productQuantities;
    }

    protected ProductRestriction parseProductRestriction(JSONObject params) {
        if (params != null) {
            // Returns null when params or "restriction" is missing.
            JSONObject restrictionJson = params.optJSONObject("restriction");

            if (restrictionJson != null)
                return gson.fromJson(restrictionJson.toString(), ProductRestriction.class);
        }

        return null;
    }

    protected String parseProofId(JSONObject params) {
        // Params must be non-null. An absent or empty "proof_id" gives null rather than an empty
        // string.
        String proofId = params.optString("proof_id");

        if (!TextUtils.isEmpty(proofId))
            return proofId;

        return null;
    }

    protected List<String> parseSelectionKeys(JSONObject params) {
        if (params != null) {
            // Returns null when params or "selection_keys" is missing. Non-string entries are
            // converted to text by optString.
            JSONArray keys = params.optJSONArray("selection_keys");

            if (keys != null) {
                List<String> selectionKeys = new ArrayList<>(keys.length());

                for (int index = 0; index < keys.length(); index++)
                    selectionKeys.add(keys.optString(index));

                return selectionKeys;
            }
        }

        return null;
    }

    private static List<TicketSummary> walletTicketList(WalletContents walletContents) {
        // Final-state tickets are left out, unlike in buildWalletJson.
        List<TicketSummary> allTickets = new ArrayList<>();
        allTickets.addAll(walletContents.getActive());
        allTickets.addAll(walletContents.getInactive());
        allTickets.addAll(walletContents.getNotYetValid());
        return allTickets;
    }

    private static void emitSyncWallet(WalletUseCases walletUseCases, boolean fallbackSuccessFlag, SingleEmitter<Boolean> emitter) {
        try {
            // A successful sync always reports TRUE. An SDK error reports the fallback flag as a
            // success, so callers never see the sync error.
            walletUseCases.syncWallet(new UseCaseCallback<WalletStatus>() {
                @Override
                public void onResponse(WalletStatus status) {
                    if (!emitter.isDisposed())
                        emitter.onSuccess(Boolean.TRUE);
                }

                @Override
                public void onError(com.belsavik.justride.sdk.error.Error error) {
                    if (!emitter.isDisposed())
                        emitter.onSuccess(fallbackSuccessFlag);
                }
            });
        } catch (Exception e) {
            // Only a synchronous throw from the SDK fails this Single.
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitWalletContents(WalletUseCases walletUseCases, SingleEmitter<WalletContents> emitter) {
        try {
            // A null wallet becomes an error through resultCallback.
            walletUseCases.getWalletContents(resultCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private static void emitPayload(PayloadGenerationResult payloadGenerationResult, SingleEmitter<String> emitter) {
        // The result was produced when barcodePayloadSingle was built. This only reports it.
        if (payloadGenerationResult.hasFailed()) {
            emitter.onError(new BelsavikSdkException(payloadGenerationResult.getError()));
        } else {
            String payload = payloadGenerationResult.getPayload();
            emitter.onSuccess(payload);
        }
    }

    private void emitUpdateEntitlement(
            AccountUseCases accountUseCases,
            EntitlementSummary entitlementSummary,
            String proofId,
            SingleEmitter<EntitlementSummary> emitter
    ) {
        try {
            // The proof id may be null when the action had none.
            accountUseCases.updateEntitlement(
                    entitlementSummary,
                    proofId,
                    resultCallback(emitter)
            );
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private static void emitCancelledEntitlement(
            AccountUseCases accountUseCases,
            EntitlementSummary entitlementSummary,
            SingleEmitter<EntitlementSummary> emitter
    ) {
        // Synchronous. The result is emitted without a disposal check.
        UseCaseResult<EntitlementSummary> entitlementResult = accountUseCases.cancelEntitlement(entitlementSummary);

        if (!entitlementResult.hasFailed())
            emitter.onSuccess(entitlementResult.getResponse());
        else
            emitter.onError(new BelsavikSdkException(entitlementResult.getError()));
    }

    private void emitEntitlements(AccountUseCases accountUseCases, SingleEmitter<List<EntitlementSummary>> emitter) {
        try {
            // The account's entitlements arrive through the callback.
            accountUseCases.getAccountEntitlements(resultCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitProductRestrictions(AccountUseCases accountUseCases, SingleEmitter<List<ProductRestriction>> emitter) {
        try {
            // Restrictions available to the account arrive through the callback.
            accountUseCases.getAvailableProductRestrictions(resultCallback(emitter));
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitAddProductToOrder(
            PurchaseUseCases purchaseUseCases,
            OrderSummary orderSummary,
            ProductSummary productSummary,
            int quantity,
            SingleEmitter<OrderSummary> emitter
    ) {
        try {
            // The SDK returns a new summary that includes the added product. orderSummaryFeed
            // stores it for the next add.
            purchaseUseCases.addProductToOrder(
                    orderSummary,
                    productSummary,
                    Integer.valueOf(quantity),
                    resultCallback(emitter)
            );
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private void emitAccountHistory(
            long start,
            long end,
            AccountUseCases accountUseCases,
            int limit,
            String sinceTimestamp,
            SingleEmitter<String> emitter
    ) {
        try {
            // Zero means no bound, so start 0 and end 1700000000000 give no lower date and an
            // upper date at that epoch millisecond.
            Date since = start != 0 ? new Date(start) : null;
            Date until = end != 0 ? new Date(end) : null;

            // limit and the cursor text are passed to the SDK unchanged.
            accountUseCases.getAccountHistory(
                    limit,
                    sinceTimestamp,
                    since,
                    until,
                    resultCallback(emitter)
            );
        } catch (Exception e) {
            if (!emitter.isDisposed())
                emitter.onError(e);
        }
    }

    private static UseCaseCallback<Void> booleanCallback(SingleEmitter<Boolean> emitter) {
        // For SDK calls with no result value, success is reported as TRUE and errors are wrapped
        // in BelsavikSdkException.
        return new UseCaseCallback<Void>() {
            @Override
            public void onResponse(Void result) {
                if (!emitter.isDisposed())
                    emitter.onSuccess(Boolean.TRUE);
            }

            @Override
            public void onError(com.belsavik.justride.sdk.error.Error error) {
                if (!emitter.isDisposed())
                    emitter.onError(new BelsavikSdkException(error));
            }
        };
    }

    private static <T> UseCaseCallback<T> resultCallback(SingleEmitter<T> emitter) {
        // RxJava 2 Singles cannot emit null, so a null result becomes a NullPointerException
        // error.
        return new UseCaseCallback<T>() {
            @Override
            public void onError(com.belsavik.justride.sdk.error.Error error) {
                // Every SDK error is wrapped in BelsavikSdkException before it reaches the
                // subscriber.
                if (!emitter.isDisposed())
                    emitter.onError(new BelsavikSdkException(error));
            }

            @Override
            public void onResponse(T result) {
                if (!emitter.isDisposed()) {
                    if (result != null)
                        emitter.onSuccess(result);
                    else
                        emitter.onError(new NullPointerException());
                }
            }
        };
    }

    /**
     * Returns the login response unchanged. The sync result does not affect it.
     */
    public static LoginResponse loginResponseAfterSync(LoginResponse loginResponse, Boolean synced) {
        passLoginResponse(loginResponse, synced);
        return loginResponse;
    }

    /**
     * Returns its argument unchanged, and the caller ignores the return value.
     */
    private static LoginResponse passLoginResponse(LoginResponse loginResponse, Boolean synced) {
        return loginResponse;
    }

    /**
     * Same pass-through as for password login, used after an external login's wallet sync.
     */
    public static LoginResponse externalLoginResponseAfterSync(LoginResponse loginResponse, Boolean synced) {
        passExternalLoginResponse(loginResponse, synced);
        return loginResponse;
    }

    /**
     * Returns its argument unchanged.
     */
    private static LoginResponse passExternalLoginResponse(LoginResponse loginResponse, Boolean synced) {
        return loginResponse;
    }
}
