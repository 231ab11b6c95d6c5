/*
 * Shows the trains running between two stations on a given date. It reads "From", "To" and "When"
 * from its arguments, parses the date, and asks TrainSearcher for the matching trains. The
 * resulting maps are bound to list rows through a SimpleAdapter, with the search header filled in
 * whether or not any trains were found. Tapping a row reads the train number, name and origin text
 * back from that row's views and opens TrainScheduleFragment with them.
 */
package in.org.galvodor.railpartner;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class TrainsBetweenStationsDisplayFragment extends Fragment {
    View rootView;
    TextView dateText;
    TextView departureFromText;
    TextView arrivalToText;
    ListView trainsList;
    String fromStation;
    String toStation;
    String whenDate;

    String dateFormatPattern = "dd-MMM-yyyy";
    /**
     * Locale.US keeps month abbreviations in English whatever the device language. The search
     * screen formats the "When" text with the same pattern and locale, so it parses here.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);
    /**
     * Stays null if parsing fails.
     */
    Date parsedDate;

    ArrayList<HashMap<String, String>> trains;

    /**
     * Stores the train label under "TrainName" and the train's origin date under "When" for
     * TrainScheduleFragment.
     */
    private void openTrainDetail(String train, String originDate){
        Bundle bundle= new Bundle();
        bundle.putString("TrainName",train);
        bundle.putString("When",originDate);
        Fragment trainDetail = new TrainScheduleFragment();

        FragmentTransaction transaction = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();

        trainDetail.setArguments(bundle);
        try {
            UiHelper.showFragment(R.id.MainFrameLayout,trainDetail,transaction);
        }
        catch (Exception e){
            UiHelper.showErrorDialog(getActivity(),"Loading Fragment", e.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trains_between_stations_display, container, false);
        dateText = rootView.findViewById(R.id.tvDate);
        departureFromText = rootView.findViewById(R.id.tvDepartureFrom);
        arrivalToText = rootView.findViewById(R.id.tvArrivalTo);
        trainsList = rootView.findViewById(R.id.lvNonSuburban);

        Bundle bundle = getArguments();
        // With no arguments bundle, the three station and date strings stay null.
        if(bundle != null) {
            fromStation = bundle.getString("From");
            toStation = bundle.getString("To");
            whenDate = bundle.getString("When");
        }

        try{
            parsedDate = dateFormat.parse(whenDate);
        }catch (ParseException e){
            Log.e("Input Date conversion",e.getMessage());
        }

        // Any exception from the search is shown in a dialog and replaced by an empty list, so the
        // empty-result branch below runs.
        try {
            TrainSearcher trainSearcher = new TrainSearcher(getActivity());
            trains = trainSearcher.findTrainsBetweenStations(fromStation, toStation, parsedDate);
        } catch (Exception e){
            UiHelper.showErrorDialog(getActivity(),"Error", e.getMessage());
            trains = new ArrayList<>();
        }

        if (!trains.isEmpty()) {
            dateText.setText(dateFormat.format(parsedDate));
            departureFromText.setText(fromStation);
            arrivalToText.setText(toStation);
            // The two arrays are paired by position: the value under the i-th key fills the view
            // with the i-th id, for example "Trainno" fills tvNSTrainNumber.
            SimpleAdapter displayTrains = new SimpleAdapter(this.getActivity(), trains, R.layout.nonsuburban_list,
                    new String[]{"Trainno", "Trainname", "DepartureFrom", "ArrivalTo", "Class", "TrainOrigin"},
                    new int[]{R.id.tvNSTrainNumber, R.id.tvNSFromAndTo, R.id.tvNSTimeFrom,
                            R.id.tvNSTimeTo, R.id.tvClasses, R.id.tvTrainOrigin});

            trainsList.setAdapter(displayTrains);

        } else {
            dateText.setText(dateFormat.format(parsedDate));
            departureFromText.setText(fromStation);
            arrivalToText.setText(toStation);
            UiHelper.showDialogWithCallback(getActivity(),getParentFragmentManager(), "Search Info", "No Trains Found on the Date. Please Try for Some other Date");
            // Clearing the adapter removes rows left over from an earlier search in this list.
            trainsList.setAdapter(null);
        }

        trainsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The values are taken from the tapped row's views, not from the trains list, so
                // the label is exactly what the row shows. A number "12345" and name text "X"
                // become "12345 - X".
                TextView trainNo = view.findViewById(R.id.tvNSTrainNumber);
                TextView train = view.findViewById(R.id.tvNSFromAndTo);
                TextView trainOriginStation = view.findViewById(R.id.tvTrainOrigin);
                String trainNoAndName = trainNo.getText().toString() +" - "+ train.getText().toString();
                // The text shown in tvTrainOrigin is passed on as the origin date, under the key
                // "When".
                openTrainDetail(trainNoAndName,trainOriginStation.getText().toString());
            }
        });

        return rootView;
    }
}
