/*
 * Wraps native rideshare operations in RxJava types. Each public method is lazy: on subscription
 * it calls a private request method, which builds a native callback around the emitter, turns the
 * SharingSystemIdentifier into JSON and starts the native call. Results come in three shapes. In a
 * plain Single or Completable, any error fails the stream. In a ResponseWrapper value, a
 * PackageRequestError arrives as a success with its error set, while other errors still fail. The
 * Maybe-based wrappers also complete empty when native code replies with null. No schedulers are
 * applied, so the native call starts on the subscribing thread.
 */
package com.calvalio.droid.nearby.service;

import com.google.gson.Gson;
import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.ResponseWrapper;
import com.calvalio.droid.shared.model.cpp.PackageAlertView;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RideshareAuthConfig;
import com.calvalio.droid.shared.model.cpp.RideshareDeepLinkingConfig;
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.RideshareValidateCancel;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.MaybeEmitter;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class RideshareBusinessService {
    /**
     * These are native entry points that answer through the given callback. rideShareId arrives
     * here as the identifier's JSON.
     */
    private native void cancelRide(long orderId, String rideShareId, CppValueCallback<RideshareValidateCancel> cppValueCallback);

    private native void confirmRideCancellation(long orderId, String rideShareId, String reason, CppEmptyCallback cppEmptyCallback);

    private native void getAuthConfig(String rideShareId, CppValueCallback<RideshareAuthConfig> cppValueCallback);

    private native void getCancellationPrompt(long orderId, String rideShareId, CppValueCallback<PackageAlertView> cppValueCallback);

    private native void getDeepLinkingConfig(String rideShareId, long productRef, String originJson, String destinationJson, CppValueCallback<RideshareDeepLinkingConfig> cppValueCallback);

    private native void getPaymentMethod(String rideShareId, String accessToken, String origin, String destination, CppValueCallback<RidesharePaymentMethod[]> cppValueCallback);

    private native void signOut(String rideShareId, CppValueCallback<String> cppValueCallback);

    private native void updateFeedback(int itineraryId, int feedback, String selection, String rideShareId, CppEmptyCallback cppEmptyCallback);

    /**
     * A native PackageRequestError succeeds with the wrapper's error set, so subscribers must
     * check the wrapper instead of relying on onError for request failures.
     */
    public Single<ResponseWrapper<RideshareAuthConfig, PackageRequestError>> observeAuthConfig(final SharingSystemIdentifier rideShareId) {
        return Single.create(emitter -> requestAuthConfig(rideShareId, emitter));
    }

    /**
     * This can succeed with a wrapper, complete empty when no prompt is returned, or fail on any
     * error other than PackageRequestError.
     */
    public Maybe<ResponseWrapper<PackageAlertView, PackageRequestError>> observeCancellationPrompt(final long orderId, final SharingSystemIdentifier rideShareId) {
        return Maybe.create(emitter -> requestCancellationPrompt(orderId, rideShareId, emitter));
    }

    /**
     * reason is forwarded unchanged. Completion means native code acknowledged the cancellation,
     * and no value is returned.
     */
    public Completable observeRideCancellation(final long orderId, final SharingSystemIdentifier rideShareId, final String reason) {
        return Completable.create(emitter -> requestRideCancellation(orderId, rideShareId, reason, emitter));
    }

    /**
     * Unlike the wrapper methods, a null config becomes a NullPointerException error, so this
     * Single never succeeds with null.
     */
    public Single<RideshareDeepLinkingConfig> observeDeepLinkingConfig(final SharingSystemIdentifier rideShareId, final RideshareProduct product, final Placemark from, final Placemark to) {
        return Single.create(emitter -> requestDeepLinkingConfigSingle(rideShareId, product, from, to, emitter));
    }

    public Single<String> observeSignOut(final SharingSystemIdentifier rideShareId) {
        return Single.create(emitter -> requestSignOut(rideShareId, emitter));
    }

    /**
     * requestPaymentMethods takes from and to before the identifier, so keep the argument order
     * straight when changing either signature.
     */
    public Maybe<ResponseWrapper<RidesharePaymentMethod[], PackageRequestError>> observePaymentMethods(final SharingSystemIdentifier rideShareId, final String accessToken, final Placemark from, final Placemark to) {
        return Maybe.create(emitter -> requestPaymentMethods(from, to, rideShareId, accessToken, emitter));
    }

    public Completable observeFeedbackUpdate(final int itineraryId, final int feedback, final String selection, final SharingSystemIdentifier rideShareId) {
        return Completable.create(emitter -> requestFeedbackUpdate(itineraryId, feedback, selection, rideShareId, emitter));
    }

    public Maybe<ResponseWrapper<RideshareValidateCancel, PackageRequestError>> observeCancelRide(final long orderId, final SharingSystemIdentifier rideShareId) {
        return Maybe.create(emitter -> requestCancelRide(orderId, rideShareId, emitter));
    }

    /**
     * The placemarks are serialized to JSON with a fresh Gson, and the product is passed by its
     * native reference from get_ref.
     */
    private void requestDeepLinkingConfig(String rideShareId, RideshareProduct product, Placemark from, Placemark to, CppValueCallback<RideshareDeepLinkingConfig> callback) {
        String fromJson = new Gson().toJson(from);
        String toJson = new Gson().toJson(to);
        getDeepLinkingConfig(rideShareId, product.get_ref(), fromJson, toJson, callback);
    }

    /**
     * Backs observeAuthConfig. Unless the subscriber disposed first, every path ends in one
     * success or one error.
     */
    private void requestAuthConfig(SharingSystemIdentifier rideShareId, SingleEmitter<ResponseWrapper<RideshareAuthConfig, PackageRequestError>> singleEmitter) {
        // A new wrapper is made for each subscription, and each callback path fills only one of
        // result or error before emitting it.
        final ResponseWrapper<RideshareAuthConfig, PackageRequestError> wrapper = new ResponseWrapper<>();
        CppValueCallback<RideshareAuthConfig> callback = new CppValueCallback<RideshareAuthConfig>() { 
            
            @Override 
            public void onError(Throwable th) {
                // Disposed checks drop late replies; otherwise onError on a disposed create
                // emitter would send the error to RxJava's global handler.
                if (singleEmitter.isDisposed()) {
                    return;
                }
                // PackageRequestError is treated as an expected outcome and emitted as a value;
                // any other Throwable fails the Single.
                if (th instanceof PackageRequestError) {
                    wrapper.setError((PackageRequestError) th);
                    singleEmitter.onSuccess(wrapper);
                    return;
                }
                singleEmitter.onError(th);
            }

            
            @Override 
            public void onResponse(RideshareAuthConfig rideshareAuthConfig) {
                if (singleEmitter.isDisposed()) {
                    return;
                }
                wrapper.setResult(rideshareAuthConfig);
                singleEmitter.onSuccess(wrapper);
            }
        };
        getAuthConfig(rideShareId.toJson(), callback);
    }

    private void requestCancellationPrompt(long orderId, SharingSystemIdentifier rideShareId, MaybeEmitter<ResponseWrapper<PackageAlertView, PackageRequestError>> maybeEmitter) {
        final ResponseWrapper<PackageAlertView, PackageRequestError> wrapper = new ResponseWrapper<>();
        CppValueCallback<PackageAlertView> callback = new CppValueCallback<PackageAlertView>() { 
            
            @Override 
            public void onError(Throwable th) {
                if (maybeEmitter.isDisposed()) {
                    return;
                }
                if (th instanceof PackageRequestError) {
                    wrapper.setError((PackageRequestError) th);
                    maybeEmitter.onSuccess(wrapper);
                    return;
                }
                maybeEmitter.onError(th);
            }

            
            @Override 
            public void onResponse(PackageAlertView packageAlertView) {
                if (maybeEmitter.isDisposed()) {
                    return;
                }
                // A null reply gives no value: only onComplete runs, and the Maybe completes
                // empty. With a prompt, onSuccess ends the Maybe, and the emitter ignores the
                // onComplete that follows.
                if (packageAlertView != null) {
                    wrapper.setResult(packageAlertView);
                    maybeEmitter.onSuccess(wrapper);
                }
                maybeEmitter.onComplete();
            }
        };
        getCancellationPrompt(orderId, rideShareId.toJson(), callback);
    }

    /**
     * Completes on a bare native acknowledgement. There is no wrapper here, so every failure,
     * PackageRequestError included, reaches onError.
     */
    private void requestRideCancellation(long orderId, SharingSystemIdentifier rideShareId, String reason, CompletableEmitter completableEmitter) {
        CppEmptyCallback callback = new CppEmptyCallback() { 
            
            @Override 
            public void onError(Throwable th) {
                if (completableEmitter.isDisposed()) {
                    return;
                }
                completableEmitter.onError(th);
            }

            
            @Override 
            public void onResponse() {
                if (completableEmitter.isDisposed()) {
                    return;
                }
                completableEmitter.onComplete();
            }
        };
        confirmRideCancellation(orderId, rideShareId.toJson(), reason, callback);
    }

    /**
     * Backs observeDeepLinkingConfig and reuses requestDeepLinkingConfig for serialization and the
     * native call.
     */
    private void requestDeepLinkingConfigSingle(SharingSystemIdentifier rideShareId, RideshareProduct product, Placemark from, Placemark to, SingleEmitter<RideshareDeepLinkingConfig> singleEmitter) {
        CppValueCallback<RideshareDeepLinkingConfig> callback = new CppValueCallback<RideshareDeepLinkingConfig>() { 
            
            @Override 
            public void onError(Throwable th) {
                if (singleEmitter.isDisposed()) {
                    return;
                }
                singleEmitter.onError(th);
            }

            
            @Override 
            public void onResponse(RideshareDeepLinkingConfig deepLinkingConfig) {
                if (singleEmitter.isDisposed()) {
                    return;
                }
                if (deepLinkingConfig != null) {
                    singleEmitter.onSuccess(deepLinkingConfig);
                } else {
                    // Native code may reply with null, and this turns it into an error, so the
                    // Single never emits null; RxJava's emitter would reject a null success
                    // anyway.
                    singleEmitter.onError(new NullPointerException("No deep linking config was returned"));
                }
            }
        };
        requestDeepLinkingConfig(rideShareId.toJson(), product, from, to, callback);
    }

    /**
     * Succeeds with whatever string native code returns on sign-out; nothing here parses it.
     */
    private void requestSignOut(SharingSystemIdentifier rideShareId, SingleEmitter<String> singleEmitter) {
        CppValueCallback<String> callback = new CppValueCallback<String>() { 
            
            @Override 
            public void onError(Throwable th) {
                if (singleEmitter.isDisposed()) {
                    return;
                }
                singleEmitter.onError(th);
            }

            
            @Override 
            public void onResponse(String response) {
                if (singleEmitter.isDisposed()) {
                    return;
                }
                singleEmitter.onSuccess(response);
            }
        };
        signOut(rideShareId.toJson(), callback);
    }

    private void requestPaymentMethods(Placemark from, Placemark to, SharingSystemIdentifier rideShareId, String accessToken, MaybeEmitter<ResponseWrapper<RidesharePaymentMethod[], PackageRequestError>> maybeEmitter) {
        final ResponseWrapper<RidesharePaymentMethod[], PackageRequestError> wrapper = new ResponseWrapper<>();
        CppValueCallback<RidesharePaymentMethod[]> callback = new CppValueCallback<RidesharePaymentMethod[]>() { 
            
            @Override 
            public void onError(Throwable th) {
                if (maybeEmitter.isDisposed()) {
                    return;
                }
                // After onSuccess the Maybe has ended, so the extra onComplete has no effect, and
                // the outcome matches the other wrapper methods.
                if (th instanceof PackageRequestError) {
                    wrapper.setError((PackageRequestError) th);
                    maybeEmitter.onSuccess(wrapper);
                    maybeEmitter.onComplete();
                    return;
                }
                maybeEmitter.onError(th);
            }

            
            @Override 
            public void onResponse(RidesharePaymentMethod[] ridesharePaymentMethods) {
                if (maybeEmitter.isDisposed()) {
                    return;
                }
                // For example, a reply of two payment methods emits one wrapper holding that
                // array, while a null reply emits nothing and completes empty. An empty array is
                // not null, so it is still emitted.
                if (ridesharePaymentMethods != null) {
                    wrapper.setResult(ridesharePaymentMethods);
                    maybeEmitter.onSuccess(wrapper);
                }
                maybeEmitter.onComplete();
            }
        };
        // The placemarks are serialized with Gson here in the same way as in
        // requestDeepLinkingConfig.
        String fromJson = new Gson().toJson(from);
        String toJson = new Gson().toJson(to);
        getPaymentMethod(rideShareId.toJson(), accessToken, fromJson, toJson, callback);
    }

    /**
     * Uses the same plain Completable handling as requestRideCancellation; feedback and selection
     * are passed to native code unchanged.
     */
    private void requestFeedbackUpdate(int itineraryId, int feedback, String selection, SharingSystemIdentifier rideShareId, CompletableEmitter completableEmitter) {
        CppEmptyCallback callback = new CppEmptyCallback() { 
            
            @Override 
            public void onError(Throwable th) {
                if (completableEmitter.isDisposed()) {
                    return;
                }
                completableEmitter.onError(th);
            }

            
            @Override 
            public void onResponse() {
                if (completableEmitter.isDisposed()) {
                    return;
                }
                completableEmitter.onComplete();
            }
        };
        updateFeedback(itineraryId, feedback, selection, rideShareId.toJson(), callback);
    }

    /**
     * Works like requestCancellationPrompt: it emits a wrapper on success or on a
     * PackageRequestError, completes empty on a null reply, and calls onError for any other
     * failure.
     */
    private void requestCancelRide(long orderId, SharingSystemIdentifier rideShareId, MaybeEmitter<ResponseWrapper<RideshareValidateCancel, PackageRequestError>> maybeEmitter) {
        final ResponseWrapper<RideshareValidateCancel, PackageRequestError> wrapper = new ResponseWrapper<>();
        CppValueCallback<RideshareValidateCancel> callback = new CppValueCallback<RideshareValidateCancel>() { 
            
            @Override 
            public void onError(Throwable th) {
                if (maybeEmitter.isDisposed()) {
                    return;
                }
                if (th instanceof PackageRequestError) {
                    wrapper.setError((PackageRequestError) th);
                    maybeEmitter.onSuccess(wrapper);
                    return;
                }
                maybeEmitter.onError(th);
            }

            
            @Override 
            public void onResponse(RideshareValidateCancel rideshareValidateCancel) {
                if (maybeEmitter.isDisposed()) {
                    return;
                }
                // A null validation result leaves the wrapper unused, and the Maybe completes
                // empty.
                if (rideshareValidateCancel != null) {
                    wrapper.setResult(rideshareValidateCancel);
                    maybeEmitter.onSuccess(wrapper);
                }
                maybeEmitter.onComplete();
            }
        };
        cancelRide(orderId, rideShareId.toJson(), callback);
    }
}
