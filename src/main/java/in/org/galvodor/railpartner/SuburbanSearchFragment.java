/*
 * Finds stations near a chosen suburban station from a bundled string array and hands the tapped
 * one back to HomeActivity. Each data line has the form "station,distance|nearby station", with
 * the distance in metres. onStart fills the autocomplete with the distinct station names, loads
 * the lines into a map and installs the button and list listeners; a search collects every entry
 * whose key contains the input and shows it with a formatted distance. Tapping a result stores its
 * name in HomeActivity.spareText1 and goes back.
 */
package in.org.galvodor.railpartner;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class SuburbanSearchFragment extends Fragment {

    View rootView;
    AutoCompleteTextView searchInput;
    Button searchButton;
    ListView nearestList;
    String[] stationData;
    /**
     * Key is the text before the pipe (station and distance), value the nearby station after it; a
     * repeated key keeps only the last line's value.
     */
    HashMap<String, String> stationDistances;


    //get all station names
    private Set<String> getStationNames() {
        Set<String> stationNames = new HashSet<>();
        for (String line : stationData) {
            String[] stationSplit = line.split("\\|");
            String[] stationName = stationSplit[0].split(",");
            // The set keeps each station once even when it appears on many lines.
            stationNames.add(stationName[0]);
        }
        return stationNames;
    }

    //findNearbyStations
    private List<String> findNearbyStations(String stationCode) {
        Set<String> keySet = stationDistances.keySet();
        List<String> nearbyList = new ArrayList<>();
        for (String stationDistance : keySet) {
            Log.e("key: ", stationDistance);
            try {

                // This is a substring test over the whole key, so partial names or digits of the
                // distance also match, and empty input matches every key.
                if (stationDistance.contains(stationCode)) {
                    String[] stationWithDistanceSplit = stationDistance.split(",");

                    //convert distance from m to km if greater than 1000 m
                    String stationDis = "";
                    // Distances below 1000 keep metres, "250" giving "250 m away"; larger ones are
                    // divided by 1000, "1500" giving "1.5 km away". A missing comma or non-numeric
                    // distance throws and is caught below.
                    if (Integer.parseInt(stationWithDistanceSplit[1].trim()) < 1000) {
                        stationDis = stationWithDistanceSplit[1] + " m away";
                    } else {
                        float stationDisInKm = Float.parseFloat(stationWithDistanceSplit[1].trim()) / 1000.0f;
                        stationDis = Float.toString(stationDisInKm) + " km away";
                    }
                    // Rows read "nearby, distance", which the item click handler relies on when it
                    // splits at the first comma.
                    nearbyList.add(stationDistances.get(stationDistance) + ", " + stationDis);
                }
            } catch (Exception e) {
                // A failing key shows its own error dialog and the loop carries on with the rest.
                UiHelper.showErrorDialog(getActivity(), "Error", e.getMessage());
            }
        }

        // Result order follows the HashMap's iteration order, not distance.
        return nearbyList;
    }

    //load stations
    private void loadStations() {
        for (String line : stationData) {
            String[] stationSplit = line.split("\\|");
            stationDistances.put(stationSplit[0], stationSplit[1]);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //load suburban stations nearest
        stationData = getResources().getStringArray(R.array.suburban_nearest);


        //Load station in autoCompleteTextView
        Set<String> stationNames = getStationNames();
        List<String> stationList = new ArrayList<>(stationNames);
        ArrayAdapter<String> stationListAdapter = new ArrayAdapter<String>(Objects.requireNonNull(getActivity()), android.R.layout.simple_list_item_1, stationList);
        searchInput.setAdapter(stationListAdapter);

        // The map is filled before the click listener exists, so a search always sees the loaded
        // data.
        loadStations();

        //add submit button on click listener
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //get nearest stations
                List<String> stationListNearest = findNearbyStations(searchInput.getText().toString());

                ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, stationListNearest);
                nearestList.setAdapter(listAdapter);
            }
        });

        //add list listener
        nearestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = ((TextView) view).getText().toString();
                // The text before the first comma is the nearby station name, which is stored in
                // the static field before back navigation leaves this screen.
                String[] itemSplit = item.split(",");
                String finalString = itemSplit[0];
                HomeActivity.spareText1 = finalString;
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        searchButton.setOnClickListener(null);
        nearestList.setOnItemClickListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_suburban_search, container, false);
        searchInput = rootView.findViewById(R.id.actvSearchLocation);
        searchButton = rootView.findViewById(R.id.btSearchSuburban);
        nearestList = rootView.findViewById(R.id.lvNearestStations);
        // The map is recreated with each view, and onStart refills it; equal keys are simply
        // overwritten.
        stationDistances = new HashMap<>();
        return rootView;
    }
}
