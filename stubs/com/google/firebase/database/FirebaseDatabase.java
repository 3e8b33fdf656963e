// Stand-in for the Firebase Realtime Database class of the same name: reads a local JSON file.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public void setPersistenceEnabled(boolean enabled) {
        // Nothing to keep: the file is read afresh on every listen.
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
