/*
 * Builds an SMS text of the form "PNR <number>" from the typed PNR and puts it in a format field
 * for the user to copy, after showing an info dialog. onCreateView inflates the layout and binds
 * the fields that onStart and the build step then use. onStart gives the button a touch listener
 * that darkens it while pressed and builds the text on release.
 */
package in.org.galvodor.railpartner;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class PnrStatusFragment extends Fragment {

    View rootView;
    Button getStatusButton;
    AutoCompleteTextView pnrInput;
    AutoCompleteTextView formatInput;
    String smsText;

    // build sms text based on input and set it to SMS format field
    private void buildPnrSms() {
        // The typed text is used as is: "1234567890" gives "PNR 1234567890", and an empty field
        // gives "PNR " with a trailing space.
        smsText = "PNR " + pnrInput.getText().toString();
        UiHelper.showErrorDialog(getActivity(), "PNR Status", "Copy this SMS format and sent to 139 from your messaging app.");
        // The input is read into smsText before it is cleared.
        pnrInput.setText("");
        formatInput.setText(smsText);
    }

    private void onGetStatusClicked() {
        buildPnrSms();
    }

    @Override
    public void onStop() {

        super.onStop();
        getStatusButton.setOnClickListener(null);

    }

    @Override
    public void onStart() {

        super.onStart();

        // Returning true from every branch consumes each event, so the action runs here on
        // ACTION_UP, not through a click listener.
        getStatusButton.setOnTouchListener((view, event) -> {

            // change appearance of button on touch events
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((Button)view).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    break;

                case MotionEvent.ACTION_UP:
                    UiHelper.hideKeyboard(getActivity(), rootView);
                    onGetStatusClicked();
                    ((Button)view).getBackground().clearColorFilter();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    ((Button)view).getBackground().clearColorFilter();
                    break;

                // Other actions, such as ACTION_MOVE, return early and skip the redraw below.
                default:
                    return true;
            }
            view.invalidate();
            return true;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_pnrstatus, container, false);

        pnrInput = rootView.findViewById(R.id.actvPNR);
        formatInput = rootView.findViewById(R.id.actvFormat);
        getStatusButton = rootView.findViewById(R.id.btGetStatus);

        return rootView;
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
        rootView = null;

    }
}
