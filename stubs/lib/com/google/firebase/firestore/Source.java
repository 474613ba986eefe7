// Stand-in for com.google.firebase.firestore.Source (firebase-firestore, not served here).
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
