/*
 * Shows a coach-booking enquiry form: the user picks a travel class and enters a head count, and
 * the screen then reveals guidance for booking a whole coach or a whole train. Views are looked up
 * once in onCreateView. onStart rebuilds the class adapter, hides every result section and
 * attaches the listeners, so each return to the screen starts from a collapsed form. Picking a
 * class fills the two capacity fields from a pipe-separated resource array, and the what-to-do
 * button checks the head count against the normal capacity. The two booking buttons fill the step
 * texts and set pdfFileName, which the use-cases link later hands to the PDF viewer.
 */
package in.org.galvodor.railpartner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.PdfViewerFragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.Objects;

public class CoachBookingFragment extends Fragment {
    View rootView;
    /**
     * Computed in onStart relative to the moment the fragment starts: now, 21 days ahead and 365
     * days ahead.
     */
    Calendar startDate,maxDate, maxBookingDate;
    AutoCompleteTextView classField;
    TextInputEditText numberOfPersons, normCapacity, highCapacity;
    ArrayAdapter<CharSequence> classAdapter;
    /**
     * Read from class_cap_array in onStart. The item listener splits each entry on '|' into class
     * name, normal capacity and high capacity.
     */
    String[] classCapacities;
    /**
     * The coach or train booking button sets this to the PDF that the use-cases link opens. It
     * stays null until one of those buttons has been released.
     */
    String pdfFileName;
    ScrollView scrollContainer;
    Button whatToDoButton, coachBookingButton, trainBookingTabButton, callBackButton;
    TextView trainJourneyText, stepOneText, stepTwoText, chargesText, useCasesText, bookingSiteText, doubtsText, recommendText;

    /**
     * Asks for CALL_PHONE with request code 1. Dialing only happens on a later tap of the
     * call-back button, once the permission check there passes.
     */
    private void requestCallPermission() {
        ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()),
                new String[]{Manifest.permission.CALL_PHONE}, 1);

    }

    /**
     * Opens PdfViewerFragment in the main frame and passes the file name under the "FileName"
     * argument key. Any exception thrown while showing it becomes an error dialog instead of
     * propagating.
     */
    private void openPdfViewer(String pdfName){
        Bundle componentsBundle = new Bundle();
        componentsBundle.putString("FileName",pdfName);
        PdfViewerFragment pdfViewerFragment = new PdfViewerFragment();
        FragmentManager fragmentManager = getParentFragmentManager();
        Objects.requireNonNull(fragmentManager);
        FragmentTransaction pdfFormTransaction = fragmentManager.beginTransaction();
        pdfViewerFragment.setArguments(componentsBundle);
        try {
            UiHelper.showFragment(R.id.MainFrameLayout,pdfViewerFragment,pdfFormTransaction);
        }
        catch (Exception e){
            UiHelper.showErrorDialog(getActivity(),"Loading Fragment",e.getMessage());
        }

    }

    /**
     * Returns true when the form is rejected, so callers go ahead only on !validateInputs(). The
     * checks run in order (class, then head count present, then head count against capacity) and
     * stop at the first failure.
     */
    private boolean validateInputs() {
        boolean cancel = false;
        View focusView = null;
        // Reset errors.
        classField.setError(null);
        numberOfPersons.setError(null);

        if (TextUtils.isEmpty(classField.getText().toString())) {
            classField.setError("Please Select");
            focusView = classField;
            cancel = true;
        }
        else if (TextUtils.isEmpty(numberOfPersons.getText().toString())) {
            numberOfPersons.setError("Please Enter No of Persons");
            focusView = numberOfPersons;
            cancel = true;
        }
        else if (Integer.parseInt(numberOfPersons.getText().toString()) < Integer.parseInt(normCapacity.getText().toString().split(" ")[0])){
            UiHelper.showErrorDialog(getActivity(),"Minimum Person","The Number of persons is less than a coach capacity for your selected Class. You will be charged for the capacity of berths/seats. If you are ready to continue please enter number persons equal to coach capacity");
            focusView = numberOfPersons;
            cancel = true;
        }

        // Every branch that sets cancel also assigns focusView, so it is non-null here.
        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        }
        return cancel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views. Adapters, visibility and listeners are set in onStart, so they are
        // reapplied each time the fragment starts.
        rootView = inflater.inflate(R.layout.fragment_train_coach_booking_enquiry, container, false);
        classField = rootView.findViewById(R.id.actvCoachClass);
        numberOfPersons = rootView.findViewById(R.id.etCoachNoOfPersons);
        normCapacity = rootView.findViewById(R.id.etNormCapacity);
        highCapacity = rootView.findViewById(R.id.etHighCapacity);
        coachBookingButton = rootView.findViewById(R.id.btCoachBooking);
        trainBookingTabButton = rootView.findViewById(R.id.btTrainBooking);
        callBackButton = rootView.findViewById(R.id.btCallBack);
        whatToDoButton = rootView.findViewById(R.id.btWhatToDo);
        recommendText = rootView.findViewById(R.id.tvRecommend);
        trainJourneyText = rootView.findViewById(R.id.tvTrainJny);
        stepOneText = rootView.findViewById(R.id.tvStep1);
        stepTwoText = rootView.findViewById(R.id.tvStep2);
        chargesText = rootView.findViewById(R.id.tvCharges);
        useCasesText = rootView.findViewById(R.id.tvUseCases);
        bookingSiteText = rootView.findViewById(R.id.tvBookingSite);
        doubtsText = rootView.findViewById(R.id.tvDoubts);
        scrollContainer = rootView.findViewById(R.id.scrollTrainCoach);

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The class list comes from class_array. The item listener matches the chosen text against
        // the first field of class_cap_array, so both arrays must spell class names the same way.
        classAdapter = ArrayAdapter.createFromResource(Objects.requireNonNull(getActivity()), R.array.class_array, android.R.layout.simple_expandable_list_item_1);
        classAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        classField.setAdapter(classAdapter);
        classField.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        // Each entry must have at least three '|'-separated fields, because the item listener
        // reads indexes 1 and 2.
        classCapacities = getResources().getStringArray(R.array.class_cap_array);
        startDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DATE, 21);
        maxBookingDate = Calendar.getInstance();
        maxBookingDate.add(Calendar.DATE, 365);
        // Every guidance section and follow-up button is hidden on each start, so the user has to
        // pass validation again before they reappear.
        recommendText.setVisibility(View.GONE);
        coachBookingButton.setVisibility(View.GONE);
        trainBookingTabButton.setVisibility(View.GONE);
        trainJourneyText.setVisibility(View.GONE);
        stepOneText.setVisibility(View.GONE);
        stepTwoText.setVisibility(View.GONE);
        chargesText.setVisibility(View.GONE);
        useCasesText.setVisibility(View.GONE);
        bookingSiteText.setVisibility(View.GONE);
        doubtsText.setVisibility(View.GONE);
        callBackButton.setVisibility(View.GONE);


        // Reachable only after a booking button has set pdfFileName, because this link stays
        // hidden until then.
        useCasesText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPdfViewer(pdfFileName);
            }
        });

        // This touch listener takes the place of a click listener. It darkens the button while
        // pressed, runs the action on release and returns true, so the view's own click handling
        // never runs.
        whatToDoButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        ((Button) v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // When validation fails nothing is revealed, but the color filter is still
                        // cleared because control falls through to ACTION_CANCEL.
                        if (!validateInputs()) {
                            recommendText.setVisibility(View.VISIBLE);
                            coachBookingButton.setVisibility(View.VISIBLE);
                            // The train-booking button appears only when the group is at least 16
                            // times the normal coach capacity. For example, a capacity of 72 needs
                            // 72 × 16 = 1152 or more persons; 1151 hides it again.
                            if(Integer.parseInt(numberOfPersons.getText().toString()) >= (Integer.parseInt(normCapacity.getText().toString().split(" ")[0]) * 16)){
                                trainBookingTabButton.setVisibility(View.VISIBLE);
                            }
                            else{
                                trainBookingTabButton.setVisibility(View.GONE);
                            }

                        }

                    }
                    // falls through
                    case MotionEvent.ACTION_CANCEL: {
                        ((Button) v).getBackground().clearColorFilter();
                        break;
                    }

                    // Moves and other actions are consumed without a redraw.
                    default:
                        return true;
                }
                // Redraws so the added or cleared color filter shows.
                v.invalidate();
                return true;
            }
        });

        // Uses the same press/release pattern. Release shows the coach-booking steps and selects
        // coachbooking.pdf, and the fall-through then marks this tab yellow and the train tab
        // white.
        coachBookingButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        ((Button) v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        scrollContainer.fullScroll(View.FOCUS_DOWN);
                        pdfFileName = "coachbooking.pdf";
                        stepOneText.setText(getResources().getString(R.string.cbooking_step1));
                        stepTwoText.setText(getResources().getString(R.string.cbooking_step2));
                        trainJourneyText.setText(getResources().getString(R.string.cbooking_general));
                        trainJourneyText.setVisibility(View.VISIBLE);
                        stepOneText.setVisibility(View.VISIBLE);
                        stepTwoText.setVisibility(View.VISIBLE);
                        chargesText.setVisibility(View.VISIBLE);
                        useCasesText.setVisibility(View.VISIBLE);
                        bookingSiteText.setVisibility(View.VISIBLE);
                        doubtsText.setVisibility(View.VISIBLE);
                        callBackButton.setVisibility(View.VISIBLE);

                    }
                    // falls through
                    case MotionEvent.ACTION_CANCEL: {
                        ((Button) v).getBackground().clearColorFilter();
                        // These colors are set on cancel as well as on release, because the
                        // release case falls through to here.
                        coachBookingButton.setTextColor(Color.YELLOW);
                        trainBookingTabButton.setTextColor(Color.WHITE);
                        break;
                    }

                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });

        // Mirrors the coach tab: release fills the train-booking texts, selects trainbooking.pdf
        // and swaps the highlight so this tab is yellow.
        trainBookingTabButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        ((Button) v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        scrollContainer.fullScroll(View.FOCUS_DOWN);
                        pdfFileName = "trainbooking.pdf";
                        stepOneText.setText(getResources().getString(R.string.tbooking_step1));
                        stepTwoText.setText(getResources().getString(R.string.tbooking_step2));
                        trainJourneyText.setText(getResources().getString(R.string.tbooking_general));
                        trainJourneyText.setVisibility(View.VISIBLE);
                        stepOneText.setVisibility(View.VISIBLE);
                        stepTwoText.setVisibility(View.VISIBLE);
                        chargesText.setVisibility(View.VISIBLE);
                        useCasesText.setVisibility(View.VISIBLE);
                        bookingSiteText.setVisibility(View.VISIBLE);
                        doubtsText.setVisibility(View.VISIBLE);
                        callBackButton.setVisibility(View.VISIBLE);

                    }
                    // falls through
                    case MotionEvent.ACTION_CANCEL: {
                        ((Button) v).getBackground().clearColorFilter();
                        coachBookingButton.setTextColor(Color.WHITE);
                        trainBookingTabButton.setTextColor(Color.YELLOW);
                        break;
                    }

                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });

        // Gaining focus runs the click listener set further down, so moving focus into the class
        // field also opens the dropdown.
        classField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    classField.callOnClick();
                }

            }
        });

        // Scans every class_cap_array entry of the form name|normal|high. For an entry whose name
        // equals the trimmed chosen text, it writes both capacities through the berths_seats
        // format. The loop has no break, so a later entry with the same name would overwrite an
        // earlier one.
        classField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(String capacity : classCapacities) {
                    // The bar is escaped because split takes a regex, and a bare | would match the
                    // empty string.
                    String[] splitplus = capacity.split("\\|");
                    Log.e("Checking capacity:",splitplus[0]);
                    if(splitplus[0].equals(classField.getText().toString().trim())) {
                        Log.e("true:",splitplus[0]);
                        normCapacity.setText(String.format(getString(R.string.berths_seats), splitplus[1]));
                        highCapacity.setText(String.format(getString(R.string.berths_seats), splitplus[2]));
                    }
                }
            }
        });

        // Shows the dialing toast first. It dials straight away only when CALL_PHONE is already
        // granted; otherwise it asks for the permission and places no call on this tap.
        callBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Dialing  " + "5550100123", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + "5550100123"));
                if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Please grant the permission", Toast.LENGTH_SHORT).show();
                    requestCallPermission();
                } else {
                    startActivity(intent);
                }
            }
        });

        classField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiHelper.hideKeyboard(getActivity(),rootView);
                // TYPE_NULL keeps the soft keyboard from opening, so the class can only be picked
                // from the dropdown.
                classField.setInputType(InputType.TYPE_NULL);
                classField.showDropDown();
            }
        });
    }

    /**
     * Removes the focus and click listeners set in onStart. The touch and item listeners stay attached.
     */
    @Override
    public void onStop() {
        super.onStop();
        classField.setOnFocusChangeListener(null);
        classField.setOnClickListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root view reference once the view hierarchy is gone; the next onCreateView
        // inflates a new one.
        rootView = null;
    }
}
