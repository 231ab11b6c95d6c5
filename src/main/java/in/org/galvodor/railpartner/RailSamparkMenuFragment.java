/*
 * Shows a menu of four image buttons, each paired with a caption, and switches the main frame to
 * one of four child screens when a button is released. onCreateView inflates the layout and caches
 * the buttons and captions in fields. onStart builds the child fragments and attaches a touch
 * listener to each button, and onStop drops the fragments and detaches the listeners again. The
 * listeners read those view and fragment fields when a touch arrives, so they rely on onCreateView
 * having run and on onStart having refilled the fragment fields. While a button is held, it and
 * its caption take a dark tint and the caption takes the highlight colour; release or cancel
 * restores them.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Objects;

public class RailSamparkMenuFragment extends Fragment {

    /**
     * The button and caption fields are set in onCreateView and read by the touch listeners, and
     * each listener tints its button together with the caption of the same topic.
     */
    ImageButton pnrButton;
    ImageButton spotTrainButton;
    ImageButton platformButton;
    ImageButton cleanMyCoachButton;
    TextView pnrText;
    TextView spotTrainText;
    TextView platformText;
    TextView cleanMyCoachText;
    View rootView;

    androidx.fragment.app.FragmentTransaction fragmentTransaction;
    /**
     * These are the child screens, one per button. They are set in onStart, nulled in onStop, and
     * read by the listeners on release, so every tap within one start/stop cycle passes the same
     * instance.
     */
    PnrStatusFragment pnrFragment;
    SpotTrainFragment spotTrainFragment;
    PlatformPositionFragment platformFragment;
    CleanMyCoachFragment cleanMyCoachFragment;

    @Override
    public void onStop() {
        super.onStop();
        pnrFragment = null;
        spotTrainFragment = null;
        platformFragment = null;
        cleanMyCoachFragment = null;
        pnrButton.setOnTouchListener(null);
        spotTrainButton.setOnTouchListener(null);
        platformButton.setOnTouchListener(null);
        cleanMyCoachButton.setOnTouchListener(null);
    }

    /**
     * This runs after onCreateView, so the button and caption fields it dereferences are already
     * set. Since onStop detaches every listener, attaching them again here gives each button its
     * listener on every start.
     */
    @SuppressLint("CommitTransaction")
    @Override
    public void onStart() {
        super.onStart();
        fragmentTransaction = getParentFragmentManager().beginTransaction();
        // A new instance of each child fragment is built on every onStart call, so an instance is never
        // reused across an onStop/onStart cycle.
        pnrFragment = new PnrStatusFragment();
        spotTrainFragment = new SpotTrainFragment();
        platformFragment = new PlatformPositionFragment();
        cleanMyCoachFragment = new CleanMyCoachFragment();

        // Returning true from every branch consumes the whole gesture: the view keeps getting UP
        // and CANCEL after DOWN, and the button's own click handling does not run. getAction() is
        // compared whole, so MOVE and pointer actions that carry index bits all land in default.
        pnrButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton view = (ImageButton) v;
                int eventAction = event.getAction();
                // requireNonNull throws NullPointerException at once if getActivity() yields null.
                Drawable pnrStatusIcon = Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.pnr_status);
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // semi-transparent dark tint while pressed
                        view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        pnrText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        pnrStatusIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                        pnrText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;
                    case MotionEvent.ACTION_UP:
                        // ACTION_UP comes to this view wherever the finger lifts, because this
                        // view took the DOWN, so any release switches the screen, while CANCEL
                        // only restores the look. Each release begins a new transaction from the
                        // parent manager and passes it to UiHelper.showFragment with
                        // MainFrameLayout as the target frame.
                        UiHelper.showFragment(R.id.MainFrameLayout, pnrFragment, getParentFragmentManager().beginTransaction());
                        // releasing also clears the pressed look
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        pnrText.getBackground().clearColorFilter();
                        pnrStatusIcon.clearColorFilter();
                        pnrText.setTextColor(Color.WHITE);
                        break;
                    default:
                        // MOVE and other actions are consumed without a redraw, so the pressed
                        // look stays until UP or CANCEL.
                        return true;
                }
                // Requests a redraw after either the press branch or the release branch, so the
                // filter change shows.
                view.invalidate();
                return true;
            }
        });

        // This listener has the same press, release and cancel handling as the first one, using
        // the spot-train caption, icon and fragment.
        spotTrainButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton view = (ImageButton) v;
                int eventAction = event.getAction();
                Drawable spotTrainIcon = Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.spot_train);
                switch(eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // semi-transparent dark tint while pressed
                        view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        spotTrainText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        spotTrainIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                        spotTrainText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;
                    case MotionEvent.ACTION_UP:
                        UiHelper.showFragment(R.id.MainFrameLayout, spotTrainFragment, getParentFragmentManager().beginTransaction());
                        // releasing also clears the pressed look
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        spotTrainText.getBackground().clearColorFilter();
                        spotTrainIcon.clearColorFilter();
                        spotTrainText.setTextColor(Color.WHITE);
                        break;
                    default:
                        return true;
                }

                view.invalidate();
                return true;
            }
        });

        // This listener has the same handling again, using the platform caption, the schedule icon
        // and the platform fragment.
        platformButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton view = (ImageButton) v;
                int eventAction = event.getAction();
                Drawable platformIcon = Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.trainschedule);
                switch(eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // semi-transparent dark tint while pressed
                        view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        platformText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        platformIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                        platformText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;
                    case MotionEvent.ACTION_UP:
                        UiHelper.showFragment(R.id.MainFrameLayout, platformFragment, getParentFragmentManager().beginTransaction());
                        // releasing also clears the pressed look
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        platformText.getBackground().clearColorFilter();
                        platformIcon.clearColorFilter();
                        platformText.setTextColor(Color.WHITE);
                        break;
                    default:
                        return true;
                }

                view.invalidate();
                return true;
            }
        });

        // This listener has the same handling again, using the clean-my-coach caption, icon and
        // fragment.
        cleanMyCoachButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton view = (ImageButton) v;
                int eventAction = event.getAction();
                Drawable cleanMyCoachIcon = Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.full_train);
                switch(eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // semi-transparent dark tint while pressed
                        view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        cleanMyCoachText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        cleanMyCoachIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                        cleanMyCoachText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;
                    case MotionEvent.ACTION_UP:
                        UiHelper.showFragment(R.id.MainFrameLayout, cleanMyCoachFragment, getParentFragmentManager().beginTransaction());
                        // releasing also clears the pressed look
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        cleanMyCoachText.getBackground().clearColorFilter();
                        cleanMyCoachIcon.clearColorFilter();
                        cleanMyCoachText.setTextColor(Color.WHITE);
                        break;
                    default:
                        return true;
                }

                view.invalidate();
                return true;
            }
        });
    }



    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                                       @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are cached in fields here. The listeners added later in onStart read them, so onStart must
        // run after this method.
        rootView = inflater.inflate(R.layout.fragment_rail_sampark_menu, container, false);
        // findViewById returns null for an id that this layout lacks, and setOnTouchListener in
        // onStart would then throw on that field.
        pnrButton = rootView.findViewById(R.id.ibPNR);
        spotTrainButton = rootView.findViewById(R.id.ibSpotTrain);
        platformButton = rootView.findViewById(R.id.ibPlatform);
        cleanMyCoachButton = rootView.findViewById(R.id.ibCleanMyCoach);
        pnrText = rootView.findViewById(R.id.tvPNR);
        spotTrainText = rootView.findViewById(R.id.tvSpotTrain);
        platformText = rootView.findViewById(R.id.tvPlatform);
        cleanMyCoachText = rootView.findViewById(R.id.tvCleanMyCoach);


        return rootView;
    }


    /**
     * Only rootView is released here. The button and caption fields keep pointing at the old views
     * until the next onCreateView replaces them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
}
