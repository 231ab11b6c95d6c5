/*
 * Exercises the reserved-train screens on JSON built by train and loaded with
 * AppDriver.loadTrains: search between stations, trains at a station, schedule, special trains,
 * and the data-sync wait. train writes one "RESERVED TRAINS" member whose dates are offsets from
 * today, so the data never goes out of date. form writes the same offsets as the date text the
 * pickers produce. The tests type stations and dates straight into the TextViews, touch the search
 * button, and then check the fragment shown, the latest dialog, or the row texts read by rows.
 * Other test classes may reuse the package-visible static helpers.
 */
package in.org.galvodor.railpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReservedTrainsTest {
    /**
     * Runs every day on the defaults, with four stops MS to MDU, all with day count 0; each old
     * time is five minutes later than its new time.
     */
    static final String VAIGAI = train("12635-VAIGAI EXPRESS", "",
            "MS 1 0 13:40 13:35", "TBM 2 0 14:10 14:05", "TPJ 3 0 18:40 18:35", "MDU 4 0 21:15 21:10");
    /**
     * Runs on every weekday but that of today+4, and only its TBM stop has a DELSW value, with DF1
     * and DT1 both set to today+3. The schedule test expects TBM to be dropped on that date.
     */
    static final String PANDIAN = train("12637-PANDIAN EXPRESS", "DAYS=" + offDay(4) + " DF1=" + AppDriver.day(3) + " DT1=" + AppDriver.day(3),
            "MS 1 0 21:40 21:40", "TBM 2 0 22:10 22:10 D1X0", "CGL 3 0 22:40 22:40", "TPJ 5 1 02:45 02:45", "MDU 6 1 05:45 05:45");

    /**
     * A "RESERVED TRAINS" member. info holds "KEY=VALUE" TRAIN INFO fields over the defaults; each
     * stop is "CODE INDEX DAYCOUNT OLDTIME NEWTIME [DELSW]", the first the source, the last the
     * destination.
     */
    static String train(String key, String info, String... stops) {
        // A LinkedHashMap keeps the defaults in order and lets an info field with the same key
        // replace a default without adding a second copy.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("DAYS", "1-1-1-1-1-1-1");
        // The default validity runs from 60 days back to 200 days ahead, so any test date in
        // between falls inside it.
        fields.put("VF", AppDriver.day(-60));
        fields.put("VT", AppDriver.day(200));
        fields.put("TTCHNG", AppDriver.day(300));
        fields.put("SPL", "0");
        // An empty info string splits to one empty field, which is skipped. Values are cut at "="
        // and fields at spaces, so "SPL=16 VF=x" gives SPL 16 and VF x, and no value may contain a
        // space or "=".
        for (String field : info.split(" ")) {
            if (!field.isEmpty()) {
                fields.put(field.split("=")[0], field.split("=")[1]);
            }
        }
        StringBuilder json = new StringBuilder("\"" + key + "\": {\"TRAIN INFO\": {");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.append('"').append(field.getKey()).append("\": \"").append(field.getValue()).append("\",");
        }
        // Drops the comma after the last field; there is always one, because the defaults are
        // never empty.
        json.setLength(json.length() - 1);
        json.append('}');
        // Every stop gets the same SRC and DEST: the code of the first stop and of the last.
        String source = stops[0].split(" ")[0];
        String destination = stops[stops.length - 1].split(" ")[0];
        for (String stop : stops) {
            String[] s = stop.split(" ");
            // %3$s fills both ODC and NDC, %4$s both OAT and ODT, and %5$s both NAT and NDT. So
            // "TBM 2 0 14:10 14:05" gives INDEX 2, day counts 0, old arrival and departure 14:10,
            // and new ones 14:05. A sixth token adds DELSW.
            json.append(String.format(", \"%s\": {\"INDEX\": \"%s\", \"ODC\": \"%s\", \"NDC\": \"%3$s\", \"OAT\": \"%4$s\","
                            + " \"ODT\": \"%4$s\", \"NAT\": \"%5$s\", \"NDT\": \"%5$s\", \"CLASS\": \"SL-3A\", \"SRC\": \"%6$s\","
                            + " \"DEST\": \"%7$s\"%8$s}", s[0], s[1], s[2], s[3], s[4], source, destination,
                    s.length > 5 ? ", \"DELSW\": \"" + s[5] + "\"" : ""));
        }
        // No outer braces are added, so callers join members with commas and wrap them in the
        // document themselves.
        return json.append('}').toString();
    }

    /** DAYS flags (Monday first) for a train that runs on every weekday but that of today + offset. */
    static String offDay(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        String[] flags = "1-1-1-1-1-1-1".split("-");
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (d + 5) % 7 moves it to Monday
        // first. Monday 2 maps to 0, Wednesday 4 to 9 % 7 = 2, and Sunday 1 to 6.
        flags[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7] = "0";
        return String.join("-", flags);
    }

    /** The dd-MMM-yyyy text that the date pickers write, for today + offset. */
    static String form(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.US keeps the month abbreviation English, whatever the default locale of the
        // machine running the test.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(calendar.getTime());
    }

    /**
     * Opens Home and touches the reserved button, failing at once if the menu fragment does not
     * appear.
     */
    static HomeActivity openReservedMenu() {
        HomeActivity home = AppDriver.openHome("Asha");
        AppDriver.touch(home.findViewById(R.id.ibOutStation));
        assertTrue(AppDriver.shown(home) instanceof ReservedTrainsMenuFragment);
        return home;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Each list row as the texts of the given views, joined by '|'. */
    static String rows(HomeActivity home, int listId, int... ids) {
        ListView list = home.findViewById(listId);
        Adapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        // A list with no adapter, where nothing was found, gives an empty string instead of
        // failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build a fresh row for every position.
            View row = adapter.getView(i, null, list);
            for (int id : ids) {
                // Each id is compared with the last id passed, so the final column ends the row
                // with a newline and the others are followed by '|'.
                rows.append(text(row, id)).append(id == ids[ids.length - 1] ? "\n" : "|");
            }
        }
        return rows.toString();
    }

    static void clickRow(HomeActivity home, int listId, int position) {
        ListView list = home.findViewById(listId);
        // Uses the position as the row id too, and then idles so the fragment opened by the click
        // is in place.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.idle();
    }

    @Test
    public void reservedMenuWaitsForTheDataThenOpensTheSearch() throws Exception {
        HomeActivity home = openReservedMenu();
        // The data file is written only after the menu is opened, and the property set below
        // points the database at it.
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"RESERVED TRAINS\": {" + VAIGAI + "}}").getBytes(StandardCharsets.UTF_8));
        // Set before the service's work runs further down, so that work sees this one-train file.
        System.setProperty("firebase.database.file", file.getPath());
        // Opening the menu must already have queued BackgroundService; this reads that queued
        // intent and passes it to the service by hand.
        Intent started = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        // The service's work, run here so that the data it asked for still waits on the main thread.
        Robolectric.buildService(BackgroundService.class, started).create().get().onHandleIntent(started);
        AppDriver.touch(home.findViewById(R.id.ibTrainsSearch));
        // The first touch is refused while the loaded data has not yet reached the main thread,
        // and the menu stays shown.
        assertEquals("Synchronising of Data is Going on. Please try after some moment", dialogMessage());
        assertTrue(AppDriver.shown(home) instanceof ReservedTrainsMenuFragment);
        // By this point the refusal has let the pending main-thread work run, so the one train is
        // in trainsData and a second touch succeeds.
        assertEquals("[12635-VAIGAI EXPRESS]", TrainSearcher.trainsData.keySet().toString());
        AppDriver.touch(home.findViewById(R.id.ibTrainsSearch));
        assertTrue(AppDriver.shown(home) instanceof TrainsBetweenStationsSearchFragment);
        // Back goes from the search form to the menu, then from the menu to Home.
        home.onBackPressed();
        assertTrue(AppDriver.shown(home) instanceof ReservedTrainsMenuFragment);
        home.onBackPressed();
        assertTrue(AppDriver.shown(home) instanceof HomeFragment);
    }

    @Test
    public void secondReleaseOfTheReservedButtonKeepsTheMenu() {
        HomeActivity home = AppDriver.openHome("Asha");
        View button = home.findViewById(R.id.ibOutStation);
        AppDriver.touch(button);
        // Touching the button a second time keeps the menu rather than leaving it or stacking a
        // second copy.
        AppDriver.touch(button);
        assertTrue(AppDriver.shown(home) instanceof ReservedTrainsMenuFragment);
    }

    @Test
    public void failedSearchesShowNoTrains() throws Exception {
        // Its MS and TBM stops lack their departure time, so sorting the results throws.
        AppDriver.loadTrains(VAIGAI + "," + train("12661-PODHIGAI EXPRESS", "", "MS 1 0 20:00 20:00",
                "TBM 2 0 20:30 20:30", "TPJ 3 0 23:00 23:00").replace("\"ODT\": \"20:00\",", "").replace("\"ODT\": \"20:30\",", ""));
        // The broken train makes the at-station search fail, and the same data makes the
        // between-stations search fail further down.
        HomeActivity home = openReservedMenu();
        AppDriver.touch(home.findViewById(R.id.ibAtStation));
        ((TextView) home.findViewById(R.id.tvTrainsAt)).setText("CHENNAI EGMORE - MS");
        ((TextView) home.findViewById(R.id.tvDOT)).setText(form(2));
        // The results fragment is still shown when the search fails; only the dialog reports it.
        AppDriver.touch(home.findViewById(R.id.buttonTrainSearch));
        assertTrue(AppDriver.shown(home) instanceof TrainsAtStationFragment);
        assertEquals("No Trains Found on the Date. Please Try for Some other Date", dialogMessage());

        // Two presses step back past the empty results and the at-station form to the menu.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(AppDriver.shown(home) instanceof ReservedTrainsMenuFragment);
        AppDriver.touch(home.findViewById(R.id.ibTrainsSearch));
        ((TextView) home.findViewById(R.id.tvTrainsFrom)).setText("TAMBARAM - TBM");
        ((TextView) home.findViewById(R.id.tvTrainsTo)).setText("TIRUCHCHIRAPPALLI - TPJ");
        ((TextView) home.findViewById(R.id.tvDOT)).setText(form(2));
        // TBM to TPJ matches both trains, so the failure comes from the missing times and not from
        // a lack of matches.
        AppDriver.touch(home.findViewById(R.id.buttonTrainSearch));
        assertTrue(AppDriver.shown(home) instanceof TrainsBetweenStationsDisplayFragment);
        assertEquals("No Trains Found on the Date. Please Try for Some other Date", dialogMessage());
    }

    @Test
    public void webLinkOpensTheBrowser() {
        HomeActivity home = openReservedMenu();
        home.findViewById(R.id.tvLink).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https", intent.getData().getScheme());
        assertEquals("sr.indianrailways.gov.in", intent.getData().getHost());
    }

    @Test
    public void trainsBetweenStationsKeepsTheHomeZoneRuleAndOpensASchedule() throws Exception {
        // The SBC to NDLS train is used to trip the home-zone check, and the two southern trains
        // to pass it.
        AppDriver.loadTrains(VAIGAI + "," + PANDIAN + ","
                + train("12007-SHATABDI EXPRESS", "", "SBC 1 0 06:00 06:00", "NDLS 2 1 11:00 11:00"));
        HomeActivity home = openReservedMenu();
        AppDriver.touch(home.findViewById(R.id.ibTrainsSearch));
        ((TextView) home.findViewById(R.id.tvTrainsFrom)).setText("BENGALURU - SBC");
        ((TextView) home.findViewById(R.id.tvTrainsTo)).setText("NEW DELHI - NDLS");
        ((TextView) home.findViewById(R.id.tvDOT)).setText(form(5));
        AppDriver.touch(home.findViewById(R.id.buttonTrainSearch));
        // The form is kept after the refusal, so the same form is refilled below.
        assertEquals("Either From Station or To Station Should be a Northvale Zone Station", dialogMessage());
        assertTrue(AppDriver.shown(home) instanceof TrainsBetweenStationsSearchFragment);

        ((TextView) home.findViewById(R.id.tvTrainsFrom)).setText("TAMBARAM - TBM");
        ((TextView) home.findViewById(R.id.tvTrainsTo)).setText("TIRUCHCHIRAPPALLI - TPJ");
        AppDriver.touch(home.findViewById(R.id.buttonTrainSearch));
        assertTrue(AppDriver.shown(home) instanceof TrainsBetweenStationsDisplayFragment);
        // The departure label shows only the station code cut from "TAMBARAM - TBM".
        assertEquals("TBM", text(home.getWindow().getDecorView(), R.id.tvDepartureFrom));
        // Rows show each stop's old times, so VAIGAI reads 14:10 and 18:40, not 14:05 and 18:35,
        // and the rows come in departure order. PANDIAN runs on today+5 because its off day is
        // today+4, and it keeps the travel date even though it arrives the next day.
        assertEquals("12635|VAIGAI EXPRESS|14:10|18:40|SL-3A|" + form(5) + "\n"
                        + "12637|PANDIAN EXPRESS|22:10|02:45|SL-3A|" + form(5) + "\n",
                rows(home, R.id.lvNonSuburban, R.id.tvNSTrainNumber, R.id.tvNSFromAndTo, R.id.tvNSTimeFrom,
                        R.id.tvNSTimeTo, R.id.tvClasses, R.id.tvTrainOrigin));

        // Position 1 is PANDIAN, and its schedule opened from the list shows all five stops.
        clickRow(home, R.id.lvNonSuburban, 1);
        assertTrue(AppDriver.shown(home) instanceof TrainScheduleFragment);
        assertEquals("12637 - PANDIAN EXPRESS", text(home.getWindow().getDecorView(), R.id.tvValTrainName));
        assertEquals(5, ((ListView) home.findViewById(R.id.lvTrainSchedule)).getAdapter().getCount());
    }

    @Test
    public void trainScheduleShowsRenumberedStopsAndBookingDatesOrDoesNotRun() throws Exception {
        AppDriver.loadTrains(VAIGAI + "," + PANDIAN);
        HomeActivity home = openReservedMenu();
        AppDriver.touch(home.findViewById(R.id.ibSchedule));
        ((TextView) home.findViewById(R.id.actvTrainNoName)).setText("12637 PANDIAN EXPRESS");
        ((TextView) home.findViewById(R.id.etDOT)).setText(form(3));
        // On today+3 the schedule drops TBM and numbers the stops 1 to 4. The day column shows
        // DAYCOUNT + 1, the source arrival reads SRC and the destination departure reads DEST.
        AppDriver.touch(home.findViewById(R.id.btShowSchedule));
        assertTrue(AppDriver.shown(home) instanceof TrainScheduleFragment);
        // TBM is deleted on this date, so the stops after it move up.
        assertEquals("1|CHENNAI EGMORE|SRC|21:40|1\n2|CHENGALPATTU|22:40|22:40|1\n"
                        + "3|TIRUCHCHIRAPPALLI|02:45|02:45|2\n4|MADURAI|05:45|DEST|2\n",
                rows(home, R.id.lvTrainSchedule, R.id.tvStationNo, R.id.tvStationName, R.id.tvArrival,
                        R.id.tvDeparture, R.id.tvDayCount));
        View screen = home.getWindow().getDecorView();
        assertEquals("12637 PANDIAN EXPRESS", text(screen, R.id.tvValTrainName));
        assertEquals(form(3), text(screen, R.id.tvValTrainSRC));
        assertEquals("SL-3A", text(screen, R.id.tvValTrainsClass));
        // The next two fields sit at fixed offsets from the chosen date: today+3 minus 1 gives
        // today+2, and today+3 minus 60 gives today−57.
        assertEquals(form(2), text(screen, R.id.tvValTrainsTatkal));
        assertEquals(form(-57), text(screen, R.id.tvValTrainARP));

        // The pop is queued, so the idle is needed before the schedule form's fields can be
        // refilled.
        home.getSupportFragmentManager().popBackStack();
        AppDriver.idle();
        ((TextView) home.findViewById(R.id.actvTrainNoName)).setText("12637 PANDIAN EXPRESS");
        ((TextView) home.findViewById(R.id.etDOT)).setText(form(4));
        // today+4 is the weekday offDay(4) cleared, so PANDIAN is refused on it.
        AppDriver.touch(home.findViewById(R.id.btShowSchedule));
        assertEquals("Train does not run on the day", dialogMessage());
    }

    @Test
    public void trainsAtStationListsDestinationsAndOpensASchedule() throws Exception {
        // CHOLAN leaves MS at 08:00, before VAIGAI's 13:40, so it should be listed first.
        AppDriver.loadTrains(VAIGAI + "," + train("12605-CHOLAN EXPRESS", "", "MS 1 0 08:00 08:00", "TPJ 2 0 13:00 13:00"));
        HomeActivity home = openReservedMenu();
        AppDriver.touch(home.findViewById(R.id.ibAtStation));
        ((TextView) home.findViewById(R.id.tvTrainsAt)).setText("CHENNAI EGMORE - MS");
        ((TextView) home.findViewById(R.id.tvDOT)).setText(form(2));
        AppDriver.touch(home.findViewById(R.id.buttonTrainSearch));
        assertTrue(AppDriver.shown(home) instanceof TrainsAtStationFragment);
        assertEquals("CHENNAI EGMORE On", text(home.getWindow().getDecorView(), R.id.tvStation));
        // Each row shows the departure time at MS and "To " followed by the destination's name.
        assertEquals("12605|08:00|To TIRUCHCHIRAPPALLI|" + form(2) + "\n12635|13:40|To MADURAI|" + form(2) + "\n",
                rows(home, R.id.lvTrainsAtStation, R.id.tvNSTrainNumber, R.id.tvNSTimeFrom, R.id.tvStationDummy, R.id.tvTrainOrigin));

        // Position 1 is VAIGAI, whose schedule has four stops.
        clickRow(home, R.id.lvTrainsAtStation, 1);
        assertTrue(AppDriver.shown(home) instanceof TrainScheduleFragment);
        assertEquals("12635 - VAIGAI EXPRESS", text(home.getWindow().getDecorView(), R.id.tvValTrainName));
        assertEquals(4, ((ListView) home.findViewById(R.id.lvTrainSchedule)).getAdapter().getCount());
    }

    @Test
    public void specialTrainsListsDatedSpecialsBetweenThePreferredStations() throws Exception {
        // The special-trains screen takes its stations from these saved settings, with no form to
        // fill.
        AppDriver.settings().edit().putString("Preferred Station From", "CHENNAI EGMORE - MS")
                .putString("Preferred Station To", "TIRUCHCHIRAPPALLI - TPJ").commit();
        // SPL=16 marks the train as special, and its validity covers today+5 to today+7; VAIGAI
        // keeps SPL 0 and is left out.
        AppDriver.loadTrains(VAIGAI + "," + train("06001-PONGAL SPECIAL",
                "SPL=16 VF=" + AppDriver.day(5) + " VT=" + AppDriver.day(7), "MS 1 0 22:00 22:00", "TPJ 2 1 04:00 04:00"));
        HomeActivity home = openReservedMenu();
        AppDriver.touch(home.findViewById(R.id.ibSpecialTrains));
        assertTrue(AppDriver.shown(home) instanceof SpecialTrainsFragment);
        StringBuilder expected = new StringBuilder();
        // One row is expected for each date from VF to VT inclusive: days 5, 6 and 7 give three
        // rows.
        for (int day = 5; day <= 7; day++) {
            expected.append("06001|PONGAL SPECIAL|22:00|04:00|").append(form(day)).append('\n');
        }
        assertEquals(expected.toString(), rows(home, R.id.lvSpecialTrains, R.id.tvNSTrainNumber,
                R.id.tvNSFromAndTo, R.id.tvNSTimeFrom, R.id.tvNSTimeTo, R.id.tvTrainOrigin));
        // The extra column of the first row begins with its date followed by " , ".
        assertTrue(rows(home, R.id.lvSpecialTrains, R.id.tvStationDummy).startsWith(form(5) + " , "));
    }
}
