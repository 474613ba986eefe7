// Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore, not served here).
package com.google.firebase.firestore;

import java.util.Map;

public final class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        // Numbers return as written; the library gives whole ones as Long.
        return data;
    }
}
