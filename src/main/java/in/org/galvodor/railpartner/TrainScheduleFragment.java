/*
 * Shows the stop-by-stop schedule of one train for one travel date, taken from the fragment
 * arguments "TrainName" and "When". onCreateView inflates the layout and parses the date with the
 * dd-MMM-yyyy pattern. It then asks a TrainSearcher for the station stops and either binds them to
 * the list with the header filled in, or shows a "does not run" dialog. Any exception on that path
 * is only logged, so the screen stays as inflated.
 */
package in.org.galvodor.railpartner;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class TrainScheduleFragment extends Fragment {

    View rootView;

    ListView scheduleList;
    TextView trainClassView, trainNameView, dateView, arpDateView, tatkalDateView;

    String trainName, whenText;

    /**
     * Must match the pattern the search screens use to write the "When" text, or parsing fails and
     * nothing is shown.
     */
    String dateFormatPattern = "dd-MMM-yyyy";

    /**
     * Locale.US keeps month abbreviations in English whatever the device locale, so the same text
     * parses on every device.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);

    Date travelDate;

    /**
     * One map per stop, keyed by the names the adapter below copies into row views.
     */
    ArrayList<HashMap<String, String>> schedule;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_train_schedule_display, container, false);

        scheduleList = rootView.findViewById(R.id.lvTrainSchedule);

        trainClassView = rootView.findViewById(R.id.tvValTrainsClass);

        trainNameView = rootView.findViewById(R.id.tvValTrainName);

        dateView = rootView.findViewById(R.id.tvValTrainSRC);

        arpDateView = rootView.findViewById(R.id.tvValTrainARP);

        tatkalDateView = rootView.findViewById(R.id.tvValTrainsTatkal);

        schedule = new ArrayList<>();

        Bundle bundle = this.getArguments();

        // Without arguments both strings stay null, and parsing a null text throws, which lands in
        // the catch below.
        if (bundle != null) {

            trainName = bundle.getString("TrainName");

            whenText = bundle.getString("When");

        }

        try {

            travelDate = dateFormat.parse(whenText);

            TrainSearcher trainSearcher = new TrainSearcher(getActivity());

            schedule = trainSearcher.findStationStops(trainName, travelDate);

            Log.d("List", schedule.size()+" "+schedule.toString());

            if (!schedule.isEmpty()) {

                 // Each key fills the view id at the same array position, e.g. "Arrival" into
                 // tvArrival, so the two arrays must keep the same length and order.
                 ListAdapter scheduleAdapter = new SimpleAdapter(getActivity(), schedule,
                                R.layout.trainschedule_list,
                                new String[]{"Index", "StationName", "Arrival", "Departure", "DayCount", "Class"},
                                new int[]{R.id.tvStationNo,
                                        R.id.tvStationName,
                                        R.id.tvArrival,
                                        R.id.tvDeparture,
                                        R.id.tvDayCount,
                                        R.id.tvTrainsClass}) {
                     @Override
                     public View getView(int position, View convertView, ViewGroup parent) {

                         View row = super.getView(position, convertView, parent);

                         // Every row bind overwrites the header's class text, so the header ends
                         // up holding the class of the last row bound.
                         TextView stationNameView = row.findViewById(R.id.tvStationName);
                         TextView arrivalView = row.findViewById(R.id.tvArrival);
                         TextView departureView = row.findViewById(R.id.tvDeparture);
                         TextView classView = row.findViewById(R.id.tvTrainsClass);

                         // Show the row's classes in the header
                         trainClassView.setText(classView.getText().toString());

                         // The same grey offset shadow goes on the three main columns; the index,
                         // day count and class columns keep their plain style.
                         stationNameView.setShadowLayer(1.5f, -2.0f, 2.0f, Color.GRAY);
                         arrivalView.setShadowLayer(1.5f, -2.0f, 2.0f, Color.GRAY);
                         departureView.setShadowLayer(1.5f, -2.0f, 2.0f, Color.GRAY);

                         return row;
                     }
                 };

                UiHelper.hideKeyboard(Objects.requireNonNull(getActivity()),rootView);

                trainNameView.setText(trainName);

                dateView.setText(whenText);

                // For a travel day D the first step gives D-1 for the Tatkal field, and the second
                // takes 59 more days off the same calendar, giving D-60 for the ARP field, so the
                // two steps must stay in this order.
                Calendar calendar = Calendar.getInstance();

                calendar.setTime(travelDate);

                calendar.add(Calendar.DATE, -1);

                tatkalDateView.setText(dateFormat.format(calendar.getTime()));

                calendar.add(Calendar.DATE,-59);

                arpDateView.setText(dateFormat.format(calendar.getTime()));

                //Set the Adapter to ListView
                scheduleList.setAdapter(scheduleAdapter);

            } else {

                trainNameView.setText(trainName);

                dateView.setText(whenText);

                // The header still shows the requested train and date, so the user sees what was
                // searched.
                UiHelper.showDialogWithCallback(getActivity(), getParentFragmentManager(), "Search Info", "Train does not run on the day");
            }
        }catch (Exception e){

            // Logs the message, the line of the first stack frame and the cause; nothing is shown
            // to the user.
            Log.e("TrainSchedule",e.getMessage());
            Log.e("T line number:", Integer.toString(e.getStackTrace()[0].getLineNumber()));
            Log.e("TrainSchedule cause", String.valueOf(e.getCause()));

        }


        return rootView;
    }
}
