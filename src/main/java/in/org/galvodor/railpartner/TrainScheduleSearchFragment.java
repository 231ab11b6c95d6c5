/*
 * Collects a train and a travel date and opens the schedule screen for them. onCreateView builds
 * the autocomplete list from TrainSearcher's train keys, limits the date picker to a window around
 * today and puts a touch listener on the button. On release, validateInputs checks the fields.
 * Only when it reports no problem does openTrainSchedule pass the train text and the formatted
 * date to a new TrainScheduleFragment. Exceptions during setup or on release appear as error
 * dialogs instead of propagating.
 */
package in.org.galvodor.railpartner;

import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class TrainScheduleSearchFragment extends Fragment {

    View rootView;

    Button showScheduleButton;
    TextInputEditText dateInput;
    AutoCompleteTextView trainInput;
    /**
     * selectedDate starts at today and holds the last picked day; minDate and maxDate bound the
     * picker.
     */
    Calendar selectedDate, minDate, maxDate;
    TextView introText;

    public TrainScheduleSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Writes the picked day as dd-MMM-yyyy with Locale.US, the same pattern TrainScheduleFragment
     * parses, so the two must change together.
     */
    private void updateDateField(){

        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);

        dateInput.setText(dateFormat.format(selectedDate.getTime()));
    }

    String[] trainNames;

    /**
     * Distinct "number name" strings built from the train keys; both the autocomplete list and the
     * validity check read this array.
     */
    String[] suggestions;

    /**
     * Returns true when the search must be cancelled, not when the input is valid. The checks run
     * in order and stop at the first failure, so only one field gets an error and the focus at a
     * time. The entered text has to equal one suggestion exactly.
     */
    private boolean validateInputs(){

        boolean cancel = false;
        View focusView = null;

        trainInput.setError(null);
        dateInput.setError(null);

        if (TextUtils.isEmpty(trainInput.getText().toString())) {

            trainInput.setError("Please Enter Train Name Or Train Number");
            focusView = trainInput;
            cancel = true;
        } else if (!
                (Arrays.asList(suggestions).contains(trainInput.getText().toString()))) {

            trainInput.setError("Please Enter a Valid Input");
            focusView = trainInput;
            cancel = true;
        } else if (TextUtils.isEmpty(dateInput.getText().toString())) {

            dateInput.setError("Please Select Date");
            focusView = dateInput;
            cancel = true;
        } else if (TrainSearcher.trainsData.size() == 0){

            Toast.makeText(getActivity(),"Synching Data is going on, Please try after some moment",Toast.LENGTH_SHORT).show();

            focusView = dateInput;
            cancel =  true;
        }

        if (cancel){

            focusView.requestFocus();
        }

        return cancel;
    }

    /**
     * The bundle keys "TrainName" and "When" are the ones TrainScheduleFragment reads, so renaming
     * either breaks the hand-off.
     */
    private void openTrainSchedule(String trainName, String when){

        Bundle bundle = new Bundle();

        bundle.putString("TrainName", trainName);
        bundle.putString("When", when);

        Fragment trainSchedule = new TrainScheduleFragment();

        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();

        trainSchedule.setArguments(bundle);

        try {

            UiHelper.showFragment(R.id.MainFrameLayout, trainSchedule, fragmentTransaction);
        } catch (Exception e){

            UiHelper.showErrorDialog(getActivity(),"Loading Fragment", e.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_train_schedule_search, container, false);

            introText = rootView.findViewById(R.id.tvTrainScheduleIntro);

            trainInput = rootView.findViewById(R.id.actvTrainNoName);

            dateInput = rootView.findViewById(R.id.etDOT);

            showScheduleButton = rootView.findViewById(R.id.btShowSchedule);

            selectedDate = Calendar.getInstance();

            // The picker allows days from five days back to 150 days ahead of now.
            minDate = Calendar.getInstance();
            minDate.add(Calendar.DATE,-5);

            maxDate = Calendar.getInstance();
            maxDate.add(Calendar.DATE,150);

            // Typed text is upper-cased as it is entered, so it can equal a suggestion without the
            // user matching case.
            trainInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                    selectedDate.set(Calendar.YEAR, year);
                    selectedDate.set(Calendar.MONTH, month);
                    selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    updateDateField();

                }
            };

            dateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UiHelper.hideKeyboard(Objects.requireNonNull(getActivity()), dateInput);

                    DatePickerDialog datePickerDialog =
                            new DatePickerDialog(getActivity(), dateListener, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                    datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                    datePickerDialog.show();
                }
            });

            Set<String> k = TrainSearcher.getTrainKeys();

            trainNames = k.toArray(new String[k.toArray().length]);

            String[] trNoNames = new String[trainNames.length];

            int j = 0;

            for (String tName : trainNames) {

                // Keys are split on "-". For a key "A-B-C", temp holds three parts and only "A B"
                // is kept, so keys that share their first two parts collapse into one suggestion
                // below. A key without "-" throws here and ends in the outer error dialog.
                String[] temp = tName.split("-");

                trNoNames[j] = temp[0] + " " + temp[1];

                j++;
            }

            List<String> trNoNameList = Arrays.asList(trNoNames);

            // distinct elements
            Set<String> trNoNameSet = new HashSet<>(trNoNameList);

            // Set order is hash order, so the suggestions are not sorted.
            suggestions = trNoNameSet.toArray(new String[0]);

            ArrayAdapter trainAutoCompleteAdapter =
                    new ArrayAdapter<>(Objects.requireNonNull(getActivity()), android.R.layout.simple_list_item_1, suggestions);

            trainInput.setAdapter(trainAutoCompleteAdapter);

            showScheduleButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener returns true for every event, so the button's own click
                    // handling never runs; all the behaviour lives here.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            Button b = (Button) v;
                            // Draws a semi-transparent black tint over the background while the
                            // button is pressed.
                            b.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            break;
                        }
                        // There is no break here: after the search attempt, control falls into
                        // ACTION_CANCEL, which removes the press tint.
                        case MotionEvent.ACTION_UP: {

                            try {
                                if (!validateInputs()) {

                                    // Passes the visible suggestion text, not the original key, as
                                    // the train name.
                                    openTrainSchedule(trainInput.getText().toString(), dateInput.getText().toString());
                                }
                            }catch (Exception e){

                                UiHelper.showErrorDialog(getActivity(),"trainSchedule", e.getMessage());
                            }
                        }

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
        } catch (Exception e){

            UiHelper.showErrorDialog(getActivity(), "Error", e.getMessage());
        }
        return rootView;
    }
}
