/*
 * Robolectric tests of HomeActivity covering the first-run terms dialog, the navigation drawer and
 * options menu, and the exit confirmation. Small helpers fetch the latest dialog after idling,
 * read its message, press its buttons and fire drawer items by id. Each helper idles the main
 * looper, so the resulting fragment, intent or dialog is in place before the assertions run.
 * Started intents are read in order from the activity's shadow queue, so each pick is checked
 * before the next one.
 */
package in.org.galvodor.railpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.NotificationsFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Idles first so that a dialog shown from posted work exists; the cast assumes the newest
     * dialog is an AppCompat AlertDialog.
     */
    private static AlertDialog dialog() {
        AppDriver.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    private static void pick(HomeActivity home, int itemId) {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction returns true only when an item with the id handled the action;
        // anything else fails the test here.
        assertTrue(menu.performIdentifierAction(itemId, 0));
        AppDriver.idle();
    }

    @Test
    public void firstRunAcceptThenValidDoneShowsHome() {
        // No Name is saved, so the activity opens as on a first run, with the terms dialog over
        // ProfileSettingsFragment.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog terms = dialog();
        assertEquals(home.getString(R.string.termsofservice), message(terms));
        // The settings fragment is taken before accepting the terms, and its form is filled in
        // after the dialog closes.
        ProfileSettingsFragment settings = (ProfileSettingsFragment) AppDriver.shown(home);
        press(terms, DialogInterface.BUTTON_POSITIVE);
        View form = settings.getView();
        ((TextView) form.findViewById(R.id.editTextName)).setText("asha");
        ((TextView) form.findViewById(R.id.editTextDOB)).setText("15-May-1990");
        ((AutoCompleteTextView) form.findViewById(R.id.actvSex)).setText("FEMALE", false);
        ((TextView) form.findViewById(R.id.editTextMobile)).setText("9876543210");
        form.findViewById(R.id.cbDeclaration).performClick();
        AppDriver.touch(form.findViewById(R.id.buttonDone));
        assertTrue(AppDriver.shown(home) instanceof HomeFragment);
        // The typed "asha" is stored upper-cased.
        assertEquals("ASHA", AppDriver.settings().getString("Name", null));
    }

    @Test
    public void firstRunDeclineCloses() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerItemsOpenScreensIntentsAndNotice() {
        // The saved mobile number appears in the WriteToUs mail subject checked below.
        AppDriver.settings().edit().putString("Mobile", "9876543210").commit();
        HomeActivity home = AppDriver.openHome("ASHA");
        pick(home, R.id.Settings);
        assertTrue(AppDriver.shown(home) instanceof ProfileSettingsFragment);
        pick(home, R.id.railSahoHome);
        assertTrue(AppDriver.shown(home) instanceof HomeFragment);
        pick(home, R.id.Notification);
        assertTrue(AppDriver.shown(home) instanceof NotificationsFragment);
        // Picking Notification while its screen is already showing returns to HomeFragment.
        pick(home, R.id.Notification);
        assertTrue(AppDriver.shown(home) instanceof HomeFragment);

        pick(home, R.id.ShareThisApp);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=in.org.galvodor.railpartner"));

        pick(home, R.id.WriteToUs);
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject is built from the saved Name and Mobile.
        assertEquals("Suggestion for Improvement of App - ASHA ( 9876543210 )", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        pick(home, R.id.TermsOfService);
        AlertDialog notice = dialog();
        assertEquals(home.getString(R.string.termsofservice), message(notice));
        assertEquals("OK", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The notice dialog leaves the shown fragment unchanged.
        assertTrue(AppDriver.shown(home) instanceof HomeFragment);

        int[] ids = {R.id.IRCTCRailConnect, R.id.UTSonMobile, R.id.NTES, R.id.MDURail, R.id.TPJRail};
        String[] apps = {"cris.org.in.prs.ima", "com.cris.utsmobile", "cris.icms.ntes", "com.varnikcloud.MDURail02", "com.varnikcloud.TPJRail01"};
        for (int i = 0; i < ids.length; i++) {
            pick(home, ids[i]);
            assertEquals("market://details?id=" + apps[i], shadowOf(home).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void storeLinkFallsBackToWebWithoutMarket() {
        HomeActivity home = AppDriver.openHome("ASHA");
        String web = "https://play.google.com/store/apps/details?id=cris.icms.ntes";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(AppDriver.app()).checkActivities(true);
        pick(home, R.id.NTES);
        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitAndBackAtLastEntryAskToConfirm() {
        HomeActivity home = AppDriver.openHome("ASHA");
        // Exit is in the options menu, not the drawer.
        shadowOf(home).clickMenuItem(R.id.Exit);
        AlertDialog confirm = dialog();
        assertEquals("Are you sure you want to exit?", message(confirm));
        // Declining keeps the activity open.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());

        pick(home, R.id.Settings);
        home.onBackPressed();
        assertTrue(AppDriver.shown(home) instanceof HomeFragment);
        // Back from Settings only returns to HomeFragment: the latest dialog is still the earlier
        // one, so no new confirmation appeared.
        assertEquals(confirm, dialog());
        home.onBackPressed();
        // A second back, now at the last entry, asks again; confirming finishes the activity and
        // shows the farewell toast.
        AlertDialog again = dialog();
        assertEquals("Are you sure you want to exit?", message(again));
        press(again, DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertEquals("Thank you. Welcome. Come back soon!", ShadowToast.getTextOfLatestToast());
    }
}
