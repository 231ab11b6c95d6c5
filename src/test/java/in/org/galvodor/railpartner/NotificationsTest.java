/*
 * Robolectric tests of notifications: messages pushed to MyFirebaseMessagingService or broadcast
 * to HomeActivity must appear in the drawer's notifications list, and granting POST_NOTIFICATIONS
 * must lead to a token request. Pushes are built as data-only RemoteMessages carrying title and
 * message keys. The service appends each one as a "title|message" line to the MyNotifications
 * file, and the list shows saved pushes and broadcasts newest first. The token test polls the log
 * for the app's tag because the request completes asynchronously.
 */
package in.org.galvodor.railpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static void push(MyFirebaseMessagingService service, String title, String message) {
        // "to" is only the destination the builder requires; the service is given the title and
        // message data keys.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("title", title).addData("message", message).build());
    }

    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pushedMessagesAreSavedAndListedNewestFirst() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push(service, "Info", "Train late");
        // The first push is on disk at once, as one "title|message" line ending in a newline.
        try (InputStream saved = AppDriver.app().openFileInput("MyNotifications")) {
            assertEquals("Info|Train late\n", new String(saved.readAllBytes(), StandardCharsets.UTF_8));
        }
        push(service, "Platform", "Now on platform 4");

        HomeActivity home = AppDriver.openHome("ASHA");
        // A broadcast on the "INTENT_FILTER" action reaches the open home screen and becomes the
        // newest entry.
        home.sendBroadcast(new Intent("INTENT_FILTER").putExtra("title", "Alert").putExtra("message", "Track work"));
        AppDriver.idle();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Notification, 0);
        ListView list = AppDriver.shown(home).getView().findViewById(R.id.lvNotifications);
        // Newest first: the broadcast, then the second push, then the first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Alert", row(list, 0, R.id.tvTitle));
        assertEquals("Track work", row(list, 0, R.id.tvMessage));
        assertEquals("Platform", row(list, 1, R.id.tvTitle));
        assertEquals("Now on platform 4", row(list, 1, R.id.tvMessage));
        assertEquals("Info", row(list, 2, R.id.tvTitle));
        assertEquals("Train late", row(list, 2, R.id.tvMessage));
    }

    @Test
    public void grantedPermissionRequestsTokenThroughLibrary() throws Exception {
        // Android creates the manifest's FirebaseInitProvider before the app starts; Robolectric
        // leaves manifest providers alone, so the test does the host's part.
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        HomeActivity home = AppDriver.openHome("ASHA");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The shadow does not call back on its own, so the result is delivered by hand with the
        // recorded request code.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FireBaseLogs");
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s for the FireBaseLogs tag while idling the main looper.
        while (logs.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            AppDriver.idle();
            logs = ShadowLog.getLogsForTag("FireBaseLogs");
        }
        assertEquals(1, logs.size());
        // Exactly one entry, reporting the token fetch failing, shows that the request reached the
        // messaging library and completed.
        assertTrue(logs.get(0).msg.startsWith(" Fetching Toke Failed"));
    }
}
