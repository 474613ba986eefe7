package app.util;

/**
 * Listener of a changing value (here the signed-in user that AuthProvider reports): called with
 * each new value.
 */
public interface DensityUtility<T> {
    void onValue(T value);
}
