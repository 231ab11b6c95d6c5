package in.org.galvodor.railpartner;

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

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PlatformPositionFragment extends Fragment {

    Set<String> trainNameSet;
    String[] trainKeys;
    String[] trainNames;
    String[] uniqueTrainNames;

    View rootView;
    Button platformButton;
    AutoCompleteTextView trainInput;
    AutoCompleteTextView formatInput;

    String smsText;

    // build sms text based on input and set it to SMS format field
    private void buildPlatformSms() {
        // Keeps the text before the first space, the train number of the "<no> <name>" suggestions.
        // For example "12345 ABC" gives "PLATFORM 12345 044".
        smsText = "PLATFORM " + trainInput.getText().toString().split(" ")[0].trim() + " 044";
        UiHelper.showErrorDialog(getActivity(), "Platform Position", "Copy this SMS format and sent to 139 from your messaging app.");
        trainInput.setText("");
        formatInput.setText(smsText);
    }

    // validate user input before sending
    private void onPlatformClicked() {
        // validateTrainInput returns true on failure, so the SMS is built only when the input
        // passed.
        if (!validateTrainInput()) {
            buildPlatformSms();
        }
    }

    /**
     * Returns true when the input is invalid. Only one error is shown at a time, and focus moves
     * to the field.
     */
    private boolean validateTrainInput() {

        boolean cancel = false;
        View focusView = null;

        // validate train no. and train name
        // reset
        trainInput.setError(null);

        // check empty
        if (TextUtils.isEmpty(trainInput.getText().toString())) {
            trainInput.setError("Please enter Train no / Train Name");
            focusView = trainInput;
            cancel = true;
        }

        // is the train data available
        else if(!Arrays.asList(trainNames).contains(trainInput.getText().toString())) {
            // The match is exact and case-sensitive against the names built in onStart, so text typed
            // rather than picked from the list can fail.
            trainInput.setError("Enter a Valid Train no / Train Name");
            focusView = trainInput;
            cancel = true;

        }

        // show error if any
        if (cancel) {
            focusView.requestFocus();
        }

        return cancel;

    }

    @Override
    public void onStop() {

        super.onStop();
        platformButton.setOnClickListener(null);

    }

    @Override
    public void onStart() {

        super.onStart();

        // build train names from keys
        trainNameSet = TrainSearcher.trainsData.keySet();
        trainKeys = trainNameSet.toArray(new String[trainNameSet.toArray().length]);
        trainNames = new String[trainKeys.length];
        int index = 0;
        for(String trainKey: trainKeys) {

            // Every key needs at least one hyphen or index 1 throws. For example "12345-MAIL-X"
            // becomes "12345 MAIL", and later parts are dropped.
            String[] trainKeySplits = trainKey.split("-");
            trainNames[index] = trainKeySplits[0] + " " + trainKeySplits[1];
            index++;

        }

        // remove duplicates from trainNames
        List<String> trainNamesList = Arrays.asList(trainNames);
        // The HashSet drops duplicates but also the key order, so the drop-down order is
        // unspecified. trainNames still holds duplicates, which is harmless because validation
        // only tests membership.
        uniqueTrainNames = new HashSet<>(trainNamesList).toArray(new String[0]);

        // build adapter for the drop-down list
        ArrayAdapter<String> trainNameAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), android.R.layout.simple_list_item_1, uniqueTrainNames);
        trainInput.setAdapter(trainNameAdapter); // link adapter to train autocomplete textview

        // Returning true consumes every event, so onPlatformClicked runs on any ACTION_UP,
        // wherever the finger lifts.
        platformButton.setOnTouchListener((view, event) -> {

            // change appearance of button on touch events
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((Button)view).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    break;

                case MotionEvent.ACTION_UP:
                    UiHelper.hideKeyboard(getActivity(), rootView);
                    onPlatformClicked();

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

        rootView = inflater.inflate(R.layout.fragment_platform_position, container, false);

        trainInput = rootView.findViewById(R.id.actvTrainNoName);
        formatInput = rootView.findViewById(R.id.actvFormat);
        platformButton = rootView.findViewById(R.id.btPlatform);

        return rootView;
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
        rootView = null;

    }
}
