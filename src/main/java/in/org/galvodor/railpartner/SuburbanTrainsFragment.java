/*
 * Builds the list of suburban trains that run directly between two chosen stations on a chosen
 * date, and shows it in a ListView. onCreateView reads the station and date arguments, loads the
 * bundled suburban.json schedule into scheduleJson, and works out the station codes and the SUNDAY
 * or WEEKDAY section before calling loadTrains. loadTrains converts that section to nested maps
 * and lists, keeps trains that stop at the origin before the destination, and passes each one to
 * addTrain, which adds one row map per train to trainList. The rows are then sorted by departure
 * time and bound through a SimpleAdapter that colours each row from the stored "Sex" preference.
 */
package in.org.galvodor.railpartner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuburbanTrainsFragment extends Fragment {

    View rootView;
    JSONObject scheduleJson;
    ListView listView
            ;
    /**
     * fromStation and toStation hold the raw argument strings, while loadTrains has locals with
     * the same names that hold bare station codes. trainNo is overwritten for each train that
     * loadTrains visits.
     */
    String fromStation, toStation, journeyDate, dayType, trainNo;
    /**
     * Dash-separated parts of the station arguments; the code is read from index 1, so "Name -
     * MSB" yields "MSB" after trimming.
     */
    String[] fromParts, toParts;
    /**
     * Station codes used as keys into each train's stop map, possibly carrying a -D or -A suffix
     * added in onCreateView.
     */
    String fromCode, toCode;
    /**
     * One LinkedHashMap per listed train; the SimpleAdapter reads this same list object, so it is
     * sorted in place.
     */
    ArrayList<Map<String, String>> trainList;
    String timePattern = "HH:mm";
    String datePattern = "dd-MM-yy";
    String prefsName = "MySettings";
    /**
     * Parsing with HH:mm gives a Date on the epoch day, so only the time of day counts when times
     * are compared.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, Locale.US);
    /**
     * journeyDate must match this pattern, leading space included, or parsing in onCreateView and
     * addTrain throws.
     */
    String fullDatePattern = " dd-MMM-yy , E";
    String dayPattern = "E";
    SimpleDateFormat fullDateFormat = new SimpleDateFormat(fullDatePattern, Locale.US);
    SimpleDateFormat dayFormat = new SimpleDateFormat(dayPattern, Locale.US);
    SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);


    /**
     * Adds one row for a train to trainList, unless the journey is today and the train has already
     * left. ftime and ttime are normalised to HH:mm and stored under the station codes f and t, so
     * the adapter's time columns find them by those keys. Any parse failure shows an error dialog
     * and that train is skipped.
     */
    private void addTrain(String trainNo, String trainType, String ft, String f, String ftime, String t, String ttime) {
        try {
            String fFormattedTime, tFormattedTime;
            Date fd, td, now, currTime;
            String tt, st, sj, cd;
            // Parsing and then formatting pads the times, so "8:05" becomes "08:05", which keeps
            // the later string sort chronological.
            fFormattedTime = timeFormat.format(timeFormat.parse(ftime));
            tFormattedTime = timeFormat.format(timeFormat.parse(ttime));
            fd = timeFormat.parse(fFormattedTime);
            td = timeFormat.parse(tFormattedTime);
            // The current time goes through the same format and parse so that it sits on the same
            // epoch day as fd and td and can be compared with them directly.
            now = new Date();
            st = timeFormat.format(now);
            currTime = timeFormat.parse(st);
            // Both dates are reduced to dd-MM-yy so that the journey day and today compare as
            // plain strings.
            sj = dateFormat.format(fullDateFormat.parse(journeyDate));
            cd = dateFormat.format(now);

            // Travel time in minutes, wrapping past midnight
            long tts;
            // If departure is later than arrival, the train crosses midnight: 23:50 to 00:20 gives
            // 1440 - 1430 + 20 = 30. Timezone offsets in getTime cancel because both times carry
            // the same one.
            if (fd.getTime() > td.getTime()) {
                tts = (24 * 60) - (fd.getTime() / (60 * 1000)) + (td.getTime() / (60 * 1000));
            } else {
                // Same-day case, e.g. 08:10 to 09:05 gives 55.
                tts = (td.getTime() - fd.getTime()) / (60 * 1000);
            }
            tt = Long.toString(tts) + " mins";

            // For today's journey only trains departing at or after the current minute are kept; a
            // departure equal to now still qualifies.
            if ((currTime.getTime() <= fd.getTime()) && sj.equals(cd)) {
                Map<String, String> trainNumberMap = new LinkedHashMap<String, String>();
                trainNumberMap.put("TrainNo", trainNo);
                trainNumberMap.put("TrainType", trainType);
                trainNumberMap.put("FromAndTo", ft);
                trainNumberMap.put(f, fFormattedTime);
                trainNumberMap.put(t, tFormattedTime);
                trainNumberMap.put("TravelTime", tt);
                trainNumberMap.put("From", f);
                trainNumberMap.put("To", t);
                trainList.add(trainNumberMap);
            } else if (!sj.equals(cd)) {
                Map<String, String> trainNumberMap = new LinkedHashMap<String, String>();
                trainNumberMap.put("TrainNo", trainNo);
                trainNumberMap.put("TrainType", trainType);
                trainNumberMap.put("FromAndTo", ft);
                trainNumberMap.put(f, fFormattedTime);
                trainNumberMap.put(t, tFormattedTime);
                trainNumberMap.put("TravelTime", tt);
                trainNumberMap.put("From", f);
                trainNumberMap.put("To", t);
                trainList.add(trainNumberMap);
            }
        } catch (Exception e) {
            UiHelper.showErrorDialog(this.getActivity(), "Adding to Hash Map", e.getMessage());
        }
    }


    /**
     * Scans schedule section d (SUNDAY or WEEKDAY) for trains whose stop map holds both stop keys
     * f and t, with f's sequence number lower than t's. Each stop value is a list read as [time,
     * sequence]. Matching trains go to addTrain, then trainList is sorted, and an empty result
     * shows a dialog instead of binding the adapter.
     */
    private void loadTrains (String f, String t, String d) {
        LinkedHashMap<String, Object> x;
        LinkedHashMap<String, Object> y;
        ArrayList<Object> records;
        String fromStation = "";
        String toStation = "";
        String c = "";
        SimpleAdapter trainNumberAdapter;

        try {
            // scheduleJson.get throws JSONException when the day key is absent, and the outer
            // catch turns that into a dialog.
            x = toMap((JSONObject) scheduleJson.get(d));
            for (Map.Entry<String, Object> lt : x.entrySet()) {
                trainNo = lt.getKey();
                // The casts hold because jsonObjectToMap builds LinkedHashMap instances and
                // jsonArrayToList builds ArrayList instances.
                y = (LinkedHashMap<String, Object>) lt.getValue();
                // Station codes without the direction suffix
                c = fromCode.contains("-") ? fromCode.split("-")[0] : fromCode;
                // These bare codes are the keys addTrain uses for the times and the keys the
                // adapter below reads for its time columns; they are the same for every train.
                fromStation = c;
                c = toCode.contains("-") ? toCode.split("-")[0] : toCode;
                toStation = c;
                if (y.containsKey(f) && y.containsKey(t)) {
                    records = (ArrayList<Object>) y.get(f);
                    // Index 1 of a stop record is its position along the route; toString followed
                    // by parseInt accepts either a JSON number or a numeric string.
                    int f1 = Integer.parseInt(records.get(1).toString());
                    records = (ArrayList<Object>) y.get(t);
                    int f2 = Integer.parseInt(records.get(1).toString());
                    // A lower position at the origin means the train runs from f towards t; trains
                    // running the other way are skipped.
                    if (f1 < f2) {
                        int size, start, end;
                        String ft, tt, tipe, ftime, ttime;
                        // The origin-destination label uses the first and last keys of the stop
                        // map in JSON order. When TRAINTYPE is present the first key is skipped,
                        // so this branch expects TRAINTYPE to come first; for keys TRAINTYPE,
                        // MSB-D, ..., TBM-A the label is MSB-TBM once the suffixes are stripped.
                        if (y.containsKey("TRAINTYPE")) {
                            Object[] key = y.keySet().toArray();
                            start = 1;
                            size = y.size();
                            end = size - 1;
                            String sst = key[start].toString();
                            String dst = key[end].toString();
                            if (sst.contains("-")) {
                                sst = sst.split("-")[0];
                            }
                            if (dst.contains("-")) {
                                dst = dst.split("-")[0];
                            }
                            ft = sst + "-" + dst;
                            tt = trainNo;
                            tipe = y.get("TRAINTYPE").toString();
                            records = (ArrayList<Object>) y.get(f);
                            ftime = records.get(0).toString();
                            records = (ArrayList<Object>) y.get(t);
                            ttime = records.get(0).toString();
                            addTrain(tt, tipe, ft, fromStation, ftime, toStation, ttime);
                        } else {
                            // Without TRAINTYPE every key is a stop, so the label starts at index
                            // 0 and the train type is left empty.
                            Object[] key = y.keySet().toArray();
                            start = 0;
                            size = y.size();
                            end = size - 1;
                            String sst = key[start].toString();
                            String dst = key[end].toString();
                            if (sst.contains("-")) {
                                sst = sst.split("-")[0];
                            }
                            if (dst.contains("-")) {
                                dst = dst.split("-")[0];
                            }
                            ft = sst + "-" + dst;
                            tt = trainNo;
                            tipe = "";
                            records = (ArrayList<Object>) y.get(f);
                            ftime = records.get(0).toString();
                            records = (ArrayList<Object>) y.get(t);
                            ttime = records.get(0).toString();
                            addTrain(tt, tipe, ft, fromStation, ftime, toStation, ttime);
                        }
                    }
                }
            }
            // The key array pairs each row map key with a view id; fromStation and toStation here
            // are the bare codes, so the time views show the values addTrain stored under those
            // codes.
            trainNumberAdapter = new SimpleAdapter(this.getActivity(), trainList, R.layout.suburban_list,
                    new String[]{"TrainNo", "TrainType", "FromAndTo", "From", "To", fromStation, toStation, "TravelTime"},
                    new int[]{R.id.tvTrainNumber, R.id.tvTrainType, R.id.tvTrainFromTo, R.id.tvStationFrom, R.id.tvStationTo, R.id.tvTimeFrom, R.id.tvTimeTo, R.id.tvTravelTime}) {

                // Colours the train number, type and route views of each row. Every branch sets
                // both the background and the text colour, because recycled row views would
                // otherwise keep the colours of an earlier row.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    String sex;
                    // The preference is read again for each row drawn; any value other than MALE
                    // or FEMALE leaves the default colouring.
                    SharedPreferences MyPrefs = Objects.requireNonNull(getActivity()).getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    sex = MyPrefs.getString("Sex", "");

                    View view = super.getView(position, convertView, parent);
                    TextView tvTrainType = view.findViewById(R.id.tvTrainType);
                    TextView tvTrainFromTo = view.findViewById(R.id.tvTrainFromTo);
                    TextView tvTrainNumber = view.findViewById(R.id.tvTrainNumber);
                    // Changing Text Colour
                    Object o = getItem(position);
                    if (o.toString().contains("FAST")) {
                        tvTrainType.setBackgroundColor(getResources().getColor(R.color.green));
                        tvTrainType.setTextColor(Color.WHITE);
                        tvTrainFromTo.setBackgroundColor(getResources().getColor(R.color.green));
                        tvTrainFromTo.setTextColor(Color.WHITE);
                        tvTrainNumber.setBackgroundColor(getResources().getColor(R.color.green));
                        tvTrainNumber.setTextColor(Color.WHITE);
                    } else {
                        tvTrainType.setBackgroundColor(getResources().getColor(R.color.lv_suburban_bg));
                        tvTrainType.setTextColor(Color.WHITE);
                        tvTrainFromTo.setBackgroundColor(getResources().getColor(R.color.lv_suburban_bg));
                        tvTrainFromTo.setTextColor(Color.WHITE);
                        tvTrainNumber.setBackgroundColor(getResources().getColor(R.color.lv_suburban_bg));
                        tvTrainNumber.setTextColor(Color.WHITE);
                    }
                    // For MALE, a row containing LADIES in any case turns red, and this takes
                    // precedence over FAST; the upper-casing makes this check case-insensitive,
                    // unlike the others.
                    if (sex.equals("MALE")) {
                        if (getItem(position).toString().toUpperCase().contains("LADIES")) {
                            tvTrainType.setBackgroundColor(getResources().getColor(R.color.red));
                            tvTrainType.setTextColor(Color.WHITE);
                            tvTrainFromTo.setBackgroundColor(getResources().getColor(R.color.red));
                            tvTrainFromTo.setTextColor(Color.WHITE);
                            tvTrainNumber.setBackgroundColor(getResources().getColor(R.color.red));
                            tvTrainNumber.setTextColor(Color.WHITE);
                        } else if (getItem(position).toString().toUpperCase().contains("FAST")) {
                            tvTrainType.setBackgroundColor(getResources().getColor(R.color.green));
                            tvTrainType.setTextColor(Color.WHITE);
                            tvTrainFromTo.setBackgroundColor(getResources().getColor(R.color.green));
                            tvTrainFromTo.setTextColor(Color.WHITE);
                            tvTrainNumber.setBackgroundColor(getResources().getColor(R.color.green));
                            tvTrainNumber.setTextColor(Color.WHITE);
                        } else {
                            tvTrainType.setBackgroundColor(getResources().getColor(R.color.lv_suburban_bg));
                            tvTrainType.setTextColor(Color.WHITE);
                            tvTrainFromTo.setBackgroundColor(getResources().getColor(R.color.lv_suburban_bg));
                            tvTrainFromTo.setTextColor(Color.WHITE);
                            tvTrainNumber.setBackgroundColor(getResources().getColor(R.color.lv_suburban_bg));
                            tvTrainNumber.setTextColor(Color.WHITE);
                        }
                    } else if (sex.equals("FEMALE")) {
                        // For FEMALE, rows containing LADIES or FAST in exact case are green; all
                        // other rows get the default colour.
                        if (getItem(position).toString().contains("LADIES") || (getItem(position).toString().contains("FAST"))) {
                            tvTrainType.setBackgroundColor(getResources().getColor(R.color.green));
                            tvTrainType.setTextColor(Color.WHITE);
                            tvTrainFromTo.setBackgroundColor(getResources().getColor(R.color.green));
                            tvTrainFromTo.setTextColor(Color.WHITE);
                            tvTrainNumber.setBackgroundColor(getResources().getColor(R.color.green));
                            tvTrainNumber.setTextColor(Color.WHITE);
                        } else {
                            tvTrainType.setBackgroundColor(getResources().getColor(R.color.lv_suburban_bg));
                            tvTrainType.setTextColor(Color.WHITE);
                            tvTrainFromTo.setBackgroundColor(getResources().getColor(R.color.lv_suburban_bg));
                            tvTrainFromTo.setTextColor(Color.WHITE);
                            tvTrainNumber.setBackgroundColor(getResources().getColor(R.color.lv_suburban_bg));
                            tvTrainNumber.setTextColor(Color.WHITE);
                        }
                    }
                    return view;
                }
            };
            try {
                // Sorting happens after the adapter is built but works on the same list instance,
                // so the adapter shows the sorted order.
                trainList = sortTrains(trainList, fromStation);
            } catch (Exception e) {
                UiHelper.showErrorDialog(this.getActivity(), "Unable to Sort", e.getMessage());
            }
            // An empty result leaves the ListView without an adapter, since onCreateView set it to
            // null.
            if (trainList.isEmpty()) {
                UiHelper.showDialogWithCallback(this.getActivity(), getParentFragmentManager(), "Search Info", "No Direct Trains available");
            } else
                listView.setAdapter(trainNumberAdapter);
        } catch (JSONException e) {
            UiHelper.showErrorDialog(this.getActivity(), "doStuff", e.getMessage());
        }
    }

    /**
     * Sorts the list in place by the time stored under the key from, and returns the same list
     * object.
     */
    private ArrayList<Map<String, String>> sortTrains(ArrayList<Map<String, String>> trainList, String from) {
        Collections.sort(trainList, new StationTimeComparator(from));
        return trainList;
    }


    /**
     * Orders row maps by the string stored under sortKey. Zero-padded HH:mm strings sort
     * chronologically, e.g. "09:05" before "10:15"; a row missing the key gives null and the
     * comparison throws.
     */
    class StationTimeComparator implements Comparator<Map<String, String>> {
        private final String sortKey;

        StationTimeComparator(String key) {
            this.sortKey = key;
        }

        @Override
        public int compare(Map<String, String> a, Map<String, String> b) {
            return a.get(sortKey).compareTo(b.get(sortKey));
        }
    }

    /**
     * Returns an empty map for JSONObject.NULL; otherwise returns a deep conversion of the object
     * to nested maps and lists.
     */
    public static LinkedHashMap<String, Object> toMap(JSONObject object) throws JSONException {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

        // Check if JSONObject is not NULL.
        if (object != JSONObject.NULL) {
            map = jsonObjectToMap(object);
        }
        // Finally this method returns a LinkedHashMap of the JSONObject.
        return map;
    }

    /**
     * Reads the whole suburban.json asset into a UTF-8 string, sizing the buffer from available()
     * and reading once. On IOException it shows an error dialog and returns null, so the
     * JSONObject construction in onCreateView fails inside its own catch.
     */
    private String readJsonAsset() {
        String json;
        try {
            InputStream is = Objects.requireNonNull(this.getActivity()).getAssets().open("suburban.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            json = null;
            UiHelper.showErrorDialog(this.getActivity(), "doStuff", e.getMessage());
        }
        return json;
    }

    /**
     * Converts a JSONArray to an ArrayList element by element, recursing into nested arrays and
     * objects; other values, including JSONObject.NULL, are kept as they are.
     */
    public static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();

        // Checking for type of the JSON array element and calling
        // methods accordingly
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }


    /**
     * Converts a JSONObject to a LinkedHashMap, adding entries in the order object.keys() returns
     * them; loadTrains depends on that order to find the first and last stops.
     */
    public static LinkedHashMap<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the view and runs the whole search synchronously before returning it. Any exception
     * from argument handling, code derivation or loading is caught and shown as a "Loading"
     * dialog, and the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            rootView = inflater.inflate(R.layout.fragment_suburban_trains_display, container, false);
            listView = rootView.findViewById(R.id.lvSuburban);
            listView.setAdapter(null);

            // Arguments are optional here, but fromStation, toStation and journeyDate are used
            // below, so missing ones end in the outer catch.
            Bundle args = this.getArguments();
            if (args != null) {
                fromStation = args.getString("ReqFrom");
                toStation = args.getString("ReqTo");
                journeyDate = args.getString("ReqWhen");
            }

            //Load JSON into scheduleJson
            try {
                scheduleJson = new JSONObject(readJsonAsset());
            } catch (Exception e) {
                UiHelper.showErrorDialog(this.getActivity(),"JSON Loading", e.getMessage());
            }

            // trainList must be created before loadTrains runs, because loadTrains appends to it
            // through addTrain.
            trainList = new ArrayList<Map<String, String>>();

            fromParts = fromStation.split("-");
            toParts = toStation.split("-");

            try {
                // Only the weekday name is kept, e.g. "Sun", to pick the schedule section.
                dayType = dayFormat.format(fullDateFormat.parse(journeyDate));
            } catch (Exception e) {
                UiHelper.showErrorDialog(this.getActivity(),"Date Conversion", e.getMessage());
            }
            fromCode = fromParts[1].trim();
            toCode = toParts[1].trim();

            // Add direction suffixes for these station codes
            if ((fromCode.equals("MSB") || fromCode.equals("GPD") || fromCode.equals("SPE") || (fromCode.equals("AJJ") || fromCode.equals("TBM") || fromCode.equals("CGL")))) {
                fromCode += "-D";
            }
            if ((toCode.equals("MSB") || toCode.equals("GPD") || toCode.equals("SPE") || (toCode.equals("AJJ") || toCode.equals("TBM") || toCode.equals("CGL")))) {
                toCode += "-A";
            }
            // With Locale.US the day name is in English, so only "Sun" selects SUNDAY and every
            // other day uses WEEKDAY.
            dayType = dayType.equals("Sun") ? "SUNDAY" : "WEEKDAY";

            // Load matching trains into trainList
            loadTrains(fromCode, toCode, dayType);
            UiHelper.hideKeyboard(Objects.requireNonNull(getActivity()), rootView);

        } catch (Exception e) {
            UiHelper.showErrorDialog(this.getActivity(),"Loading", e.getMessage());
        }
        return rootView;
    }

    /**
     * Resets shared static state in HomeActivity when this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HomeActivity.spareText1 = "";
    }

}
