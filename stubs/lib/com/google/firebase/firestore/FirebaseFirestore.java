// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore, not served here). There is no
// server: documents live in memory, keyed by path, and read back as written. With the network disabled, reads
// that ask for the server fail as in the library; other reads and writes go to the local store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private volatile boolean networkEnabled = true;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        if (segments(collectionPath) % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but " + collectionPath + " has " + segments(collectionPath));
        }
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        if (segments(documentPath) % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but " + documentPath + " has " + segments(documentPath));
        }
        return new DocumentReference(this, documentPath);
    }

    public Task<Void> enableNetwork() {
        networkEnabled = true;
        return Tasks.forResult(null);
    }

    public Task<Void> disableNetwork() {
        networkEnabled = false;
        return Tasks.forResult(null);
    }

    private static int segments(String path) {
        int count = 0;
        // Empty segments are skipped, so "a//b" counts as two, where the library rejects any path
        // holding "//".
        for (String part : path.split("/")) if (!part.isEmpty()) count++;
        return count;
    }

    boolean canRead(Source source) {
        return source != Source.SERVER || networkEnabled;
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : deepCopy(data);
    }

    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        Map<String, Object> existing = documents.get(path);
        if (merge && existing != null) {
            mergeInto(existing, data);
        } else {
            documents.put(path, deepCopy(data));
        }
    }

    synchronized void delete(String path) {
        documents.remove(path);
    }

    /** The documents directly under the collection path, in the order they were first written. */
    synchronized List<DocumentSnapshot> list(String collectionPath) {
        // The library orders a collection's documents by id; these keep write order instead.
        List<DocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                result.add(new DocumentSnapshot(path.substring(prefix.length()), deepCopy(entry.getValue())));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void mergeInto(Map<String, Object> target, Map<String, Object> changes) {
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                mergeInto((Map<String, Object>) old, (Map<String, Object>) entry.getValue());
            } else {
                target.put(entry.getKey(), copyValue(entry.getValue()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        if (value instanceof Map) return deepCopy((Map<String, Object>) value);
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) copy.add(copyValue(item));
            return copy;
        }
        // Values are kept as given; the library stores a Date as a Timestamp and a float as a
        // Double.
        return value;
    }

    private static Map<String, Object> deepCopy(Map<String, Object> data) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) copy.put(String.valueOf(entry.getKey()), copyValue(entry.getValue()));
        return copy;
    }
}
