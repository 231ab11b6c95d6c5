/*
 * Lists dated trains between the user's preferred departure and arrival stations, taken from
 * shared preferences, and opens a schedule screen when a row is tapped. onCreateView takes the
 * part after the hyphen in each stored route string and asks a TrainSearcher for trains between
 * the two. It binds the result to the list through a SimpleAdapter, or shows a dialog when a
 * station is missing or no train is found. A row click rebuilds the train name from the row's
 * views and passes it, with the origin text, to showTrainDetails.
 */
package in.org.galvodor.railpartner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SpecialTrainsFragment extends Fragment {
    View rootView;
    ListView specialTrainsList;
    TextView arrivalToText;
    TextView departureFromText;
    ArrayList<HashMap<String, String>> trainList;
    /**
     * Name of the shared preferences file that the preferred route is read from.
     */
    String prefsName = "MySettings";

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater,
                      @Nullable ViewGroup container,
                      Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_specialtrains, container, false);
        arrivalToText = rootView.findViewById(R.id.tvArrivalTo);
        departureFromText = rootView.findViewById(R.id.tvDepartureFrom);
        specialTrainsList = rootView.findViewById(R.id.lvSpecialTrains);
        TrainSearcher trainSearcher;
        SharedPreferences pref =
                Objects.requireNonNull(getActivity()).
                        getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String preferredFrom = pref.getString("Preferred Station From", "");
        String preferredTo = pref.getString("Preferred Station To", "");
        Log.e("dummyFrom:", preferredFrom);
        Log.e("dummyTo:", preferredTo);
        String stationFrom = "", stationTo = "";
        if (!TextUtils.isEmpty(preferredFrom)) {
            // A value is used only if it splits into exactly two parts, and the trimmed second
            // part becomes the station, so "Name - XY" gives "XY". A value with no hyphen, two
            // hyphens or a trailing hyphen splits into one or three parts, because split drops a
            // trailing empty part, and the station stays empty.
            String[] inputArrSrcStn = preferredFrom.split("-");
            if (inputArrSrcStn.length == 2)
                stationFrom = inputArrSrcStn[1].trim();
        }
        if (!TextUtils.isEmpty(preferredTo)) {
            String[] inputArrStnDst = preferredTo.split("-");
            if (inputArrStnDst.length == 2)
                stationTo = inputArrStnDst[1].trim();
        }
        Log.e("stationFrom:", stationFrom);
        Log.e("stationTo:", stationTo);
        // The search runs only when both stations are known. Otherwise the list is empty, so a
        // missing preference reaches the same no-trains dialog as an empty search result.
        if (!TextUtils.isEmpty(stationFrom) && !TextUtils.isEmpty(stationTo)) {
            trainSearcher = new TrainSearcher(getActivity());
            trainList = trainSearcher.findTrainsBetweenDated(stationFrom, stationTo);
        } else trainList = new ArrayList<>();
        if (!trainList.isEmpty()) {
            departureFromText.setText(stationFrom);
            arrivalToText.setText(stationTo);
            // SimpleAdapter puts the value under each key into the view with the id at the same
            // index, and a key missing from a map shows as empty text.
            SimpleAdapter sa = new SimpleAdapter(getActivity(), trainList, R.layout.nonsuburban_list,
                    new String[]{"Trainno", "Trainname", "DepartureFrom", "ArrivalTo", "Class", "Date", "TrainOrigin"},
                    new int[]{R.id.tvNSTrainNumber, R.id.tvNSFromAndTo, R.id.tvNSTimeFrom, R.id.tvNSTimeTo,
                            R.id.tvClasses, R.id.tvStationDummy, R.id.tvTrainOrigin});
            specialTrainsList.setAdapter(sa);
        } else {
            departureFromText.setText(stationFrom);
            arrivalToText.setText(stationTo);
            UiHelper.showDialogWithCallback(getActivity(), getParentFragmentManager(),
                    "Search Info",
                    "No Trains Found. Please Change your Preferred route in settings and try again");
            specialTrainsList.setAdapter(null);
        }
        specialTrainsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The values are read back from the clicked row's views rather than from
                // trainList, so number "N" and text "A to B" give the name "N - A to B".
                TextView trainNumberText = view.findViewById(R.id.tvNSTrainNumber);
                TextView fromAndToText = view.findViewById(R.id.tvNSFromAndTo);
                TextView trainOriginText = view.findViewById(R.id.tvTrainOrigin);
                try {
                    SpecialTrainsFragment.this.showTrainDetails(trainNumberText.getText().toString() + " - "
                                    + fromAndToText.getText().toString(),
                            trainOriginText.getText().toString());
                } catch (Exception ex) {
                    UiHelper.showErrorDialog(getActivity(), "Error", ex.getMessage());
                }
            }
        });
        return rootView;
    }

    /**
     * Packs the two strings under the keys "TrainName" and "When", hands the bundle to setArguments, then
     * shows the fragment.
     */
    private void showTrainDetails(String trainName, String when) {
        Bundle arguments = new Bundle();
        arguments.putString("TrainName", trainName);
        arguments.putString("When", when);
        Fragment trainScheduleDescriptionFragment = new TrainScheduleFragment();
        // If getParentFragmentManager() yields null this throws outside the try below, so the exception reaches the
        // caller's catch.
        androidx.fragment.app.FragmentTransaction transaction = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();
        trainScheduleDescriptionFragment.setArguments(arguments);
        try {
            // A failure inside UiHelper.showFragment is reported in its own dialog and does not
            // reach the row click handler.
            UiHelper.showFragment(R.id.MainFrameLayout, trainScheduleDescriptionFragment, transaction);
        } catch (Exception e) {
            UiHelper.showErrorDialog(getActivity(), "Loading Fragment", e.getMessage());
        }

    }

}
