/*
 * Launches WelcomeScreen with a saved name and checks that its greeting begins "Hi " plus that
 * name, that it starts HomeActivity, and that it finishes itself. greetsThenOpensHome polls for
 * the started activity for up to eight seconds, idling each pass, and peek leaves the intent
 * queued. The second test saves an unreadable DOB to show that the greeting and the hand-off still
 * happen.
 */
package in.org.galvodor.railpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherGreetsThenOpensHome() throws Exception {
        AppDriver.settings().edit().putString("Name", "Asha").commit();
        // The title and message extras are optional; the second test launches with none.
        greetsThenOpensHome(new Intent(Intent.ACTION_MAIN).putExtra("title", "Info").putExtra("message", "Train late"));
    }

    @Test
    public void unreadableBirthdayStillGreetsThenOpensHome() throws Exception {
        AppDriver.settings().edit().putString("Name", "Asha").putString("DOB", "SOMEDAY").commit();
        greetsThenOpensHome(new Intent(Intent.ACTION_MAIN));
    }

    private static void greetsThenOpensHome(Intent launch) throws Exception {
        ActivityController<WelcomeScreen> controller = Robolectric.buildActivity(WelcomeScreen.class, launch).setup();
        WelcomeScreen welcome = controller.get();
        Intent next = null;
        // If nothing is started within eight seconds, next stays null and the component check
        // below fails.
        long end = System.currentTimeMillis() + 8000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            AppDriver.idle();
            next = shadowOf(welcome).peekNextStartedActivity();
        }
        assertTrue(((TextView) welcome.findViewById(R.id.tvWelcomeText)).getText().toString().startsWith("Hi Asha,"));
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
