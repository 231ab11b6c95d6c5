/*
 * Drives the Rail Sampark forms under Robolectric and checks the SMS text that each form builds.
 * open loads one reserved train, opens the Rail Sampark menu and then one form button, and returns
 * the fragment shown. back pops the form so that the menu buttons can be found again before the
 * next form is touched. sms presses a form's send button and reads actvFormat, so every check
 * relies on the form writing its text into that field.
 */
package in.org.galvodor.railpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RailSamparkTest {
    /**
     * Set by open and read by every other helper, so each test must call open before any of them.
     */
    private HomeActivity home;

    /** Home with one reserved train loaded, then Rail Sampark, then the given button. */
    private Fragment open(int button) throws Exception {
        home = AppDriver.openHome("Asha");
        // The one train is keyed "16101-BOAT MAIL", and the train fields are expected to offer it
        // as "16101 BOAT MAIL".
        AppDriver.loadTrains("\"16101-BOAT MAIL\": {\"TRAIN INFO\": {\"SPL\": \"0\"}}");
        AppDriver.touch(home.findViewById(R.id.ibRailSampark));
        AppDriver.touch(home.findViewById(button));
        return AppDriver.shown(home);
    }

    private void back() {
        // popBackStack only queues the pop, so the idle that follows lets it run before any view
        // is looked up.
        home.getSupportFragmentManager().popBackStack();
        AppDriver.idle();
    }

    private AutoCompleteTextView field(int id) {
        return home.findViewById(id);
    }

    /** Presses the form's button and gives the SMS format then shown. */
    private String sms(int button) {
        AppDriver.touch(home.findViewById(button));
        // Gives "" when the form refuses its input, which the refusal test relies on.
        return field(R.id.actvFormat).getText().toString();
    }

    private String dialogMessage() {
        // The cast assumes the newest dialog shown in this test is an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachFormBuildsItsSmsFormat() throws Exception {
        assertTrue(open(R.id.ibPNR) instanceof PnrStatusFragment);
        field(R.id.actvPNR).setText("4512345678");
        assertEquals("PNR 4512345678", sms(R.id.btGetStatus));
        assertTrue(dialogMessage().contains("sent to 139"));
        // A sent PNR request leaves the PNR field empty again.
        assertEquals("", field(R.id.actvPNR).getText().toString());

        back();
        AppDriver.touch(home.findViewById(R.id.ibSpotTrain));
        assertTrue(AppDriver.shown(home) instanceof SpotTrainFragment);
        AutoCompleteTextView train = field(R.id.actvTrainNoName);
        assertEquals("16101 BOAT MAIL", train.getAdapter().getItem(0));
        train.setText("16101 BOAT MAIL");
        assertEquals("SPOT 16101", sms(R.id.btSpotTrain));
        assertTrue(dialogMessage().contains("sent to 139"));

        back();
        AppDriver.touch(home.findViewById(R.id.ibPlatform));
        assertTrue(AppDriver.shown(home) instanceof PlatformPositionFragment);
        // Takes the first suggestion rather than typing, so the text matches the adapter entry
        // exactly.
        field(R.id.actvTrainNoName).setText((String) field(R.id.actvTrainNoName).getAdapter().getItem(0));
        assertEquals("PLATFORM 16101 044", sms(R.id.btPlatform));

        back();
        AppDriver.touch(home.findViewById(R.id.ibCleanMyCoach));
        assertTrue(AppDriver.shown(home) instanceof CleanMyCoachFragment);
        field(R.id.actvPNR).setText(" 4512345678 ");
        AutoCompleteTextView service = field(R.id.actvServiceType);
        // Position 5 of the service list gives the trailing "R" in the expected text, and the PNR
        // typed with spaces round it comes out trimmed.
        service.setText(service.getAdapter().getItem(5).toString());
        assertEquals("CLEAN 4512345678 R", sms(R.id.btSendRequest));
        // This form reports a different destination number from the other forms, and it empties
        // the service field after sending.
        assertTrue(dialogMessage().contains("sent to 5550100123"));
        assertEquals("", service.getText().toString());
    }

    @Test
    public void trainFormsRefuseAnEmptyOrUnlistedTrain() throws Exception {
        open(R.id.ibSpotTrain);
        // An empty train field gives an empty format and sets the "Please enter" error on the
        // field.
        assertEquals("", sms(R.id.btSpotTrain));
        assertEquals("Please enter Train no / Train Name", field(R.id.actvTrainNoName).getError().toString());
        // "16101" alone is not an adapter entry, so it is refused as unlisted.
        field(R.id.actvTrainNoName).setText("16101");
        assertEquals("", sms(R.id.btSpotTrain));
        assertEquals("Enter a Valid Train no / Train Name", field(R.id.actvTrainNoName).getError().toString());

        back();
        AppDriver.touch(home.findViewById(R.id.ibPlatform));
        assertEquals("", sms(R.id.btPlatform));
        assertEquals("Please enter Train no / Train Name", field(R.id.actvTrainNoName).getError().toString());
        // Neither refused form showed a dialog, so no SMS confirmation came up.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
