/*
 * Drives the value-added services under Robolectric from the home screen onward and checks what
 * each one shows or starts: the journey demand mail, coach booking guidance with its call back,
 * the PDF viewer header, the large gathering mail and the empty-field checks. Every test calls
 * open first, which stores a mobile number, opens home under a name, then touches the services
 * button and one service; that number and name end up in the signature of both mails. pickDate
 * goes through the real date picker and returns the date in the form the mails print it, and
 * started reads the activities the forms launch, skipping permission requests.
 */
package in.org.galvodor.railpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.fragments.FamiliarRoutesFragment;
import app.fragments.PdfViewerFragment;

@RunWith(RobolectricTestRunner.class)
public class ValueAddedServicesTest {
    /**
     * Set by open; text, type, pickDate and started all need open to have run first.
     */
    private HomeActivity home;

    /** Home with a saved profile, then the sixth home button, then the given service. */
    private void open(int service) {
        // commit writes synchronously, so the number is stored before home opens and later reads
        // it for the mail signatures.
        AppDriver.settings().edit().putString("Mobile", "9876543210").commit();
        home = AppDriver.openHome("Asha");
        AppDriver.touch(home.findViewById(R.id.ibValueAdded));
        AppDriver.touch(home.findViewById(service));
    }

    /**
     * Serves buttons and radio buttons too, since they extend TextView; an id not in the current
     * layout gives null, and the caller then fails.
     */
    private TextView text(int id) {
        return home.findViewById(id);
    }

    private void type(int id, CharSequence value) {
        text(id).setText(value);
    }

    /** Opens the field's date picker and picks the day five days from today; gives it as shown. */
    private String pickDate(int id) {
        // The click has to leave a DatePickerDialog as the latest dialog, or the cast fails.
        text(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Five days ahead keeps the pick in the future; the returned text uses dd-MMM-yyyy in
        // Locale.US, the form the mails are expected to carry.
        day.add(Calendar.DATE, 5);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the form's listener, and idling runs anything it
        // posted before the caller reads the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(day.getTime());
    }

    /** Picks a class from the coach booking list as a tap on the list does, and types the persons. */
    private void coachEnquiry(int classIndex, String persons) {
        AutoCompleteTextView classField = home.findViewById(R.id.actvCoachClass);
        // Clicking shows the drop-down; performCompletion then writes the item at classIndex into
        // the field and calls the item click listener, as a tap on that row would.
        classField.performClick();
        AppDriver.idle();
        classField.setListSelection(classIndex);
        classField.performCompletion();
        type(R.id.etCoachNoOfPersons, persons);
        // The enquiry's results are read afterwards from the capacity fields, the dialog and the
        // booking buttons' visibility.
        AppDriver.touch(home.findViewById(R.id.btWhatToDo));
    }

    /** The next activity started, past the permission requests. */
    private Intent started() {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Robolectric records each permission request as a started activity whose action ends in
        // REQUEST_PERMISSIONS; skipping them returns the first real launch, or null when nothing
        // else was started.
        while (next != null && next.getAction().endsWith("REQUEST_PERMISSIONS")) {
            next = shadowOf(home).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void journeyDemandMailTakesAFamiliarRoute() {
        open(R.id.ibRegisterJourney);
        assertTrue(AppDriver.shown(home) instanceof JourneyDemandFragment);
        text(R.id.tvFamiliarRoute).performClick();
        assertTrue(AppDriver.shown(home) instanceof FamiliarRoutesFragment);
        ListView routes = home.findViewById(R.id.lvSpecialTrainRoute);
        // getView builds the first route's row, and performItemClick passes it as a tap on
        // position 0, which fills From and To and returns to the demand form.
        View row = routes.getAdapter().getView(0, null, routes);
        routes.performItemClick(row, 0, 0);
        assertTrue(AppDriver.shown(home) instanceof JourneyDemandFragment);
        assertEquals("CHENNAI EGMORE - MS", text(R.id.actvRequestFrom).getText().toString());
        assertEquals("MADURAI - MDU", text(R.id.actvRequestTo).getText().toString());
        // Typed in lower case; the mail shows the class as 3A.
        type(R.id.actvRegisterClass, "3a");
        type(R.id.actvNoOfPersons, "25");
        String date = pickDate(R.id.editTextDOT);
        type(R.id.actvTimeSlot, "MORNING (06:00 TO 12:00)");
        AppDriver.touch(home.findViewById(R.id.btSendEMail));

        // The mail intent is the first launch after any permission request.
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:journeys@demand-desk.example", mail.getDataString());
        assertEquals("DEMAND FOR JOURNEY", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String nl = System.lineSeparator();
        // Compared character for character, spacing and line separators included: the typed count
        // and class, both stations, the picked date and slot, then the stored name and number.
        assertEquals("Hi, I want to register a  journey  for 25 persons in 3A class from CHENNAI EGMORE - MS station to MADURAI - MDU station on "
                + date + " in the Time Slot :MORNING (06:00 TO 12:00). " + nl + nl + "Thanks & Regards" + nl + "Asha" + nl + "9876543210",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void coachBookingGuidesByTabAndCallsBack() {
        open(R.id.ibBookTrain);
        assertTrue(AppDriver.shown(home) instanceof CoachBookingFragment);
        // Hidden before any enquiry.
        assertEquals(View.GONE, text(R.id.tvRecommend).getVisibility());
        // Class 0 with 1152 persons fills both capacities and offers both booking paths, while the
        // step text stays hidden until a path is chosen.
        coachEnquiry(0, "1152");
        assertEquals("72 berths/seats", text(R.id.etNormCapacity).getText().toString());
        assertEquals("80 berths/seats", text(R.id.etHighCapacity).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.btCoachBooking).getVisibility());
        assertEquals(View.VISIBLE, text(R.id.btTrainBooking).getVisibility());
        assertEquals(View.GONE, text(R.id.tvStep1).getVisibility());

        // The train path fills the steps and turns its button yellow; choosing the coach path then
        // changes the steps and general text, turns the train button back to white and shows the
        // use cases link.
        AppDriver.touch(home.findViewById(R.id.btTrainBooking));
        assertEquals(home.getString(R.string.tbooking_step1), text(R.id.tvStep1).getText().toString());
        assertEquals(Color.YELLOW, text(R.id.btTrainBooking).getCurrentTextColor());
        AppDriver.touch(home.findViewById(R.id.btCoachBooking));
        assertEquals(home.getString(R.string.cbooking_step1), text(R.id.tvStep1).getText().toString());
        assertEquals(home.getString(R.string.cbooking_general), text(R.id.tvTrainJny).getText().toString());
        assertEquals(Color.WHITE, text(R.id.btTrainBooking).getCurrentTextColor());
        assertEquals(View.VISIBLE, text(R.id.tvUseCases).getVisibility());

        Button callBack = home.findViewById(R.id.btCallBack);
        // CALL_PHONE is not granted yet, so a tap only asks for it and shows a toast; started then
        // finds nothing past the permission request.
        callBack.performClick();
        assertEquals("Please grant the permission", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(started());
        // Granting through the application's shadow lets the second tap place the call.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        callBack.performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100123", call.getDataString());
    }

    @Test
    public void coachBookingAsksForAClassAndACoachfulOfPersons() {
        open(R.id.ibBookTrain);
        // No class chosen yet, so the class field carries the error.
        AppDriver.touch(home.findViewById(R.id.btWhatToDo));
        assertEquals("Please Select", text(R.id.actvCoachClass).getError().toString());
        // Class 1 with no persons: the count field carries the error.
        coachEnquiry(1, "");
        assertEquals("Please Enter No of Persons", text(R.id.etCoachNoOfPersons).getError().toString());
        type(R.id.etCoachNoOfPersons, "63");
        AppDriver.touch(home.findViewById(R.id.btWhatToDo));
        // For class 1, 63 persons opens a dialog saying they are fewer than a coach holds, and no
        // coach booking is offered.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("The Number of persons is less than a coach capacity"));
        assertEquals(View.GONE, text(R.id.btCoachBooking).getVisibility());
        dialog.dismiss();
        // From 64 persons only coach booking is offered; train booking appears at 1024 and not at
        // 1023.
        coachEnquiry(1, "64");
        assertEquals(View.VISIBLE, text(R.id.btCoachBooking).getVisibility());
        assertEquals(View.GONE, text(R.id.btTrainBooking).getVisibility());
        type(R.id.etCoachNoOfPersons, "1023");
        AppDriver.touch(home.findViewById(R.id.btWhatToDo));
        assertEquals(View.GONE, text(R.id.btTrainBooking).getVisibility());
        type(R.id.etCoachNoOfPersons, "1024");
        AppDriver.touch(home.findViewById(R.id.btWhatToDo));
        assertEquals(View.VISIBLE, text(R.id.btTrainBooking).getVisibility());
    }

    @Test
    public void pdfViewerHeadsWithNameAndPages() {
        open(R.id.ibBookTrain);
        // 72 persons in class 0 is enough for the coach path, whose use cases link opens the PDF
        // viewer.
        coachEnquiry(0, "72");
        AppDriver.touch(home.findViewById(R.id.btCoachBooking));
        text(R.id.tvUseCases).performClick();
        assertTrue(AppDriver.shown(home) instanceof PdfViewerFragment);
        assertEquals("coachbooking.pdf 1 / 2", text(R.id.tv_header).getText().toString());
    }

    @Test
    public void largeGatheringMailFromOtherArea() {
        // A fresh start, where no other form has loaded the station names yet.
        TrainSearcher.trainNames = null;
        open(R.id.ibLargeGatherings);
        assertTrue(AppDriver.shown(home) instanceof LargeGatheringFragment);
        // Choosing the other-area button fills the list the station field completes from.
        text(R.id.rbNonSuburban).performClick();
        AutoCompleteTextView station = home.findViewById(R.id.actvGatStation);
        assertEquals("CHENNAI EGMORE - MS", station.getAdapter().getItem(1));
        // Typed in lower case, the station is still accepted and comes out upper case in the
        // subject and the body.
        type(R.id.actvGatStation, "chennai egmore - ms");
        String date = pickDate(R.id.editTextDOO);
        type(R.id.etGatNoOfPerson, "5000");
        type(R.id.actvGatReason, "FESTIVAL");
        // The description ends the body upper-cased and with a full stop.
        type(R.id.etGatDescription, "Temple car festival");
        AppDriver.touch(home.findViewById(R.id.buttonSendSMS));

        Intent chooser = started();
        // The gathering form wraps its mail in a chooser, so the mail itself is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:gathering-alerts@mail.example", mail.getDataString());
        assertEquals("Large Gathering at CHENNAI EGMORE - MS", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String nl = System.lineSeparator();
        assertEquals("Hi, This is to inform you that there is a large gathering of 5000 people going to happen at CHENNAI EGMORE - MS station on "
                + date + " for the FESTIVAL. TEMPLE CAR FESTIVAL." + nl + nl + "Thanks & Regards" + nl + "Asha" + nl + "9876543210",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mailFormsRefuseAnEmptyField() {
        open(R.id.ibRegisterJourney);
        // An empty From gives the first error, a station not in the list gives the second, and
        // neither starts a mail.
        type(R.id.actvRequestFrom, "");
        AppDriver.touch(home.findViewById(R.id.btSendEMail));
        assertEquals("Please Enter Station", text(R.id.actvRequestFrom).getError().toString());
        type(R.id.actvRequestFrom, "NEW DELHI - NDLS");
        AppDriver.touch(home.findViewById(R.id.btSendEMail));
        assertEquals("Please Enter a Valid Station", text(R.id.actvRequestFrom).getError().toString());
        assertNull(started());

        // Back to the services menu so the gathering button can be touched.
        home.getSupportFragmentManager().popBackStack();
        AppDriver.idle();
        AppDriver.touch(home.findViewById(R.id.ibLargeGatherings));
        // Sending before choosing suburban or other area only shows a toast.
        AppDriver.touch(home.findViewById(R.id.buttonSendSMS));
        assertEquals("Select Suburban or Other Station", ShadowToast.getTextOfLatestToast());
        text(R.id.rbSuburban).performClick();
        type(R.id.actvGatStation, "GUINDY-GDY");
        pickDate(R.id.editTextDOO);
        type(R.id.etGatNoOfPerson, "5000");
        type(R.id.actvGatReason, "FESTIVAL");
        // Everything but the description is filled, so the description field carries the error and
        // nothing is started.
        AppDriver.touch(home.findViewById(R.id.buttonSendSMS));
        assertEquals("Please Enter Description", text(R.id.etGatDescription).getError().toString());
        assertNull(started());
    }
}
