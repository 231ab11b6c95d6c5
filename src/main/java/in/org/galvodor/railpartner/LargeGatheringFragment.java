/*
 * Builds a gathering-notice form whose station suggestions depend on a suburban or other-area
 * radio choice, checks the fields in a fixed order, and opens an email chooser with the filled-in
 * text. onCreate prepares the reason adapter and onCreateView binds the views. onStart sets input
 * filters, the date window and all listeners, and onStop detaches most of them and clears the
 * selected date. The send button runs on raw touch events: a press darkens it, a release validates
 * and sends, and a release or cancel restores its color.
 */
package in.org.galvodor.railpartner;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Form that collects a station, date, head count, reason and description and hands them to an
 * email client as a gathering notice. Fields are bound in onCreateView and listeners in onStart, so onStart relies on
 * onCreateView and onCreate having run first.
 */
public class LargeGatheringFragment extends Fragment {

    AutoCompleteTextView stationView;
    TextInputEditText dateField, personsField, descriptionField;
    ArrayAdapter<CharSequence> reasonAdapter;
    View rootView;
    AutoCompleteTextView reasonView;
    RadioButton suburbanRadio, nonSuburbanRadio;
    RadioGroup stationGroup;
    /**
     * selectedDate holds the chosen day and seeds the picker; minDate is tomorrow and maxDate is
     * 365 days ahead, and all three are set in onStart.
     */
    Calendar selectedDate, minDate, maxDate;
    Button sendButton;
    String defaultText = "", prefsName = "MySettings";

    /**
     * Reads every field's current text at send time and is called only after validateForm returns
     * false; the body ends with a sign-off of the user name and mobile from HomeActivity,
     * separated by the platform line separator.
     */
    private void sendGatheringEmail() {

        startActivity(Intent.createChooser(UiHelper.buildEmailIntent("gathering-alerts@mail.example", "Large Gathering at " + stationView.getText().toString(),
                "Hi, This is to inform you that there is a large gathering of " + personsField.getText().toString() + " people going to happen at " +
                        stationView.getText().toString() + " station on " + dateField.getText().toString() + " for the " +
                        reasonView.getText().toString() + ". " + descriptionField.getText().toString() + "." + System.getProperty("line.separator") +
                        System.getProperty("line.separator") + "Thanks & Regards" + System.getProperty("line.separator") +
                        HomeActivity.getUserName() + System.getProperty("line.separator") + HomeActivity.getUserMobile())
                , "Choose an Email client"));
    }

    private void updateDateField() {
        // Produces a two-digit day, an English three-letter month and a four-digit year joined by
        // hyphens, whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dateField.setText(sdf.format(selectedDate.getTime()));
    }

    // Returns true when a field is invalid; the offending view gets focus.
    private boolean validateForm() {

        View focusView = null;

        // Clears errors left by an earlier attempt, so only the field that fails this time is
        // marked.
        stationView.setError(null);
        dateField.setError(null);
        personsField.setError(null);
        reasonView.setError(null);
        descriptionField.setError(null);

        boolean cancel = false;

        // The else-if chain stops at the first failure in this order: radio choice, station
        // present, station valid, date, persons, reason, description.
        if (stationGroup.getCheckedRadioButtonId() == -1) {

            Toast.makeText(getActivity(), "Select Suburban or Other Station", Toast.LENGTH_SHORT).show();
            cancel = true;
            focusView = stationGroup;
        } else if (TextUtils.isEmpty(stationView.getText().toString())) {
            stationView.setError("Please Enter Station");
            cancel = true;
            focusView = stationView;
        } else if (stationGroup.getCheckedRadioButtonId() == R.id.rbNonSuburban && !TrainSearcher.loadTrainNames().contains(stationView.getText().toString()) || stationGroup.getCheckedRadioButtonId() == R.id.rbSuburban && !new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sub_station_array))).contains(stationView.getText().toString())) {
            stationView.setError("Please Enter a Valid Station");
            cancel = true;
            focusView = stationView;
        } else if (TextUtils.isEmpty(dateField.getText().toString())) {
            dateField.setError("Please Enter Date");
            cancel = true;
            focusView = dateField;
        } else if (TextUtils.isEmpty(personsField.getText().toString())) {
            personsField.setError("Please Enter No Of Persons");
            cancel = true;
            focusView = personsField;
        }  else if (TextUtils.isEmpty(reasonView.getText().toString())) {
            reasonView.setError("Please Enter Reason");
            cancel = true;
            focusView = reasonView;
        } else if (TextUtils.isEmpty(descriptionField.getText().toString())) {
            descriptionField.setError("Please Enter Description");
            cancel = true;
            focusView = descriptionField;
        }

        // Every failing branch sets focusView, so it is non-null whenever cancel is true.
        if (cancel)
            focusView.requestFocus();

        return cancel;
    }

    @Override
    public void onStart() {
        super.onStart();
        reasonView.setAdapter(reasonAdapter);
        // Typed station, reason and description text is uppercased, and station validation
        // compares that uppercased text exactly against the lists.
        stationView.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        reasonView.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        descriptionField.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        // All three calendars start from the current moment, so the picker allows tomorrow through
        // 365 days ahead.
        selectedDate = Calendar.getInstance();
        minDate = Calendar.getInstance();
        minDate.add(Calendar.DATE, 1);
        maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DATE, 365);
        stationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Chooses the suggestion source by comparing the checked button's visible label,
                // so the layout's labels must match these strings exactly.
                RadioButton radioButton = rootView.findViewById(checkedId);
                if (radioButton.getText().toString().equals("Chennai Suburban Area")) {
                    ArrayAdapter<CharSequence> stationAdapter = ArrayAdapter.createFromResource(requireContext(), R.array.sub_station_array, android.R.layout.simple_expandable_list_item_1);
                    stationAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    stationView.setAdapter(stationAdapter);
                } else if (radioButton.getText().toString().equals("Other Area")) {
                    // Other Area suggestions come from TrainSearcher.loadSrTrainNames() and use a
                    // plain list-item layout.
                    ArrayAdapter<CharSequence> stationAdapter = new ArrayAdapter(requireContext(),
                            android.R.layout.simple_list_item_1, TrainSearcher.loadSrTrainNames());
                    stationAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    stationView.setAdapter(stationAdapter);
                }
            }
        });

        stationView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // Focusing the station field runs its click listener, so entering the field by
                // focus also forces an area choice.
                if (b)
                    stationView.callOnClick();
            }
        });

        stationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no area chosen, the suburban option is checked, which fires the
                // checked-change listener and loads the suburban station list.
                if (stationGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity(), "Select Station Area", Toast.LENGTH_SHORT).show();
                    suburbanRadio.setChecked(true);
                }
            }
        });

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, monthOfYear);
                selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
                // Moves focus on to the head count once a date is picked.
                personsField.requestFocus();
            }
        };

        reasonView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    reasonView.callOnClick();
            }
        });


        reasonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the keyboard and sets input type to none, so the reason is picked from the
                // drop-down rather than typed.
                UiHelper.hideKeyboard(requireContext(), rootView);
                reasonView.setInputType(InputType.TYPE_NULL);
                reasonView.showDropDown();
            }
        });

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UiHelper.hideKeyboard(requireContext(), dateField);
                // The picker opens on the last chosen date, or on today at first use, and is
                // clamped to the minDate–maxDate window.
                DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), dateListener, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                        selectedDate.get(Calendar.DAY_OF_MONTH));
                dpDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                dpDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                dpDialog.show();
            }
        });

        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, final MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // A semi-transparent black tint over the background gives the pressed
                        // look.
                        sendButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:

                        // Any exception from validation or from starting the chooser is shown in
                        // an error dialog instead of ending the activity.
                        try {
                            if (!validateForm())
                                sendGatheringEmail();
                        }
                        catch (Exception e) {
                            UiHelper.showErrorDialog(getActivity(), "Error", e.getMessage());
                        }
                    // ACTION_UP has no break and falls through here, so the pressed tint is
                    // cleared after the send attempt as well.
                    case MotionEvent.ACTION_CANCEL:
                        sendButton.getBackground().clearColorFilter();
                        break;
                    default:
                        // Other actions, such as moves, are consumed without a redraw.
                        return true;
                }
                sendButton.invalidate();
                // Returning true consumes the touch, so the button gets no ordinary click.
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate from a resource array before any views exist; onStart attaches it to
        // reasonView.
        reasonAdapter= ArrayAdapter.createFromResource(requireContext(), R.array.gatReason_array, android.R.layout.simple_expandable_list_item_1);
        reasonAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_large_gatherings, container, false);
        stationView = rootView.findViewById(R.id.actvGatStation);
        personsField = rootView.findViewById(R.id.etGatNoOfPerson);
        dateField = rootView.findViewById(R.id.editTextDOO);
        reasonView = rootView.findViewById(R.id.actvGatReason);
        descriptionField = rootView.findViewById(R.id.etGatDescription);
        suburbanRadio = rootView.findViewById(R.id.rbSuburban);
        nonSuburbanRadio = rootView.findViewById(R.id.rbNonSuburban);
        stationGroup = rootView.findViewById(R.id.rgStationGroup);
        sendButton = rootView.findViewById(R.id.buttonSendSMS);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // selectedDate is nulled below, so onStart must run again before the date picker or
        // updateDateField is used.
        stationGroup.setOnCheckedChangeListener(null);
        stationView.setOnFocusChangeListener(null);
        stationView.setOnClickListener(null);
        reasonView.setOnFocusChangeListener(null);
        dateField.setOnClickListener(null);
        sendButton.setOnClickListener(null);
        selectedDate = null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the inflated view reference set in onCreateView.
        rootView = null;
    }

}
