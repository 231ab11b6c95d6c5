// Stand-in for the Firebase Realtime Database client: the database is one JSON document read from
// the file that the system property "firebase.database.file" names (none or missing: empty).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * Works without an initialized FirebaseApp, unlike Firebase, which throws then.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    // The document is already on disk, so there is nothing more to keep.
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
