/*
 * A BundleRequest that completes with the response's nested "data" Bundle, substituting
 * Bundle.EMPTY when it is absent, and never asks to retry.
 */
package app.rpc;

import android.os.Bundle;

final class DataBundleRequest
extends BundleRequest<Bundle> {
    DataBundleRequest(int layerType, int action, Bundle request) {
        super(layerType, 1, request);
    }

    @Override
    final void parseBundle(Bundle response) {
        Bundle data = response.getBundle("data");
        this.complete(data == null ? Bundle.EMPTY : data);
    }

    @Override
    final boolean shouldRetry() {
        return false;
    }
}
