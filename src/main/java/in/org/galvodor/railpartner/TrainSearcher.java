package in.org.galvodor.railpartner;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * The type Train searcher.
 */
class TrainSearcher {
    /**
     * The Train names.
     */
    static ArrayList<String> trainNames;
    /**
     * The Sr train names.
     */
    static ArrayList<String> srTrainNames;
    /**
     * Set by the constructor. Every static loader that reads resources goes through appContext, so
     * a TrainSearcher must be built before loadReservedTrains, loadTrainNames or loadSrTrainNames.
     * Each new instance overwrites it.
     */
    public static Context appContext;
    /**
     * Stays null until loadTrainKeys runs. After that it is a live key view of trainsData.
     */
    private static Set<String> trainKeys = null;
    /**
     * The Trains from station.
     */
    private ArrayList<HashMap<String, String>> trainsFromStation;
    /**
     * The Trains between dated.
     */
    private ArrayList<HashMap<String, String>> trainsBetweenDated;
    /**
     * The Trains between stations.
     */
    private ArrayList<HashMap<String, String>> trainsBetweenStations;
    /**
     * The Station stops.
     */
    private ArrayList<HashMap<String, String>> stationStops;
    /**
     * The Station info.
     */
    static HashMap<String, String[]> stationInfo;
    /**
     * The Trains data.
     */
    static HashMap<String, Object> trainsData;
    private String slashDatePattern = "dd/MM/yyyy";
    /**
     * Parses the DF/DT, AF/AT, VF/VT and TTCHNG fields. Each value is read as midnight of that
     * day.
     */
    private SimpleDateFormat slashDateFormat = new SimpleDateFormat(slashDatePattern, Locale.US);
    private String dashDatePattern = "dd-MMM-yyyy";
    /**
     * Formats the Date and TrainOrigin output fields. Locale.US keeps month abbreviations in
     * English whatever the device language is.
     */
    private SimpleDateFormat dashDateFormat = new SimpleDateFormat(dashDatePattern, Locale.US);
    private String weekdayPattern = "E";
    /**
     * Short English weekday name, appended to the Date field by addDatedTrain.
     */
    private SimpleDateFormat weekdayFormat = new SimpleDateFormat(weekdayPattern, Locale.US);


    /**
     * The type Field comparator.
     */
    static class FieldComparator implements Comparator<HashMap<String, String>> {
        private final String key;

        /**
         * Instantiates a new Field comparator.
         *
         * @param key the key
         */
        FieldComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(HashMap<String, String> first,
                           HashMap<String, String> second) {
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            // Both maps must hold the key. Values compare as text, so departure times sort in time
            // order only if they all share one fixed-width format.
            return firstValue.compareTo(secondValue);
        }
    }

    /**
     * The type Date departure comparator.
     */
    static class DateDepartureComparator implements Comparator<HashMap<String, String>> {
        private final String dateKey;
        private final String departureKey;
        private String datePattern = "dd-MMM-yyyy";
        private SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);

        /**
         * Instantiates a new Date departure comparator.
         *
         * @param dateKey      the date key
         * @param departureKey the departure key
         */
        DateDepartureComparator(String dateKey, String departureKey) {
            this.dateKey = dateKey;
            this.departureKey = departureKey;
        }

        @Override
        public int compare(HashMap<String, String> first,
                           HashMap<String, String> second) {
            int result = 0;
            String firstDateValue = first.get(dateKey);
            String secondDateValue = second.get(dateKey);
            String firstDepartureValue = first.get(departureKey);
            String secondDepartureValue = second.get(departureKey);
            try {
                // parse reads only the leading date, so the " , weekday" text that addDatedTrain
                // appends is ignored.
                result = (dateFormat.parse(firstDateValue)).compareTo(dateFormat.parse(secondDateValue));
                // On the same date, ties are broken by departure time compared as text.
                if (result == 0) {
                    result = firstDepartureValue.compareTo(secondDepartureValue);
                }
            } catch (Exception ex) {
                // Any parse failure leaves result at 0, which treats the pair as equal.
                Log.e("Special Train Date", ex.getMessage());
            }
            return result;
        }
    }

    /**
     * The type Index comparator.
     */
    static class IndexComparator implements Comparator<HashMap<String, String>> {
        private final String key;

        /**
         * Instantiates a new Index comparator.
         *
         * @param key the key
         */
        IndexComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(HashMap<String, String> first,
                           HashMap<String, String> second) {
            // Compares as integers, so "10" sorts after "9". A non-numeric Index throws
            // NumberFormatException.
            return Integer.compare(Integer.parseInt(first.get(key)), Integer.parseInt(second.get(key)));
        }
    }

    /**
     * Instantiates a new Train searcher.
     *
     * @param context the context
     */
    TrainSearcher(Context context) {
        TrainSearcher.appContext = context;
    }

    /**
     * Load station info.
     */
    private static void loadStationInfo() {
        // Rebuilt on every call. Each reservedISLs entry must split on '-' into at least three
        // parts. The first part, trimmed, is the key. The second and third are stored trimmed as
        // [0] and [1]: [0] is shown as StationName and [1] is checked by isSrStation. A later
        // entry with the same key replaces an earlier one.
        stationInfo = new HashMap<String, String[]>();
        String[] reservedIsls = getReservedIslList();
        for (String reservedIsl : reservedIsls) {
            String[] isl = reservedIsl.split("-");
            String[] stationDivZone = {isl[1].trim(), isl[2].trim()};
            stationInfo.put(isl[0].trim(), stationDivZone);
        }
    }

    /**
     * Load train keys.
     */
    private static void loadTrainKeys() {
        // keySet is a live view, so entries added to trainsData after this call still appear, in
        // insertion order.
        trainKeys = TrainSearcher.trainsData.keySet();
    }

    /**
     * Is within switch period boolean.
     *
     * @param date  the date
     * @param runID the run id
     * @param isl   the isl
     * @return the boolean
     */
    @SuppressWarnings("Duplicates")
    private boolean isWithinSwitchPeriod(Date date, int runID, HashMap<String, String> isl) {
        boolean result = false;
        try {
            // runID picks the DF<n>/DT<n> pair, so runID 2 reads DF2 and DT2. A missing or
            // unparseable value is logged and gives false.
            Date fromDate = slashDateFormat.parse(isl.get("DF" + runID));
            Date toDate = slashDateFormat.parse(isl.get("DT" + runID));
            if (isBetween(date, fromDate, toDate)) {
                result = true;
                Log.d("switchWithInPeriod: ", "true");
            } else {
                Log.d("switchWithInPeriod: ", "false");
            }
        } catch (Exception ex) {
            Log.e("Switch withinPeriod", ex.getMessage());
        }
        return result;
    }

    /**
     * Is active within period boolean.
     *
     * @param date the date
     * @param isl  the isl
     * @return the boolean
     */
    @SuppressWarnings("Duplicates")
    private boolean isActiveWithinPeriod(Date date, HashMap<String, String> isl) {
        boolean result = false;
        // A parse error ends the checks early and keeps whatever was matched so far.
        try {
            Log.d("ActiveWithinPeriod:", "EntryPoint");
            // There are up to three activity windows. The date counts as active if it falls in any
            // one of them.
            if (isl.containsKey("AF1") && isl.containsKey("AT1")) {
                Date fromDate1 = slashDateFormat.parse(isl.get("AF1"));
                Date toDate1 = slashDateFormat.parse(isl.get("AT1"));
                if (isBetween(date, fromDate1, toDate1)) {
                    result = true;
                    Log.d("Period1:", "true");
                }
            }
            if (isl.containsKey("AF2") && isl.containsKey("AT2")) {
                Date fromDate2 = slashDateFormat.parse(isl.get("AF2"));
                Date toDate2 = slashDateFormat.parse(isl.get("AT2"));
                if (isBetween(date, fromDate2, toDate2)) {
                    result = true;
                    Log.d("Period2:", "true");
                }
            }
            if (isl.containsKey("AF3") && isl.containsKey("AT3")) {
                Date fromDate3 = slashDateFormat.parse(isl.get("AF3"));
                Date toDate3 = slashDateFormat.parse(isl.get("AT3"));
                if (isBetween(date, fromDate3, toDate3)) {
                    result = true;
                    Log.d("Period3:", "true");
                }
            }
            // Only the AF keys are checked here. With no AF1, AF2 or AF3 at all, the train counts
            // as active on every date.
            if (!(isl.containsKey("AF1") || isl.containsKey("AF2") || isl.containsKey("AF3"))) {
                Log.d("No Period:", "true");
                result = true;
            } else {
                Log.d("Else:", "true");
            }

        } catch (Exception ex) {
            Log.e("Validity Parsing Error", ex.getMessage());
        }
        return result;
    }

    /**
     * Is between boolean.
     *
     * @param checkingDate the checking date
     * @param fromDate     the from date
     * @param toDate       the to date
     * @return the boolean
     */
    private boolean isBetween(Date checkingDate, Date fromDate, Date toDate) {
        // Both ends are inclusive. The full timestamps are compared, including time of day.
        return (checkingDate.equals(fromDate) || checkingDate.after(fromDate)) && (checkingDate.equals(toDate) || checkingDate.before(toDate));
    }

    /**
     * Is within validity boolean.
     *
     * @param date the date
     * @param isl  the isl
     * @return the boolean
     */
    @SuppressWarnings("Duplicates")
    private boolean isWithinValidity(Date date, HashMap<String, String> isl) {
        boolean result = false;
        try {
            // VF/VT bound the overall validity. Missing or unparseable values give false.
            Date fromDate = slashDateFormat.parse(isl.get("VF"));
            Date toDate = slashDateFormat.parse(isl.get("VT"));
            if (isBetween(date, fromDate, toDate)) {
                result = true;
                Log.d("within validity:", "true");
            } else {
                Log.d("within validity:", "false");
            }
        } catch (Exception ex) {
            Log.e("Validity Parsing Error", ex.getMessage());
        }
        return result;
    }

    /**
     * Add stops.
     *
     * @param train                 the train
     * @param isl                   the isl
     * @param date                  the date
     * @param isChangedTimeTableNow the changed time table now
     */
    @SuppressWarnings("Duplicates")
    private void addStops(HashMap<String, Object> train, HashMap<String, String> isl, Date date, boolean isChangedTimeTableNow) {
        // Stops are added in map order. findStationStops sorts them by Index afterwards.
        for (String stationCode : train.keySet()) {
            // The flag picks the timing set. The O* fields (ODC, OAT, ODT) apply before the
            // timetable change, and the N* fields (NDC, NAT, NDT) apply from it on.
            if (!stationCode.equals("TRAIN INFO") && !isChangedTimeTableNow) {
                HashMap<String, String> stationTiming = (HashMap<String, String>) train.get(stationCode);
                // Only stations the train is not deleted at on that date
                if (!isDeletedOn(isl, stationTiming, date)) {
                    HashMap<String, String> sMap = new HashMap<>();
                    // Every station code in the train must exist in stationInfo, or this lookup
                    // fails.
                    sMap.put("StationName", stationInfo.get(stationCode.trim())[0]);
                    sMap.put("Index", getIndex(stationTiming));
                    // Day counts are stored zero-based and shown one-based, so ODC 0 becomes
                    // DayCount "1".
                    sMap.put("DayCount", Integer.toString(getOriginDayCount(stationTiming) + 1));
                    // The source stop shows SRC in place of an arrival time, and the destination
                    // shows DEST in place of a departure time.
                    if (isSource(stationCode, stationTiming)) {
                        sMap.put("Arrival", "SRC");
                    } else {
                        sMap.put("Arrival", getOriginArrivalTime(stationTiming));
                    }
                    if (isDestination(stationCode, stationTiming)) {
                        sMap.put("Departure", "DEST");
                    } else {
                        sMap.put("Departure", getOriginDepartureTime(stationTiming));
                    }
                    // Removes every "--" pair from the class text.
                    sMap.put("Class", getTravelClass(stationTiming).replaceAll("--", ""));
                    stationStops.add(sMap);
                }
            } else if (!stationCode.equals("TRAIN INFO") && isChangedTimeTableNow) {
                HashMap<String, String> stationTiming = (HashMap<String, String>) train.get(stationCode);
                if (!isDeletedOn(isl, stationTiming, date)) {
                    HashMap<String, String> sMap = new HashMap<>();
                    sMap.put("StationName", stationInfo.get(stationCode.trim())[0]);
                    sMap.put("Index", getIndex(stationTiming));
                    sMap.put("DayCount", Integer.toString(getNextDayCount(stationTiming) + 1));
                    if (isSource(stationCode, stationTiming)) {
                        sMap.put("Arrival", "SRC");
                    } else {
                        sMap.put("Arrival", getNextArrivalTime(stationTiming));
                    }
                    if (isDestination(stationCode, stationTiming)) {
                        sMap.put("Departure", "DEST");
                    } else {
                        sMap.put("Departure", getNextDepartureTime(stationTiming));
                    }
                    sMap.put("Class", getTravelClass(stationTiming).replaceAll("--", ""));
                    stationStops.add(sMap);
                }
            }

        }
    }

    /**
     * Add between train.
     *
     * @param trainString           the train string
     * @param from                  the from
     * @param to                    the to
     * @param trainFromTiming       the train from timing
     * @param trainToTiming         the train to timing
     * @param destTiming            the dest timing
     * @param date                  the date
     * @param isChangedTimeTableNow the changed time table now
     */
    @SuppressWarnings("Duplicates")
    private void addBetweenTrain(String trainString, String from, String to, HashMap<String, String> trainFromTiming, HashMap<String, String> trainToTiming, HashMap<String, String> destTiming, Date date, boolean isChangedTimeTableNow) {
        Log.d("addtoAvailableTrains:", "true");
        // Keeps only trains that reach the from station before the to station, by INDEX. From
        // INDEX 3 to INDEX 7 is kept; from 7 to 3 is dropped.
        if (Integer.parseInt(getIndex(trainFromTiming)) < Integer.parseInt(getIndex(trainToTiming))) {
            HashMap<String, String> trainMap = new HashMap<>();
            // The train key is split on '-': part 0 becomes Trainno and part 1 Trainname. Any
            // later parts are dropped, and a key without '-' throws.
            String[] retrievedTrainData = trainString.split("-");
            trainMap.put("Trainno", retrievedTrainData[0]);
            trainMap.put("Trainname", retrievedTrainData[1]);
            trainMap.put("From", from);
            trainMap.put("To", to);
            if (isChangedTimeTableNow) {
                trainMap.put("DepartureFrom", getNextDepartureTime(trainFromTiming));
                trainMap.put("ArrivalTo", getNextArrivalTime(trainToTiming));
            } else {
                trainMap.put("DepartureFrom", getOriginDepartureTime(trainFromTiming));
                trainMap.put("ArrivalTo", getOriginArrivalTime(trainToTiming));
            }
            // Class comes from the train's final destination stop, not from the to station.
            trainMap.put("Class", getTravelClass(destTiming).replaceAll("--", ""));
            // TrainOrigin is the date the train leaves its source, which can be earlier than the
            // travel date.
            trainMap.put("TrainOrigin", dashDateFormat.format(date));
            trainsBetweenStations.add(trainMap);
        }
    }

    /**
     * Add dated train.
     *
     * @param trainString           the train string
     * @param from                  the from
     * @param to                    the to
     * @param trainFromTiming       the train from timing
     * @param trainToTiming         the train to timing
     * @param destTiming            the dest timing
     * @param today                 the today
     * @param date                  the date
     * @param isChangedTimeTableNow the changed time table now
     */
    @SuppressWarnings("Duplicates")
    private void addDatedTrain(String trainString, String from, String to, HashMap<String, String> trainFromTiming, HashMap<String, String> trainToTiming, HashMap<String, String> destTiming, Date today, Date date, boolean isChangedTimeTableNow) {
        Log.d("addtoAvailableTrains:", "true");
        if (Integer.parseInt(getIndex(trainFromTiming)) < Integer.parseInt(getIndex(trainToTiming))) {
            HashMap<String, String> trainMap = new HashMap<>();
            String[] retrievedTrainData = trainString.split("-");
            trainMap.put("Trainno", retrievedTrainData[0]);
            trainMap.put("Trainname", retrievedTrainData[1]);
            trainMap.put("From", from);
            trainMap.put("To", to);
            // Holds the travel day as dd-MMM-yyyy, then " , ", then the weekday.
            // DateDepartureComparator relies on the date coming first.
            trainMap.put("Date", (dashDateFormat.format(today)) + " , " + (weekdayFormat.format(today)));
            if (isChangedTimeTableNow) {
                trainMap.put("DepartureFrom", getNextDepartureTime(trainFromTiming));
                trainMap.put("ArrivalTo", getNextArrivalTime(trainToTiming));
            } else {
                trainMap.put("DepartureFrom", getOriginDepartureTime(trainFromTiming));
                trainMap.put("ArrivalTo", getOriginArrivalTime(trainToTiming));
            }
            trainMap.put("Class", getTravelClass(destTiming).replaceAll("--", ""));
            trainMap.put("TrainOrigin", dashDateFormat.format(date));
            trainsBetweenDated.add(trainMap);
        }
    }

    /**
     * Add station train.
     *
     * @param trainString           the train string
     * @param from                  the from
     * @param to                    the to
     * @param trainFromTiming       the train from timing
     * @param trainToTiming         the train to timing
     * @param date                  the date
     * @param isChangedTimeTableNow the changed time table now
     */
    @SuppressWarnings("Duplicates")
    private void addStationTrain(String trainString, String from, String to, HashMap<String, String> trainFromTiming, HashMap<String, String> trainToTiming, Date date, boolean isChangedTimeTableNow) {
        Log.d("addtoStationTrains:", "true");
        if (Integer.parseInt(getIndex(trainFromTiming)) < Integer.parseInt(getIndex(trainToTiming))) {
            HashMap<String, String> trainMap = new HashMap<>();
            String[] retrievedTrainData = trainString.split("-");
            trainMap.put("Trainno", retrievedTrainData[0]);
            trainMap.put("Trainname", retrievedTrainData[1]);
            trainMap.put("From", from);
            // Stored as "To " plus the destination's name from stationInfo, not its code.
            trainMap.put("To", "To " + stationInfo.get(to)[0]);
            if (isChangedTimeTableNow) {
                trainMap.put("DepartureFrom", getNextDepartureTime(trainFromTiming));
                trainMap.put("ArrivalTo", getNextArrivalTime(trainToTiming));
            } else {
                trainMap.put("DepartureFrom", getOriginDepartureTime(trainFromTiming));
                trainMap.put("ArrivalTo", getOriginArrivalTime(trainToTiming));
            }
            trainMap.put("Class", getTravelClass(trainToTiming).replaceAll("--", ""));
            trainMap.put("TrainOrigin", dashDateFormat.format(date));
            trainsFromStation.add(trainMap);
        }
    }

    /**
     * Is destination boolean.
     *
     * @param stationCode    the station code
     * @param stationTimings the station timings
     * @return the boolean
     */
    private boolean isDestination(String stationCode, HashMap<String, String> stationTimings) {
        // A stop is the destination when its own code equals the DEST field of its timing map.
        return stationCode.equals(stationTimings.get("DEST"));
    }

    /**
     * Is special train boolean.
     *
     * @param trainInfo the train info
     * @return the boolean
     */
    private boolean isSpecialTrain(HashMap<String, String> trainInfo) {
        // Only an SPL of exactly "16" counts. A missing SPL throws.
        return trainInfo.get("SPL").equals("16");
    }

    /**
     * Is source boolean.
     *
     * @param stationCode    the station code
     * @param stationTimings the station timings
     * @return the boolean
     */
    private boolean isSource(String stationCode, HashMap<String, String> stationTimings) {
        // A stop is the source when its own code equals the SRC field of its timing map.
        return stationCode.equals(stationTimings.get("SRC"));
    }

    /**
     * Is sr station boolean.
     *
     * @param stationCode the station code
     * @return the boolean
     */
    static boolean isSrStation(String stationCode) {
        // stationCode must be a stationInfo key. Its second stored part must equal "SR" exactly.
        return stationInfo.get(stationCode)[1].equals("SR");
    }

    /**
     * Runs on day boolean.
     *
     * @param date the date
     * @param isl  the isl
     * @return the boolean
     */
    @SuppressWarnings("Duplicates")
    private boolean runsOnDay(Date date, HashMap<String, String> isl) {
        // Code for day calculation
        boolean result = false;
        int daysIndex = 0;
        // EE with Locale.US always gives English three-letter names, so the switch matches
        // whatever the device language is. Mon maps to 0 through Sun to 6, matching the order of
        // DAYS.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.US);
        String day = dayFormat.format(date);
        switch (day) {
            case "Mon":
                daysIndex = 0;
                break;
            case "Tue":
                daysIndex = 1;
                break;
            case "Wed":
                daysIndex = 2;
                break;
            case "Thu":
                daysIndex = 3;
                break;
            case "Fri":
                daysIndex = 4;
                break;
            case "Sat":
                daysIndex = 5;
                break;
            case "Sun":
                daysIndex = 6;
                break;
            default:
                throw new IllegalArgumentException(day);
        }
        //Code for day calculation

        String[] trDays = isl.get("DAYS").split("-");
        // DAYS must hold seven '-' separated flags, Monday first. Any value other than "0" means
        // the train runs, so "1-1-1-1-1-0-0" runs Monday to Friday.
        result = !(trDays[daysIndex].equals("0"));
        Log.d("Train runs on" + day + ":", Boolean.toString(result));
        return result;
    }

    /**
     * Is delete flagged boolean.
     *
     * @param par   the par
     * @param runID the run id
     * @param date  the date
     * @param isl   the isl
     * @return the boolean
     */
    private boolean isDeleteFlagged(char par, int runID, Date date, HashMap<String, String> isl) {
        // par selects the rule for the DF<n>..DT<n> window of runID n. D and R delete inside the
        // window, A deletes outside it, P always deletes, and any other letter never deletes. For
        // A, an unparseable window counts as outside, so the stop is deleted.
        boolean isDelFlagged = true;
        switch (par) {
            case 'D':
                isDelFlagged = isWithinSwitchPeriod(date, runID, isl);
                break;
            case 'A':
                isDelFlagged = !(isWithinSwitchPeriod(date, runID, isl));
                break;
            case 'P':
                isDelFlagged = true;
                break;
            case 'R':
                isDelFlagged = isWithinSwitchPeriod(date, runID, isl);
                break;
            default:
                isDelFlagged = false;
        }
        Log.d("Delete Flag", Boolean.toString(isDelFlagged));
        return isDelFlagged;
    }

    /**
     * Is deleted on boolean.
     *
     * @param isl            the isl
     * @param stationTimings the station timings
     * @param date           the date
     * @return the boolean
     */
    private boolean isDeletedOn(HashMap<String, String> isl, HashMap<String, String> stationTimings, Date date) {
        if (stationTimings.containsKey("DELSW")) {
            // DELSW must hold at least four characters: letter, digit, letter, digit, as in
            // "D1A2". Run ids are single digits. The stop is deleted if either pair says so.
            char[] deleteSwitch = stationTimings.get("DELSW").toCharArray();
            char par = deleteSwitch[0];
            int runID = Integer.parseInt(String.valueOf(deleteSwitch[1]));
            boolean isDeleted = isDeleteFlagged(par, runID, date, isl);
            par = deleteSwitch[2];
            runID = Integer.parseInt(String.valueOf(deleteSwitch[3]));
            isDeleted |= isDeleteFlagged(par, runID, date, isl);
            Log.d("DeleteSwitch If:", "true");
            return isDeleted;
        } else {
            Log.d("DeleteSwitch Else:", "false");
            return false;
        }
    }

    /**
     * Minus days date.
     *
     * @param date           the date
     * @param numberOfDays the number of days
     * @return the date
     */
    private Date minusDays(Date date, int numberOfDays) {
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);
        // Day 10 minus 2 gives day 8. Calendar rolls back across month and year boundaries as
        // needed.
        calendarDate.add(Calendar.DAY_OF_MONTH, -numberOfDays);
        return calendarDate.getTime();
    }


    /**
     * Load train names.
     *
     * @return the arraylist
     */
    static ArrayList<String> loadTrainNames() {
        // Rebuilt on every call. Each entry is shown as "second part - first part".
        trainNames = new ArrayList<String>();
        String[] reservedIsls = getReservedIslList();
        for (String reservedIsl : reservedIsls) {
            String[] isl = reservedIsl.split("-");
            trainNames.add(isl[1].trim() + " - " + isl[0].trim());
        }
        return trainNames;
    }

    /**
     * Gets travel class.
     *
     * @param stationTiming the station timing
     * @return the travel class
     */
    private String getTravelClass(HashMap<String, String> stationTiming) {
        return stationTiming.get("CLASS");
    }

    /**
     * Gets index.
     *
     * @param stationTiming the station timing
     * @return the index
     */
    private String getIndex(HashMap<String, String> stationTiming) {
        return stationTiming.get("INDEX");
    }

    /**
     * Gets next arrival time.
     *
     * @param stationTiming the station timing
     * @return the next arrival time
     */
    private String getNextArrivalTime(HashMap<String, String> stationTiming) {
        return stationTiming.get("NAT");
    }

    /**
     * Gets next day count.
     *
     * @param stationTiming the station timing
     * @return the next day count
     */
    private int getNextDayCount(HashMap<String, String> stationTiming) {
        return Integer.parseInt(stationTiming.get("NDC"));
    }

    /**
     * Gets next departure time.
     *
     * @param stationTiming the station timing
     * @return the next departure time
     */
    private String getNextDepartureTime(HashMap<String, String> stationTiming) {
        return stationTiming.get("NDT");
    }

    /**
     * Gets origin arrival time.
     *
     * @param stationTiming the station timing
     * @return the origin arrival time
     */
    private String getOriginArrivalTime(HashMap<String, String> stationTiming) {
        return stationTiming.get("OAT");
    }

    /**
     * Gets origin day count.
     *
     * @param stationTiming the station timing
     * @return the origin day count
     */
    private int getOriginDayCount(HashMap<String, String> stationTiming) {
        return Integer.parseInt(stationTiming.get("ODC"));
    }

    /**
     * Gets origin departure time.
     *
     * @param stationTiming the station timing
     * @return the origin departure time
     */
    private String getOriginDepartureTime(HashMap<String, String> stationTiming) {
        return stationTiming.get("ODT");
    }

    /**
     * Gets reserved isl list.
     *
     * @return the reserved isl list
     */
    private static String[] getReservedIslList() {
        // Needs appContext, which the constructor sets.
        return appContext.getResources().getStringArray(R.array.reservedISLs);
    }

    /**
     * Load sr train names.
     *
     * @return the arraylist
     */
    static ArrayList<String> loadSrTrainNames() {
        srTrainNames = new ArrayList<String>();
        String[] reservedIsls = getReservedIslList();
        for (String reservedIsl : reservedIsls) {
            String[] isl = reservedIsl.split("-");
            // Only entries whose third part, trimmed, is "SR" are listed.
            if (isl[2].trim().equals("SR")) {
                srTrainNames.add(isl[1].trim() + " - " + isl[0].trim());
            }
        }
        return srTrainNames;
    }

    /**
     * Gets time change.
     *
     * @param isl the isl
     * @return the time change
     * @throws ParseException the parse exception
     */
    private Date getTimeChange(HashMap<String, String> isl) throws ParseException {
        // TTCHNG is the switch date. Dates before it use the O* timings; dates on or after it use
        // the N* timings. A missing or malformed value throws to the caller.
        return slashDateFormat.parse(isl.get("TTCHNG"));
    }

    /**
     * Gets train keys.
     *
     * @return the train keys
     */
    protected static Set<String> getTrainKeys() {
        return trainKeys;
    }

    /**
     * Load reserved trains.
     */
    static void loadReservedTrains() {
        // trainsData and stationInfo are replaced here. trainKeys is taken right after the
        // listener is registered.
        final com.google.firebase.database.DatabaseReference reservedRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("RESERVED TRAINS");
        // LinkedHashMap keeps trains in the order they are put.
        trainsData = new LinkedHashMap<String, Object>();
        loadStationInfo();
        reservedRef.addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError firebaseError) {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // Values are later cast to HashMap<String, Object> keyed by station code plus
                // "TRAIN INFO", so the stored data must have that shape.
                for (com.google.firebase.database.DataSnapshot trainInfo : dataSnapshot.getChildren()) {
                    // Information retrieved for each train
                    trainsData.put(trainInfo.getKey(), trainInfo.getValue());
                }
            }
        });
        // Because this is a live key view, trains put by the callback after this line are still
        // visible through getTrainKeys.
        loadTrainKeys();
    }

    /**
     * Find trains between dated array list.
     *
     * @param fromStation the from station
     * @param toStation   the to station
     * @return the array list
     */
    ArrayList<HashMap<String, String>> findTrainsBetweenDated(String fromStation, String toStation) {
        // Scans the next 30 days starting tomorrow. The date is advanced before first use, so day
        // offsets 1 to 30 are checked.
        trainsBetweenDated = new ArrayList<HashMap<String, String>>();
        Calendar today = Calendar.getInstance();
        try {
            // Midnight, like the parsed VF/VT, AF/AT, DF/DT and TTCHNG dates, so end days count.
            today.setTime(slashDateFormat.parse(slashDateFormat.format(today.getTime())));
            for (int i = 0; i < 30; i++) {
                today.add(Calendar.DAY_OF_MONTH, 1);
                for (String trainString : trainsData.keySet()) {
                    HashMap<String, Object> trainTimings = (HashMap<String, Object>) trainsData.get(trainString);
                    HashMap<String, String> trainInfo = (HashMap<String, String>) trainTimings.get("TRAIN INFO");
                    if (trainTimings.containsKey(fromStation) && trainTimings.containsKey(toStation)) {
                        // Only special trains are listed in this dated search.
                        if (isSpecialTrain(trainInfo)) {
                                HashMap<String, String> trainFromTiming = (HashMap<String, String>) trainTimings.get(fromStation);
                                HashMap<String, String> trainToTiming = (HashMap<String, String>) trainTimings.get(toStation);
                                HashMap<String, String> destTiming = (HashMap<String, String>) trainTimings.get(trainToTiming.get("DEST"));
                                // ODC and NDC give how many days after leaving its source the
                                // train reaches fromStation, and subtracting gives the origin
                                // date. For travel on day 10 with ODC 1, the train left on day 9.
                                // Day 9 is the date checked against DAYS, validity and the active
                                // windows.
                                int originDayCount = getOriginDayCount(trainFromTiming);
                                int nextDayCount = getNextDayCount(trainFromTiming);
                                // Two runs are tested per train: one under the old timetable,
                                // dated before TTCHNG, and one under the new, dated on or after
                                // it. Since ODC and NDC can differ, each run uses its own origin
                                // date.
                                Date originTrainDate = minusDays(today.getTime(), originDayCount);
                                Date nextTrainDate = minusDays(today.getTime(), nextDayCount);
                                Log.d("BetweenStations(Old): ", trainString);
                                // Checks for the same day when not changed timetable
                                if (runsOnDay(originTrainDate, trainInfo) && originTrainDate.before(getTimeChange(trainInfo)) && isWithinValidity(originTrainDate, trainInfo) && isActiveWithinPeriod(originTrainDate, trainInfo)) {
                                    // The train must not be deleted at either end on its origin
                                    // date.
                                    boolean isDeletedOnFrom = isDeletedOn(trainInfo, trainFromTiming, originTrainDate);
                                    boolean isDeletedOnTo = isDeletedOn(trainInfo, trainToTiming, originTrainDate);
                                    if (!isDeletedOnFrom && !isDeletedOnTo) {
                                        addDatedTrain(trainString, fromStation, toStation, trainFromTiming, trainToTiming, destTiming, today.getTime(), originTrainDate, false);
                                    }
                                }
                                Log.d("BetweenStations(New): ", trainString);
                                if (runsOnDay(nextTrainDate, trainInfo) && (nextTrainDate.after(getTimeChange(trainInfo)) || nextTrainDate.equals(getTimeChange(trainInfo))) && isWithinValidity(nextTrainDate, trainInfo) && isActiveWithinPeriod(nextTrainDate, trainInfo)) {
                                    boolean isDeletedOnFrom = isDeletedOn(trainInfo, trainFromTiming, nextTrainDate);
                                    boolean isDeletedOnTo = isDeletedOn(trainInfo, trainToTiming, nextTrainDate);
                                    if (!isDeletedOnFrom && !isDeletedOnTo) {
                                        addDatedTrain(trainString, fromStation, toStation, trainFromTiming, trainToTiming, destTiming, today.getTime(), nextTrainDate, true);
                                    }
                                }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the whole scan. Trains gathered so far are still sorted and
            // returned.
            Log.e("Trains Exception", ex.getMessage());
        }
        // Sorts by travel date, then by departure text.
        Collections.sort(trainsBetweenDated, new DateDepartureComparator("Date", "DepartureFrom"));
        return trainsBetweenDated;
    }

    /**
     * Find station stops array list.
     *
     * @param isl  the isl
     * @param date the date
     * @return the array list
     * @throws ParseException the parse exception
     */
    ArrayList<HashMap<String, String>> findStationStops(String isl, Date date) throws ParseException {
        // Each call starts a fresh list, so a list returned earlier is left unchanged.
        stationStops = new ArrayList<HashMap<String, String>>();
        // Only the first space-separated word of isl is used, and it is matched as a substring of
        // each train key.
        String[] trainFromStationInfo = isl.split(" ");
        Set<String> currentTrainKeys = getTrainKeys();
        for (String trainString : currentTrainKeys) {
            // Train info for each train
            HashMap<String, Object> trainTimings = (HashMap<String, Object>) trainsData.get(trainString);
            HashMap<String, String> trainInfo = (HashMap<String, String>) trainTimings.get("TRAIN INFO");
            if (isWithinValidity(date, trainInfo) && trainString.contains(trainFromStationInfo[0]) && runsOnDay(date, trainInfo) && isActiveWithinPeriod(date, trainInfo)) {
                // A date is either before TTCHNG or on or after it, so each train adds its stops
                // at most once.
                if (date.before(getTimeChange(trainInfo))) {
                    addStops(trainTimings, trainInfo, date, false);
                } else if (date.after(getTimeChange(trainInfo)) || date.equals(getTimeChange(trainInfo))) {
                    addStops(trainTimings, trainInfo, date, true);
                }
            }
        }
        // Sorts by stored Index, then overwrites Index with positions 1..n so deleted stops leave
        // no gaps. Indices 1, 2, 5 become 1, 2, 3.
        Collections.sort(stationStops, new IndexComparator("Index"));
        int i = 0;
        for (HashMap<String, String> s : stationStops) {
            i++;
            s.put("Index", Integer.toString(i));
        }
        return stationStops;
    }

    /**
     * Find trains from station array list.
     *
     * @param trainFrom the train from
     * @param timestamp the timestamp
     * @return the array list
     */
    ArrayList<HashMap<String, String>> findTrainsFromStation(String trainFrom, Date timestamp) {
        trainsFromStation = new ArrayList<HashMap<String, String>>();
        Set<String> currentTrainKeys = getTrainKeys();
        for (String trainString : currentTrainKeys) {
            HashMap<String, Object> trainTimings = (HashMap<String, Object>) trainsData.get(trainString);
            if (trainTimings.containsKey(trainFrom)) {
                HashMap<String, String> trainInfo = (HashMap<String, String>) trainTimings.get("TRAIN INFO");
                HashMap<String, String> trainFromTiming = (HashMap<String, String>) trainTimings.get(trainFrom);
                // The to end is the train's final destination, read from DEST and trimmed to match
                // station keys.
                String destinationCode = trainFromTiming.get("DEST").trim();
                HashMap<String, String> trainToTiming = (HashMap<String, String>) trainTimings.get(destinationCode);
                int originDayCount = getOriginDayCount(trainFromTiming);
                int nextDayCount = getNextDayCount(trainFromTiming);
                // Origin dates come from ODC and NDC, as in findTrainsBetweenDated.
                Date originTrainDate = minusDays(timestamp, originDayCount);
                Date nextTrainDate = minusDays(timestamp, nextDayCount);
                // Checks for the same day when not changed timetable
                try {
                    // Failures in this block are caught per train, so one bad record drops only
                    // that train.
                    if (runsOnDay(originTrainDate, trainInfo) && originTrainDate.before(getTimeChange(trainInfo)) && isWithinValidity(originTrainDate, trainInfo) && isActiveWithinPeriod(originTrainDate, trainInfo)) {
                        boolean isDeletedOnFrom = isDeletedOn(trainInfo, trainFromTiming, originTrainDate);
                        boolean isDeletedOnTo = isDeletedOn(trainInfo, trainToTiming, originTrainDate);
                        if (!isDeletedOnFrom && !isDeletedOnTo) {
                            addStationTrain(trainString, trainFrom, destinationCode, trainFromTiming, trainToTiming, originTrainDate, false);
                        }
                    }
                    if (runsOnDay(nextTrainDate, trainInfo) && (nextTrainDate.after(getTimeChange(trainInfo)) || nextTrainDate.equals(getTimeChange(trainInfo))) && isWithinValidity(nextTrainDate, trainInfo) && isActiveWithinPeriod(nextTrainDate, trainInfo)) {
                        boolean isDeletedOnFrom = isDeletedOn(trainInfo, trainFromTiming, nextTrainDate);
                        boolean isDeletedOnTo = isDeletedOn(trainInfo, trainToTiming, nextTrainDate);
                        if (!isDeletedOnFrom && !isDeletedOnTo) {
                            addStationTrain(trainString, trainFrom, destinationCode, trainFromTiming, trainToTiming, nextTrainDate, true);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("Inside Function", ex.getMessage());
                }
            }
        }
        // Sorted by departure time compared as text.
        Collections.sort(trainsFromStation, new FieldComparator("DepartureFrom"));
        return trainsFromStation;
    }

    /**
     * Find trains between stations array list.
     *
     * @param fromStation the from station
     * @param to          the to
     * @param date        the date
     * @return the array list
     */
    ArrayList<HashMap<String, String>> findTrainsBetweenStations(String fromStation, String to, Date date) {
        trainsBetweenStations = new ArrayList<HashMap<String, String>>();
        // A single failing train ends the whole loop. What was gathered so far is still sorted and
        // returned.
        try {
            for (String trainString : trainsData.keySet()) {
                HashMap<String, Object> trainTimings = (HashMap<String, Object>) trainsData.get(trainString);
                if (trainTimings.containsKey(fromStation) && trainTimings.containsKey(to)) {
                    HashMap<String, String> trainInfo = (HashMap<String, String>) trainTimings.get("TRAIN INFO");
                    HashMap<String, String> trainFromTiming = (HashMap<String, String>) trainTimings.get(fromStation);
                    HashMap<String, String> trainToTiming = (HashMap<String, String>) trainTimings.get(to);
                    // destTiming is the stop named by the to station's DEST field, and its CLASS
                    // is what is shown.
                    HashMap<String, String> destTiming = (HashMap<String, String>) trainTimings.get(trainToTiming.get("DEST"));
                    int originDayCount = getOriginDayCount(trainFromTiming);
                    int nextDayCount = getNextDayCount(trainFromTiming);
                    // Each candidate run gets its own origin date from ODC or NDC.
                    Date originTrainDate = minusDays(date, originDayCount);
                    Date nextTrainDate = minusDays(date, nextDayCount);
                    Log.d("BetweenStations(Old): ", trainString);
                    // Checks for the same day when not changed timetable
                    if (runsOnDay(originTrainDate, trainInfo) && originTrainDate.before(getTimeChange(trainInfo)) && isWithinValidity(originTrainDate, trainInfo) && isActiveWithinPeriod(originTrainDate, trainInfo)) {
                        boolean isDeletedOnFrom = isDeletedOn(trainInfo, trainFromTiming, originTrainDate);
                        boolean isDeletedOnTo = isDeletedOn(trainInfo, trainToTiming, originTrainDate);
                        if (!isDeletedOnFrom && !isDeletedOnTo) {
                            addBetweenTrain(trainString, fromStation, to, trainFromTiming, trainToTiming, destTiming, originTrainDate, false);
                        }
                    }
                    Log.d("BetweenStations(New): ", trainString);
                    if (runsOnDay(nextTrainDate, trainInfo) && (nextTrainDate.after(getTimeChange(trainInfo)) || nextTrainDate.equals(getTimeChange(trainInfo))) && isWithinValidity(nextTrainDate, trainInfo) && isActiveWithinPeriod(nextTrainDate, trainInfo)) {
                        boolean isDeletedOnFrom = isDeletedOn(trainInfo, trainFromTiming, nextTrainDate);
                        boolean isDeletedOnTo = isDeletedOn(trainInfo, trainToTiming, nextTrainDate);
                        if (!isDeletedOnFrom && !isDeletedOnTo) {
                            addBetweenTrain(trainString, fromStation, to, trainFromTiming, trainToTiming, destTiming, nextTrainDate, true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Trains Exception", ex.getMessage());
        }
        Collections.sort(trainsBetweenStations, new FieldComparator("DepartureFrom"));
        return trainsBetweenStations;
    }
}
