/*
 * Menu of three image buttons, each opening a different fragment: JourneyDemandFragment,
 * CoachBookingFragment or LargeGatheringFragment. onCreateView looks up the buttons and their
 * labels. onStart creates one instance of each target fragment and attaches the touch listeners,
 * and onStop detaches them and drops the instances, so the listeners act only between onStart and
 * onStop. On press, each listener darkens its button and label backgrounds and turns the label
 * clickColour. On release it hands the matching fragment to UiHelper.showFragment and restores the
 * normal look; a cancelled gesture only restores the look.
 */
package in.org.galvodor.railpartner;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public class ValueAddedServicesFragment extends Fragment {
    View rootView;
    ImageButton largeGatheringsButton;
    TextView largeGatheringsText;

    ImageButton registerButton, bookButton;
    TextView registerText, bookText;

    /**
     * Set in onStart and nulled in onStop; the listeners read them only while attached, between
     * those two calls.
     */
    JourneyDemandFragment registerFragment;
    CoachBookingFragment bookFragment;
    LargeGatheringFragment largeGatheringsFragment;

    /**
     * Assigned in onStart, but each tap passes a fresh getParentFragmentManager().beginTransaction() to UiHelper.showFragment instead of
     * using this field.
     */
    androidx.fragment.app.FragmentTransaction fragmentTransaction;

    @Override
    public void onStop() {
        /*
         * This function removes the touch listeners and nullifies the fragment references.
         *
         */
        super.onStop();
        // The listeners are detached before the fragment references are nulled, so a later touch
        // cannot reach a listener that would hand a null fragment to UiHelper.showFragment.
        registerButton.setOnTouchListener(null);
        bookButton.setOnTouchListener(null);
        largeGatheringsButton.setOnTouchListener(null);
        registerFragment = null;
        bookFragment = null;
        largeGatheringsFragment = null;
        // Cleared along with the fragments, though no listener reads it.
        fragmentTransaction = null;
    }

    @Override
    @SuppressLint("CommitTransaction")
    public void onStart() {

        /*
         * This function initialises the fragments which are called from the respective images.
         * Initialises the onTouch methods for each image to change the icon colors
         * according to click events.
         *
         */

        super.onStart();

        // One instance of each target fragment is created here and reused for every tap until onStop
        // nulls them.
        fragmentTransaction = getParentFragmentManager().beginTransaction();
        // New instances are made on every onStart, so coming back to this menu hands out fresh
        // fragments rather than the ones shown before.
        registerFragment = new JourneyDemandFragment();
        bookFragment = new CoachBookingFragment();
        largeGatheringsFragment = new LargeGatheringFragment();

        registerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fails fast with NullPointerException before the drawable lookup if getActivity() returns
                // null.
                Objects.requireNonNull(getActivity());
                Drawable d = getActivity().getResources().getDrawable(R.drawable.register);

                // Moves and any other actions go to default, which consumes them without changing
                // the look or invalidating.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 0x77000000 is partly transparent black, and SRC_ATOP draws it only over
                        // the background's own pixels, darkening the button without changing its
                        // shape.
                        registerButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        registerText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        d.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                        registerText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;
                    case MotionEvent.ACTION_UP:
                        // No break: after the fragment is handed off, control falls through into
                        // ACTION_CANCEL, so a release also restores the normal look.
                        UiHelper.showFragment(R.id.MainFrameLayout, registerFragment, getParentFragmentManager().beginTransaction());
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton) v).getBackground().clearColorFilter();
                        registerText.getBackground().clearColorFilter();
                        d.clearColorFilter();
                        // The label goes back to white, which is taken as its resting colour.
                        registerText.setTextColor(Color.WHITE);
                        break;
                    default:
                        return true;
                }
                    v.invalidate();
                // Returning true consumes the event, which keeps ACTION_UP coming after
                // ACTION_DOWN. It also keeps the ImageButton's own touch handling, and so its
                // click handling, from running.
                return true;
            }
        }
    );

      bookButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Objects.requireNonNull(getActivity());
                Drawable d = getActivity().getResources().getDrawable(R.drawable.full_train);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bookButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        bookText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        d.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                        bookText.setTextColor(getResources().getColor(R.color.clickColour));

                        break;
                    case MotionEvent.ACTION_UP:
                       // Falls through into ACTION_CANCEL just as the register listener does.
                       UiHelper.showFragment(R.id.MainFrameLayout, bookFragment, getParentFragmentManager().beginTransaction());
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton) v).getBackground().clearColorFilter();
                      bookText.getBackground().clearColorFilter();
                      // Unlike the other two listeners, this one also sets full_train again as the
                      // button image on release or cancel.
                      bookButton.setImageResource(R.drawable.full_train);
                      d.clearColorFilter();
                       bookText.setTextColor(Color.WHITE);
                        break;
                    default:
                        return true;
                }
                  v.invalidate();
                return true;
            }
        });

        largeGatheringsButton.setOnTouchListener(new View.OnTouchListener() {
                                                    @Override
                                                    public boolean onTouch(View v, MotionEvent event) {

                                                        Objects.requireNonNull(getActivity());
                                                        Drawable d = getActivity().getResources().getDrawable(R.drawable.large_gatherings);

                                                        switch (event.getAction()) {
                                                            case MotionEvent.ACTION_DOWN:
                                                                largeGatheringsButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                                                largeGatheringsText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                                                d.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                                                                largeGatheringsText.setTextColor(getResources().getColor(R.color.clickColour));

                                                                break;
                                                            case MotionEvent.ACTION_UP:

                                                                // Falls through into ACTION_CANCEL so the pressed
                                                                // look is cleared after the hand-off.
                                                                UiHelper.showFragment(R.id.MainFrameLayout, largeGatheringsFragment, getParentFragmentManager().beginTransaction());
                                                            case MotionEvent.ACTION_CANCEL:
                                                                ((ImageButton) v).getBackground().clearColorFilter();
                                                                largeGatheringsText.getBackground().clearColorFilter();
                                                                d.clearColorFilter();
                                                                largeGatheringsText.setTextColor(Color.WHITE);
                                                                break;
                                                            default:
                                                                return true;
                                                        }
                                                          v.invalidate();
                                                        return true;
                                                    }
                                                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * This method loads the main menu icons screen for the Value Added Services
         * and looks up the icons and their labels
         *
         */

        rootView = inflater.inflate(R.layout.fragment_value_added_services_menu, container, false);
        // The listeners attached in onStart dereference these fields, so they must be assigned before
        // onStart runs.
        registerButton = rootView.findViewById(R.id.ibRegisterJourney);
        // The button and label lookups must find these ids in fragment_value_added_services_menu;
        // a missing id leaves a null field that the onStart and onStop calls would dereference.
        bookButton = rootView.findViewById(R.id.ibBookTrain);
        largeGatheringsButton = rootView.findViewById(R.id.ibLargeGatherings);

        registerText = rootView.findViewById(R.id.tvRegisterJourney);
        bookText = rootView.findViewById(R.id.tvBookTrain);
        largeGatheringsText = rootView.findViewById(R.id.tvLargeGatherings);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Nothing beyond Fragment's default teardown happens here.
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only rootView is cleared; the button and label fields keep their views until the next
        // onCreateView assigns them again.
        rootView = null;
    }
}
