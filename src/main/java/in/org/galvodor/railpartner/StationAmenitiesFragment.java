/*
 * Looks up a station's passenger amenities in a bundled string array and lists them under section
 * headings. onCreateView binds the views and creates the empty map; onStart parses every
 * pipe-delimited line into a per-station map of flags and timings, feeds the station keys to the
 * autocomplete field and installs the button listener. On a click the entered text is looked up
 * exactly, three helpers turn "YES" flags into display labels, and a custom adapter shows each
 * non-empty section as a tinted heading followed by its items. Because put replaces entries for
 * the same key, re-running onStart refills the map without duplicating stations.
 */
package in.org.galvodor.railpartner;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class StationAmenitiesFragment extends Fragment {

    /**
     * Maps the first field of each data line to an ordered map of column name to raw field value.
     */
    HashMap<String, LinkedHashMap<String, String>> stationAmenities;
    String[] amenityArray;

    AutoCompleteTextView stationInput;
    Button findButton;
    ListView amenitiesList;
    View rootView;

    //get divyang facilities list
    private List<String> getDivyangFacilities(HashMap<String, String> paMap) {
        List<String> divyangList = new ArrayList<>();
        // Each get relies on the key being present, which holds for maps built by loadAmenities
        // since it fills every key; the comparison is exact and case-sensitive, so any value other
        // than "YES" counts as not available.
        if (paMap.get("BOV").equals("YES")) {
            divyangList.add("BATTERY OPERATED VEHICLES");
        }
        if (paMap.get("WHEEL CHAIR").equals("YES")) {
            divyangList.add("WHEEL CHAIR");
        }
        if (paMap.get("DIVYANG TOILETS").equals("YES")) {
            divyangList.add("DIVYANG TOILET");
        }
        if (paMap.get("PARKING").equals("YES")) {
            divyangList.add("PARKING");
        }
        return divyangList;
    }

    //get general amenities list
    private List<String> getGeneralAmenities(HashMap<String, String> paMap) {
        List<String> generalList = new ArrayList<>();
        if (paMap.get("UTS").equals("YES")) {
            generalList.add("UNRESERVED TICKETING SYSTEM");
        }
        if (paMap.get("PRS").equals("YES")) {
            // The timing value follows a newline so the list row shows the facility and its hours
            // on two lines.
            generalList.add("RESERVED TICKETING SYSTEM\n" + paMap.get("PRS TIMINGS"));
        }
        if (paMap.get("PARCEL").equals("YES")) {
            generalList.add("PARCEL AND LUGGAGE OFFICE\n" + paMap.get("PARCEL TIMINGS"));
        }
        if (paMap.get("CLOAK ROOM").equals("YES")) {
            generalList.add("CLOAK ROOM\n" + paMap.get("CLOAK ROOM TIMINGS"));
        }
        // The online booking flag is read only when the room itself is marked "YES".
        if (paMap.get("RR").equals("YES")) {
            if (paMap.get("ONLINE RR").equals("YES")) {
                generalList.add("RETIRING ROOM\n Online Booking Available through www.rr.irctctourism.com");
            } else {
                generalList.add("RETIRING ROOM");
            }
        }
        if (paMap.get("AC WAITING HALL").equals("YES")) {
            generalList.add("PAID AC WAITING HALL");
        }
        if (paMap.get("ATVM").equals("YES")) {
            generalList.add("AUTOMATIC TICKET VENDING MACHINE");
        }
        if (paMap.get("WIFI").equals("YES")) {
            generalList.add("WIFI");
        }
        if (paMap.get("EMERGENCY").equals("YES")) {
            generalList.add("EMERGENCY MEDICAL CENTRE");
        }
        if (paMap.get("FOOD PLAZA").equals("YES")) {
            generalList.add("FOOD PLAZA");
        }
        if (paMap.get("TOURIST INFORMATION CENTRE").equals("YES")) {
            generalList.add("TOURIST INFORMATION CENTRE");
        }
        return generalList;
    }

    //get facilities for women and child
    private List<String> getWomenChildFacilities(HashMap<String, String> paMap) {
        List<String> womenChild = new ArrayList<>();
        if (paMap.get("WOMEN FACILITATION").equals("YES")) {
            womenChild.add("WOMEN FACILITATION CENTRE");
        }
        if (paMap.get("BABY FEEDING CENTRE").equals("YES")) {
            womenChild.add("BABY FEEDING CENTRE");
        }
        if (paMap.get("JANANI SEWA").equals("YES")) {
            womenChild.add("JANANI SEWA");
        }
        if (paMap.get("CHILD HELP DESK").equals("YES")) {
            womenChild.add("CHILD HELP DESK");
        }
        return womenChild;
    }

    //load Amenities
    private void loadAmenities() {
        // Each line needs at least 24 pipe-separated fields: index 0 is the station and 1 to 23
        // are the columns in the order below, otherwise an index throws; since split drops
        // trailing empty strings, empty final fields also shorten the array.
        for (String line : amenityArray) {
            LinkedHashMap<String, String> paMap = new LinkedHashMap<>();
            // split takes a regular expression, so the pipe must be escaped to be matched
            // literally.
            String[] stationSplit = line.split("\\|");
            if (stationSplit.length > 0) {
                paMap.put("UTS", stationSplit[1]);
                paMap.put("PRS", stationSplit[2]);
                paMap.put("PRS TIMINGS", stationSplit[3]);
                paMap.put("PARCEL", stationSplit[4]);
                paMap.put("PARCEL TIMINGS", stationSplit[5]);
                paMap.put("CLOAK ROOM", stationSplit[6]);
                paMap.put("CLOAK ROOM TIMINGS", stationSplit[7]);
                paMap.put("RR", stationSplit[8]);
                paMap.put("ONLINE RR", stationSplit[9]);
                paMap.put("AC WAITING HALL", stationSplit[10]);
                paMap.put("ATVM", stationSplit[11]);
                paMap.put("WIFI", stationSplit[12]);
                paMap.put("EMERGENCY", stationSplit[13]);
                paMap.put("BOV", stationSplit[14]);
                paMap.put("DIVYANG TOILETS", stationSplit[15]);
                paMap.put("WHEEL CHAIR", stationSplit[16]);
                paMap.put("PARKING", stationSplit[17]);
                paMap.put("WOMEN FACILITATION", stationSplit[18]);
                paMap.put("BABY FEEDING CENTRE", stationSplit[19]);
                paMap.put("JANANI SEWA", stationSplit[20]);
                paMap.put("CHILD HELP DESK", stationSplit[21]);
                paMap.put("FOOD PLAZA", stationSplit[22]);
                paMap.put("TOURIST INFORMATION CENTRE", stationSplit[23]);
                Log.e("Station Name:", stationSplit[0]);
                Log.e("Added:", "yes");
                // A later line with the same station field replaces the earlier entry.
                stationAmenities.put(stationSplit[0], paMap);
            }


        }
        Log.e("No of Stations:", Integer.toString(stationAmenities.size()));
    }

    @Override
    public void onStart() {
        super.onStart();

        //load station amenities
        amenityArray = getResources().getStringArray(R.array.PassengerAmenitiesAvailability);
        loadAmenities();
        Log.e("Station nos Pa:", Integer.toString(stationAmenities.size()));

        //load stations in amenities to the autoCompleteTextView
        Set<String> keySet = stationAmenities.keySet();
        // Suggestion order follows the HashMap's iteration order, not the order of the data lines.
        List<String> stationsList = new ArrayList<>(keySet);
        Log.e("Station nos:", Integer.toString(stationsList.size()));
        ArrayAdapter<String> stationAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), android.R.layout.simple_list_item_1, stationsList);
        stationInput.setAdapter(stationAdapter);

        //add onclickListener to button
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.hideKeyboard(getActivity(), v);

                //reset listView
                amenitiesList.setAdapter(null);

                //get facilities
                HashMap<String, String> paMap = stationAmenities.get(stationInput.getText().toString());
                if (paMap == null) {
                    return;
                }
                List<String> wcList = getWomenChildFacilities(paMap);
                List<String> dfList = getDivyangFacilities(paMap);
                List<String> gaList = getGeneralAmenities(paMap);

                //create listViewAdapter
                ArrayAdapter<String> paListViewAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>()) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Rows are recycled, so the background is set on every call; otherwise a
                        // reused heading row would keep the heading color for an item.
                        View view = super.getView(position, convertView, parent);
                        int color = Color.WHITE;
                        // Headings are recognised only by text equal to the strings added below,
                        // so both places must change together.
                        if (Objects.equals(getItem(position), "Facilities to Women and Children:") ||
                                Objects.equals(getItem(position), "Facilities to Divyang and Sr.Citizens:") ||
                                Objects.equals(getItem(position), "General Amenities:")
                        ) {
                            color = getResources().getColor(R.color.paHeading);
                        }
                        view.setBackgroundColor(color);
                        return view;
                    }
                };
                // A section with no items gets no heading; sections always appear in this order,
                // so a station whose only "YES" is WIFI shows "General Amenities:" then "WIFI".
                if (wcList.size() > 0) {
                    paListViewAdapter.add("Facilities to Women and Children:");
                    paListViewAdapter.addAll(wcList);
                }
                if (dfList.size() > 0) {
                    paListViewAdapter.add("Facilities to Divyang and Sr.Citizens:");
                    paListViewAdapter.addAll(dfList);
                }
                if (gaList.size() > 0) {
                    paListViewAdapter.add("General Amenities:");
                    paListViewAdapter.addAll(gaList);
                }
                //add adapter to listView
                amenitiesList.setAdapter(paListViewAdapter);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart installs a fresh listener, so removing it here keeps one listener per start.
        findButton.setOnClickListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_station_amenity_finder, container, false);
        stationInput = rootView.findViewById(R.id.actvStationPA);
        findButton = rootView.findViewById(R.id.btFindPAList);
        amenitiesList = rootView.findViewById(R.id.lvStationAmenities);
        stationAmenities = new HashMap<>();
        return rootView;
    }
}
