// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore, not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class CollectionReference {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** A new document with a generated 20-character id, as the library makes. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) {
        return firestore.document(path + "/" + documentPath);
    }

    public Task<QuerySnapshot> get(Source source) {
        if (!firestore.canRead(source)) {
            // Fails with a plain FirebaseException, where the library fails with a
            // FirebaseFirestoreException of code UNAVAILABLE.
            return Tasks.forException(new com.google.firebase.FirebaseException("Failed to get documents from server. (The client is offline.)"));
        }
        return Tasks.forResult(new QuerySnapshot(firestore.list(path)));
    }
}
