/*
 * Shows a menu of help topics as eight buttons. Seven of them open a FaqQuestionsFragment carrying
 * a topic string, and one opens StationAmenitiesFragment directly. Every button uses the same
 * hand-written touch handling: darken the background on press, act on release, and restore the
 * background on release or cancel. All buttons are looked up and wired once in onCreateView. Each
 * navigation uses a fresh transaction from the parent fragment manager and a new fragment
 * instance, and the views are placed in R.id.MainFrameLayout.
 */
package in.org.galvodor.railpartner;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class FaqMenuFragment extends Fragment {

    /**
     * Kept only so onCreateView can return it; no other method reads it.
     */
    View rootView;

    Button utsButton;
    Button utsOnMobileButton;
    Button prsButton;
    Button luggageButton;
    Button foreignTouristsButton;
    Button amenitiesButton;
    Button claimsButton;
    Button stationAmenitiesButton;

    /**
     * Puts the topic string under the key "Topic" unchanged, then shows a new question-list
     * fragment in the main frame. Keys such as "UTS", "PRS", "LUGGAGE" and "UTSonMobile" differ in
     * case style and are passed exactly as written.
     */
    private void openTopic(String topicName){

        Bundle bundle= new Bundle();
        bundle.putString("Topic",topicName);

        Fragment browseList = new FaqQuestionsFragment();
        // A new transaction is begun on every call, because a transaction that has already run
        // cannot be reused.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // Arguments are attached before the fragment is handed over to be shown, so they are in
        // place when it is added.
        browseList.setArguments(bundle);
        UiHelper.showFragment(R.id.MainFrameLayout,browseList,transaction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_faq_menu, container, false);

        utsButton = rootView.findViewById(R.id.btUTS);
        prsButton = rootView.findViewById(R.id.btPRS);
        luggageButton = rootView.findViewById(R.id.btLuggageAndParcel);
        utsOnMobileButton = rootView.findViewById(R.id.btUTSonMobile);
        foreignTouristsButton = rootView.findViewById(R.id.btForeignTourists);
        amenitiesButton = rootView.findViewById(R.id.btPassengerAmenities);
        stationAmenitiesButton = rootView.findViewById(R.id.btStationAmenitiesFinder);
        claimsButton = rootView.findViewById(R.id.btClaimsAndRefunds);

        // The touch listener returns true for ACTION_DOWN, so this view keeps receiving the rest
        // of the gesture. Releasing the finger anywhere, even outside the button, still reaches
        // ACTION_UP and opens the topic.
        utsOnMobileButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        // 0x77000000 is black with alpha 0x77, and SRC_ATOP draws it only over the
                        // background's existing pixels, dimming the button.
                        utsOnMobileButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        utsOnMobileButton.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        // After navigating, control falls into ACTION_CANCEL so the dimming is
                        // cleared on the same release.
                        openTopic("UTSonMobile");
                        // fall through to clear the pressed state
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        utsOnMobileButton.getBackground().clearColorFilter();
                        utsOnMobileButton.invalidate();
                        break;
                    }
                    // Moves and any other actions are consumed without changing the button's look.
                    default: {
                        return true;
                    }
                }
                // Reached after the break in the DOWN and CANCEL branches. Every path returns
                // true, so the Button's own click handling never runs.
                return true;
            }
        });

        // Same press pattern as the button above; release opens the "PassengerAmenities" topic.
        amenitiesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        amenitiesButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        amenitiesButton.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        openTopic("PassengerAmenities");
                        // fall through to clear the pressed state
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        amenitiesButton.getBackground().clearColorFilter();
                        amenitiesButton.invalidate();
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                return true;
            }
        });

        // This button does not go through openTopic.
        stationAmenitiesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        stationAmenitiesButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        stationAmenitiesButton.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        // A new StationAmenitiesFragment is shown with no arguments bundle, using
                        // its own fresh transaction.
                        StationAmenitiesFragment openAmenitiesFragment = new StationAmenitiesFragment();
                        UiHelper.showFragment(R.id.MainFrameLayout, openAmenitiesFragment,getParentFragmentManager().beginTransaction());
                        // fall through to clear the pressed state
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        stationAmenitiesButton.getBackground().clearColorFilter();
                        stationAmenitiesButton.invalidate();
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                return true;
            }
        });

        // Same press pattern; release opens the "PRS" topic.
        prsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        prsButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        prsButton.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        openTopic("PRS");
                        // fall through to clear the pressed state
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        prsButton.getBackground().clearColorFilter();
                        prsButton.invalidate();
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                return true;
            }
        });

        // Same press pattern; release opens the "LUGGAGE" topic, whose key is written in capitals.
        luggageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        luggageButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        luggageButton.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        openTopic("LUGGAGE");
                        // fall through to clear the pressed state
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        luggageButton.getBackground().clearColorFilter();
                        luggageButton.invalidate();
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                return true;
            }
        });

        // Same press pattern; release opens the "UTS" topic.
        utsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        utsButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        utsButton.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        openTopic("UTS");
                        // fall through to clear the pressed state
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        utsButton.getBackground().clearColorFilter();
                        utsButton.invalidate();
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                return true;
            }
        });

        // Same press pattern; release opens the "ForeignTourists" topic.
        foreignTouristsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        foreignTouristsButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        foreignTouristsButton.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        openTopic("ForeignTourists");
                        // fall through to clear the pressed state
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        foreignTouristsButton.getBackground().clearColorFilter();
                        foreignTouristsButton.invalidate();
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                return true;
            }
        });

        // Same press pattern; release opens the "ClaimsAndRefunds" topic.
        claimsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        claimsButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        claimsButton.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        openTopic("ClaimsAndRefunds");
                        // fall through to clear the pressed state
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        claimsButton.getBackground().clearColorFilter();
                        claimsButton.invalidate();
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                return true;
            }
        });


        // No view references are cleared when the view is destroyed. Each onCreateView call
        // overwrites them and attaches new listeners.
        return rootView;
    }
}
