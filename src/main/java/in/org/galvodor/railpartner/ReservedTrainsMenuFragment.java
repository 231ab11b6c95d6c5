/*
 * Builds a menu of four image buttons with captions, plus an underlined, blinking text link, and
 * wires all of it up inside onCreateView. Tapping the link opens a web page through an ACTION_VIEW
 * intent. The four buttons share one touch pattern: a dark tint on press, then on release either
 * an error dialog or a switch of the main frame to a newly built screen. The switch happens only
 * when the static TrainSearcher.trainsData collection is non-empty, so the buttons depend on that
 * data having been filled elsewhere. The special-trains button also plays a bounce animation as it
 * navigates.
 */
package in.org.galvodor.railpartner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Objects;

public class ReservedTrainsMenuFragment extends Fragment {
    /**
     * All of these fields are set in onCreateView and read only by the listeners attached there,
     * so they stay valid for as long as the inflated view does.
     */
    ImageButton trainsSearchButton;
    ImageButton atStationButton;
    ImageButton scheduleButton;
    ImageButton specialTrainsButton;
    TextView trainsSearchText;
    TextView atStationText;
    TextView scheduleText;
    TextView specialTrainsText;
    TextView linkText;
    View rootView;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                                       @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reserved_trains_menu, container, false);
        trainsSearchButton = rootView.findViewById(R.id.ibTrainsSearch);
        scheduleButton = rootView.findViewById(R.id.ibSchedule);
        atStationButton = rootView.findViewById(R.id.ibAtStation);
        specialTrainsButton = rootView.findViewById(R.id.ibSpecialTrains);
        trainsSearchText = rootView.findViewById(R.id.tvTrainsSearch);
        scheduleText = rootView.findViewById(R.id.tvSchedule);
        atStationText = rootView.findViewById(R.id.tvAtStation);
        specialTrainsText = rootView.findViewById(R.id.tvSpecialTrains);
        linkText = rootView.findViewById(R.id.tvLink);
        // This sets the underline flag on the TextView's own paint, so the link is drawn
        // underlined without adding any span to its text.
        linkText.getPaint().setUnderlineText(true);
        // With a start of 0, an end of 1, REVERSE mode and INFINITE repeats, the link fades in
        // over 1000 ms and out over the next 1000 ms, without end, giving a 2-second blink cycle.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        linkText.startAnimation(anim);
        // If no app on the device can handle a web view intent, startActivity throws
        // ActivityNotFoundException from this click.
        linkText.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                // The two literals join into one URL whose query ends in id=0,4,268. Only
                // linkIntent, with ACTION_VIEW and this https data, is passed to startActivity.
                linkIntent.setData(Uri.parse("https://sr.indianrailways.gov.in/view_section.jsp?lang=0&id=0,4," +
                        "268"));
                startActivity(linkIntent);
                }

        });
        // Returning true for every action keeps the gesture with this listener, so UP and CANCEL
        // arrive after DOWN and the button's own click handling is skipped. The transaction begun
        // on release is handed to UiHelper.showFragment rather than committed in this method.
        trainsSearchButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("CommitTransaction")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton view = (ImageButton) v;
                int eventAction = event.getAction();
                // requireNonNull throws NullPointerException if getActivity() yields null, before any tint
                // is applied.
                Drawable trainsSearchIcon = Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.search);
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // semi-transparent dark tint while pressed
                        view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        trainsSearchText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        trainsSearchIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                        trainsSearchText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;
                    case MotionEvent.ACTION_UP:
                        // TrainSearcher.trainsData is static. An empty collection is treated as
                        // data still syncing, as the dialog text says, so no screen switch
                        // happens. Either way the case falls through and clears the pressed look.
                        if (TrainSearcher.trainsData.size() == 0)
                            UiHelper.showErrorDialog(getActivity(), "Please wait!!!!",
                                   "Synchronising of Data is Going on. Please try after some moment");
                        else {
                            // A new fragment is built on each accepted release, so repeated taps
                            // never pass the same instance to showFragment.
                            TrainsBetweenStationsSearchFragment trainsBetweenStationsSearchFragment =
                                    new TrainsBetweenStationsSearchFragment();
                            UiHelper.showFragment(R.id.MainFrameLayout, trainsBetweenStationsSearchFragment,
                                    Objects.requireNonNull(getParentFragmentManager()).beginTransaction());
                        }
                        // releasing also clears the pressed look
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        trainsSearchText.getBackground().clearColorFilter();
                        trainsSearchIcon.clearColorFilter();
                        trainsSearchText.setTextColor(Color.WHITE);
                        break;
                    default:
                        // MOVE and other actions are consumed without a redraw, so the pressed
                        // tint stays until UP or CANCEL.
                        return true;

                }
                // Requests a redraw after the press branch or the release branch, so the
                // background filter change shows.
                view.invalidate();
                return true;
            }
        });
        // This has the same handling as the search button and leads to the schedule search screen,
        // and only a non-empty trainsData lets a release navigate.
        scheduleButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("CommitTransaction")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton view = (ImageButton) v;
                int eventAction = event.getAction();
                Drawable scheduleIcon = Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.trainschedule);
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // semi-transparent dark tint while pressed
                        view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        scheduleText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        scheduleIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                        scheduleText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;
                    case MotionEvent.ACTION_UP:
                        if (TrainSearcher.trainsData.size() == 0)
                            UiHelper.showErrorDialog(getActivity(), "Please wait!!!!",
                                    "Synchronising of Data is Going on. Please try after some moment");
                        else {
                            TrainScheduleSearchFragment trainScheduleSearchFragment = new TrainScheduleSearchFragment();
                            UiHelper.showFragment(R.id.MainFrameLayout, trainScheduleSearchFragment,
                                    Objects.requireNonNull(getParentFragmentManager()).beginTransaction());
                        }
                        // releasing also clears the pressed look
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        scheduleText.getBackground().clearColorFilter();
                        scheduleIcon.clearColorFilter();
                        scheduleText.setTextColor(Color.WHITE);
                        break;
                    default:
                        return true;

                }
                view.invalidate();
                return true;
            }
        });

        // This has the same handling again, leading to the trains-at-station search screen, with
        // the suburban icon taking the tint.
        atStationButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("CommitTransaction")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton view = (ImageButton) v;
                int eventAction = event.getAction();
                Drawable atStationIcon = Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.suburban);
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // semi-transparent dark tint while pressed
                        view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        atStationText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        atStationIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                        atStationText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;
                    case MotionEvent.ACTION_UP:
                        if (TrainSearcher.trainsData.size() == 0)
                            UiHelper.showErrorDialog(getActivity(), "Please wait!!!!",
                                    "Synchronising of Data is Going on. Please try after some moment");
                        else {
                            TrainsAtStationSearchFragment t_atStationFragment = new TrainsAtStationSearchFragment();
                            UiHelper.showFragment(R.id.MainFrameLayout, t_atStationFragment,
                                    Objects.requireNonNull(getParentFragmentManager()).beginTransaction());
                        }
                        // releasing also clears the pressed look
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        atStationText.getBackground().clearColorFilter();
                        atStationIcon.clearColorFilter();
                        atStationText.setTextColor(Color.WHITE);
                        break;
                    default:
                        return true;

                }
                view.invalidate();
                return true;
            }
        });
        // Press and cancel are handled the same way, but a release with data present also starts a
        // bounce animation on the button before switching to the special trains screen.
        specialTrainsButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("CommitTransaction")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton view = (ImageButton) v;
                int eventAction = event.getAction();
                Drawable specialTrainsIcon = Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.specialtrain);
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // semi-transparent dark tint while pressed
                        view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        specialTrainsText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        specialTrainsIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.clickColour), PorterDuff.Mode.MULTIPLY));
                        specialTrainsText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;
                    case MotionEvent.ACTION_UP:
                        if (TrainSearcher.trainsData.size() == 0)
                            UiHelper.showErrorDialog(getActivity(), "Please wait!!!!",
                                    "Synchronising of Data is Going on. Please try after some moment");
                        else {
                            // The bounce animation is loaded, started on the button, and only then
                            // given the interpolator. setInterpolator acts on the same Animation
                            // object that startAnimation received, and no frame is drawn before
                            // this touch handler returns, so the interpolator is in place for the
                            // first frame.
                            Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
                            specialTrainsButton.startAnimation(myAnim);
                            DampedCosineInterpolator interpolator = new DampedCosineInterpolator(0.2, 20);
                            myAnim.setInterpolator(interpolator);
                            // The new screen is shown in the same touch event, right after the
                            // animation starts.
                            SpecialTrainsFragment specialTrainsFragment = new SpecialTrainsFragment();
                            UiHelper.showFragment(R.id.MainFrameLayout, specialTrainsFragment,
                                    Objects.requireNonNull(getParentFragmentManager()).beginTransaction());
                        }
                        // releasing also clears the pressed look
                    case MotionEvent.ACTION_CANCEL:
                        view.getBackground().clearColorFilter();
                        specialTrainsText.getBackground().clearColorFilter();
                        specialTrainsIcon.clearColorFilter();
                        specialTrainsText.setTextColor(Color.WHITE);
                        break;
                    default:
                        return true;

                }
                view.invalidate();
                return true;
            }
        });
        // Returns the view with every listener already attached. Nothing detaches them later, so
        // they last as long as this view.
        return rootView;
    }
}
