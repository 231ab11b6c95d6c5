/*
 * Drives the suburban form: station fields, swap, date picker, search and the result list, along
 * with the nearest-station search, the UTS screens and the web link. openForm reaches the form
 * from Home, pickDate confirms a day in the dialog that the date field opens, and results runs the
 * search and returns the result ListView. rows renders each adapter row as one '|'-joined line, so
 * whole lists compare as strings. The expected trains depend on the weekday and, for today, on the
 * clock, so dates come from nextDay or expectations from expectedGdyToTbm.
 */
package in.org.galvodor.railpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.fragments.UtsAppFragment;

@RunWith(RobolectricTestRunner.class)
public class SuburbanTest {
    /**
     * Set by openForm and read by every helper, so each test opens the form first.
     */
    private HomeActivity home;

    /** Robolectric keeps app statics between tests: drop a picked station the form never consumed. */
    @After
    public void clearPickedStation() {
        HomeActivity.spareText1 = "";
    }

    /** Opens Home and touches the suburban button, as a user reaches the suburban form. */
    private void openForm() {
        home = AppDriver.openHome("Asha");
        AppDriver.touch(home.findViewById(R.id.ibSuburban));
        assertTrue(AppDriver.shown(home) instanceof SuburbanSearchFragment2);
    }

    private TextView view(int id) {
        return home.findViewById(id);
    }

    private void fill(String from, String to) {
        view(R.id.actvStationFrom).setText(from);
        view(R.id.actvStationTo).setText(to);
    }

    /** The next day after today that is (or is not) a Sunday. */
    private static Calendar nextDay(boolean sunday) {
        Calendar day = Calendar.getInstance();
        // Starts from tomorrow, never today, and stops within seven steps at the first day whose
        // Sunday test matches the argument.
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) != sunday);
        return day;
    }

    /** Picks the day in the date dialog that the date field opens. */
    private void pickDate(Calendar day) {
        view(R.id.etWhen).performClick();
        // Clicking the date field must open a DatePickerDialog as the newest dialog. updateDate
        // takes a zero-based month, the same as Calendar.MONTH.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming writes the date into etWhen, and the idle lets any posted work finish.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private ListView results() {
        AppDriver.touch(view(R.id.FetchSuburban));
        // The results fragment is expected even when nothing is found, in which case the list has
        // no adapter.
        assertTrue(AppDriver.shown(home) instanceof SuburbanTrainsFragment);
        return home.findViewById(R.id.lvSuburban);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each listed row as the screen shows it. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // An untyped train leaves an empty type column, which shows as "||" in the expected
            // rows.
            rows.add(text(row, R.id.tvTrainNumber) + "|" + text(row, R.id.tvTrainType) + "|" + text(row, R.id.tvTrainFromTo)
                    + "|" + text(row, R.id.tvStationFrom) + " " + text(row, R.id.tvTimeFrom)
                    + "|" + text(row, R.id.tvStationTo) + " " + text(row, R.id.tvTimeTo) + "|" + text(row, R.id.tvTravelTime));
        }
        return rows;
    }

    private static List<String> trainNumbers(ListView list) {
        List<String> numbers = new ArrayList<>();
        for (String row : rows(list)) {
            // Keeps the text before the first '|', which is the train number.
            numbers.add(row.substring(0, row.indexOf('|')));
        }
        return numbers;
    }

    private static int colour(ListView list, int position, View convertView) {
        // Passing a convert view reuses an old row the way ListView recycling does, so leftover
        // styling can be checked.
        View row = list.getAdapter().getView(position, convertView, list);
        return ((ColorDrawable) row.findViewById(R.id.tvTrainNumber).getBackground()).getColor();
    }

    @Test
    public void suburbanFormSwapsAndListsSortedTrainsOrNoDirectTrains() {
        openForm();
        fill("CHENNAI BEACH-MSB", "GUINDY-GDY");
        // The swap works on the texts as typed and needs no date picked first.
        home.findViewById(R.id.ibSwap).performClick();
        assertEquals("GUINDY-GDY", view(R.id.actvStationFrom).getText().toString());
        assertEquals("CHENNAI BEACH-MSB", view(R.id.actvStationTo).getText().toString());
        Calendar weekday = nextDay(false);
        pickDate(weekday);
        // The field shows a leading space, a two-digit year and the weekday, all upper case in the
        // US locale.
        String shown = new SimpleDateFormat(" dd-MMM-yy , E", Locale.US).format(weekday.getTime()).toUpperCase(Locale.US);
        assertEquals(shown, view(R.id.etWhen).getText().toString());
        // Weekday trains GDY -> MSB-A, sorted by departure (the 00:12 train leads), any hour today.
        assertEquals(Arrays.asList(
                "40508||TBM-MSB|GDY 00:12|MSB 00:35|23 mins",
                "40502||CGL-MSB|GDY 05:33|MSB 05:56|23 mins",
                "40506|LADIES|TBM-MSB|GDY 17:52|MSB 18:15|23 mins"), rows(results()));

        // On a Sunday MBM -> CGL-A has no train (on weekdays 40507 runs it).
        home.onBackPressed();
        // The pop is queued, so the idle lets the form come back before it is refilled.
        AppDriver.idle();
        fill("MAMBALAM-MBM", "CHENGALPATTU-CGL");
        pickDate(nextDay(true));
        // No adapter is set when there is no direct train.
        assertNull(results().getAdapter());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Direct Trains available", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog returns to the search form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.shown(home) instanceof SuburbanSearchFragment2);
    }

    @Test
    public void nearestStationSearchShowsDistancesAndPickFillsTo() {
        openForm();
        view(R.id.actvStationFrom).setText("GUINDY-GDY");
        // The "search here" link opens the location search, which fills the To field on a pick.
        view(R.id.tvSearchHere).performClick();
        assertTrue(AppDriver.shown(home) instanceof SuburbanSearchFragment);
        view(R.id.actvSearchLocation).setText("PARRYS");
        view(R.id.btSearchSuburban).performClick();
        ListView list = home.findViewById(R.id.lvNearestStations);
        List<String> found = new ArrayList<>();
        int egmore = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            found.add(list.getAdapter().getItem(i).toString());
            if (found.get(i).startsWith("CHENNAI EGMORE")) {
                egmore = i;
            }
        }
        // Compared as sets, since the order of nearby stations is not checked; distances under a
        // kilometre are in metres.
        assertEquals(new HashSet<>(Arrays.asList("CHENNAI BEACH-MSB, 650 m away", "CHENNAI EGMORE-MS, 2.4 km away")), new HashSet<>(found));
        // Picking a station fills To with its name and code and leaves From as typed.
        list.performItemClick(list.getAdapter().getView(egmore, null, list), egmore, egmore);
        assertTrue(AppDriver.shown(home) instanceof SuburbanSearchFragment2);
        assertEquals("CHENNAI EGMORE-MS", view(R.id.actvStationTo).getText().toString());
        assertEquals("GUINDY-GDY", view(R.id.actvStationFrom).getText().toString());
    }

    @Test
    public void utsScreensOpen() {
        openForm();
        view(R.id.actvStationTo).setText("GUINDY-GDY");
        view(R.id.FetchUTSApp).performClick();
        AppDriver.idle();
        // With From empty, the UTS button sets the error and stays on the form.
        assertEquals("Please Enter Station", view(R.id.actvStationFrom).getError().toString());
        view(R.id.actvStationFrom).setText("CHENNAI BEACH-MSB");
        view(R.id.FetchUTSApp).performClick();
        assertTrue(AppDriver.shown(home) instanceof UtsAppFragment);
        assertEquals("https://play.google.com/store/apps/details?id=com.cris.utsmobile", view(R.id.rc_head4).getText().toString());
        home.onBackPressed();
        // Back leaves a single fragment, so the UTS screen was popped and not left under the form.
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        assertTrue(AppDriver.shown(home) instanceof SuburbanSearchFragment2);

        UTSApp_Activity uts = Robolectric.buildActivity(UTSApp_Activity.class).setup().get();
        assertEquals("Click on the below link to Download UTS App:", ((TextView) uts.findViewById(R.id.rc_head4)).getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        assertNotNull(((TextView) uts.findViewById(R.id.rc_head)).getCompoundDrawables()[2]);
    }

    @Test
    public void suburbanWebLinkOpensBrowser() {
        openForm();
        view(R.id.tvLink).performClick();
        // Consumes the activity the link click started; the intent carries the full page address
        // as its data.
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://sr.indianrailways.gov.in/view_section.jsp?lang=0&id=0,4,762,763", browse.getDataString());
    }

    @Test
    public void formRefusesEachEmptyOrUnknownField() {
        openForm();
        fill("", "GUINDY-GDY");
        AppDriver.touch(view(R.id.FetchSuburban));
        assertEquals("Please Enter Station", view(R.id.actvStationFrom).getError().toString());
        // A name without its code is not a listed station.
        fill("GUINDY", "GUINDY-GDY");
        AppDriver.touch(view(R.id.FetchSuburban));
        assertEquals("Please Enter a Valid Station", view(R.id.actvStationFrom).getError().toString());
        fill("CHENNAI BEACH-MSB", "");
        AppDriver.touch(view(R.id.FetchSuburban));
        // A valid From clears its earlier error, and only To is flagged.
        assertNull(view(R.id.actvStationFrom).getError());
        assertEquals("Please Enter Station", view(R.id.actvStationTo).getError().toString());
        fill("CHENNAI BEACH-MSB", "GUINDY-GDY");
        view(R.id.etWhen).setText("");
        // With the date cleared, swap sets "Please Select" on the date field and leaves the
        // stations unswapped.
        home.findViewById(R.id.ibSwap).performClick();
        assertEquals("Please Select", view(R.id.etWhen).getError().toString());
        assertEquals("CHENNAI BEACH-MSB", view(R.id.actvStationFrom).getText().toString());
        // A search with no date stays on the form.
        AppDriver.touch(view(R.id.FetchSuburban));
        assertTrue(AppDriver.shown(home) instanceof SuburbanSearchFragment2);
    }

    /** The trains of GDY -> TBM-A in departure order, left out today once departed. */
    private static List<String> expectedGdyToTbm(String formDate, Date now) {
        // These are the departure times at GDY. The form text ends in "SUN" on Sundays because E
        // in the US locale, upper-cased, gives the three-letter day.
        String[][] departures = formDate.endsWith("SUN") ? new String[][]{{"40509", "00:03"}, {"40501", "05:33"}}
                : new String[][]{{"40509", "00:03"}, {"40501", "05:33"}, {"40505", "09:37"}, {"40507", "18:43"}};
        boolean today = new SimpleDateFormat(" dd-MMM-yy , E", Locale.US).format(now).toUpperCase(Locale.US).equals(formDate);
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(now);
        List<String> trains = new ArrayList<>();
        for (String[] departure : departures) {
            // HH:mm strings are zero-padded, so comparing them as strings orders them by time; a
            // train leaving in the current minute is kept. At 09:37 today, 40505 stays and the two
            // earlier trains are left out.
            if (!today || departure[1].compareTo(time) >= 0) {
                trains.add(departure[0]);
            }
        }
        return trains;
    }

    @Test
    public void todaysDepartedTrainsAreLeftOutAndTravelTimeWrapsMidnight() {
        openForm();
        fill("GUINDY-GDY", "TAMBARAM-TBM");
        // Until a date is picked, the field holds today's date in the format that expectedGdyToTbm
        // compares against.
        String today = view(R.id.etWhen).getText().toString();
        Date before = new Date();
        List<String> listed = trainNumbers(results());
        Date after = new Date();
        // The clock may pass a minute (or midnight) during the search: either side's rule holds.
        // Departures spread from 00:03 on, so some train has left at almost any hour.
        List<String> early = expectedGdyToTbm(today, before);
        List<String> late = expectedGdyToTbm(today, after);
        // The message lists the actual list and both expected lists when neither matches.
        assertTrue(listed + " vs " + early + " or " + late, listed.equals(early) || listed.equals(late));

        // Another date keeps the trains that have left today; 23:40 -> 00:03 takes 23 mins.
        home.onBackPressed();
        // The pop is queued, so the idle restores the form before it is refilled.
        AppDriver.idle();
        fill("CHENNAI BEACH-MSB", "GUINDY-GDY");
        pickDate(nextDay(false));
        // Travel time wraps past midnight: 23:40 to 00:03 is 23 minutes, and 09:15 to 09:37 gives
        // 22.
        assertEquals(Arrays.asList(
                "40501||MSB-TBM|MSB 05:10|GDY 05:33|23 mins",
                "40505|LADIES|MSB-TBM|MSB 09:15|GDY 09:37|22 mins",
                "40507||MSB-CGL|MSB 18:20|GDY 18:43|23 mins",
                "40509||MSB-TBM|MSB 23:40|GDY 00:03|23 mins"), rows(results()));
    }

    @Test
    public void rowColoursFollowTheSavedSex() {
        openForm();
        fill("CHENNAI BEACH-MSB", "TAMBARAM-TBM");
        pickDate(nextDay(false));
        ListView list = results();
        // MSB to TBM on a weekday lists five trains in departure order, which fixes the positions
        // used below.
        assertEquals(Arrays.asList("40501", "40503", "40505", "40507", "40509"), trainNumbers(list));
        int green = home.getResources().getColor(R.color.green);
        int red = home.getResources().getColor(R.color.red);
        int plain = home.getResources().getColor(R.color.lv_suburban_bg);

        // The list is already built, yet the colours follow this setting, so the adapter reads Sex
        // as each row is built.
        AppDriver.settings().edit().putString("Sex", "MALE").commit();
        // For MALE, 40501 is plain, 40503 green and the ladies train 40505 red.
        assertEquals(plain, colour(list, 0, null));
        assertEquals(green, colour(list, 1, null));
        View ladies = list.getAdapter().getView(2, null, list);
        assertEquals(red, ((ColorDrawable) ladies.findViewById(R.id.tvTrainNumber).getBackground()).getColor());
        // A recycled ladies row shown for a plain train loses its highlight.
        assertEquals(plain, colour(list, 3, ladies));

        // For FEMALE, 40503 and the ladies train are both green, and 40509 stays plain.
        AppDriver.settings().edit().putString("Sex", "FEMALE").commit();
        assertEquals(green, colour(list, 1, null));
        assertEquals(green, colour(list, 2, null));
        assertEquals(plain, colour(list, 4, null));
    }
}
