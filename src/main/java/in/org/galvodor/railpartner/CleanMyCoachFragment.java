/*
 * Builds an on-board service request message from a PNR and a chosen service category, and shows
 * it for the user to copy and send themselves. onCreateView inflates the layout and looks up the
 * views. onStart then builds the category dropdown and attaches the listeners, which relies on
 * those views already existing. Releasing the send button calls sendRequest. That produces a
 * message of the form "CLEAN <pnr> <letter>", writes it into the format field and clears both
 * inputs.
 */
package in.org.galvodor.railpartner;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public class CleanMyCoachFragment extends Fragment {
    View rootView;
    AutoCompleteTextView pnrField;
    AutoCompleteTextView serviceTypeField;
    AutoCompleteTextView formatField;
    Button sendButton;
    ArrayAdapter<CharSequence> serviceTypeAdapter;
    /**
     * Holds the most recently built message; it is rewritten on each send and is also copied into
     * formatField.
     */
    String smsText;

    /**
     * Maps the chosen category label to a one-letter code by exact, case-sensitive string
     * comparison. Any text that matches no label, including an empty field, falls back to "C", the
     * same code as CLEANING. For example, "LINEN / BEDROLL" with a PNR of " 1234567890 " produces
     * "CLEAN 1234567890 B".
     */
    private void buildSmsAndReset(){
         String serviceType;

        if(serviceTypeField.getText().toString().equals("CLEANING"))
            serviceType = "C";
        else if (serviceTypeField.getText().toString().equals("WATERING OF COACHES"))
            serviceType = "W";
        else if (serviceTypeField.getText().toString().equals("DISINFECTION / PEST CONTROL"))
            serviceType = "P";
        else if (serviceTypeField.getText().toString().equals("LINEN / BEDROLL"))
            serviceType = "B";
        else if (serviceTypeField.getText().toString().equals("TRAIN LIGHTING / AC"))
            serviceType = "E";
        else if (serviceTypeField.getText().toString().equals("PETTY REPAIRS"))
            serviceType = "R";
        else
            serviceType = "C";

        // Only the PNR is trimmed, and it is not checked. An empty PNR leaves two adjacent spaces
        // before the code.
        smsText = "CLEAN"+" "+pnrField.getText().toString().trim() +" "+serviceType;

        UiHelper.showErrorDialog(getActivity(),"Service On-Board","Copy this SMS format and sent to 5550100123 from your messaging app.");
        // Both inputs are read above before being cleared here, so the message is complete before
        // the fields go blank.
        pnrField.setText("");
        serviceTypeField.setText("");
        formatField.setText(smsText);
    }

    private void sendRequest() {
        buildSmsAndReset();
    }

    /**
     * Listeners are removed here and set again in onStart, so one onStart call is matched by one removal.
     */
    @Override
    public void onStop() {
        super.onStop();
        serviceTypeField.setOnFocusChangeListener(null);
        serviceTypeField.setOnClickListener(null);
        serviceTypeField.setOnLongClickListener(null);
        sendButton.setOnClickListener(null);
    }

    /**
     * Relies on onCreateView having assigned the fields. The adapter and listeners are rebuilt on every
     * call.
     */
    @Override
    public void onStart() {
        super.onStart();
        // requireNonNull throws if the fragment has no host activity at this point. A new adapter
        // replaces the old one on each start.
        serviceTypeAdapter = ArrayAdapter.createFromResource(Objects.requireNonNull(getActivity()),R.array.service_type,android.R.layout.simple_expandable_list_item_1);
        serviceTypeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        serviceTypeField.setAdapter(serviceTypeAdapter);

        // Turns gaining focus into a click, so the dropdown opens whether the field is tapped or
        // reached by moving focus.
        serviceTypeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    serviceTypeField.callOnClick();
                }
            }
        });

        serviceTypeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.hideKeyboard(getActivity(),rootView);
                // TYPE_NULL stops the field from taking typed input, so it acts as a picker. The
                // input type is never set back.
                serviceTypeField.setInputType(InputType.TYPE_NULL);
                serviceTypeField.showDropDown();
            }
        });

        serviceTypeField.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                serviceTypeField.setText("");
                // Returning false leaves the long press unconsumed, so the view's normal
                // long-press handling still runs after the text is cleared.
                return false;
            }
        });

        // On press, a translucent black overlay (alpha 0x77) is drawn over the button background.
        // Release sends the request and then falls into the cancel branch to remove the overlay.
        // Every event returns true, so the button's own click handling never sees them.
        sendButton.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        sendButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        sendButton.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        sendRequest();
                        // fall through to clear the pressed state
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        sendButton.getBackground().clearColorFilter();
                        sendButton.invalidate();
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_clean_my_coach, container, false);

        pnrField = rootView.findViewById(R.id.actvPNR);
        serviceTypeField = rootView.findViewById(R.id.actvServiceType);
        formatField = rootView.findViewById(R.id.actvFormat);
        sendButton = rootView.findViewById(R.id.btSendRequest);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only rootView is released here. The other view fields keep their references until
        // onCreateView assigns them again.
        rootView = null;
    }
}
