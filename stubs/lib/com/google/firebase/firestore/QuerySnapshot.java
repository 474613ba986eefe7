// Stand-in for com.google.firebase.firestore.QuerySnapshot (firebase-firestore, not served here).
package com.google.firebase.firestore;

import java.util.List;

public final class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    /**
     * Returns the same list on every call, where Firestore builds a new one each time.
     */
    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public int size() {
        return documents.size();
    }
}
