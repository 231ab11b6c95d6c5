package in.org.galvodor.railpartner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The type Ui helper.
 */
class UiHelper {

    /**
     * Hide keyboard.
     *
     * @param context the context
     * @param view    the view
     */
    static void hideKeyboard(Context context, View view) {
        // getSystemService can return null, hence the check. The view supplies the window token.
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Show fragment.
     *
     * @param container the container
     * @param fragment  the fragment
     * @param ft        the ft
     */
    @SuppressLint("CommitTransaction")
    static void showFragment(int container, Fragment fragment, androidx.fragment.app.FragmentTransaction ft) {
        ft.replace(container, fragment);
        ft.addToBackStack("HomeActivity");
        ft.commit();
    }

    /**
     * Show error dialog.
     *
     * @param context the context
     * @param title   the title
     * @param message the message
     */
    static void showErrorDialog(Context context, String title, String message) {
        // The title and message are logged at debug level before the dialog is built.
        Log.d("EXCEPTION: " + title, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Show dialog with callback.
     *
     * @param context   the context
     * @param fragment  the fragment
     * @param subject   the subject
     * @param exception the exception
     */
    static void showDialogWithCallback(final Context context, final FragmentManager fragment, String subject, String exception) {
        // fragment is final because the OK listener captures it and calls popBackStack on it when pressed.
        Log.d("EXCEPTION: " + subject, exception);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(subject);
        dialog.setMessage(exception);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.popBackStack();
                    }
                });
        dialog.show();
    }

    /**
     * Build email intent intent.
     *
     * @param to      the to
     * @param subject the subject
     * @param body    the body
     * @return the intent
     */
    static Intent buildEmailIntent(String to, String subject, String body) {
        // Uses ACTION_SENDTO with a mailto: URI, and the address is appended without encoding. The
        // intent is only built here, not started.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

}
