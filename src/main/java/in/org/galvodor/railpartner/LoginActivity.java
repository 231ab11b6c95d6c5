/*
 * Email and password sign-in screen. The email field suggests addresses from the device owner's
 * profile, loaded by a CursorLoader once READ_CONTACTS is held; on API 23 and up the permission is
 * requested at runtime, and the load runs again once it is granted. attemptLogin validates both
 * fields, then runs UserLoginTask, which waits two seconds off the main thread and compares the
 * pair with the class's credentials list. Success replaces this screen with HomeActivity, and
 * failure marks the password field. A non-null loginTask blocks new attempts until the task ends,
 * while showProgress swaps the form for the progress view.
 */
package in.org.galvodor.railpartner;

import android.animation.Animator;
import android.Manifest;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Each entry is "email:password". doInBackground splits it on ':' and uses piece 0 as the
     * email and piece 1 as the password, so neither part can contain a colon and still match.
     */
    private static final String[] credentials = new String[]{"foo@example.com:hello", "bar@example.com:world"};
    /**
     * Non-null while a login runs, and attemptLogin does nothing during that time. It is reset to
     * null in both onPostExecute and onCancelled.
     */
    private UserLoginTask loginTask = null;

    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private View progressView;
    private View loginFormView;

    /**
     * Column 0, the email ADDRESS, is what onLoadFinished reads.
     */
    private interface ContactsQuery {
        String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.IS_PRIMARY};
    }


    /**
     * Replaces the dropdown adapter, so the email field suggests exactly the addresses just
     * loaded.
     */
    private void populateEmailAdapter(List<String> list) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list);
        emailField.setAdapter(arrayAdapter);
    }


    /**
     * The password is checked before the email, and the later failing check takes focus: when both
     * fail, both fields show errors but the email field gets focus. An empty password skips
     * validation and reaches the task, where it matches no stored password. Example: email "a"
     * with password "abc" marks the password as too short and the email as invalid, and focuses
     * the email field.
     */
    private void attemptLogin() {
        if (loginTask == null) {
            emailField.setError(null);
            passwordField.setError(null);
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            boolean hasError = false;
            View view = null;
            if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
                passwordField.setError(getString(R.string.error_invalid_password));
                view = passwordField;
                hasError = true;
            }
            if (TextUtils.isEmpty(email)) {
                emailField.setError(getString(R.string.error_field_required));
                view = emailField;
                hasError = true;
            } else if (!isEmailValid(email)) {
                emailField.setError(getString(R.string.error_invalid_email));
                view = emailField;
                hasError = true;
            }
            if (hasError) {
                view.requestFocus();
                return;
            }
            // The form is hidden before the task starts; onPostExecute and onCancelled show it
            // again.
            showProgress(true);
            loginTask = new UserLoginTask(email, password);
            loginTask.execute((Void) null);
        }
    }

    private boolean isEmailValid(String email) {
        // Only an '@' somewhere is required, so "a@" passes and "abc" fails.
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        // At least 5 characters are needed: "abcd" fails and "abcde" passes.
        return password.length() > 4;
    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts a request, either
     * directly or from the rationale snackbar, and returns false, which leaves the load to
     * onRequestPermissionsResult. Request code 0 must match the check there.
     */
    private boolean checkContactsPermission() {
        // Below API 23, permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            // The snackbar stays until OK is tapped.
            Snackbar.make(emailField, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                @TargetApi(23)
                public void onClick(View view) {
                    LoginActivity.this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
                }
            }).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
        }
        return false;
    }

    private void loadEmailSuggestions() {
        // initLoader with id 0 reuses a live loader of that id rather than creating another, so a
        // second call after the grant does not run a second query.
        if (checkContactsPermission()) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @TargetApi(13)
    private void showProgress(final boolean show) {
        // Cross-fades the form and the progress view over the system short animation time: true
        // hides the form and reveals progress, and false does the reverse.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set now and set again when the fade ends.
        loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        loginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Collects column 0 from each row, starting at the first. With no rows, moveToFirst leaves
        // the cursor after the last row, so the list stays empty and the adapter is cleared.
        List<String> emails = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(0));
            cursor.moveToNext();
        }
        populateEmailAdapter(emails);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailField = findViewById(R.id.email);
        // emailField must be assigned before this call, because the permission check anchors its
        // snackbar to that field and the loaded addresses fill its adapter.
        loadEmailSuggestions();
        passwordField = findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL is sent by a hardware Enter key.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    if (actionId != EditorInfo.IME_NULL) return false;
                }
                // Returning true consumes the action, so the keyboard does not also run its
                // default handling.
                attemptLogin();
                return true;
            }
        });
        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Reads the device owner's profile data rows, keeps only email-type rows, and sorts
        // primary addresses first with IS_PRIMARY DESC.
        return new CursorLoader(this, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ContactsQuery.PROJECTION, ContactsContract.Contacts.Data.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both request paths in checkContactsPermission use code 0. A denial only leaves the email
        // field without suggestions.
        if (requestCode == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadEmailSuggestions();
            }
        }
    }


    /**
     * doInBackground runs off the main thread, while onPostExecute and onCancelled run on it,
     * which is why only those two touch views.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
        private boolean cancelled = false;
        private final String email;
        private final String password;

        UserLoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Sleeps two seconds before checking; an interrupt ends the task with false.
                Thread.sleep(2000);

                // The first entry whose email matches decides the result. An email with no entry
                // falls through to false, and a matching email with a different password returns
                // false without looking at later entries.
                for (String credential:credentials) {
                    String[] pieces = credential.split(":");
                    if (pieces[0].equals(email)) {
                        return pieces[1].equals(password);
                    }
                }
            } catch (InterruptedException unused) {
                return false;
            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loginTask = null;
            showProgress(false);
            if (success) {
                // startActivity still works after finish, and this screen leaves the back stack,
                // so Back from HomeActivity does not return here.
                finish();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
            } else {
                passwordField.setError(getString(R.string.error_incorrect_password));
                passwordField.requestFocus();
            }
        }
        @Override
        protected void onCancelled() {
            loginTask = null;
            showProgress(false);
        }
    }
}
