// Stand-in for the Firebase Realtime Database class of the same name: reads a local JSON file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A path into the JSON tree kept in the file named by the system property
 * firebase.database.file. With no such property there is no connection and listeners are
 * never called.
 */
public class DatabaseReference {

    static final String FILE_PROPERTY = "firebase.database.file";

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null) {
            return listener;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        JSONObject root;
        try {
            root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException | RuntimeException e) {
            final DatabaseError error = new DatabaseError("Cannot load " + file + ": " + e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
            return listener;
        }
        final DataSnapshot snapshot = new DataSnapshot(find(root, path));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
        return listener;
    }

    /** Walks the '/'-separated path from the root; a missing node gives null. */
    private static Object find(Object node, String path) {
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(segment);
        }
        return node == JSONObject.NULL ? null : node;
    }
}
