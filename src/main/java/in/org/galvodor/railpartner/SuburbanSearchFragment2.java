/*
 * Lets the user pick a suburban origin, destination and travel date, then opens either the
 * matching results screen or the UTS screen. Station names are checked against sub_station_array.
 * The date is kept in myCalendar and shown through sdf, and the results fragment receives the
 * three displayed strings as arguments. onStart attaches the listeners and onStop removes some of
 * them. A destination handed over through HomeActivity.spareText1 is prefilled on start and
 * cleared in onDestroy.
 */
package in.org.galvodor.railpartner;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.UtsAppFragment;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class SuburbanSearchFragment2 extends Fragment {
    AutoCompleteTextView fromStation, toStation;
    Button fetchSuburbanButton, fetchUtsButton;
    ImageButton swapButton;
    TextView searchHereText, railLinkText;
    TextInputEditText whenDate;
    String[] stationEntries;
    String[] stationCodes;
    /**
     * Scratch array reused by the station loop in onCreateView.
     */
    String[] splitParts;
    View rootView;
    int selectedPosition = 0;
    /**
     * The pattern gives a leading space, two-digit day, short month name, two-digit year, a comma
     * and the short weekday. Locale.US keeps the month and day names in English whatever the
     * device language.
     */
    String dateFormatyy = " dd-MMM-yy , E";
    SimpleDateFormat sdf = new SimpleDateFormat(dateFormatyy, Locale.US);
    /**
     * myCalendar holds the chosen date. minDate holds the moment the view was created and is the
     * earliest day the picker allows.
     */
    Calendar myCalendar, minDate;
    /**
     * Copies the picked day into myCalendar, keeps its time of day and refreshes the field.
     * DatePicker months are zero-based like Calendar.MONTH, so no offset is needed.
     */
    final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateText();
        }
    };


    /**
     * Builds a SuburbanTrainsFragment with ReqFrom, ReqTo and ReqWhen arguments and shows it in
     * the main frame. The date goes over as text in sdf's display format, not as a timestamp;
     * errors while showing become an error dialog.
     */
    private void openTrainResults(String from, String to, String when){
        Bundle componentsBundle = new Bundle();
        componentsBundle.putString("ReqFrom",from);
        componentsBundle.putString("ReqTo",to);
        componentsBundle.putString("ReqWhen",when);
        SuburbanTrainsFragment resultsFragment = new SuburbanTrainsFragment();
        FragmentManager fragmentManager = getParentFragmentManager();
        Objects.requireNonNull(fragmentManager);
        FragmentTransaction trainDetailsTransaction = fragmentManager.beginTransaction();

        resultsFragment.setArguments(componentsBundle);

        try {
            UiHelper.showFragment(R.id.MainFrameLayout, resultsFragment, trainDetailsTransaction);
        } catch (Exception e) {
            UiHelper.showErrorDialog(getActivity(), "Loading Fragment", e.getMessage());
        }
    }

    private void updateDateText() {
        whenDate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Returns true when the form is rejected and focuses the first bad field. Checks run from
     * station, to station, then date, and stop at the first failure.
     */
    private boolean validateInputs() {
        boolean cancel = false;
        View focusView = null;

        // Reset errors.
        fromStation.setError(null);
        toStation.setError(null);
        whenDate.setError(null);

        if (TextUtils.isEmpty(fromStation.getText().toString())) {
            fromStation.setError("Please Enter Station");
            focusView = fromStation;
            cancel = true;
        }
        else if(!new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sub_station_array))).contains(fromStation.getText().toString())){
            fromStation.setError("Please Enter a Valid Station");
            focusView = fromStation;
            cancel = true;
        }
        else if(TextUtils.isEmpty(toStation.getText().toString())){
            toStation.setError("Please Enter Station");
            focusView = toStation;
            cancel = true;
        }
        else if(!new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sub_station_array))).contains(toStation.getText().toString())){
            toStation.setError("Please Enter a Valid Station");
            focusView = toStation;
            cancel = true;
        }
        else if (TextUtils.isEmpty(whenDate.getText().toString())) {
            whenDate.setError("Please Select");
            focusView = whenDate;
            cancel = true;
        }


        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        }
        return cancel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_suburban_trains_search, container, false);
        fromStation = rootView.findViewById(R.id.actvStationFrom);
        toStation = rootView.findViewById(R.id.actvStationTo);
        searchHereText = rootView.findViewById(R.id.tvSearchHere);
        railLinkText = rootView.findViewById(R.id.tvLink);
        whenDate = rootView.findViewById(R.id.etWhen);
        fetchSuburbanButton = rootView.findViewById(R.id.FetchSuburban);
        fetchUtsButton = rootView.findViewById(R.id.FetchUTSApp);
        swapButton = rootView.findViewById(R.id.ibSwap);
        myCalendar =  Calendar.getInstance();
        minDate =  Calendar.getInstance();

        stationEntries = getResources().getStringArray(R.array.sub_station_array);
        stationCodes = getResources().getStringArray(R.array.sub_station_array);
        // Keep the part after the '-' of each station entry
        for (int i = 0; i < stationEntries.length; i++) {
            // Every entry must contain a '-', or index 1 does not exist. An entry such as "Name -
            // ABC" gives "ABC" after the trim.
            splitParts = stationEntries[i].split("-");
            stationCodes[i] = splitParts[1].trim();
        }

        railLinkText.getPaint().setUnderlineText(true);
        // Fade the link in and out repeatedly
        final Animation animation = new AlphaAnimation(0.0f, 1.0f);
        // Each fade lasts one second and REVERSE plays it back, so one full pulse takes two
        // seconds.
        animation.setDuration(1000);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        railLinkText.startAnimation(animation);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // spareText1 must not be null here, or equals throws. onDestroy resets it to "", so a prefilled
        // destination is applied only once.
        if(!HomeActivity.spareText1.equals("")) {
            toStation.setText(HomeActivity.spareText1);
        }
        // One adapter serves both station fields. Its suggestions are the full entries, which is
        // the exact form validateInputs accepts.
        ArrayAdapter<String> adapterFrom = new ArrayAdapter<>(getActivity(), R.layout.suggestion_list, Arrays.asList(getResources().getStringArray(R.array.sub_station_array)));
        fromStation.setAdapter(adapterFrom);
        toStation.setAdapter(adapterFrom);
        whenDate.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        // Runs on every start. myCalendar is created in onCreateView, so a date picked earlier is
        // shown again when only the fragment restarts.
        whenDate.setText(sdf.format(myCalendar.getTime()));

        whenDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiHelper.hideKeyboard(getActivity(),whenDate);
                // Opens on the currently chosen date, with days before minDate disabled.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                datePickerDialog.show();

            }
        });

        // A long press clears the field and shows the cursor for fresh typing. Returning false
        // lets the default long-press handling run as well.
        fromStation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fromStation.setCursorVisible(true);
                fromStation.setText("");
                return false;
            }
        });
        toStation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toStation.setCursorVisible(true);
                toStation.setText("");
                return false;
            }
        });


        // Replaces this screen with SuburbanSearchFragment in the main frame through UiHelper.
        searchHereText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CommitTransaction")
            @Override
            public void onClick(View v) {

                SuburbanSearchFragment suburbanSearchFragment = new SuburbanSearchFragment();
                FragmentManager fragmentManager = getParentFragmentManager();
                Objects.requireNonNull(fragmentManager);
                FragmentTransaction suburbanFormTransaction = fragmentManager.beginTransaction();
                UiHelper.showFragment( R.id.MainFrameLayout, suburbanSearchFragment, suburbanFormTransaction);

            }
        });

        // Hands the fixed web page to whichever app handles ACTION_VIEW.
        railLinkText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://sr.indianrailways.gov.in/view_section.jsp?lang=0&id=0,4,762,763"));
                startActivity(urlIntent);
            }
        });

        // Swaps only when the whole form is valid, date included, so both fields already hold
        // known station entries before they are exchanged.
        swapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!validateInputs()) {
                    fromStation.setCursorVisible(false);
                    toStation.setCursorVisible(false);
                    String temp = fromStation.getText().toString();
                    fromStation.setText(toStation.getText().toString());
                    toStation.setText(temp);
                }

            }
        });

        // After validation, replaces the main frame with UtsAppFragment and adds it to the back
        // stack, so Back returns here. The entered stations and date are not passed on.
        fetchUtsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!validateInputs()) {
                    try {
                        UtsAppFragment utsFragment = new UtsAppFragment();
                        FragmentTransaction locationFrameTransaction = getParentFragmentManager().beginTransaction();
                        locationFrameTransaction.replace(R.id.MainFrameLayout, utsFragment);
                        locationFrameTransaction.addToBackStack("HomeActivity");
                        locationFrameTransaction.commit();
                    } catch (Exception e) {
                        UiHelper.showErrorDialog(getActivity(), "Sending Request", e.getMessage());

                    }
                }

            }
        });


        // Returning true consumes the whole gesture, so the button's click listener never fires.
        // Release hides both cursors and, when the form is valid, opens the results; the
        // fall-through clears the pressed tint either way.
        fetchSuburbanButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        ((Button) v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        fromStation.setCursorVisible(false);
                        toStation.setCursorVisible(false);
                        if(!validateInputs()) {
                            try {
                                // Takes the field texts exactly as shown, so the results screen
                                // receives full station entries and the formatted date.
                                openTrainResults(fromStation.getText().toString(), toStation.getText().toString(), whenDate.getText().toString());
                            } catch (Exception e) {
                                UiHelper.showErrorDialog(getActivity(), "Sending Request", e.getMessage());

                            }
                        }
                    }
                    // falls through
                    case MotionEvent.ACTION_CANCEL: {
                        ((Button) v).getBackground().clearColorFilter();
                        break;
                    }

                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });
    }

    /**
     * Detaches the click and long-click listeners attached in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        whenDate.setOnClickListener(null);
        fromStation.setOnLongClickListener(null);
        toStation.setOnLongClickListener(null);
        fetchSuburbanButton.setOnClickListener(null);
        fetchUtsButton.setOnClickListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HomeActivity.spareText1 = "";
    }
}
