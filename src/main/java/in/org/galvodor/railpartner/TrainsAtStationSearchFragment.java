/*
 * Collects a station and a date and opens the list of trains at that station. onCreateView loads
 * station suggestions from TrainSearcher, limits the date picker to between today and 150 days
 * ahead, and puts a touch listener on the search button. On release, validateInputs checks the
 * fields. Then the station code is cut out of the chosen suggestion and passed with the formatted
 * date to TrainsAtStationFragment.
 */
package in.org.galvodor.railpartner;

import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class TrainsAtStationSearchFragment extends Fragment {

    View rootView;

    /**
     * Unlike the train search, minDate stays at now, so no past day can be picked.
     */
    Calendar selectedDate, minDate, maxDate;

    TextInputEditText dateInput;

    AutoCompleteTextView stationInput;

    Button searchButton;

    /**
     * The station code from the last validated search, set just before the new fragment opens.
     */
    String selectedStation;

    public TrainsAtStationSearchFragment() {
        // Required empty public constructor
    }

    /**
     * "Station" and "When" are the keys TrainsAtStationFragment reads back from its arguments.
     */
    private void openTrainsAtStation(String station, String when){

        Bundle bundle = new Bundle();

        bundle.putString("Station", station);
        bundle.putString("When", when);

        Fragment trainsAtStation = new TrainsAtStationFragment();

        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();

        trainsAtStation.setArguments(bundle);

        try {

            UiHelper.showFragment(R.id.MainFrameLayout, trainsAtStation, fragmentTransaction);
        } catch (Exception e){

            UiHelper.showErrorDialog(getActivity(),"Loading Fragment", e.getMessage());
        }

    }

    /**
     * Must stay on dd-MMM-yyyy with Locale.US, because TrainsAtStationFragment parses this text
     * with that pattern.
     */
    private void updateDateField(){

        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        dateInput.setText(dateFormat.format(selectedDate.getTime()));
    }

    /**
     * True means the search is cancelled. The checks stop at the first failure, and the station
     * text has to be an exact entry of TrainSearcher.srTrainNames.
     */
    private boolean validateInputs(){

        boolean cancel = false;
        View focusView = null;

        stationInput.setError(null);

        if (TextUtils.isEmpty(stationInput.getText().toString())) {

            stationInput.setError("Please Enter Station");
            focusView = stationInput;
            cancel = true;
        } else if ( !(TrainSearcher.srTrainNames.contains(stationInput.getText().toString())) ){

            stationInput.setError("Please Enter a Valid Station");
            focusView = stationInput;
            cancel = true;
        } else if (TextUtils.isEmpty(dateInput.getText().toString())) {

            dateInput.setError("Please Select Date");
            focusView = dateInput;
            cancel = true;
        }

        if (cancel){

            focusView.requestFocus();
        }

        return cancel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_trains_at_station_search, container, false);

        // The picker opens on the current day until a date has been chosen.
        selectedDate = Calendar.getInstance();

        minDate = Calendar.getInstance();

        maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DATE,150);

        stationInput = rootView.findViewById(R.id.tvTrainsAt);

        dateInput = rootView.findViewById(R.id.tvDOT);

        searchButton = rootView.findViewById(R.id.buttonTrainSearch);

        // Fetched on each view creation; the adapter offers these strings as suggestions while the
        // user types.
        ArrayList<String> stationNames = TrainSearcher.loadSrTrainNames();

        ArrayAdapter sorAutoAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()),android.R.layout.simple_list_item_1, stationNames);

        stationInput.setAdapter(sorAutoAdapter);

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                selectedDate.set(Calendar.YEAR,year);
                selectedDate.set(Calendar.MONTH,month);
                selectedDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                updateDateField();

            }
        };

        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiHelper.hideKeyboard(getActivity(), dateInput);

                DatePickerDialog datePickerDialog =
                        new DatePickerDialog(getActivity(), dateListener, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        // Touch events are always consumed, so the button's normal click path never fires; both
        // the press tint and the search happen here.
        searchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Button b = (Button) v;
                        b.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        try {
                            if (!validateInputs()) {

                                // A suggestion is expected as a name and a code joined by "-":
                                // "NAME - CODE" splits into two parts, and the trimmed second
                                // part, "CODE", becomes the station key. Text with no "-" throws
                                // and is reported by the "Check" dialog.
                                String[] tNameSplit = stationInput.getText().toString().split("-");

                                String when = dateInput.getText().toString();

                                selectedStation = tNameSplit[1].trim();

                                openTrainsAtStation(selectedStation, when);

                            }
                        }catch (Exception e){

                            UiHelper.showErrorDialog(getActivity(),"Check", e.getLocalizedMessage());
                        }

                    }

                    // Also reached from ACTION_UP, which has no break, so the tint is cleared
                    // after every release.
                    case MotionEvent.ACTION_CANCEL: {
                        Button b = (Button) v;
                        b.getBackground().clearColorFilter();
                        break;
                    }
                    default:
                        return true;
                }
                v.invalidate();
                return true;

            }
        });


        return rootView;
    }
}
