/*
 * Full-screen splash screen. If it was launched with extras, their title and message are appended
 * as one "title|message" line to MyNotifications. A background thread then builds a greeting from
 * the saved Name, adding a birthday wish when the saved DOB matches today's day and month. It
 * posts the greeting to the UI thread, waits three seconds, and replaces this screen with
 * HomeActivity.
 */
package in.org.galvodor.railpartner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WelcomeScreen extends AppCompatActivity {
    String settingsPrefsName = "MySettings";
    String dateFormatPattern = "dd-MMM";
    String notificationsFile = "MyNotifications";
    TextView welcomeText;
    /**
     * Only the worker thread started in onCreate uses this formatter.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);

    private void saveNotification(String message) {

        try {
            FileOutputStream outputStream = openFileOutput(notificationsFile, Context.MODE_PRIVATE | Context.MODE_APPEND);
            byte[] bytes = message.getBytes();
            outputStream.write(bytes);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings must come before setContentView, because requesting a window
        // feature after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome_screen);
        welcomeText = findViewById(R.id.tvWelcomeText);
        if(getIntent().getExtras() != null) {
            String message = getIntent().getExtras().getString("message");
            // A missing title or message in the extras is written as the text null.
            saveNotification(getIntent().getExtras().getString("title") + "|" + message + "\n");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    SharedPreferences sP = getSharedPreferences(settingsPrefsName, Context.MODE_PRIVATE);
                    String name = sP.getString("Name", "");
                    String dob = sP.getString("DOB", "");
                    String textToShow = "Hi " + name + ",\n\n\n";
                    if(!dob.equals("")) {
                        // A DOB that does not parse as dd-MMM only misses the birthday wish.
                        try {
                            // Both sides are reduced to day and English month abbreviation, so the
                            // year never matters. Example: a DOB of "05-Mar" formats back to
                            // "05-Mar" and matches on any 5 March.
                            String birthday = dateFormat.format(dateFormat.parse(dob));
                            String today = dateFormat.format(new Date());
                            if (birthday.equals(today)) {
                                textToShow = textToShow + "Example Transit wishes you a Happy Birthday.";
                            }
                        } catch (ParseException e) {
                            Log.e("Welcome Screen", e.getMessage());
                        }
                    }
                    final String greeting = textToShow;
                    // Views may be changed only on the UI thread, so the greeting is posted there
                    // from the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            welcomeText.setText(greeting);
                        }
                    });
                    // The greeting is posted before this sleep, so it stays on screen for the
                    // three seconds.
                    Thread.sleep(3000);
                    Intent intent = new Intent(WelcomeScreen.this, HomeActivity.class);
                    // startActivity still runs after finish, and this screen leaves the back
                    // stack, so Back from HomeActivity does not return to it.
                    finish();
                    startActivity(intent);

                } catch (Exception e) {
                    // An interrupted sleep or any other failure is only logged, and then this
                    // screen does not move on to HomeActivity.
                    Log.e("Welcome Screen", e.getMessage());
                }
            }
        }).start();
    }
}
