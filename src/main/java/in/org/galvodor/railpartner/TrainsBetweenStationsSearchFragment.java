/*
 * Search form for trains between two stations. The user picks both stations from autocomplete
 * suggestions built from TrainSearcher.loadTrainNames and chooses a travel date in a picker
 * limited to a window from now to 150 days ahead. Releasing the search button checks each input in
 * turn, takes the station code after the hyphen in each station entry, and requires at least one
 * of the two codes to pass TrainSearcher.isSrStation. It then opens
 * TrainsBetweenStationsDisplayFragment with both codes and the date text.
 */
package in.org.galvodor.railpartner;

import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class TrainsBetweenStationsSearchFragment extends Fragment {

    View rootView;
    AutoCompleteTextView fromField;
    AutoCompleteTextView toField;
    TextInputEditText dateField;
    Button searchButton;
    String fromStationCode;
    String toStationCode;

    /**
     * Holds the chosen date. It starts as the current moment, and the picker opens on whatever it
     * currently holds.
     */
    Calendar calendar;
    /**
     * The date window is fixed when the view is created, so minDate is the moment of creation, not
     * the moment the picker opens.
     */
    Calendar minDate;
    Calendar maxDate;

    /**
     * Passes the station codes under "From" and "To" and the date text under "When", the keys the
     * display fragment reads.
     */
    private void openTrainsList(String fromTrain, String toTrain, String date){
        Bundle bundle= new Bundle();
        bundle.putString("From",fromTrain);
        bundle.putString("To",toTrain);
        bundle.putString("When",date);
        Fragment trainBetweenStations = new TrainsBetweenStationsDisplayFragment();

        FragmentTransaction transaction = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();

        trainBetweenStations.setArguments(bundle);
        try {
            UiHelper.showFragment(R.id.MainFrameLayout,trainBetweenStations,transaction);
        }
        catch (Exception e){
            UiHelper.showErrorDialog(getActivity(),"Loading Fragment", e.getMessage());
        }

    }

    private void updateDateField() {
        // This pattern and Locale.US must match the display fragment's parser, or the date it
        // receives will not parse.
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateField.setText(sdf.format(calendar.getTime()));
    }

    // Returns true when the input is invalid.
    private boolean validateInput() {
        boolean cancel = false;
        View focusView = null;

        // Reset errors.
        fromField.setError(null);
        toField.setError(null);
        dateField.setError(null);

        if (TextUtils.isEmpty(fromField.getText().toString())) {
            fromField.setError("Please Enter Station");
            cancel = true;
            focusView = fromField;
        } else if (!TrainSearcher.trainNames.contains(fromField.getText().toString())) {
            fromField.setError("Please Enter a Valid Station");
            cancel = true;
            focusView = fromField;
        }else if (TextUtils.isEmpty(toField.getText().toString())) {
            toField.setError("Please Enter Station");
            cancel = true;
            focusView = toField;
        } else if (!TrainSearcher.trainNames.contains(toField.getText().toString())) {
            toField.setError("Please Enter a Valid Station");
            cancel = true;
            focusView = toField;
        }else if (TextUtils.isEmpty(dateField.getText().toString())) {
            dateField.setError("Please Select Date");
            cancel = true;
            focusView = dateField;
        } else if (TrainSearcher.trainsData.size() == 0){
            Toast.makeText(getActivity(), "Synching Data is going on, Please try after some moment", Toast.LENGTH_SHORT).show();
            cancel = true;
            focusView = dateField;
        }

        if (cancel) {
            // focusView is always set whenever cancel is true, so focus moves to the field that
            // failed.
            focusView.requestFocus();
        }
        return cancel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trains_between_stations_search, container, false);

        calendar = Calendar.getInstance();

        fromField = rootView.findViewById(R.id.tvTrainsFrom);
        toField = rootView.findViewById(R.id.tvTrainsTo);
        dateField = rootView.findViewById(R.id.tvDOT);
        searchButton = rootView.findViewById(R.id.buttonTrainSearch);

        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        // Calendar.add carries days over into later months and years, so adding 150 days lands on
        // the correct calendar date.
        maxDate.add(Calendar.DAY_OF_MONTH,150);

        Context context = Objects.requireNonNull(getActivity());
        // One adapter backs both station fields, so they offer the same suggestions.
        ArrayList<String> trainStrings = TrainSearcher.loadTrainNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, trainStrings);

        fromField.setAdapter(adapter);
        toField.setAdapter(adapter);

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day are changed; the time of day stays as it was when the
                // calendar was created.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }
        };

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.hideKeyboard(getActivity(),dateField);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // The picker limits the selectable range to this window, which runs from the
                // creation moment to 150 days after it.
                datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        searchButton.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        searchButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        searchButton.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        try {
                            boolean error = validateInput();
                            if (!error) {
                                // Entries are expected in the form "name - CODE". split("-") puts
                                // the text after the first hyphen at index 1, and trim removes the
                                // spaces, giving "CODE". Text with no hyphen throws an index
                                // exception, which the catch below shows as a dialog.
                                String[] fromStationArray = fromField.getText().toString().split("-");
                                String[] toStationArray = toField.getText().toString().split("-");
                                String date = dateField.getText().toString();
                                fromStationCode = fromStationArray[1].trim();
                                toStationCode = toStationArray[1].trim();

                                // The search goes ahead if either station passes isSrStation. The
                                // dialog appears only when neither does.
                                if (!TrainSearcher.isSrStation(fromStationCode) && !TrainSearcher.isSrStation(toStationCode)){
                                    UiHelper.showErrorDialog(getActivity(),"Train Search Info","Either From Station or To Station Should be a Northvale Zone Station");
                                }
                                else {
                                    openTrainsList(fromStationCode, toStationCode, date);
                                }
                            }
                        } catch (Exception e) {
                            UiHelper.showErrorDialog(getActivity(), "Check",e.getLocalizedMessage());
                        }
                        // fall through to clear the pressed state
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        searchButton.getBackground().clearColorFilter();
                        searchButton.invalidate();
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                return true;
            }
        });

        return rootView;
    }

}
