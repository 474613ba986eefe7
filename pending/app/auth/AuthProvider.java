package app.auth;

import com.google.android.gms.tasks.Task;

import com.calvalio.droid.shared.util.DimensionUtils;

public abstract class AuthProvider {
    public abstract void addUserListener(DimensionUtils<User> observer);
    public abstract Task<String> getIdToken();
    public abstract void signOut();
}
