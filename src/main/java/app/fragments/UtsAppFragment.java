/*
 * Shows an info screen whose link text blinks. onCreateView underlines the link view, sets its
 * text and red color, and starts an endless fade animation on it. onActivityCreated then hides the
 * soft keyboard for this fragment's window. onDestroyView drops the stored reference to the
 * inflated view.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.org.galvodor.railpartner.R;

public class UtsAppFragment extends Fragment {

    View rootView;
    TextView linkTextView;
    TextView secondaryTextView;

    public UtsAppFragment() {

    }

    /**
     * This override and onResume below only call through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        //SoftKeys off phone
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getView();
        // getView is non-null here because onCreateView has already returned rootView. The token
        // identifies the window whose keyboard is hidden.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_utsapp, container, false);

        linkTextView = rootView.findViewById(R.id.rc_head4);
        secondaryTextView = rootView.findViewById(R.id.rc_head7);
        linkTextView.getPaint().setUnderlineText(true);
        // Fades alpha from 0 to 1 over 1000 ms, then back in reverse, forever. One full fade-in
        // and fade-out takes 2 seconds, after a 20 ms start delay.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        linkTextView.startAnimation(anim);
        // The text is set in code, replacing any text from the layout. The underline set above
        // still applies to it.
        linkTextView.setText("https://play.google.com/store/apps/details?id=com.cris.utsmobile");
        linkTextView.setTextColor(Color.RED);

        return rootView;
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // The fragment instance can outlive its view, for example on the back stack. linkTextView
        // and secondaryTextView still hold their views.
        rootView = null; // now cleaning up!

    }

}
