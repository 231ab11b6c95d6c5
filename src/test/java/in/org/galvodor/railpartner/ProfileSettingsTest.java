/*
 * Robolectric tests of the profile form in ProfileSettingsFragment, opened from the drawer with a
 * saved name. openSettings keeps the activity and the form's root view in fields that field,
 * choose and done read, so it must run first. choose sets dropdown text with filtering off. done
 * taps Done and returns the error on one field, so a test can walk through the checks in the order
 * the form applies them.
 */
package in.org.galvodor.railpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
    private HomeActivity home;
    private View form;

    private View openSettings() {
        home = AppDriver.openHome("ASHA");
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.Settings, 0);
        form = AppDriver.shown(home).getView();
        return form;
    }

    private TextView field(int id) {
        return form.findViewById(id);
    }

    private void choose(int id, String text) {
        ((AutoCompleteTextView) field(id)).setText(text, false);
    }

    /** Touches Done and returns the error the form then shows, or null when it saved. */
    private CharSequence done(int fieldId) {
        AppDriver.touch(form.findViewById(R.id.buttonDone));
        return field(fieldId).getError();
    }

    @Test
    public void doneSavesProfileAndUncheckingClearsStations() {
        openSettings();
        assertEquals("ASHA", field(R.id.editTextName).getText().toString());
        field(R.id.editTextName).setText("asha devi");
        field(R.id.editTextDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May, and the field then shows 15-May-1990.
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("15-May-1990", field(R.id.editTextDOB).getText().toString());
        // Item 1 of the sex dropdown is FEMALE, as the saved value below confirms.
        choose(R.id.actvSex, ((AutoCompleteTextView) field(R.id.actvSex)).getAdapter().getItem(1).toString());
        field(R.id.editTextMobile).setText("9876543210");
        choose(R.id.actvPreferredClass, "SL");
        choose(R.id.actvPreferredStationFrom, "CHENNAI CENTRAL - MAS");
        choose(R.id.actvPreferredStationTo, "BENGALURU - SBC");
        AppDriver.touch(form.findViewById(R.id.buttonDone));
        assertEquals("Profile Setting Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.shown(home) instanceof HomeFragment);
        SharedPreferences saved = AppDriver.settings();
        // The name is stored upper-cased.
        assertEquals("ASHA DEVI", saved.getString("Name", null));
        assertEquals("15-May-1990", saved.getString("DOB", null));
        assertEquals("FEMALE", saved.getString("Sex", null));
        assertEquals("9876543210", saved.getString("Mobile", null));
        assertEquals("SL", saved.getString("Preferred Class", null));
        assertEquals("CHENNAI CENTRAL - MAS", saved.getString("Preferred Station From", null));
        assertEquals("BENGALURU - SBC", saved.getString("Preferred Station To", null));
        // Notification is stored as true although the test never sets it.
        assertTrue(saved.getBoolean("Notification", false));

        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.Settings, 0);
        // Reopening rebuilds the form, and the saved stations are filled back in.
        form = AppDriver.shown(home).getView();
        assertEquals("BENGALURU - SBC", field(R.id.actvPreferredStationTo).getText().toString());
        // Unchecking the declaration hides the station fields and clears the three preferred keys
        // at once, without pressing Done.
        field(R.id.cbDeclaration).performClick();
        assertEquals(View.INVISIBLE, field(R.id.actvPreferredStationFrom).getVisibility());
        assertEquals("", saved.getString("Preferred Class", null));
        assertEquals("", saved.getString("Preferred Station From", null));
        assertEquals("", saved.getString("Preferred Station To", null));
    }

    @Test
    public void doneRefusesEachFieldInOrder() {
        openSettings();
        field(R.id.editTextName).setText("R2D2");
        // "R2D2" is refused as a name.
        assertEquals("Please Enter Name", done(R.id.editTextName));
        field(R.id.editTextName).setText("ASHA");
        assertEquals("Please Enter Date", done(R.id.editTextDOB));
        // Each Done clears the earlier field's error once that field passes.
        assertNull(field(R.id.editTextName).getError());
        field(R.id.editTextDOB).setText("15-May-1990");
        assertEquals("Please Select", done(R.id.actvSex));
        choose(R.id.actvSex, "MALE");
        assertEquals("Please Enter Mobile Number", done(R.id.editTextMobile));
        field(R.id.editTextMobile).setText("987654321");
        // Nine digits and eleven digits are both refused; ten digits pass.
        assertEquals("Please Enter a Valid Mobile Number", done(R.id.editTextMobile));
        field(R.id.editTextMobile).setText("98765432101");
        assertEquals("Please Enter a Valid Mobile Number", done(R.id.editTextMobile));
        field(R.id.editTextMobile).setText("9876543210");
        choose(R.id.actvPreferredStationFrom, "BENGALURU - SBC");
        // BENGALURU - SBC, accepted as the To station in the other test, is refused as From.
        assertEquals("Please Enter a Valid Station", done(R.id.actvPreferredStationFrom));
        choose(R.id.actvPreferredStationFrom, "CHENNAI CENTRAL - MAS");
        choose(R.id.actvPreferredStationTo, "BANGALORE");
        // BANGALORE is refused as the To station.
        assertEquals("Please Enter a Valid Station", done(R.id.actvPreferredStationTo));
        choose(R.id.actvPreferredStationTo, "NEW DELHI - NDLS");
        // With both stations valid, the empty class is the last check.
        assertEquals("Please Select", done(R.id.actvPreferredClass));
        // No Done press passed every check, so nothing was saved.
        assertFalse(AppDriver.settings().contains("Mobile"));
    }
}
