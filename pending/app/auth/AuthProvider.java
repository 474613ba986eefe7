package app.auth;

import com.google.android.gms.tasks.Task;

import app.util.DensityUtility;

public abstract class AuthProvider {
    public abstract void addUserListener(DensityUtility<User> observer);
    public abstract Task<String> getIdToken();
    public abstract void signOut();
}
