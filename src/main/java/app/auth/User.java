/*
 * Immutable value for a user identified only by uid, where a null uid means not signed in;
 * equality, hashing and text all follow the uid alone.
 */
package app.auth;

public final class User {
    public static final User ANONYMOUS = new User(null);
    private final String uid;

    public User(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSignedIn() {
        return uid != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        User other = (User) o;
        // A null uid equals only another null uid, so every anonymous user compares equal to
        // ANONYMOUS and hashes to 0.
        if (uid != null) {
            return uid.equals(other.uid);
        }
        return other.uid == null;
    }

    @Override
    public int hashCode() {
        if (uid != null) {
            return uid.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "User(uid:" + uid + ")";
    }
}
