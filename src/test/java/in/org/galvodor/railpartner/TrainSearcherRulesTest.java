/*
 * Checks TrainSearcher's timetable rules under Robolectric: each test loads its own trains through
 * AppDriver.loadTrains, using descriptions built by ReservedTrainsTest.train, then searches on a
 * day given as an offset from today. The helpers between and stops flatten the searcher's rows
 * into one string, so a single assertEquals compares a whole result and an empty string means
 * nothing was found. The rules covered are running days counted from the origin date, validity and
 * active periods that include their end days, timetable changes, deleted stops and stop order. The
 * last test drives HomeActivity's three search forms instead of calling the searcher.
 */
package in.org.galvodor.railpartner;

import static in.org.galvodor.railpartner.ReservedTrainsTest.train;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TrainSearcherRulesTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own searcher.
     */
    private final TrainSearcher searcher = new TrainSearcher(AppDriver.app());

    private static Date date(int offset) throws Exception {
        // The text AppDriver.day gives is also what the tests put in the VF, AF, DF and TTCHNG
        // fields, so the date searched and the dates loaded name the same day.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(AppDriver.day(offset));
    }

    /** The numbers of the trains found between the stations on today + offset, with their origin dates. */
    private String between(String from, String to, int offset) throws Exception {
        // Gives one entry per row, as number, departure and origin followed by a semicolon, in the
        // searcher's row order.
        StringBuilder found = new StringBuilder();
        for (HashMap<String, String> row : searcher.findTrainsBetweenStations(from, to, date(offset))) {
            found.append(row.get("Trainno")).append(' ').append(row.get("DepartureFrom")).append(' ')
                    .append(row.get("TrainOrigin")).append(';');
        }
        return found.toString();
    }

    private String stops(String train, int offset) throws Exception {
        StringBuilder found = new StringBuilder();
        // The index is the one the searcher returns after sorting and renumbering, not the one in
        // the loaded description; the name is the full station name.
        for (HashMap<String, String> stop : searcher.findStationStops(train, date(offset))) {
            found.append(stop.get("Index")).append(' ').append(stop.get("StationName")).append(';');
        }
        return found.toString();
    }

    @Test
    public void runningDaysAreThoseOfTheOriginDate() throws Exception {
        // DAYS comes from ReservedTrainsTest.offDay(4), and the first two asserts show the train
        // does not leave MS on today+4 but does on today+5.
        AppDriver.loadTrains(train("11111-NIGHT MAIL", "DAYS=" + ReservedTrainsTest.offDay(4),
                "MS 1 0 22:00 22:00", "TPJ 2 1 03:00 03:00", "MDU 3 1 06:00 06:00"));
        assertEquals("", between("MS", "TPJ", 4));
        String origin5 = ReservedTrainsTest.form(5);
        assertEquals("11111 22:00 " + origin5 + ";", between("MS", "TPJ", 5));
        // Boarding at TPJ a day after leaving MS: the day it leaves MS decides.
        assertEquals("", between("TPJ", "MDU", 5));
        // Worked through: the train leaves MS at 22:00 on today+5 and TPJ is one day on, so
        // boarding at TPJ on today+6 finds it with today+5 as origin, while TPJ on today+5 would
        // need a today+4 run, which does not exist.
        assertEquals("11111 03:00 " + origin5 + ";", between("TPJ", "MDU", 6));
    }

    @Test
    public void validityAndActivePeriodsIncludeTheirEndDays() throws Exception {
        // 22222 is valid from today+3 to today+5, 33333 is active from today+2 to today+3 and
        // again from today+8 to today+9, and 44444 has no limits.
        AppDriver.loadTrains(train("22222-VALID EXPRESS", "VF=" + AppDriver.day(3) + " VT=" + AppDriver.day(5),
                "MS 1 0 08:00 08:00", "TPJ 2 0 13:00 13:00") + ","
                + train("33333-ACTIVE EXPRESS", "AF1=" + AppDriver.day(2) + " AT1=" + AppDriver.day(3)
                        + " AF2=" + AppDriver.day(8) + " AT2=" + AppDriver.day(9),
                "MS 1 0 09:00 09:00", "TPJ 2 0 14:00 14:00") + ","
                + train("44444-DAILY EXPRESS", "", "MS 1 0 10:00 10:00", "TPJ 2 0 15:00 15:00"));
        // Indexed by day offset, so entry 0 is never read. On today+3 all three run, since that
        // day ends 33333's first window and starts 22222's; on today+6 and today+7 only the daily
        // train is left.
        String[] expected = {"", "44444", "33333 44444", "22222 33333 44444", "22222 44444", "22222 44444",
                "44444", "44444", "33333 44444", "33333 44444", "44444"};
        for (int day = 1; day <= 10; day++) {
            StringBuilder numbers = new StringBuilder();
            for (HashMap<String, String> row : searcher.findTrainsBetweenStations("MS", "TPJ", date(day))) {
                numbers.append(numbers.length() == 0 ? "" : " ").append(row.get("Trainno"));
            }
            assertEquals("day " + day, expected[day], numbers.toString());
        }
    }

    @Test
    public void timetableChangePicksTheNewTimingsFromItsDay() throws Exception {
        // The timetable change takes effect on today+5.
        AppDriver.loadTrains(train("55555-CHANGE EXPRESS", "TTCHNG=" + AppDriver.day(5),
                "MS 1 0 10:00 09:30", "TPJ 2 0 15:00 14:45"));
        // Before the change day the first of each stop's two times is used and from it on the
        // second, so the departure is 10:00 on today+4 and 09:30 on today+5.
        assertEquals("55555 10:00 " + ReservedTrainsTest.form(4) + ";", between("MS", "TPJ", 4));
        assertEquals("55555 09:30 " + ReservedTrainsTest.form(5) + ";", between("MS", "TPJ", 5));
        // Index 1 is the second stop, TPJ, whose arrival switches from 15:00 to 14:45 on the
        // change day just as the departure does.
        HashMap<String, String> stop = searcher.findStationStops("55555", date(5)).get(1);
        assertEquals("14:45", stop.get("Arrival"));
        assertEquals("15:00", searcher.findStationStops("55555", date(4)).get(1).get("Arrival"));
    }

    @Test
    public void deletedStopsFollowTheirSwitchWindowsAndTheRestAreRenumbered() throws Exception {
        // Two deletion windows: today+3 to today+5 and today+10 to today+12.
        AppDriver.loadTrains(train("66666-LOOP EXPRESS", "DF1=" + AppDriver.day(3) + " DT1=" + AppDriver.day(5)
                        + " DF2=" + AppDriver.day(10) + " DT2=" + AppDriver.day(12),
                "MS 1 0 06:00 06:00", "TBM 2 0 06:30 06:30 D1X0", "CGL 3 0 07:00 07:00 A1X0",
                "VM 4 0 08:00 08:00 X0R2", "TPJ 5 0 10:00 10:00 P0X0", "MDU 6 0 12:00 12:00"));
        // D deletes inside its window, A outside it, R inside it, P always.
        assertEquals("1 CHENNAI EGMORE;2 CHENGALPATTU;3 VILLUPURAM;4 MADURAI;", stops("66666", 5));
        // On today+8, outside both windows, TBM is back, CGL goes because it lies outside its
        // window and VM stays; on today+5 the reverse held for TBM and CGL.
        assertEquals("1 CHENNAI EGMORE;2 TAMBARAM;3 VILLUPURAM;4 MADURAI;", stops("66666", 8));
        // On today+10 the second window opens, so VM goes too, while CGL stays gone as it is still
        // outside the first window.
        assertEquals("1 CHENNAI EGMORE;2 TAMBARAM;3 MADURAI;", stops("66666", 10));
        // TBM is deleted on today+3, so no journey can start there.
        assertEquals("", between("TBM", "MDU", 3));
        // On today+6, past the first window, TBM is a stop again and the train is found with its
        // origin date.
        assertEquals("66666 06:30 " + ReservedTrainsTest.form(6) + ";", between("TBM", "MDU", 6));
        // TPJ is deleted every day, so it cannot be a destination either.
        assertEquals("", between("MS", "TPJ", 6));
    }

    @Test
    public void stopsSortByIndexNumberAndFromMustComeBeforeTo() throws Exception {
        // The indexes 1, 5, 9, 10 and 12 leave gaps and include two-digit numbers.
        AppDriver.loadTrains(train("77777-INDEX EXPRESS", "", "MS 1 0 06:00 06:00", "TBM 5 0 06:30 06:30",
                "CGL 9 0 07:00 07:00", "VM 10 0 08:00 08:00", "MDU 12 0 12:00 12:00"));
        // Sorted as numbers, 10 comes after 9 (as strings it would come before 5), and the five
        // stops come out renumbered 1 to 5.
        assertEquals("1 CHENNAI EGMORE;2 TAMBARAM;3 CHENGALPATTU;4 VILLUPURAM;5 MADURAI;", stops("77777", 2));
        assertEquals("77777 06:30 " + ReservedTrainsTest.form(2) + ";", between("TBM", "VM", 2));
        // VM comes after TBM in index order, so the reverse trip finds nothing.
        assertEquals("", between("VM", "TBM", 2));
        List<HashMap<String, String>> atVm = searcher.findTrainsFromStation("VM", date(2));
        // From VM, the row's To field names the train's last stop with a "To " prefix.
        assertEquals("To MADURAI", atVm.get(0).get("To"));
        // MDU is the last stop, so no train leaves from it.
        assertTrue(searcher.findTrainsFromStation("MDU", date(2)).isEmpty());
    }

    @Test
    public void eachSearchFormRefusesAnEmptyField() throws Exception {
        AppDriver.loadTrains(ReservedTrainsTest.VAIGAI);
        HomeActivity home = ReservedTrainsTest.openReservedMenu();

        // Between-stations form with To and the date filled and From left empty.
        AppDriver.touch(home.findViewById(R.id.ibTrainsSearch));
        ((TextView) home.findViewById(R.id.tvTrainsTo)).setText("MADURAI - MDU");
        ((TextView) home.findViewById(R.id.tvDOT)).setText(ReservedTrainsTest.form(2));
        AppDriver.touch(home.findViewById(R.id.buttonTrainSearch));
        assertEquals("Please Enter Station", ((TextView) home.findViewById(R.id.tvTrainsFrom)).getError().toString());
        // The form is still the one shown, so the refused search did not move on.
        assertTrue(AppDriver.shown(home) instanceof TrainsBetweenStationsSearchFragment);
        // Popping and idling runs the fragment transaction before the next touch, so the next
        // button is looked up on the menu rather than on this form.
        home.getSupportFragmentManager().popBackStack();
        AppDriver.idle();

        // The schedule form gets a train but no date.
        AppDriver.touch(home.findViewById(R.id.ibSchedule));
        ((TextView) home.findViewById(R.id.actvTrainNoName)).setText("12635 VAIGAI EXPRESS");
        AppDriver.touch(home.findViewById(R.id.btShowSchedule));
        assertEquals("Please Select Date", ((TextView) home.findViewById(R.id.etDOT)).getError().toString());
        assertTrue(AppDriver.shown(home) instanceof TrainScheduleSearchFragment);
        home.getSupportFragmentManager().popBackStack();
        AppDriver.idle();

        // The at-station form uses the same date field and search button ids as the
        // between-stations form; only the station is left empty here.
        AppDriver.touch(home.findViewById(R.id.ibAtStation));
        ((TextView) home.findViewById(R.id.tvDOT)).setText(ReservedTrainsTest.form(2));
        AppDriver.touch(home.findViewById(R.id.buttonTrainSearch));
        assertEquals("Please Enter Station", ((TextView) home.findViewById(R.id.tvTrainsAt)).getError().toString());
        assertTrue(AppDriver.shown(home) instanceof TrainsAtStationSearchFragment);
    }
}
