/*
 * Supplies this installation's ID and an auth token, optionally force-refreshed, as asynchronous
 * Play services Tasks.
 */
package app.installation;

import com.google.android.gms.tasks.Task;

public interface InstallationIdProvider {
    Task<String> getId();
    Task<com.google.firebase.installations.InstallationTokenResult> getToken(boolean forceRefresh);
}
