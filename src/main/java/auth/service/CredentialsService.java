package auth.service;

import android.os.IInterface;

/**
 * The credentials service interface (descriptor ...auth.api.credentials.internal.ICredentialsService)
 * that CredentialsClient hands back for a bound binder.
 */
public interface CredentialsService extends IInterface {
}
