/*
 * Helpers the Robolectric tests share to act on the app: they seed the "MySettings" preferences,
 * open HomeActivity with a saved profile, read the fragment in the main frame, tap views with real
 * touch events and feed train data through BackgroundService. Nearly every helper ends by idling
 * the main looper, so work the app posts there has run before a test asserts. The train helpers
 * write a JSON document to a temp file and publish its path as a system property. They then start
 * the service and poll the static TrainSearcher.trainsData until it fills or ten seconds pass.
 */
package in.org.galvodor.railpartner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Drives the app for the tests as a user and the system do: saved settings, touches on the
 * screen, the started BackgroundService and its Realtime Database document.
 */
final class AppDriver {
    private AppDriver() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences settings() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app().getSharedPreferences("MySettings", 0);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Opens HomeActivity as WelcomeScreen does, with a saved profile name. */
    static HomeActivity openHome(String name) {
        // commit, not apply, writes synchronously, so the name is stored before the activity is
        // built.
        settings().edit().putString("Name", name).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    static Fragment shown(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.MainFrameLayout);
    }

    /** A finger's press and release on the view. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events are at (1,1), with the release 50 ms after the press, so the view gets a
        // short tap through its touch handling rather than a direct performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** dd/MM/yyyy of today moved by the given number of days, as the database stores dates. */
    static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.US keeps the digits ASCII whatever the default locale is; an offset of -1 gives
        // yesterday, and Calendar carries the change across month and year ends.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    /**
     * Writes a Realtime Database document holding the given "RESERVED TRAINS" members, then runs
     * the BackgroundService that HomeActivity starts and waits for its data to arrive.
     */
    static void loadTrains(String reservedTrains) throws Exception {
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        // reservedTrains is spliced in raw, so it must be JSON members without the outer braces;
        // for example, "A": 1 gives {"RESERVED TRAINS": {"A": 1}}.
        Files.write(file.toPath(), ("{\"RESERVED TRAINS\": {" + reservedTrains + "}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
        new TrainSearcher(app());
        runBackgroundService();
    }

    /** Runs the BackgroundService that HomeActivity started, as the system does, and waits for its data. */
    static void runBackgroundService() throws Exception {
        // Robolectric keeps app statics between the tests of a class: drop an earlier test's trains.
        TrainSearcher.trainsData = null;
        // Takes the intent HomeActivity queued and removes it from the queue; when no service was
        // started, an explicit BackgroundService intent is built instead.
        Intent started = shadowOf(app()).getNextStartedService();
        Intent intent = started != null ? started : new Intent(app(), BackgroundService.class);
        Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
        // Polls every 20 ms for up to 10 s, idling the main looper so callbacks posted there run;
        // on timeout it returns without failing and leaves missing data for the test's asserts to
        // catch.
        long end = System.currentTimeMillis() + 10000;
        while ((TrainSearcher.trainsData == null || TrainSearcher.trainsData.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }
}
