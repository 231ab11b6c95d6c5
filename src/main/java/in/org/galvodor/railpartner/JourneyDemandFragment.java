/*
 * Collects a journey request (from and to stations, class, number of persons, date and time slot)
 * and sends it as a prefilled email. onCreateView only looks up views. onStart prefills the
 * station inputs from HomeActivity's spare text fields and attaches dropdown adapters, upper-case
 * filters, the date picker and all listeners. When the send button is released, validateForm
 * checks the fields in a fixed order, and sendJourneyDemandEmail builds the message only if every
 * check passes. onStop clears those HomeActivity fields, so a prefill lasts for one start only.
 */
package in.org.galvodor.railpartner;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.fragments.FamiliarRoutesFragment;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Besides sending, two controls move to other screens: the familiar-route label opens
 * FamiliarRoutesFragment and solveButton opens CoachBookingFragment.
 */
public class JourneyDemandFragment extends Fragment {

    View rootView;

    TextView familiarRouteText;

    AutoCompleteTextView  fromStationInput,toStationInput,classInput,noOfPersonsInput,timeSlotInput;
    TextInputEditText dateInput;

    Button sendEmailButton,solveButton;

    Calendar selectedDate,minDate,maxDate;
    ArrayAdapter<String> fromStationAdapter,toStationAdapter;
    ArrayAdapter<CharSequence> classAdapter,noOfPersonsAdapter,timeSlotAdapter;

    String pendingValue = "null";

    String settingsPreferenceName = "MySettings";

    private void sendJourneyDemandEmail(){

        String EMail="journeys@demand-desk.example";
        String eMailSubject = "DEMAND FOR JOURNEY";

        String eMailText= "Hi, I want to register a  journey  for "+
                (noOfPersonsInput.getText().toString())+" persons in "+
                (classInput.getText().toString())+" class from "+
                (fromStationInput.getText().toString())+" station to "+
                (toStationInput.getText().toString())+" station on "+
                (dateInput.getText().toString())+" in the Time Slot :"+
                (timeSlotInput.getText().toString())+". "+System.getProperty("line.separator")+System.getProperty("line.separator")+

                "Thanks & Regards" + System.getProperty("line.separator")+
                HomeActivity.getUserName() + System.getProperty("line.separator")+
                HomeActivity.getUserMobile();
        Intent eMailIntent = UiHelper.buildEmailIntent(EMail,eMailSubject,eMailText);

        // setPackage restricts the intent to that one app package, so the system resolves it only
        // within that app and shows no chooser.
        eMailIntent.setPackage("com.google.android.gm");
        startActivity(eMailIntent);

    }

    /**
     * The pattern gives a two-digit day, a three-letter month and a four-digit year joined by
     * hyphens. Locale.US keeps the month abbreviation in English on any device language.
     */
    private void updateDateField() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        dateInput.setText(sdf.format(selectedDate.getTime()));
    }

    /**
     * Returns true when the form must not be sent, which is the reverse of an isValid check. Old
     * errors are reset first, and checks stop at the first failing field in the order from, to,
     * class, persons, date, time slot, so at most one error shows. The from station must appear in
     * TrainSearcher.srTrainNames and the to station in TrainSearcher.trainNames, both by exact
     * text.
     */
    private boolean validateForm() {
        boolean cancel = false;
        View focusView = null;

        // Reset errors
        fromStationInput.setError(null);
        toStationInput.setError(null);
        dateInput.setError(null);
        noOfPersonsInput.setError(null);
        classInput.setError(null);
        timeSlotInput.setError(null);

        // Check fields
        if (TextUtils.isEmpty(fromStationInput.getText().toString())) {
            fromStationInput.setError("Please Enter Station");
            focusView = fromStationInput;
            cancel = true;
        } else if (!TrainSearcher.srTrainNames.contains(fromStationInput.getText().toString())){
            fromStationInput.setError("Please Enter a Valid Station");
            focusView = fromStationInput;
            cancel = true;
        } else if (TextUtils.isEmpty(toStationInput.getText().toString())) {
            toStationInput.setError("Please Enter Station");
            focusView = toStationInput;
            cancel = true;
        } else if (!TrainSearcher.trainNames.contains(toStationInput.getText().toString())) {
            toStationInput.setError("Please Enter a Valid Station");
            focusView = toStationInput;
            cancel = true;
        } else if (TextUtils.isEmpty(classInput.getText().toString())){
            classInput.setError("Please Select Class");
            focusView =classInput;
            cancel = true;
        } else if (TextUtils.isEmpty(noOfPersonsInput.getText().toString())){
            noOfPersonsInput.setError("Please Enter No of Persons");
            focusView =noOfPersonsInput;
            cancel = true;
        } else if (TextUtils.isEmpty(dateInput.getText().toString())) {
            dateInput.setError("Please Select Date");
            focusView = dateInput;
            cancel = true;
        } else if (TextUtils.isEmpty(timeSlotInput.getText().toString())){
            timeSlotInput.setError("Please Select Time Slot");
            focusView = timeSlotInput;
            cancel = true;
        }
        // Every branch that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        }
        return cancel;
    }

    /**
     * Runs after onDestroyView. The view fields still point at the old views, and these calls
     * remove the listeners onStart attached to them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        timeSlotInput.setOnFocusChangeListener(null);
        timeSlotInput.setOnClickListener(null);

        classInput.setOnFocusChangeListener(null);
        classInput.setOnClickListener(null);

        dateInput.setOnClickListener(null);
        selectedDate = null;
    }

    /**
     * Runs on every start, so adapters, filters, date bounds and listeners are rebuilt and replace
     * the earlier ones. selectedDate restarts at the current time, while the date field keeps any
     * text it already shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Prefill the stations handed over through HomeActivity
        if(!HomeActivity.spareText2.equals("")) {
            fromStationInput.setText(HomeActivity.spareText2);
        }
        if(!HomeActivity.spareText3.equals("")) {
            toStationInput.setText(HomeActivity.spareText3);
        }
        Context context = getActivity();
        Objects.requireNonNull(context);
        // The from list comes from loadSrTrainNames and the to list from loadTrainNames, the same
        // two sources validateForm checks each field against.
        ArrayList<String> srTrainNameList = TrainSearcher.loadSrTrainNames();

        fromStationAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, srTrainNameList);
        fromStationAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        ArrayList<String> trainNameList = TrainSearcher.loadTrainNames();
        toStationAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, trainNameList);
        toStationAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        classAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.class_array, android.R.layout.simple_expandable_list_item_1);
        classAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        noOfPersonsAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.no_of_persons, android.R.layout.simple_expandable_list_item_1);
        noOfPersonsAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        timeSlotAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.timeslot_array, android.R.layout.simple_expandable_list_item_1);
        timeSlotAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        fromStationInput.setAdapter(fromStationAdapter);
        toStationInput.setAdapter(toStationAdapter);
        classInput.setAdapter(classAdapter);
        noOfPersonsInput.setAdapter(noOfPersonsAdapter);
        timeSlotInput.setAdapter(timeSlotAdapter);

        // AllCaps upper-cases typed and set text. A station therefore passes validation only if
        // its list holds the name in capitals. noOfPersonsInput gets no filter.
        InputFilter[] allCaps = new InputFilter[]{new InputFilter.AllCaps()};
        fromStationInput.setFilters(allCaps);
        toStationInput.setFilters(allCaps);
        classInput.setFilters(allCaps);
        timeSlotInput.setFilters(allCaps);

        // minDate is one day after and maxDate 120 days after the moment this start runs. The date
        // picker limits selection to that window.
        selectedDate = Calendar.getInstance();
        minDate=Calendar.getInstance();
        minDate.add(Calendar.DATE,1);
        maxDate=Calendar.getInstance();
        maxDate.add(Calendar.DATE,120);

        // Copies the picked year, month (0-based, as Calendar counts) and day into selectedDate,
        // keeping its time of day, then writes the formatted text into the field.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, monthOfYear);
                selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }
        };
        familiarRouteText.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("CommitTransaction")
            @Override
            public void onClick(View v) {
                FamiliarRoutesFragment familiarRoutesFragment = new FamiliarRoutesFragment();

                UiHelper.showFragment(R.id.MainFrameLayout,familiarRoutesFragment,
                        getParentFragmentManager().beginTransaction());
            }
        });
        // Gaining focus without a tap, for example through keyboard navigation, runs the same
        // handler as a click, so the dropdown opens either way.
        timeSlotInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    timeSlotInput.callOnClick();
                }
            }
        });
        timeSlotInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiHelper.hideKeyboard(getActivity(),rootView);
                // TYPE_NULL stops the soft keyboard from opening for this field on later taps. The
                // value then comes from the dropdown, and any keyboard already shown is hidden by
                // the line above.
                timeSlotInput.setInputType(InputType.TYPE_NULL);
                timeSlotInput.showDropDown();
            }
        });
        classInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    classInput.callOnClick();
                }
            }
        });

        classInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiHelper.hideKeyboard(getActivity(),rootView);
                classInput.setInputType(InputType.TYPE_NULL);
                classInput.showDropDown();
            }
        });
        // This field has a click handler but no focus handler, so moving focus to it without a tap
        // does not open its list.
        noOfPersonsInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiHelper.hideKeyboard(getActivity(),rootView);
                noOfPersonsInput.setInputType(InputType.TYPE_NULL);
                noOfPersonsInput.showDropDown();
            }
        });
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiHelper.hideKeyboard(getActivity(),dateInput);

                // The dialog opens on selectedDate's day. Its picker is bounded by minDate and
                // maxDate, given in epoch milliseconds.
                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), date, selectedDate.get(Calendar.YEAR),
                        selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
                dateDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                dateDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                dateDialog.show();
            }
        });

        // Darkens the button on press. On release it sends only when validation passes, then falls
        // into CANCEL so the tint clears whether or not anything was sent.
        sendEmailButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((Button)v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // validateForm returns true on error, so the negation means every check
                        // passed.
                        if (!validateForm()) {
                            sendJourneyDemandEmail();
                        }
                        // Do not break; fall through to cancel case to clear colors
                    case MotionEvent.ACTION_CANCEL:
                        ((Button)v).getBackground().clearColorFilter();
                        break;
                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });

        // On release it opens CoachBookingFragment whatever the form contains; no validation runs
        // on this path.
        solveButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("CommitTransaction")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((Button)v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        CoachBookingFragment coachBookingFragment = new CoachBookingFragment();
                        UiHelper.showFragment(R.id.MainFrameLayout,coachBookingFragment,
                                getParentFragmentManager().beginTransaction());
                        // Do not break; fall through to cancel case to clear colors
                    case MotionEvent.ACTION_CANCEL:
                        ((Button)v).getBackground().clearColorFilter();
                        break;
                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });
    }
    /**
     * Only inflates and finds views. All wiring happens in onStart, which the lifecycle runs after
     * this.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_journey_demand,container,false);

        familiarRouteText   =   rootView.findViewById(R.id.tvFamiliarRoute);

        fromStationInput    =   rootView.findViewById(R.id.actvRequestFrom);
        toStationInput      =   rootView.findViewById(R.id.actvRequestTo);
        dateInput           =   rootView.findViewById(R.id.editTextDOT);
        noOfPersonsInput    =   rootView.findViewById(R.id.actvNoOfPersons);
        classInput          =   rootView.findViewById(R.id.actvRegisterClass);
        timeSlotInput       =   rootView.findViewById(R.id.actvTimeSlot);

        sendEmailButton     =   rootView.findViewById(R.id.btSendEMail);
        solveButton         =   rootView.findViewById(R.id.btSolve);

        return rootView;

    }

    /**
     * Clears the handover fields so the next start of this fragment does not refill the stations.
     * Text already set in the inputs stays.
     */
    @Override
    public void onStop() {
        super.onStop();

        HomeActivity.spareText2="";
        HomeActivity.spareText3="";
    }

    /**
     * Drops only the root view reference. The other view fields keep their old views until the
     * next onCreateView assigns new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        rootView=null;
    }
}
