package in.org.galvodor.railpartner;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class ProfileSettingsFragment extends Fragment {

    Calendar dobCalendar;

    View rootView;
    ArrayAdapter<CharSequence> sexAdapter;
    ArrayAdapter<CharSequence> classAdapter;
    ArrayAdapter<String> stationFromAdapter;
    ArrayAdapter<String> stationToAdapter;
    /**
     * Preference file shared by loadProfile, saveProfile and the checkbox listener, whose key
     * strings must match across all three.
     */
    String prefsName = "MySettings";
    TextInputEditText nameInput;
    TextInputEditText dobInput;
    AutoCompleteTextView sexInput;
    TextInputEditText mobileInput;
    AutoCompleteTextView classInput;
    AutoCompleteTextView stationFromInput;
    AutoCompleteTextView stationToInput;
    CheckBox declarationCheckBox;
    Button doneButton;

    // check if input is a valid mobile no.
    private boolean isValidMobile(String target) {
        // Only the length is checked, so any ten characters pass and nine or eleven fail.
        return target.length() == 10;
    }

    // load profile from shared preferences saved earlier
    private void loadProfile() {

        SharedPreferences profilePrefs = Objects.requireNonNull(getActivity()).getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        nameInput.setText(profilePrefs.getString("Name", ""));
        dobInput.setText(profilePrefs.getString("DOB", ""));
        sexInput.setText(profilePrefs.getString("Sex", ""));
        mobileInput.setText(profilePrefs.getString("Mobile", ""));
        classInput.setText(profilePrefs.getString("Preferred Class", ""));
        stationFromInput.setText(profilePrefs.getString("Preferred Station From", ""));
        stationToInput.setText(profilePrefs.getString("Preferred Station To", ""));
        // Notification reads as true, the box's default, when it was never saved.
        declarationCheckBox.setChecked(profilePrefs.getBoolean("Notification",true));
    }

    // save profile data to shared preferences
    private void saveProfile() {

        SharedPreferences profilePrefs = Objects.requireNonNull(getActivity()).getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = profilePrefs.edit();
        prefsEditor.putString("Name", nameInput.getText().toString());
        prefsEditor.putString("DOB", dobInput.getText().toString());
        prefsEditor.putString("Sex", sexInput.getText().toString());
        prefsEditor.putString("Mobile", mobileInput.getText().toString());
        prefsEditor.putString("Preferred Class", classInput.getText().toString());
        prefsEditor.putString("Preferred Station From", stationFromInput.getText().toString());
        prefsEditor.putString("Preferred Station To", stationToInput.getText().toString());
        // Notification goes through its own editor and is applied before the other fields.
        profilePrefs.edit().putBoolean("Notification",declarationCheckBox.isChecked()).apply();

        prefsEditor.apply();

        Toast.makeText(getActivity(), "Profile Setting Saved Successfully", Toast.LENGTH_SHORT).show();

    }

    // modify dob edit text content based on dob selection from date picker
    private void updateDobField() {

        // Locale.US keeps the month abbreviation in English whatever the device locale. The output
        // is a two-digit day, three-letter month and four-digit year joined by hyphens.
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dobInput.setText(sdf.format(dobCalendar.getTime()));

    }

    // validate profile form before saving
    private boolean validateForm() {

        // Returns true when any check fails. The top-level checks form an else-if chain, so only
        // the first failure is flagged.
        boolean cancel = false;
        View focusView = null;

        // reset errors
        nameInput.setError(null);
        dobInput.setError(null);
        sexInput.setError(null);
        mobileInput.setError(null);
        classInput.setError(null);
        stationFromInput.setError(null);
        stationToInput.setError(null);

        // check name
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.setError("Please Enter Name");
            focusView = nameInput;
            cancel = true;
        }

        // check dob
        else if (TextUtils.isEmpty(dobInput.getText().toString())) {
            dobInput.setError("Please Enter Date");
            focusView = dobInput;
            cancel = true;
        }

        // check gender
        else if (TextUtils.isEmpty(sexInput.getText().toString())) {
            sexInput.setError("Please Select");
            focusView = sexInput;
            cancel = true;
        }

        // check mobile
        else if (TextUtils.isEmpty(mobileInput.getText().toString())) {
            mobileInput.setError("Please Enter Mobile Number");
            focusView = mobileInput;
            cancel = true;
        }

        // check mobile valid or not
        else if (!isValidMobile(mobileInput.getText().toString())) {
            mobileInput.setError("Please Enter a Valid Mobile Number");
            focusView = mobileInput;
            cancel = true;
        }

        //check from station
        else if (!TrainSearcher.srTrainNames.contains(stationFromInput.getText().toString()) && declarationCheckBox.isChecked()){
            // Station membership is enforced only while the checkbox is checked.
            stationFromInput.setError("Please Enter a Valid Station");
            focusView = stationFromInput;
            cancel = true;
        }

        //check to station
        else if (!TrainSearcher.trainNames.contains(stationToInput.getText().toString()) && declarationCheckBox.isChecked()){
            stationToInput.setError("Please Enter a Valid Station");
            focusView = stationToInput;
            cancel = true;
        }

        // if notification checkbox checked
        // check fields if they are empty
        else if (declarationCheckBox.isChecked()) {

            // from station
            if (TextUtils.isEmpty(stationFromInput.getText().toString())) {
                // Reached only after both station membership checks pass. All three fields are
                // tested, and focus lands on the last one that fails, so class wins over to and to
                // wins over from.
                stationFromInput.setError("Please Enter Station");
                focusView = stationFromInput;
                cancel = true;
            }

            // to station
            if (TextUtils.isEmpty(stationToInput.getText().toString())) {
                stationToInput.setError("Please Enter Station");
                focusView = stationToInput;
                cancel = true;
            }

            // preferred class
            if (TextUtils.isEmpty(classInput.getText().toString())) {
                classInput.setError("Please Select");
                focusView = classInput;
                cancel = true;
            }
        }

        // show error if any

        if (cancel) {
            // Every path that sets cancel also sets focusView, so this is never called on null.
            focusView.requestFocus();
        }

        return cancel;
    }

    @Override
    public void onStop() {

        super.onStop();

        // remove listeners
        sexInput.setOnFocusChangeListener(null);
        sexInput.setOnClickListener(null);
        sexInput.setOnLongClickListener(null);
        classInput.setOnFocusChangeListener(null);
        classInput.setOnClickListener(null);
        classInput.setOnLongClickListener(null);
        dobInput.setOnClickListener(null);
        doneButton.setOnClickListener(null);
        declarationCheckBox.setOnCheckedChangeListener(null);

    }

    @Override
    public void onStart() {

        super.onStart();

        // get calendar instance
        dobCalendar = Calendar.getInstance();

        // create an ArrayAdapter using the string array and a default spinner layout
        sexAdapter = ArrayAdapter.createFromResource(Objects.requireNonNull(getActivity()),
                R.array.sex_array, android.R.layout.simple_expandable_list_item_1);

        // specify the layout to use when the list of choices appears
        sexAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        // apply sex adapter to sex spinner
        sexInput.setAdapter(sexAdapter);

        // create an ArrayAdapter using the string array and a default spinner layout
        classAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.class_array, android.R.layout.simple_expandable_list_item_1);

        // specify the layout to use when the list of choices appears
        classAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        // apply class adapter to class drop-down
        classInput.setAdapter(classAdapter);

        // build adapters for the station drop-down lists
        stationFromAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), android.R.layout.simple_list_item_1, TrainSearcher.loadSrTrainNames());
        stationFromAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        stationFromInput.setAdapter(stationFromAdapter); // link adapter to station autocomplete textview

        stationToAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, TrainSearcher.loadTrainNames());
        stationToAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        stationToInput.setAdapter(stationToAdapter); // link adapter to station autocomplete textview

        // set name input to convert everything to caps, max length 35, allow only letters and spaces
        InputFilter allCaps = new InputFilter.AllCaps();
        // Filters run in array order. Letters are upper-cased, length is capped at 35, then any
        // insert holding a character that is neither letter nor space is rejected.
        InputFilter filterNameLength = new InputFilter.LengthFilter(35);

        InputFilter filterLetters = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetter(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
                        // Returning "" drops the whole inserted chunk, so pasting "AB1" inserts
                        // nothing. Returning null accepts the chunk unchanged.
                        return "";
                    }
                }
                return null;
            }
        };
        nameInput.setFilters(new InputFilter[]{allCaps, filterNameLength, filterLetters});

        // set other fields to allcaps

        sexInput.setFilters(new InputFilter[]{allCaps});
        classInput.setFilters(new InputFilter[]{allCaps});
        stationFromInput.setFilters(new InputFilter[]{allCaps});
        stationToInput.setFilters(new InputFilter[]{allCaps});

        // loadProfile replaces this with the stored flag, which is true when never saved.
        declarationCheckBox.setChecked(true); // set declaration check box checked by default
        // Loading runs before the checked-change listener is attached, so a stored false does not
        // hide the station fields or wipe their stored values here.
        loadProfile();

        // on change listener for date picker dialog
        // change the fields as calendar is updated
        DatePickerDialog.OnDateSetListener date = (view, year, month,
                                                   day) -> {
            // The picker month is zero-based like Calendar.MONTH, so it is set directly.
            dobCalendar.set(Calendar.YEAR, year);
            dobCalendar.set(Calendar.MONTH, month);
            dobCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateDobField();
        };

        // show sex drop down on focus
        sexInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Opening the list on focus lets the first tap show it without a second click.
                sexInput.callOnClick();
            }
        });

        // clear station fields on long click
        stationFromInput.setOnLongClickListener(v -> {
            stationFromInput.setText("");
            // Returning false lets the default long-press handling still run after the field is
            // cleared.
            return false;
        });
        stationToInput.setOnLongClickListener(v -> {
            stationToInput.setText("");
            return false;
        });

        // apply check listener to declaration check box
        // if checkbox is checked - make the station layouts visible
        // otherwise hide the layout and reset the values if any

        declarationCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // show layout widgets
            if (isChecked) {
                stationFromInput.setVisibility(View.VISIBLE);
                stationToInput.setVisibility(View.VISIBLE);
                classInput.setVisibility(View.VISIBLE);
            }
            // hide layout widgets
            else {
                // reset values
                stationFromInput.setText("");
                stationToInput.setText("");
                classInput.setText("");

                // reset errors
                stationFromInput.setError(null);
                stationToInput.setError(null);
                classInput.setError(null);

                // INVISIBLE keeps the fields' space in the layout, unlike GONE.
                stationFromInput.setVisibility(View.INVISIBLE);
                stationToInput.setVisibility(View.INVISIBLE);
                classInput.setVisibility(View.INVISIBLE);

                // reset values stored in shared preferences
                SharedPreferences profilePrefs = Objects.requireNonNull(getActivity()).getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                // Stored station and class values are wiped at once without waiting for Done, and
                // rechecking the box does not restore them.
                SharedPreferences.Editor prefsEditor = profilePrefs.edit();
                prefsEditor.putString("Preferred Class", "");
                prefsEditor.putString("Preferred Station From", "");
                prefsEditor.putString("Preferred Station To", "");
                prefsEditor.apply();
            }

        });

        // set sex input dispatch on click listener
        // show drop down for sex input
        sexInput.setOnClickListener(v -> {
            UiHelper.hideKeyboard(getActivity(), sexInput);
            // TYPE_NULL stops the soft keyboard and typed input, so values come only from the
            // drop-down.
            sexInput.setInputType(InputType.TYPE_NULL);
            sexInput.showDropDown();
        });

        // reset sex on long click
        sexInput.setOnLongClickListener(v -> {
            sexInput.setText("");
            return false;
        });

        // set class focus listener
        // calls the click listener on focus
        classInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                classInput.callOnClick();
            }
        });

        // set class on click listener
        // shows drop down list of classes available
        classInput.setOnClickListener(v -> {
            UiHelper.hideKeyboard(getActivity(), rootView);
            classInput.setInputType(InputType.TYPE_NULL);
            classInput.showDropDown();
        });

        // reset class on long click
        classInput.setOnLongClickListener(v -> {
            classInput.setText("");
            return false;
        });

        // callback for select dob on dob click
        dobInput.setOnClickListener(v -> {

            UiHelper.hideKeyboard(getActivity(), rootView);

            // The picker opens on dobCalendar, which onStart sets to the current time and which
            // afterwards holds the last picked date.
            DatePickerDialog dp = new DatePickerDialog(
                    getActivity(), AlertDialog.THEME_HOLO_LIGHT, date, dobCalendar
                    .get(Calendar.YEAR), dobCalendar.get(Calendar.MONTH),
                    dobCalendar.get(Calendar.DAY_OF_MONTH));

            dp.setTitle("Date of Birth");
            Calendar dpCal = Calendar.getInstance();
            // The allowed range runs from 120 to 12 years before today, at the same month, day and
            // time. Calendar is lenient, so on 29 February a non-leap target year rolls to 1
            // March.
            int year1 = dpCal.get(Calendar.YEAR)-120;
            int year2 = dpCal.get(Calendar.YEAR)-12;
            dpCal.set(Calendar.YEAR, year1);
            dp.getDatePicker().setMinDate(dpCal.getTimeInMillis());
            // year2 was taken from the original year, so reusing dpCal after setting year1 still
            // gives the right maximum.
            dpCal.set(Calendar.YEAR, year2);
            dp.getDatePicker().setMaxDate(dpCal.getTimeInMillis());
            dp.show();
        });

        // Returning true consumes every event, so the form is handled on any ACTION_UP, wherever
        // the finger lifts.
        doneButton.setOnTouchListener((view, event) -> {

            // change appearance of button on touch events
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    ((Button)view).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    break;

                case MotionEvent.ACTION_UP:

                    // Saves and moves on only when validation finds no error, and the tint is
                    // cleared either way.
                    if (!validateForm()) {
                        saveProfile();
                        getParentFragmentManager().popBackStack();
                        // termsAccepted is static, and clearing it after showing HomeFragment
                        // makes that step happen once each time it is set.
                        if(HomeActivity.termsAccepted){
                            UiHelper.showFragment(R.id.MainFrameLayout, new HomeFragment(), getParentFragmentManager().beginTransaction());
                            HomeActivity.termsAccepted = false;
                        }
                    }

                    ((Button)view).getBackground().clearColorFilter();

                    break;

                case MotionEvent.ACTION_CANCEL:
                    ((Button)view).getBackground().clearColorFilter();
                    break;

                default:
                    return true;
            }
            view.invalidate();
            return true;

        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate layout and set root view reference
        rootView = inflater.inflate(R.layout.fragment_profile_settings, container, false);

        // get references to the widgets in root view
        nameInput = rootView.findViewById(R.id.editTextName);
        dobInput = rootView.findViewById(R.id.editTextDOB);
        sexInput = rootView.findViewById(R.id.actvSex);
        mobileInput = rootView.findViewById(R.id.editTextMobile);
        classInput = rootView.findViewById(R.id.actvPreferredClass);
        stationFromInput = rootView.findViewById(R.id.actvPreferredStationFrom);
        stationToInput = rootView.findViewById(R.id.actvPreferredStationTo);
        declarationCheckBox = rootView.findViewById(R.id.cbDeclaration);
        doneButton = rootView.findViewById(R.id.buttonDone);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        rootView = null;

    }
}
