package auth.service;

import android.os.IBinder;

/**
 * Proxy to a credentials service in another process: calls go through the binder with the
 * service's descriptor as interface token.
 */
public final class CredentialsServiceProxy extends ServiceProxy implements CredentialsService {
    CredentialsServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
    }
}
