package auth.service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * Client to communicate with the credentials service.
 */
public final class CredentialsClient extends com.google.android.gms.common.internal.d_2 {

    /**
     * Built once in the constructor and reused for every request bundle.
     */
    private final a2.a_2.a_3 clientSettings;

    public CredentialsClient(
            Context context,
            Looper looper,
            g2.b_2 clientSettings,
            a2.a_2.a_3 options,
            com.google.android.gms.common.api.d_2.b_2 connectionCallbacks,
            com.google.android.gms.common.api.d_2.c_2 connectionFailedListener) {
        super(
                context,
                looper,
                68,
                clientSettings,
                connectionCallbacks,
                connectionFailedListener);
        // A null options falls back to a2.a_2.a_3.g as the builder's starting value.
        a2.a_2.a_3.a_4 builder = new a2.a_2.a_3.a_4(options == null ? a2.a_2.a_3.g : options);
        // The credentials option is always added, whatever options were passed.
        builder.a(CredentialsOptionValue.create());
        this.clientSettings = builder.b();
    }

    @Override
    protected final Bundle E() {
        // Returns the bundle from the settings built at construction.
        return clientSettings.a();
    }

    @Override
    protected final IInterface z(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Must stay equal to the descriptor returned by I().
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        // In-process binders yield the local service directly; remote ones are wrapped in a proxy.
        // A null binder gives null.
        return (iInterface instanceof CredentialsService) ? (CredentialsService) iInterface : new CredentialsServiceProxy(binder);
    }

    @Override
    protected final String I() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String J() {
        // Action string used to bind to the service.
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int k() {
        return 12800000;
    }
}
