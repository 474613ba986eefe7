/*
 * Dispatches map-layer actions for sharing systems and shows their JavaScript packages in a single
 * web-flow dialog tagged "web_flow". performAction is the hub. It lets the SharingLoginLayer
 * superclass act first, builds a JSON reply holding method, request GUID and an empty payload, and
 * picks a target layer from the params. It then switches on the action type's ordinal to unlock,
 * open packages, use secure storage, change brightness, update service state or forward the action
 * elsewhere. Replies go back through JsPackageRunner.executeMapLayerAction, mostly only when the
 * action has both a request GUID and a package path. Service state is read from native code by
 * system id, and refreshes reach the registered action listeners on the main thread.
 */
package com.calvalio.droid.shared.data.js_package;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.biometric.BiometricPromptHandler;
import app.biometric.KeystoreHelper;
import app.ticketing.BelsavikTicketingPlugin;

import com.google.android.gms.maps.model.Marker;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.PlacemarkActionSheetFragment;
import com.calvalio.droid.royale.UpsellScreen;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.activity.TransitFragmentActivity;
import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.data.PlacemarkActionSheetViewModel;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.dialog.JsPackageDialog;
import com.calvalio.droid.shared.layer.CarActionResult;
import com.calvalio.droid.shared.layer.MapLayerActionProvider;
import com.calvalio.droid.shared.layer.SharingLoginLayer;
import com.calvalio.droid.shared.model.ResponseWrapper;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.LocalNotification;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.ServiceState;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.cpp.UnlockCodeResponse;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.ui.RideshareMessageDialog;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.JsPackageInstance;
import com.calvalio.droid.shared.util.JsPackageRunner;
import com.calvalio.droid.shared.util.LocationUtils;
import com.calvalio.droid.shared.util.NumberFormatUtility;
import com.calvalio.droid.shared.util.QueryStringBuilder;

import error.ErrorPayload;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.CompletableEmitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * State kept here is shared by every action this object performs: the Gson instance, the tracked
 * web-flow dialog, the pending biometric prompt and the OPEN_URL subscription.
 */
public class JsPackageService extends SharingLoginLayer {
   /**
    * Created lazily by getInstance and reused by every later call.
    */
   private static JsPackageService instance;
   /**
    * Built in the constructor; putPayload uses it to turn non-Boolean values into JSON payloads.
    */
   protected Gson gson;
   /**
    * Fallback for when the dialog cannot be found by its "web_flow" tag in a live
    * FragmentActivity. It is set only after show() succeeds in showWebFlowDialog, and cleanup
    * clears it.
    */
   private JsPackageDialog webFlowFragment;
   /**
    * Prompt for a pending secure-data action. runSecureDataAction sets it, and it is cleared after
    * the prompt's callback or by the cancel case in performAction.
    */
   private BiometricPromptHandler biometricAuthHelper;
   /**
    * Subscription to the response subject of the latest OPEN_URL action; each new one disposes the
    * old, so only one result listener is active.
    */
   private Disposable actionDisposable = null;

   /**
    * Calls the superclass with an empty string and injects dependencies through the app component
    * before building the Gson.
    */
   protected JsPackageService(Context context) {
      super(context, "");
      TransitApp.getComponent().inject(this);
      GsonBuilder builder = new GsonBuilder();
      // Passing only Modifier.STATIC replaces Gson's default exclusion of static and transient
      // fields, so only static fields are skipped and transient fields are serialized.
      builder.excludeFieldsWithModifiers(Modifier.STATIC);
      // Dates are written and read as epoch milliseconds
      builder.registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
         @Override
         public Date read(JsonReader reader) throws IOException {
            if(reader.peek() == JsonToken.NULL) {
               return null;
            }

            return new Date(reader.nextLong());
         }

         @Override
         public void write(JsonWriter writer, Date date) throws IOException {
            if(date != null) {
               writer.value(date.getTime());
            } else {
               writer.nullValue();
            }

         }
      });
      this.gson = builder.create();
   }

   /**
    * Shaped to fit the (value, error) callback used by hideDialogAsync; both arguments are
    * ignored. The dialog is hidden rather than dismissed, so showDialog can bring it back.
    */
   private static void hideDialog(Dialog dialog, Boolean value, Throwable error) {
      dialog.hide();
   }

   /**
    * Android reads screenBrightness as a float fraction, e.g. 0.8 for 80 percent. The LayoutParams
    * must be passed back through setAttributes for the window to apply them.
    */
   private static void setBrightness(JsPackageDialog dialog, double brightness) {
      WindowManager.LayoutParams attributes = dialog.getDialog().getWindow().getAttributes();
      attributes.screenBrightness = (float)brightness;
      dialog.getDialog().getWindow().setAttributes(attributes);
   }

   /**
    * Dismisses the current web-flow dialog, drops its reference, and disposes the OPEN_URL
    * subscription so no later result shows a dialog again. A second call finds nothing left to do.
    */
   private void cleanup() {
      JsPackageDialog dialog = this.getWebFlowFragment();
      if(dialog != null) {
         dialog.dismiss();
         this.setWebFlowFragment((JsPackageDialog)null);
      }

      if(this.actionDisposable != null) {
         this.actionDisposable.dispose();
         this.actionDisposable = null;
      }

   }

   /**
    * Native lookup that may return null; every caller here treats null as "no capability" or "not
    * signed in".
    */
   private native ServiceState getServiceState(int systemId);

   /**
    * Native sign-out for one system; the callback receives the refreshed feed or an error.
    */
   private native void logout(int systemId, CppValueCallback<SharingSystemFeed> callback);

   /**
    * The first call creates the instance with whatever context it is given. Later calls replace
    * the context only when the new one is a FragmentActivity, so a plain Context leaves the
    * earlier one in place.
    */
   public static JsPackageService getInstance(Context context) {
      if(instance == null) {
         instance = new JsPackageService(context);
      } else if(context instanceof FragmentActivity) {
         instance.setContext(context);
      }

      return instance;
   }

   /**
    * Prefers the fragment found by tag in a live FragmentActivity, because the field can point at
    * a dialog from an earlier context. Otherwise it returns the field, which may be null.
    */
   protected JsPackageDialog getWebFlowFragment() {
      if(this.getContext() instanceof FragmentActivity) {
         FragmentActivity fragmentActivity = (FragmentActivity)this.getContext();
         if(!fragmentActivity.isFinishing()) {
            Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag("web_flow");
            if(fragment instanceof JsPackageDialog) {
               return (JsPackageDialog)fragment;
            }
         }
      }

      return this.webFlowFragment;
   }

   /**
    * Carries the query string of the requested URL over to the package path: url "x?a=1" with path
    * "pkg" gives "pkg?a=1".
    */
   private void handleLoadedPackage(String url, MapLayer layer, MapLayerAction action, JSONObject params, String packagePath) {
      int queryIndex = url.indexOf("?");
      if(queryIndex >= 0) {
         packagePath = packagePath + url.substring(queryIndex);
      }

      // System 1000 runs the action directly instead of opening the web flow
      if(layer.getIdentifier().getSystemId() == 1000) {
         action.setPackagePath(packagePath);
         JsPackageRunner.executeMapLayerAction(action, params.toString(), layer.getIdentifier());
      } else {
         this.showWebFlowDialog((ActionType)null, layer, (MapLayerPlacemark)null, packagePath);
      }

   }

   /**
    * If the open web flow already shows this layer, a URL without "open_package" runs inside that
    * dialog and the method stops. A URL that contains it only dismisses the dialog. For any other
    * layer, the package path is loaded asynchronously and handleLoadedPackage runs with it.
    */
   private void handleOpenUrl(MapLayerAction action, MapLayer layer, JSONObject params) {
      // A missing url becomes empty; an empty url contains no "open_package", so it runs in the
      // open dialog.
      String url = params.optString("url", "");
      JsPackageDialog dialog = this.getWebFlowFragment();
      if(dialog != null && dialog.getLayer().equals(layer)) {
         if(!url.contains("open_package")) {
            dialog.executeInBackground(params);
            return;
         }

         dialog.dismiss();
      } else {
         JsPackageInstance.loadPackagePath(layer.getIdentifier()).subscribe(packagePath -> {
            this.handleLoadedPackage(url, layer, action, params, packagePath);
         });
      }

   }

   /**
    * The placemark counts as too far when none is selected or when LocationUtils reports a
    * distance above 500 between the two. A forced beta feed turns the check off entirely.
    */
   private boolean isTooFarFromPlacemark(MapLayerPlacemark placemark) {
      Placemark selected = this.getSelectedPlacemark();
      return !TransitLib.isBetaFeedForced() && (selected == null || LocationUtils.distanceBetween(selected.getLatLng(), placemark.getPosition()) > 500.0F);
   }

   /**
    * The result's content is not inspected; any emission, success or error, shows the web-flow
    * dialog again.
    */
   private void onOpenUrlResult(ResponseWrapper result) {
      this.showDialog();
   }

   /**
    * Maps the bottom-sheet choice to an action. The sign-in id runs SIGN_IN, cancel does nothing,
    * and the only other entry, purchase, runs PURCHASE.
    */
   private void onPurchaseSheetClicked(int signInId, MapLayer layer, MapLayerPlacemark placemark, Marker marker, DialogInterface dialog, int which) {
      if(which == signInId) {
         this.executeAction(new MapLayerAction(ActionType.SIGN_IN), layer, placemark, marker, this.sourceId);
      } else if(which != R.id.cancel) {
         this.executeAction(new MapLayerAction(ActionType.PURCHASE), layer, placemark, marker, this.sourceId);
      }

   }

   /**
    * The package path loads asynchronously, so the dialog opens only once the path arrives.
    */
   private void openActionPath(String actionPath, JSONObject queryParameters, MapLayer layer, MapLayerPlacemark placemark) {
      JsPackageInstance.loadPackagePath(layer.getIdentifier()).subscribe(packagePath -> {
         this.openPackageWithQuery(actionPath, queryParameters, layer, placemark, packagePath);
      });
   }

   /**
    * Appends an "action" parameter plus any extra query parameters to the package path.
    */
   private void openPackageWithQuery(String actionPath, JSONObject queryParameters, MapLayer layer, MapLayerPlacemark placemark, String packagePath) {
      String query = QueryStringBuilder.appendParameter("", "action", actionPath);
      if(queryParameters != null) {
         query = QueryStringBuilder.appendParameters(query, queryParameters);
      }

      // When packagePath already has a query string, every '?' in the built query becomes '&', so
      // the two join into one query string.
      if(packagePath.contains("?")) {
         query = query.replace("?", "&");
      }

      this.showWebFlowDialog((ActionType)null, layer, placemark, packagePath + query);
   }

   /**
    * Lets an action target a different sharing system than the layer it came from. It returns null
    * when the params or the "sharing_system_identifier" object is missing, and performAction then
    * falls back to the action's own layer. The built layer has an empty name.
    */
   private MapLayer parseSharingSystemLayer(JSONObject params) {
      if(params != null) {
         JSONObject identifier = params.optJSONObject("sharing_system_identifier");
         if(identifier != null) {
            return new MapLayer(SharingSystemIdentifier.fromJSON(identifier.toString()), "");
         }
      }

      return null;
   }

   /**
    * Runs each object in the action's "exit_actions" array, in array order, through the same
    * permission check and performAction path, with no response subject. Entries that are not JSON
    * objects are skipped.
    */
   private void runExitActions(MapLayerAction action, MapLayerPlacemark placemark, MapLayer layer, Marker marker, int analyticSource) {
      JSONArray exitActions = action.getParams().optJSONArray("exit_actions");
      if(exitActions != null) {
         for(int i = 0; i < exitActions.length(); ++i) {
            JSONObject exitActionJson = exitActions.optJSONObject(i);
            if(exitActionJson != null) {
               MapLayerAction exitAction = new MapLayerAction(exitActionJson);
               if(this.isActionAllowed(exitAction, this.activity, placemark, layer)) {
                  this.performAction(exitAction, layer, placemark, marker, analyticSource, (Subject<ResponseWrapper>)null);
               }
            }
         }
      }

   }

   /**
    * Requires a biometric prompt before reading or writing the keystore value named by params
    * "key". Either outcome is sent back to the package in the reply built by buildResponse. The
    * handler is kept in biometricAuthHelper so the cancel action can abort it.
    */
   private void runSecureDataAction(MapLayerAction action, MapLayer layer) {
      JSONObject response = this.buildResponse(action);
      JSONObject payload = new JSONObject();
      String key = action.getParams().optString("key");
      (this.biometricAuthHelper = new BiometricPromptHandler(new BiometricPromptHandler.Callback() {
         @Override
         public void onFailure() {
            try {
               JsPackageService.this.putErrorPayload(response, new RuntimeException("fingerprint_failed"), action);
               JsPackageRunner.executeMapLayerAction(action, response.toString(), layer.getIdentifier());
            } catch (JSONException e) {
               ;
            }

            JsPackageService.this.biometricAuthHelper.cancel();
            JsPackageService.this.biometricAuthHelper = null;
         }

         @Override
         public void onSuccess() {
            try {
               // Only the set type writes; every other type routed here reads.
               if(action.getType() != ActionType.SET_SECURE_AUTHENTICATED_DATA) {
                  String value = KeystoreHelper.INSTANCE.decryptValue(JsPackageService.this.getContext(), key, "multipass");
                  payload.put("value", value);
                  response.put("payload", payload);
               } else {
                  String value = action.getParams().optString("value");
                  try {
                     // An empty or missing value deletes the key instead of storing an empty
                     // string.
                     if(!TextUtils.isEmpty(value)) {
                        KeystoreHelper.INSTANCE.encryptAndStore(JsPackageService.this.getContext(), key, value, "multipass");
                     } else {
                        KeystoreHelper.INSTANCE.removeValue(JsPackageService.this.getContext(), key);
                     }
                  } catch (Exception e) {
                     JsPackageService.this.putErrorPayload(response, new RuntimeException("fingerprint_failed", e), action);
                  }
               }

               JsPackageRunner.executeMapLayerAction(action, response.toString(), layer.getIdentifier());
            } catch (JSONException e) {
               ;
            } catch (Exception e) {
               FirebaseCrashlytics.getInstance().recordException(new RuntimeException("fingerprint_failed", e));

               try {
                  payload.put("value", "");
                  response.put("payload", payload);
               } catch (JSONException ignored) {
                  ;
               }

               JsPackageRunner.executeMapLayerAction(action, response.toString(), layer.getIdentifier());
            }

            // Clearing the field after success too means the cancel action later finds no finished
            // prompt.
            JsPackageService.this.biometricAuthHelper.cancel();
            JsPackageService.this.biometricAuthHelper = null;
         }
      }, this.getContext())).authenticate();
   }

   private void setWebFlowFragment(JsPackageDialog dialog) {
      this.webFlowFragment = dialog;
   }

   /**
    * Shows the Dialog of the tracked fragment again; does nothing when no fragment is tracked.
    */
   private void showDialog() {
      DialogFragment fragment = this.getWebFlowFragment();
      if(fragment != null) {
         fragment.getDialog().show();
      }

   }

   /**
    * Offers purchase, sign-in and cancel for a layer. The purchase label and the title come from
    * string variants keyed by the system id, and the title is formatted with the layer name.
    */
   private void showPurchaseSheet(MapLayer layer, MapLayerPlacemark placemark, Marker marker) {
      Context context = this.getContext();
      BottomSheet.Builder builder = new BottomSheet.Builder(context, R.style.BottomSheet_StyleDialog);
      String systemId = String.valueOf(layer.getIdentifier().getSystemId());
      // The purchase entry gets its own fresh id, so any choice other than this one and cancel
      // means purchase.
      int signInId = MapLayerActionProvider.newViewId();
      builder.sheet(MapLayerActionProvider.newViewId(), NumberFormatUtility.getStringResourceVariant(R.string.purchase_access_pass, systemId, context));
      builder.sheet(signInId, R.string.sign_in);
      builder.title(context.getString(NumberFormatUtility.getStringResourceVariant(R.string.no_active_pass_purchase_or_sign_in, systemId, context), layer.getName()));
      builder.listener((dialog, which) -> {
         this.onPurchaseSheetClicked(signInId, layer, placemark, marker, dialog, which);
      });
      BottomSheet sheet = builder.build();
      sheet.getMenu().add(R.id.cancel_group, R.id.cancel, 0, R.string.cancel);
      // The sheet is shown only into an Activity that is not finishing.
      if(context instanceof Activity && !((Activity)context).isFinishing()) {
         sheet.show();
      }

      // The title is made multi-line so long titles wrap; a missing title view is skipped.
      TextView title = (TextView)sheet.findViewById(R.id.bottom_sheet_title);
      if(title != null) {
         title.setSingleLine(false);
      }

   }

   /**
    * Plain forward used as the target of runPackageAction's subscription.
    */
   private void showWebFlow(ActionType type, MapLayer layer, MapLayerPlacemark placemark, String packagePath) {
      this.showWebFlowDialog(type, layer, placemark, packagePath);
   }

   /**
    * Reports success for the layer, with no placemark, to each registered listener.
    */
   private void notifyActionResult(MapLayer layer, CompletableEmitter emitter) {
      for(MapLayerActionProvider.ActionListener listener : this.getListeners()) {
         listener.onActionResult(layer, (MapLayerPlacemark)null, CarActionResult.successResult);
      }

   }

   /**
    * Opens the web flow for the layer's package once its path has loaded, passing the action type
    * on to the dialog.
    */
   private void runPackageAction(ActionType type, MapLayer layer, MapLayerPlacemark placemark) {
      JsPackageInstance.loadPackagePath(layer.getIdentifier()).subscribe(packagePath -> {
         this.showWebFlow(type, layer, placemark, packagePath);
      });
   }

   /**
    * Keeps at most one web-flow dialog. It returns early without a live FragmentActivity,
    * dismisses any added dialog, then shows a new one under the "web_flow" tag that
    * getWebFlowFragment looks up. An IllegalStateException from dismiss or show, as Android throws
    * after the activity's state is saved, is swallowed; after a failed show the field keeps its
    * old value.
    */
   private void showWebFlowDialog(ActionType type, MapLayer layer, MapLayerPlacemark placemark, String packagePath) {
      if(!(this.getContext() instanceof FragmentActivity)) {
         return;
      }

      FragmentActivity fragmentActivity = (FragmentActivity)this.getContext();
      if(fragmentActivity.isFinishing()) {
         return;
      }

      JsPackageDialog current = this.getWebFlowFragment();
      if(current != null && current.isAdded()) {
         try {
            current.dismiss();
         } catch (IllegalStateException e) {
            ;
         }
      }

      JsPackageDialog dialog = new JsPackageDialog();
      dialog.setAction(type);
      dialog.setLayoutStyle(this.sourceId);
      dialog.setLayer(layer);
      dialog.setPlacemark(placemark);
      dialog.setPackageId(packagePath);

      try {
         dialog.show(fragmentActivity.getSupportFragmentManager(), "web_flow");
         this.setWebFlowFragment(dialog);
      } catch (IllegalStateException e) {
         ;
      }

   }

   /**
    * Asks native code to refresh the service states of all systems through
    * updateServiceStatesAsync. Feeds for other systems can reach the callback, which is why
    * createFeedCallback compares identifiers.
    */
   private void subscribeSharingFeed(MapLayer layer, CppValueCallback<SharingSystemFeed> callback) {
      Completable.fromAction(() -> {
         this.updateServiceStatesAsync(callback);
      }).delay(500L, TimeUnit.MILLISECONDS).subscribe();
   }

   /**
    * Refreshes every system but reports to listeners only for this layer's feed.
    */
   protected void updateLayerServiceState(MapLayer layer) {
      this.subscribeSharingFeed(layer, this.createFeedCallback(layer));
   }

   /**
    * Native refresh for a single system id.
    */
   private native void updateServiceState(int systemId, CppValueCallback<SharingSystemFeed> callback);

   /**
    * Native refresh for all systems at once.
    */
   private native void updateServiceStates(CppValueCallback<SharingSystemFeed> callback);

   private void updateServiceStatesAsync(CppValueCallback<SharingSystemFeed> callback) {
      this.updateServiceStates(callback);
   }

   /**
    * Every reply starts with method (the action type id), request_guid and an empty payload
    * object, which later steps may replace. A null request GUID leaves that key out, because
    * org.json's put removes a name mapped to null.
    */
   protected JSONObject buildResponse(MapLayerAction action) {
      JSONObject response = new JSONObject();

      try {
         response.put("method", action.getType().getId());
         response.put("request_guid", action.getRequestGuid());
         response.put("payload", new JSONObject());
      } catch (JSONException e) {
         ;
      }

      return response;
   }

   /**
    * Turns native feed results into listener calls on the main thread. An error reports
    * errorResult for this layer, a feed matching this layer's identifier reports successResult,
    * and feeds for other identifiers are ignored.
    */
   private CppValueCallback<SharingSystemFeed> createFeedCallback(MapLayer layer) {
      return new CppValueCallback<SharingSystemFeed>() {
         private void notifyError(MapLayer target, CompletableEmitter emitter) {
            for(MapLayerActionProvider.ActionListener listener : JsPackageService.this.getListeners()) {
               listener.onActionResult(target, (MapLayerPlacemark)null, CarActionResult.errorResult);
            }

         }

         private void notifySuccess(MapLayer target, CompletableEmitter emitter) {
            for(MapLayerActionProvider.ActionListener listener : JsPackageService.this.getListeners()) {
               listener.onActionResult(target, (MapLayerPlacemark)null, CarActionResult.successResult);
            }

         }

         @Override
         public void onError(Throwable error) {
            Completable.create(emitter -> {
               this.notifyError(layer, emitter);
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
         }

         @Override
         public void onResponse(SharingSystemFeed feed) {
            // Feeds whose identifier differs from this layer's are dropped.
            if(!feed.getIdentifier().equals(layer.getIdentifier())) {
               return;
            }

            Completable.create(emitter -> {
               this.notifySuccess(layer, emitter);
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
         }
      };
   }

   /**
    * Hides the tracked dialog on the main thread without dismissing it, so onOpenUrlResult can
    * show it again. Does nothing when there is no fragment or its Dialog is null.
    */
   private void hideDialogAsync() {
      DialogFragment fragment = this.getWebFlowFragment();
      if(fragment != null) {
         Dialog dialog = fragment.getDialog();
         if(dialog != null) {
            Single.just(Boolean.TRUE).observeOn(AndroidSchedulers.mainThread()).subscribe((value, error) -> {
               hideDialog(dialog, value, error);
            });
         }
      }

   }

   public native boolean isTicketingStoredValueBased(int systemId);

   /**
    * Each capability check returns false when native code has no state for the layer's system.
    */
   public boolean canAutoUnlock(MapLayer layer) {
      ServiceState state = this.getLayerServiceState(layer);
      return state != null && state.canAutoUnlock();
   }

   public boolean canPurchase(MapLayer layer) {
      ServiceState state = this.getLayerServiceState(layer);
      return state != null && state.canPurchase();
   }

   public boolean canUnlock(MapLayer layer) {
      ServiceState state = this.getLayerServiceState(layer);
      return state != null && state.canUnlock();
   }

   /**
    * Null when there is no state for the layer's system.
    */
   public String getPlanSubtitle(MapLayer layer) {
      ServiceState state = this.getLayerServiceState(layer);
      if(state != null) {
         return state.getCurrentPlanSubtitle();
      }

      return null;
   }

   /**
    * All three lookups reduce to the native getServiceState by system id.
    */
   public ServiceState getLayerServiceState(MapLayer layer) {
      return this.getSystemServiceState(layer.getIdentifier());
   }

   public ServiceState getFeedServiceState(SharingSystemFeed feed) {
      return this.getSystemServiceState(feed.getIdentifier());
   }

   public ServiceState getSystemServiceState(SharingSystemIdentifier identifier) {
      return this.getServiceState(identifier.getSystemId());
   }

   @Override
   public boolean isLoggedInFor(int systemId) {
      ServiceState state = this.getServiceState(systemId);
      return state != null && state.isSignedIn();
   }

   @Override
   public boolean isVisible(MapLayer layer, MapLayerPlacemark placemark) {
      TransitActivity transitActivity = (TransitActivity)this.getContext();
      MapLayerAction[] actions = placemark.getModelInfo().getActions();

      for(MapLayerAction action : actions) {
         if(action.isValid(transitActivity, this.getSelectedPlacemark(), placemark.getPosition(), this, layer)) {
            return !layer.isCached();
         }
      }

      return false;
   }

   @Override
   public boolean isActionAllowed(MapLayerAction action, Context context, MapLayerPlacemark placemark, MapLayer layer) {
      LatLng position = placemark != null ? placemark.getPosition() : null;
      if(action.isValid(context, this.getSelectedPlacemark(), position, this, layer)) {
         switch(action.getType()) {
         case UNLOCK:
            return this.canUnlock(layer);
         case PURCHASE:
         case PURCHASE_OR_SIGN_IN:
            return this.canPurchase(layer);
         case DISMISS:
         case EXIT:
         case EXECUTE_PACKAGE_REQUEST:
         case SEND_LOCAL_NOTIFICATION:
         case SET_SECURE_AUTHENTICATED_DATA:
         case GET_SECURE_AUTHENTICATED_DATA:
         case INFO_BIKE_SHARE_RIDE:
         case INFO_CAR_SHARE_RIDE:
         case INFO_HELPED_PEOPLE_GO:
         case REDEEM_REWARDS:
         case OPEN_PACKAGE:
         case FIREBASE_SIGN_IN:
         case FIREBASE_SIGN_OUT:
         case ACCOUNT_SIGNED_IN:
         case ACCOUNT_SIGNED_OUT:
         case GENERATE_NEW_USER_ID:
         case SDK_ASSOCIATE_SMART_CARD:
         case SDK_CANCEL_ENTITLEMENT:
         case SDK_ENROLL_BARCODE_TOKEN:
         case SDK_GET_AVAILABLE_PRODUCTS:
         case SDK_GET_BARCODE:
         case SDK_GET_BARCODE_TOKEN:
         case SDK_GET_EXTERNAL_TOP_UP_REQUEST:
         case SDK_GET_QUOTE:
         case SDK_GET_STORED_VALUE_INFO:
         case SDK_GET_TOP_UP_INFO:
         case SDK_SUBMIT_ORDER:
         case SDK_COMPLETE_ORDER:
         case SDK_SIGN_UP:
         case SDK_SIGN_IN:
         case SDK_EXTERNAL_AUTHENTICATION:
         case SDK_SIGN_OUT:
         case SDK_ACCOUNT_STATUS:
         case SDK_SHOW_PASS:
         case SDK_GET_PASSES:
         case SDK_GET_AVAILABLE_PRODUCTS_RESTRICTIONS:
         case SDK_CREATE_ENTITLEMENT:
         case SDK_GET_ENTITLEMENTS:
         case SDK_SYNC_BARCODE_TOKEN:
         case SDK_UPDATE_ENTITLEMENT:
         case SHOW_PASS:
         case SHOW_BALANCE:
         case VIEW_PROFILE_SHEET:
         case GET_SCREEN_BRIGHTNESS:
         case SET_SCREEN_BRIGHTNESS:
         case SET_SERVICE_STATE:
         case PRESENT_UPSELL_SCREEN:
         case SHOW_UNLOCK_COUNTDOWN:
         case SELECT_BIKE:
            return true;
         default:
            break;
         }
      }

      return super.isActionAllowed(action, context, placemark, layer);
   }

   @Override
   public void performAction(MapLayerAction action, MapLayer layer, MapLayerPlacemark placemark, Marker marker, int analyticSource, Subject<ResponseWrapper> responseSubject) {
      Subject<ResponseWrapper> subject;
      if(action.getType() == ActionType.OPEN_URL) {
         if(responseSubject == null) {
            subject = PublishSubject.create();
         } else {
            subject = responseSubject;
         }

         // Only the newest OPEN_URL result listener is kept.
         if(this.actionDisposable != null) {
            this.actionDisposable.dispose();
         }

         this.actionDisposable = subject.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            this.onOpenUrlResult(result);
         });
      } else {
         subject = responseSubject;
      }

      super.performAction(action, layer, placemark, marker, analyticSource, subject);
      // Built after the superclass call; request-response cases fill its payload and send it back.
      JSONObject response = this.buildResponse(action);
      MapLayer targetLayer = this.parseSharingSystemLayer(action.getParams());
      if(targetLayer == null) {
         targetLayer = layer;
      }

      // The cases below are ActionType ordinals
      int ordinal = action.getType().ordinal();
      switch(ordinal) {
      // Without a response subject, the action goes to the placemark action sheet's view model
      // instead of unlocking here. With one, the distance is checked first, then native code
      // fetches an unlock code for the placemark and the result or error is emitted on the
      // subject.
      case 12: {
         if(subject == null) {
            PlacemarkActionSheetViewModel model = PlacemarkActionSheetFragment.getViewModelFor(this.activity);
            if(model != null) {
               model.performAction(this, new PlacemarkActionSheetViewModel.ActionData(action.getTitle(), action), this.activity);
            }

            return;
         }

         if(this.isTooFarFromPlacemark(placemark)) {
            Toast.makeText(this.activity, R.string.unlock_distance_error, Toast.LENGTH_LONG).show();
            return;
         }

         Subject<ResponseWrapper> finalResponseCallback = subject;
         CppValueCallback<UnlockCodeResponse> unlockCallback = new CppValueCallback<UnlockCodeResponse>() {
            @Override
            public void onError(Throwable error) {
               // Package errors show a dialog when an activity exists; other errors are recorded
               // to Crashlytics. Either way the subject gets a wrapper carrying the error, wrapped
               // in an Exception when it is only a Throwable.
               if(error instanceof PackageRequestError && JsPackageService.this.activity != null) {
                  (new RideshareMessageDialog.ErrorDialogBuilder(JsPackageService.this.activity)).createDialog((PackageRequestError)error);
               } else {
                  FirebaseCrashlytics.getInstance().recordException(error);
               }

               finalResponseCallback.onNext(new ResponseWrapper<UnlockCodeResponse, Exception>(null, error instanceof Exception ? (Exception)error : new Exception(error)) {});
            }

            @Override
            public void onResponse(UnlockCodeResponse unlockResponse) {
               // A null response is reported as an error rather than as a success with no value.
               if(unlockResponse == null) {
                  finalResponseCallback.onNext(new ResponseWrapper<UnlockCodeResponse, Exception>(null, new Exception("UnlockCode Response is null")) {});
               } else {
                  finalResponseCallback.onNext(new ResponseWrapper<UnlockCodeResponse, Exception>(unlockResponse, null) {});
               }

            }
         };
         TransitLib.getUnlockCode(targetLayer.getIdentifier().getSystemId(), placemark.getId(), unlockCallback);
         return;
      }
      // These two types do nothing in the switch and reach the package opening after it; they are
      // the only ones that do.
      case 11:
      case 64:
         break;
      case 14:
         this.showPurchaseSheet(targetLayer, placemark, marker);
         return;
      // Cancels and forgets any pending biometric prompt; nothing is sent back to the package
      // here.
      case 59: {
         BiometricPromptHandler helper = this.biometricAuthHelper;
         if(helper != null) {
            helper.cancel();
            this.biometricAuthHelper = null;
         }

         return;
      }
      default:
         switch(ordinal) {
         // Requests a state refresh whose callback tells listeners about the target layer. When
         // the feed matches and the params hold "exit_actions", those run afterwards. cleanup is
         // called right after the request is made, not from the callback.
         case 10: {
            CppValueCallback<SharingSystemFeed> stateUpdatedCallback = this.createFeedCallback(targetLayer);
            MapLayer actualMapLayer = targetLayer;
            this.subscribeSharingFeed(targetLayer, new CppValueCallback<SharingSystemFeed>() {
               @Override
               public void onError(Throwable error) {
                  stateUpdatedCallback.onError(error);
               }

               @Override
               public void onResponse(SharingSystemFeed feed) {
                  stateUpdatedCallback.onResponse(feed);
                  // Exit actions run against the original layer, while the match uses the target
                  // layer's system id.
                  if(actualMapLayer.getIdentifier().getSystemId() == feed.getIdentifier().getSystemId() && action.getParams() != null && action.getParams().has("exit_actions")) {
                     JsPackageService.this.runExitActions(action, placemark, layer, marker, analyticSource);
                  }

               }
            });
            this.cleanup();
            return;
         }
         case 53:
            this.handleOpenUrl(action, targetLayer, action.getParams());
            return;
         // Builds a local notification directly from the action's params.
         case 54:
            TransitLib.sendNotification(new LocalNotification(action.getParams()));
            return;
         case 55:
         case 56:
            this.runSecureDataAction(action, targetLayer);
            return;
         // Each of these types opens the target layer's package in the web flow, with the action
         // type set on the dialog.
         case 60:
         case 61:
         case 62:
         case 63:
         case 74:
         case 75:
         case 76:
            this.runPackageAction(action.getType(), targetLayer, placemark);
            return;
         // Opens the package at params "action_path" with optional "query_parameters"; a missing
         // path becomes an empty string, as optString returns.
         case 71:
            this.openActionPath(action.getParams().optString("action_path"), action.getParams().optJSONObject("query_parameters"), targetLayer, placemark);
            return;
         // Passes params "custom_token" to native sign-in. Success sends the empty-payload reply
         // and an error sends an error payload, each only when the action has a request GUID and a
         // package path.
         case 65: {
            MapLayer actualMapLayer = targetLayer;
            CppEmptyCallback signInCallback = new CppEmptyCallback() {
               @Override
               public void onResponse() {
                  if(action.getRequestGuid() != null && action.getPackagePath() != null) {
                     JsPackageRunner.executeMapLayerAction(action, response.toString(), actualMapLayer.getIdentifier());
                  }

               }

               @Override
               public void onError(Throwable error) {
                  try {
                     JsPackageService.this.putErrorPayload(response, error, action);
                     if(action.getRequestGuid() != null && action.getPackagePath() != null) {
                        JsPackageRunner.executeMapLayerAction(action, response.toString(), actualMapLayer.getIdentifier());
                     }
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }

               }
            };
            TransitLib.userDidSignIn(action.getParams().optString("custom_token"), signInCallback);
            return;
         }
         // Signs out in native code and acknowledges at once with the empty payload.
         case 66:
            TransitLib.userDidSignOut();
            if(action.getRequestGuid() != null && action.getPackagePath() != null) {
               JsPackageRunner.executeMapLayerAction(action, response.toString(), targetLayer.getIdentifier());
            }

            return;
         // This case and the next two only forward to native code and send no reply.
         case 67:
            TransitLib.accountSignedIn(action.getParams().optString("user_id"));
            return;
         case 68:
            TransitLib.accountSignedOut();
            return;
         case 69:
            TransitLib.generatesUserId();
            return;
         // Forwarded with the same subject to BelsavikTicketingPlugin.getInstance; when this
         // object already is a BelsavikTicketingPlugin, nothing is done here.
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
            if(!(this instanceof BelsavikTicketingPlugin)) {
               BelsavikTicketingPlugin.getInstance(this.activity).performAction(action, targetLayer, placemark, marker, analyticSource, subject);
            }

            return;
         // Reports the web-flow window's current screenBrightness as payload.brightness; a window
         // with no override reports -1. With no dialog nothing is sent. Any exception, such as a
         // missing Dialog or Window, is sent back as an error payload.
         case 72: {
            JSONObject payload = new JSONObject();

            try {
               DialogFragment fragment = this.getWebFlowFragment();
               if(fragment == null) {
                  return;
               }

               payload.put("brightness", fragment.getDialog().getWindow().getAttributes().screenBrightness);
               response.put("payload", payload);
               if(action.getRequestGuid() != null && action.getPackagePath() != null) {
                  JsPackageRunner.executeMapLayerAction(action, response.toString(), targetLayer.getIdentifier());
               }

               return;
            } catch (Exception e) {
               try {
                  this.putErrorPayload(response, e, action);
                  if(action.getRequestGuid() != null && action.getPackagePath() != null) {
                     JsPackageRunner.executeMapLayerAction(action, response.toString(), targetLayer.getIdentifier());
                  }

                  return;
               } catch (JSONException ignored) {
                  return;
               }
            }
         }
         // Applies params "brightness" to the dialog window on the main thread. A value of -1,
         // which is also the default when the key is missing, counts as no request, and nothing is
         // sent then or when there is no dialog.
         case 73: {
            double brightness = action.getParams().optDouble("brightness", -1.0D);
            JsPackageDialog dialog = this.getWebFlowFragment();
            if(dialog != null && brightness != -1.0D) {
               Completable.fromAction(() -> {
                  setBrightness(dialog, brightness);
               }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
               if(action.getRequestGuid() != null && action.getPackagePath() != null) {
                  JsPackageRunner.executeMapLayerAction(action, response.toString(), targetLayer.getIdentifier());
                  return;
               }
            }

            return;
         }
         // Stores params "service_state" for the target system in native code, reports success to
         // listeners on the main thread, then acknowledges.
         case 81: {
            JSONObject serviceState = action.getParams().optJSONObject("service_state");
            TransitLib.setServiceState(targetLayer.getIdentifier(), serviceState);
            MapLayer notifiedLayer = targetLayer;
            Completable.create(emitter -> {
               this.notifyActionResult(notifiedLayer, emitter);
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            if(action.getRequestGuid() != null && action.getPackagePath() != null) {
               JsPackageRunner.executeMapLayerAction(action, response.toString(), targetLayer.getIdentifier());
            }

            return;
         }
         // Opens UpsellScreen with the package purchase flow as the analytics source, passed as
         // its ordinal.
         case 82: {
            Bundle bundle = new Bundle();
            bundle.putInt("com.calvalio.droid.royale.UpsellScreen.analytic_source", UpsellScreen.AnalyticSource.PACKAGE_PURCHASE_FLOW.ordinal());
            Intent intent = TransitFragmentActivity.createIntent(this.getContext(), UpsellScreen.class, bundle);
            this.getContext().startActivity(intent);
            return;
         }
         // Hands the action to the placemark action sheet's view model only when there are params,
         // a title and a model; otherwise nothing happens.
         case 83:
            if(action.getParams() != null) {
               PlacemarkActionSheetViewModel model = PlacemarkActionSheetFragment.getViewModelFor(this.activity);
               if(model != null && action.getTitle() != null) {
                  model.performAction(this, new PlacemarkActionSheetViewModel.ActionData(action.getTitle(), action), this.activity);
                  return;
               }
            }

            return;
         // Opens the package using the action type's own id as the action path, plus optional
         // "query_parameters".
         case 84: {
            JSONObject queryParameters = action.getParams() != null ? action.getParams().optJSONObject("query_parameters") : null;
            this.openActionPath(action.getType().getId(), queryParameters, targetLayer, placemark);
            return;
         }
         // Refreshes state for the target layer, hides the web-flow dialog without dismissing it,
         // and records a "what-is" sharing stat.
         case 0: {
            this.updateLayerServiceState(targetLayer);
            this.hideDialogAsync();
            StatsManager manager = StatsManager.obtain(this.getContext());
            // getSignInUrl runs before recordSharing; the URL it returns is not used.
            this.getSignInUrl();
            manager.recordSharing(targetLayer, placemark, "what-is", (String)null);
            return;
         }
         // Types with no case here are left with only what the superclass did.
         default:
            return;
         }
      }

      this.runPackageAction(action.getType(), targetLayer, placemark);
   }

   /**
    * Records the error to Crashlytics, tagged with the action id and request GUID, then replaces
    * the reply's payload with {"error": ...}. When ErrorPayload yields no "code", code 10003 and a
    * description naming the action id are added, so the package gets a code in every case.
    */
   protected void putErrorPayload(JSONObject response, Throwable error, MapLayerAction action) throws JSONException {
      FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
      crashlytics.setCustomKey("ActionId", action.getType().getId());
      crashlytics.setCustomKey("Request GUID", action.getRequestGuid());
      crashlytics.recordException(new RuntimeException("JsPackageError", error));
      JSONObject errorJson = (new ErrorPayload(error)).toJson();
      if(!errorJson.has("code")) {
         errorJson.put("code", 10003);
         errorJson.put("description", "An unknown error occurred while calling " + action.getType().getId());
      }

      JSONObject payload = new JSONObject();
      payload.put("error", errorJson);
      response.put("payload", payload);
   }

   /**
    * A Boolean becomes {"status": true} or {"status": false}. Any other value goes through the
    * custom Gson and must serialize to a JSON object; a String such as "x" serializes to a JSON
    * string, so new JSONObject throws a JSONException.
    */
   protected void putPayload(JSONObject response, Object value) throws JSONException {
      JSONObject payload;
      if(value instanceof Boolean) {
         payload = new JSONObject();
         payload.put("status", ((Boolean)value).booleanValue());
      } else {
         payload = new JSONObject(this.gson.toJson(value));
      }

      response.put("payload", payload);
   }

   @Override
   public void signOut(MapLayer layer) {
      this.logout(layer.getIdentifier().getSystemId(), this.createFeedCallback(layer));
      AnalyticUtility.getInstance(this.getContext()).trackMapLayer(this.sourceId, R.string.stats_sign_out, layer);
      StatsManager.obtain(this.getContext()).recordSharing(layer, (MapLayerPlacemark)null, "sign-out", (String)null);
   }

   @Override
   protected void onSignInRequested(MapLayer layer, LatLng position, MapLayerPlacemark placemark) {
      this.runPackageAction(ActionType.SIGN_IN, layer, placemark);
      AnalyticUtility.getInstance(this.getContext()).trackMapLayer(this.sourceId, R.string.stats_service_prompt_to_sign_in, layer);
      StatsManager.obtain(this.getContext()).recordSharing(layer, (MapLayerPlacemark)null, "sign-in-attempt", (String)null);
   }

   /**
    * Refreshes only this system's state, unlike updateLayerServiceState, which asks for all
    * systems; listeners still hear only about this layer.
    */
   public void refreshServiceState(MapLayer layer) {
      this.updateServiceState(layer.getIdentifier().getSystemId(), this.createFeedCallback(layer));
   }
}
