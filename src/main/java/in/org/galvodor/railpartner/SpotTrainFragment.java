/*
 * Lets the user pick a train from suggestions and turns the choice into a "SPOT <train number>"
 * SMS text that is shown for copying. onCreateView must run first because it binds the three views
 * that onStart and the handlers use. onStart builds the suggestion list from the keys of
 * TrainSearcher.trainsData and installs a touch listener on the button. Releasing the button hides
 * the keyboard, validates the input and, only when it is valid, prepares the SMS.
 */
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

public class SpotTrainFragment extends Fragment {

    Set<String> trainKeys;
    /**
     * trainNames holds one "number name" string per data key, in key order and possibly repeated;
     * uniqueTrainNames is the same strings without repeats and is what the suggestion list shows.
     */
    String[] trainKeyArray, trainNames, uniqueTrainNames;
    String smsText;
    AutoCompleteTextView trainInput, formatInput;
    Button spotButton;
    View rootView;

    //prepare sms
    private void prepareSms(){
        // Suggestions have the form "number name", so the first space-separated token is the train
        // number; "12345 EXAMPLE EXP" gives "SPOT 12345".
        String[]trainNameSplit=trainInput.getText().toString().split(" ");
        smsText="SPOT "+trainNameSplit[0].trim();
        UiHelper.showErrorDialog(getActivity(), "Spot Your Train", "Copy this SMS format and sent to 139 from your messaging app.");
        // The input is cleared and the finished text goes into the second field, where the user
        // can copy it.
        trainInput.setText("");
        formatInput.setText(smsText);
    }

    //method to spotTrain
    private void spotTrain(){
        // validateTrainInput returns true when the input is invalid, hence the negation.
        if(!validateTrainInput()){
            prepareSms();
        }

    }

    //method to validate train search input, returns true if the input is invalid
    private boolean validateTrainInput() {
        boolean cancel=false;
        View focusView=null;
        trainInput.setError(null);

        if(TextUtils.isEmpty(trainInput.getText().toString())){
            cancel=true;
            trainInput.setError("Please enter Train no / Train Name");
            focusView=trainInput;
        }else if(!(Arrays.asList(trainNames).contains(trainInput.getText().toString()))){
            cancel=true;
            trainInput.setError("Enter a Valid Train no / Train Name");
            focusView=trainInput;
        }

        if(cancel){
            // Both failing branches set focusView, so it is never null here.
            focusView.requestFocus();
        }
        return cancel;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView=null;
    }

    @Override
    public void onStart() {
        super.onStart();

        //load train no name to array
        trainKeys = TrainSearcher.trainsData.keySet();
        trainKeyArray = new String[trainKeys.toArray().length];
        trainKeyArray = trainKeys.toArray(trainKeyArray);
        trainNames = new String[trainKeyArray.length];
        int i = 0;
        for (String name : trainKeyArray) {
            // Keys must contain a hyphen between number and name, or index 1 throws; only the
            // first two pieces are used, so "12345-EXAMPLE EXP" becomes "12345 EXAMPLE EXP" and
            // any text after a second hyphen is dropped.
            String[] trainNameSplit = name.split("-");
            String trainNo = trainNameSplit[0];
            String trainName = trainNameSplit[1];
            trainNames[i] = trainNo + " " + trainName;
            i++;
        }

        //get rid of duplicate elements from trainNames
        List<String> trainNameList = Arrays.asList(trainNames);
        // Going through a HashSet removes repeats, and the suggestions then appear in hash order
        // rather than key order.
        Set<String> trainNameSet = new HashSet<>(trainNameList);
        uniqueTrainNames = trainNameSet.toArray(new String[0]);

        ArrayAdapter<String> trainNameAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), android.R.layout.simple_list_item_1, uniqueTrainNames);
        trainInput.setAdapter(trainNameAdapter);


        //add touch listener to button
        spotButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ((Button) v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // On release the spot flow runs and control falls through so the tint is
                        // also cleared.
                        UiHelper.hideKeyboard(getActivity(),rootView);
                        spotTrain();
                        //no break statement as it will execute both cases.


                    case MotionEvent.ACTION_CANCEL: {
                        ((Button) v).getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                // Returning true consumes every touch event, so the button's own click handling
                // does not run; the spot flow starts only from this listener.
                return true;
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        spotButton.setOnClickListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_spot_train, container, false);

        trainInput=rootView.findViewById(R.id.actvTrainNoName);
        formatInput=rootView.findViewById(R.id.actvFormat);
        spotButton=rootView.findViewById(R.id.btSpotTrain);

        return rootView;
    }
}
