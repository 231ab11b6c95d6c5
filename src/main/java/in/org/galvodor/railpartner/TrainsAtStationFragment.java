/*
 * Lists the trains at a station on a date given by the "Station" and "When" arguments, and opens
 * the schedule of a tapped train. onCreateView parses the date and asks
 * TrainSearcher.findTrainsFromStation for matching trains. It fills the header from
 * TrainSearcher.stationInfo and binds the list, or shows a "no trains" dialog with an empty list.
 * A tap on a row reads the row's visible texts and hands them to TrainScheduleFragment through
 * openTrainSchedule.
 */
package in.org.galvodor.railpartner;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class TrainsAtStationFragment extends Fragment {

    TextView dateText, stationText;
    ListView resultList;

    Date date;
    String dateFormatPattern = "dd-MMM-yyyy";

    /**
     * Uses the same pattern and locale the search screen writes with, so the "When" text parses
     * back to the chosen day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);

    ArrayList<HashMap<String, String>> trains;

    String whenText,station;

    View rootView;

    public TrainsAtStationFragment() {
        // Required empty public constructor
    }

    private void openTrainSchedule(String trainName, String when){

        Bundle bundle = new Bundle();

        bundle.putString("TrainName", trainName);
        bundle.putString("When", when);

        Fragment trainSchedule = new TrainScheduleFragment();

        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();

        trainSchedule.setArguments(bundle);

        try {

            UiHelper.showFragment(R.id.MainFrameLayout, trainSchedule, fragmentTransaction);
        } catch (Exception e){

            UiHelper.showErrorDialog(getActivity(),"Loading Fragment", e.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_trains_at_station_display, container, false);

        dateText = rootView.findViewById(R.id.tvDate);

        stationText = rootView.findViewById(R.id.tvStation);

        resultList = rootView.findViewById(R.id.lvTrainsAtStation);

        Bundle bundle = this.getArguments();

        if (bundle != null) {

            station = bundle.getString("Station");

            whenText = bundle.getString("When");

        }

        // A parse failure is only logged and leaves date unset for the steps below.
        try {

            date = dateFormat.parse(whenText);
        }catch (ParseException pe){

            Log.e("Input Date conversion",pe.getMessage());
        }

        // A lookup failure shows an error dialog and falls back to an empty list, so the
        // empty-result branch still runs.
        try {

            TrainSearcher trainSearcher = new TrainSearcher(getActivity());

            trains = trainSearcher.findTrainsFromStation(station, date);
        }catch (Exception e){

            UiHelper.showErrorDialog(getActivity(),"Error", e.getMessage());
            trains = new ArrayList<>();
        }

        if (!trains.isEmpty()){

            // The station code is the lookup key, and the first element of its entry is the
            // display name shown in the header.
            String stationName = TrainSearcher.stationInfo.get(station)[0];

            stationText.setText(String.format("%s On", stationName));

            dateText.setText(dateFormat.format(date));

            // Keys and view ids pair by position; "To" fills a view named as a dummy, and
            // "TrainOrigin" fills the view that is read back on tap.
            ListAdapter scheduleAdapter = new SimpleAdapter(getActivity(), trains,
                    R.layout.nonsuburban_list,
                    new String[]{"Trainno", "Trainname", "DepartureFrom", "ArrivalTo", "Class", "To", "TrainOrigin"},
                    new int[]{R.id.tvNSTrainNumber, R.id.tvNSFromAndTo,
                            R.id.tvNSTimeFrom, R.id.tvNSTimeTo,
                            R.id.tvClasses, R.id.tvStationDummy, R.id.tvTrainOrigin});

            resultList.setAdapter(scheduleAdapter);

        } else {

            String stationName = TrainSearcher.stationInfo.get(station)[0];

            stationText.setText(stationName);

            dateText.setText(dateFormat.format(date));

            UiHelper.showDialogWithCallback(getActivity(), getParentFragmentManager(), "Search Info", "No Trains Found on the Date. Please Try for Some other Date");

            resultList.setAdapter(null);
        }

        // The listener is set in both branches; once the adapter is cleared, the list has no rows
        // to tap.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView trainNoView = view.findViewById(R.id.tvNSTrainNumber);
                TextView fromAndToView = view.findViewById(R.id.tvNSFromAndTo);
                TextView terminusView = view.findViewById(R.id.tvTrainOrigin);

                // Builds the name as "number - from/to text", which is a different form from the
                // search screen's "number name" suggestion.
                String trainName = trainNoView.getText().toString() + " - " + fromAndToView.getText().toString();


               // The TrainOrigin column's text goes in as the "When" value, which
               // TrainScheduleFragment parses with dd-MMM-yyyy; if that text is not such a date,
               // the schedule screen only logs the failure.
               openTrainSchedule(trainName,terminusView.getText().toString());

            }
        });

        return rootView;
    }
}
