// Stand-in for the Firebase Realtime Database reference: a '/'-separated path into the JSON
// document; a single-value listener gets what stands there, once, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Reads the file again on each call and never calls onCancelled, whereas the library reads
     * from its cache or the server and reports a denied read through onCancelled.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        String key = null;
        Object value = readDocument();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            key = part;
            value = value instanceof JSONObject ? ((JSONObject) value).opt(part) : null;
        }
        final DataSnapshot snapshot = new DataSnapshot(key, DataSnapshot.toValue(value));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static Object readDocument() {
        String fileName = System.getProperty("firebase.database.file");
        if (fileName == null || !new File(fileName).isFile()) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException ex) {
            throw new IllegalStateException("Cannot read " + fileName, ex);
        }
    }
}
