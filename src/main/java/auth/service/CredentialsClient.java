package auth.service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;

/**
 * Client to communicate with the credentials service.
 */
public final class CredentialsClient extends com.google.android.gms.common.internal.GmsClient {

    /**
     * Built once in the constructor and reused for every request bundle.
     */
    private final Auth.AuthCredentialsOptions clientSettings;

    public CredentialsClient(
            Context context,
            Looper looper,
            com.google.android.gms.common.internal.ClientSettings clientSettings,
            Auth.AuthCredentialsOptions options,
            com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(
                context,
                looper,
                68,
                clientSettings,
                connectionCallbacks,
                connectionFailedListener);
        // A null options falls back to a2.a_2.a_3.g as the builder's starting value.
        Auth.AuthCredentialsOptions.Builder builder = new Auth.AuthCredentialsOptions.Builder(options == null ? Auth.AuthCredentialsOptions.zba : options);
        // The credentials option is always added, whatever options were passed.
        builder.zba(CredentialsOptionValue.create());
        this.clientSettings = new Auth.AuthCredentialsOptions(builder);
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        // Returns the bundle from the settings built at construction.
        return clientSettings.zba();
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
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
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String getStartServiceAction() {
        // Action string used to bind to the service.
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }
}
