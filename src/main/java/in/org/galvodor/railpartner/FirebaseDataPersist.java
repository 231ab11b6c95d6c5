/*
 * When used as the Application class, this turns on Firebase Realtime Database disk persistence in
 * onCreate, before any activity runs.
 */
package in.org.galvodor.railpartner;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

public class FirebaseDataPersist extends Application {
    @Override
    public void onCreate(){
        super.onCreate();
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}
