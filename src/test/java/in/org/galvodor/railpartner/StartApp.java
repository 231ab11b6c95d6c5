/*
 * Runs the full start-up path once and prints what it shows, with no assertions. Unless the
 * database file property was already given, it uses a default JSON path. It saves a name, launches
 * WelcomeScreen and polls until that screen starts its next activity, then builds HomeActivity
 * from the intent it started and runs the background work through AppDriver. It then prints the
 * visible home texts and the number of trains loaded, and draws the window into target/home.png.
 */
package in.org.galvodor.railpartner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does (the README's start command; the normal test run leaves it
 * out): the launcher intent opens WelcomeScreen, which opens HomeActivity, whose BackgroundService
 * loads the reserved trains from the Realtime Database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // A value given on the command line wins, so another JSON file can be loaded.
        if (System.getProperty("firebase.database.file") == null) {
            System.setProperty("firebase.database.file", "stubs/firebase-database.json");
        }
        // The host creates the manifest's content providers; Robolectric leaves that to the caller.
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        // Committed before WelcomeScreen is built, so the greeting can read the name.
        AppDriver.settings().edit().putString("Name", "Asha").commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("title", "Welcome").putExtra("message", "Rail Partner is ready");
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class, launch).setup().get();
        Intent next = null;
        // This loop has no deadline; it spins until WelcomeScreen starts an activity, idling each
        // pass so that posted work can run.
        while (next == null) {
            Thread.sleep(50);
            AppDriver.idle();
            next = shadowOf(welcome).getNextStartedActivity();
        }
        System.out.println("Welcome screen: " + ((TextView) welcome.findViewById(R.id.tvWelcomeText)).getText());

        // Built from the very intent WelcomeScreen started, so whatever extras it passed on reach
        // Home.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        AppDriver.idle();
        AppDriver.runBackgroundService();
        System.out.println("Home screen:");
        printTexts(home.findViewById(R.id.MainFrameLayout));
        System.out.println("Reserved trains loaded: " + TrainSearcher.trainsData.size());

        View screen = home.getWindow().getDecorView();
        // Under NATIVE graphics mode, drawing the decor view produces real pixels at the size set
        // by setup's layout.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or the FileOutputStream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the home screen: target/home.png");
    }

    /**
     * Walks the tree depth first and prints only TextViews that are shown, which also requires
     * every ancestor to be visible. TextView subclasses such as buttons print too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
