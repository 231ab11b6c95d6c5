package in.org.galvodor.railpartner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.c_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.n_2;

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
    static void showFragment(int container, Fragment fragment, androidx.fragment.app.v_2 ft) {
        ft.m(container, fragment);
        ft.f("HomeActivity");
        ft.g();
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
        c_2.a_2 builder = new c_2.a_2(context);
        builder.l(title);
        builder.h(message);
        builder.f(R.mipmap.ic_launcher);
        builder.d(false);
        builder.i("OK", null);
        builder.m();
    }

    /**
     * Show dialog with callback.
     *
     * @param context   the context
     * @param fragment  the fragment
     * @param subject   the subject
     * @param exception the exception
     */
    static void showDialogWithCallback(final Context context, final n_2 fragment, String subject, String exception) {
        // fragment is final because the OK listener captures it and calls R0 on it when pressed.
        Log.d("EXCEPTION: " + subject, exception);
        c_2 dialog = new c_2.a_2(context).a();
        dialog.setTitle(subject);
        dialog.j(exception);
        dialog.h(R.mipmap.ic_launcher);
        dialog.g(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.R0();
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
