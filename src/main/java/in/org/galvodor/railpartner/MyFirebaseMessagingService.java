/*
 * Receives Firebase Cloud Messaging messages. For a message with a data payload, the title and
 * message entries are appended as one "title|message" line to the private MyNotifications file,
 * the same file HomeActivity and WelcomeScreen append to. Notification payloads are only logged.
 * Any exception is logged and that message is not saved.
 */
package in.org.galvodor.railpartner;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

import app.fragments.ForegroundChecker;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String notificationsFile = "MyNotifications";
    String defaultMessage = "Hello world!";

    private void handleDataPayload(HashMap<String, String> payload) {
        Log.e("FCM Service", "push json: " + payload.toString());
        try {
            // A missing key gives null, which string concatenation writes as the text null.
            String title = payload.get("title");
            String message = payload.get("message");
            Log.e("FCM Service", "title: " + title);
            Log.e("FCM Service", "message: " + message);
            saveNotification(!ForegroundChecker.isAppInBackground(getApplicationContext()) ? title + "|" + message + "\n" : title + "|" + message + "\n");
        } catch (Exception e) {
            Log.e("FCM Service", "Exception: " + e.getMessage());
        }

    }

    private void saveNotification(String message) {
        try {
            // MODE_PRIVATE is 0, so the OR leaves plain MODE_APPEND, and each line goes at the end
            // of the file.
            FileOutputStream outputStream = openFileOutput(notificationsFile, Context.MODE_PRIVATE | Context.MODE_APPEND);
            byte[] bytes = message.getBytes();
            outputStream.write(bytes);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("On Message Received:", "true");
        // Only a non-empty data map reaches handleDataPayload, which receives a copy of it as a
        // HashMap.
        if (remoteMessage.getData().size() > 0) {
            Log.e("FCM Service", "Data Payload: " + remoteMessage.getData().toString());
            try {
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
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN", "Token refreshed");
    }
}
