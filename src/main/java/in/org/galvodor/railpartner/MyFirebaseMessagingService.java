package in.org.galvodor.railpartner;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

import app.fragments.ForegroundChecker;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String notificationsFile = "MyNotifications";
    String defaultMessage = "Hello world!";

    /**
     * Reads the "title" and "message" keys. A missing key appears as the text "null" in the saved
     * record.
     */
    private void handleDataPayload(HashMap<String, String> push_json) {
        Log.e("FCM Service", "push json: " + push_json.toString());
        try {
            String title = push_json.get("title");
            String message = push_json.get("message");
            Log.e("FCM Service", "title: " + title);
            Log.e("FCM Service", "message: " + message);
            saveNotification(!ForegroundChecker.isAppInBackground(getApplicationContext()) ? title + "|" + message + "\n" : title + "|" + message + "\n");
        } catch (Exception e) {
            Log.e("FCM Service", "Exception: " + e.getMessage());
        }

    }

    private void saveNotification(String message) {
        try {
            // Appends to the same private file the activities append to.
            FileOutputStream openFileOutput = openFileOutput(notificationsFile, Context.MODE_PRIVATE | Context.MODE_APPEND);
            byte[] bytes = message.getBytes();
            Objects.requireNonNull(bytes);
            openFileOutput.write(bytes);
            openFileOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("On Message Received:", "true");
        new Intent("INTENT_FILTER");
        // Only data payloads are saved. A notification payload is only logged.
        if (remoteMessage.getData().size() > 0) {
            Log.e("FCM Service", "Data Payload: " + remoteMessage.getData().toString());
            try {
                // If this parse throws, the catch below skips handleDataPayload.
                new JSONObject(remoteMessage.getData());
                handleDataPayload(new HashMap<>(remoteMessage.getData()));
            } catch (Exception e) {
                Log.e("FCM Service", "Exception: " + e.getMessage());
            }
        }
        Log.d("FCM Service", "From: " + remoteMessage.getFrom());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Log.d("FCM Service", "Notification Message Body: " + notification.getBody());
        }
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("NEW_TOKEN", "Token refreshed");
    }
}
