/*
 * Robolectric tests of LoginActivity's email sign-in: the READ_CONTACTS request, email suggestions
 * taken from the device owner's profile, field validation, and the credential check that opens
 * HomeActivity. ProfileProvider answers contacts queries and is registered under
 * ContactsContract.AUTHORITY before the activity is built. signIn fills both fields, presses the
 * button and returns the email error. awaitCheck then polls until the progress view hides, because
 * the check completes asynchronously.
 */
package in.org.galvodor.railpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The device owner's profile as the contacts provider serves it: email rows, primary first. */
    public static class ProfileProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows are positional, so the caller's projection must have exactly two columns, the
            // email and then the primary flag; MatrixCursor.addRow throws IllegalArgumentException
            // otherwise.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a query for the profile's data rows whose first selection argument is the email
            // MIME type gets rows; every other query gets an empty cursor with the requested
            // columns.
            if (uri.equals(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"))
                    && args[0].equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                cursor.addRow(new Object[]{"asha@example.com", 1});
                cursor.addRow(new Object[]{"asha.k@example.com", 0});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private LoginActivity login;

    private CharSequence signIn(String email, String password) {
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        AppDriver.idle();
        // A null error means the email passed validation.
        return ((TextView) login.findViewById(R.id.email)).getError();
    }

    private CharSequence passwordError() {
        return ((TextView) login.findViewById(R.id.password)).getError();
    }

    /** Waits out the sign-in task's check against the credentials list. */
    private void awaitCheck() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Ends when login_progress is no longer VISIBLE or after 10 s, and does not fail on
        // timeout.
        while (login.findViewById(R.id.login_progress).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            AppDriver.idle();
        }
    }

    @Test
    public void signInChecksCredentialsAndSuggestsProfileEmails() throws Exception {
        // Registered before the activity exists, so it is in place when the activity queries
        // contacts.
        Robolectric.setupContentProvider(ProfileProvider.class, ContactsContract.AUTHORITY);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(login).getNextStartedActivity(); // the permission dialog
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted first, then the result is delivered by hand with 0, which is
        // PackageManager.PERMISSION_GRANTED.
        login.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        AutoCompleteTextView email = login.findViewById(R.id.email);
        long end = System.currentTimeMillis() + 10000;
        // Suggestions load asynchronously, so the test polls until the adapter is set.
        while (email.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            AppDriver.idle();
        }
        assertEquals(2, email.getAdapter().getCount());
        // The primary address comes first.
        assertEquals("asha@example.com", email.getAdapter().getItem(0));

        assertNull(signIn("bar@example.com", "hello"));
        awaitCheck();
        assertEquals(login.getString(R.string.error_incorrect_password), passwordError());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same email with "world" succeeds, starting HomeActivity and finishing the login
        // screen.
        signIn("bar@example.com", "world");
        awaitCheck();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInRefusesBadEmailAndShortPassword() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the email gets the required error and the password gets no
        // error.
        assertEquals(login.getString(R.string.error_field_required), signIn("", ""));
        assertNull(passwordError());
        // An email without "@" is refused.
        assertEquals(login.getString(R.string.error_invalid_email), signIn("foo.example.com", "hello"));
        // A four-character password is refused before any check starts, so the progress view stays
        // GONE.
        assertNull(signIn("foo@example.com", "abcd"));
        assertEquals(login.getString(R.string.error_invalid_password), passwordError());
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
    }
}
