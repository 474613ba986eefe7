// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore, not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public final class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data, SetOptions options) {
        // Plain objects fail here; the library also maps their fields.
        if (!(data instanceof Map)) {
            return Tasks.forException(new IllegalArgumentException("Invalid data. Data must be a Map: " + data));
        }
        firestore.write(path, (Map<String, Object>) data, options.merge);
        // Completes at once, even offline; the library waits for the server.
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get(Source source) {
        if (!firestore.canRead(source)) {
            return Tasks.forException(new com.google.firebase.FirebaseException("Failed to get document from server. (The client is offline.)"));
        }
        return Tasks.forResult(new DocumentSnapshot(getId(), firestore.read(path)));
    }

    public Task<Void> delete() {
        firestore.delete(path);
        return Tasks.forResult(null);
    }
}
