/*
 * Shows a home grid of six image buttons, each with a matching text label, and opens a menu screen
 * in MainFrameLayout when a button is released. onCreateView inflates the layout, looks up all
 * twelve views and starts the notification permission flow, which can end in fetchFirebaseToken
 * logging the messaging token. onStart then makes a fresh instance of each destination fragment
 * and attaches one touch listener per button. The listeners read the view fields, so onCreateView
 * must run first, which the fragment lifecycle does. Each listener darkens its button and label on
 * press and clears the tint on release or cancel, but only a release shows its fragment.
 */
package in.org.galvodor.railpartner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.RailContactsFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

/**
 * Home screen with six image buttons, each paired with a text label. Pressing one darkens both
 * and tints its icon. Releasing it shows that button's menu fragment in MainFrameLayout.
 */
public class HomeFragment extends Fragment {

    /**
     * Holds the layout inflated in onCreateView; every button and label field below is looked up
     * from it.
     */
    View rootView;
    /**
     * Buttons and labels pair up by prefix, such as outStationButton with outStationText. A
     * button's touch listener tints its own background and its paired label together.
     */
    ImageButton outStationButton,suburbanButton,railSamparkButton,faqButton,phoneBookButton;
    TextView outStationText,suburbanText,railSamparkText,faqText,phoneBookText;
    ImageButton valueAddedButton;
    TextView valueAddedText;

    /**
     * Destination screens. They are created anew in every onStart, so each return to this fragment
     * shows new instances.
     */
    ReservedTrainsMenuFragment outStationFragment;
    SuburbanSearchFragment2 suburbanFragment;
    RailSamparkMenuFragment railSamparkFragment;
    ValueAddedServicesFragment valueAddedFragment;

    FaqMenuFragment faqFragment;
    RailContactsFragment phoneBookFragment;

    /**
     * Used only by the outStation listener. It is begun in onStart and replaced after each commit,
     * while the other listeners begin a new transaction on every release.
     */
    FragmentTransaction fragmentTransaction;

    // Launcher for requesting permission
    private ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // The launcher is registered in a field initializer because the result API
                // requires registration before the fragment is created. The token is fetched only
                // on a grant, and a denial does nothing.
                if (isGranted) {
                    fetchFirebaseToken();
                }
            });
    /**
     * Runs on every start. Each call replaces all six listeners and fragment instances from the
     * previous start.
     */
    @SuppressLint("CommitTransaction")
    @Override
    public void onStart() {
        super.onStart();
        outStationFragment      = new ReservedTrainsMenuFragment();
        suburbanFragment        = new SuburbanSearchFragment2();
        railSamparkFragment     = new RailSamparkMenuFragment();
        valueAddedFragment      = new ValueAddedServicesFragment();
        faqFragment             = new FaqMenuFragment();
        phoneBookFragment       = new RailContactsFragment();

        // Begun here for the outStation listener only. Its ACTION_UP commits it and then begins
        // the next one.
        fragmentTransaction     = getParentFragmentManager().beginTransaction();

        suburbanButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActivity returns null once the fragment is detached, and requireNonNull turns
                // that into a NullPointerException before any tinting happens.
                Context context = getActivity();
                Objects.requireNonNull(context);
                Drawable icon=context.getResources().getDrawable(R.drawable.suburban);
                switch (event.getAction()) {
                    // 0x77000000 is black at alpha 0x77 (119 of 255, about 47%). It is drawn with
                    // SRC_ATOP, so only the background's opaque pixels darken and transparent
                    // areas stay clear.
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        suburbanText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        // MULTIPLY scales each icon colour channel by clickColour, so the icon is
                        // tinted rather than painted over.
                        icon.setColorFilter(new
                                PorterDuffColorFilter(getResources().getColor(R.color.clickColour),
                                PorterDuff.Mode.MULTIPLY));
                        suburbanText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;

                    // Release shows the fragment and then falls into the CANCEL branch, so the
                    // tint clears in both cases. A cancelled gesture, such as a parent taking over
                    // a scroll, clears the tint without opening anything.
                    case MotionEvent.ACTION_UP:
                        UiHelper.showFragment(R.id.MainFrameLayout,suburbanFragment,getParentFragmentManager().beginTransaction());
                        // Do not break; fall through to cancel case to clear colors

                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).getBackground().clearColorFilter();
                        suburbanText.getBackground().clearColorFilter();
                        icon.clearColorFilter();
                        // Resets the label to opaque white rather than to its colour in the
                        // layout, so a label styled in another colour turns white after its first
                        // touch.
                        suburbanText.setTextColor(0xFFFFFFFF);
                        //-1 white same in hex and dec
                        break;

                    // Other actions such as MOVE are consumed with no redraw. Returning true keeps
                    // this listener receiving the rest of the gesture, and the button's own
                    // onTouchEvent click handling never runs.
                    default:
                        return true;
                }
                // Redraws the button so the newly set or cleared background filter shows.
                v.invalidate();
                return true;
            }
        });

        // Same press pattern as the other buttons. On release, however, it commits the shared
        // fragmentTransaction itself instead of calling UiHelper.showFragment.
        outStationButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Context context = getActivity();
                Objects.requireNonNull(context);
                Drawable icon=context.getResources().getDrawable(R.drawable.specialtrain);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        outStationText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        icon.setColorFilter(new
                                PorterDuffColorFilter(getResources().getColor(R.color.clickColour),
                                PorterDuff.Mode.MULTIPLY));
                        outStationText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;

                    case MotionEvent.ACTION_UP:
                        fragmentTransaction.replace(R.id.MainFrameLayout, outStationFragment);
                        // The back stack entry, named HomeActivity, lets Back pop this replace and
                        // show the home grid again.
                        fragmentTransaction.addToBackStack("HomeActivity");
                        fragmentTransaction.commit();
                        // A committed transaction can't be committed again, so the next release
                        // gets a new one.
                        fragmentTransaction = getParentFragmentManager().beginTransaction();
                        // Do not break; fall through to cancel case to clear colors
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).getBackground().clearColorFilter();
                        outStationText.getBackground().clearColorFilter();
                        icon.clearColorFilter();
                        outStationText.setTextColor(0xFFFFFFFF);
                        //-1 white same in hex and dec
                        break;

                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });

        // Same pressed-state pattern; releasing shows railSamparkFragment.
        railSamparkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Context context = getActivity();
                Objects.requireNonNull(context);
                Drawable icon=context.getResources().getDrawable(R.drawable.pnr_status);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        railSamparkText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        icon.setColorFilter(new
                                PorterDuffColorFilter(getResources().getColor(R.color.clickColour),
                                PorterDuff.Mode.MULTIPLY));
                        railSamparkText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;

                    case MotionEvent.ACTION_UP:
                        UiHelper.showFragment(R.id.MainFrameLayout, railSamparkFragment,getParentFragmentManager().beginTransaction());
                        // Do not break; fall through to cancel case to clear colors
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).getBackground().clearColorFilter();
                        railSamparkText.getBackground().clearColorFilter();
                        icon.clearColorFilter();
                        railSamparkText.setTextColor(0xFFFFFFFF);
                        //-1 white same in hex and dec
                        break;

                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });

        // Same pressed-state pattern; release shows faqFragment through UiHelper.showFragment with
        // a newly begun transaction.
        faqButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Context context = getActivity();
                Objects.requireNonNull(context);
                Drawable icon=context.getResources().getDrawable(R.drawable.faq);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        faqText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        icon.setColorFilter(new
                                PorterDuffColorFilter(getResources().getColor(R.color.clickColour),
                                PorterDuff.Mode.MULTIPLY));
                        faqText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;

                    case MotionEvent.ACTION_UP:
                        UiHelper.showFragment(R.id.MainFrameLayout, faqFragment,getParentFragmentManager().beginTransaction());
                        // Do not break; fall through to cancel case to clear colors
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).getBackground().clearColorFilter();
                        faqText.getBackground().clearColorFilter();
                        icon.clearColorFilter();
                        faqText.setTextColor(0xFFFFFFFF);
                        //-1 white same in hex and dec
                        break;

                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });

        // Same pressed-state pattern; release shows phoneBookFragment through
        // UiHelper.showFragment with a newly begun transaction.
        phoneBookButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Context context = getActivity();
                Objects.requireNonNull(context);
                Drawable icon=context.getResources().getDrawable(R.drawable.phonebook);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        phoneBookText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        icon.setColorFilter(new
                                PorterDuffColorFilter(getResources().getColor(R.color.clickColour),
                                PorterDuff.Mode.MULTIPLY));
                        phoneBookText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;

                    case MotionEvent.ACTION_UP:
                        UiHelper.showFragment(R.id.MainFrameLayout, phoneBookFragment,getParentFragmentManager().beginTransaction());
                        // Do not break; fall through to cancel case to clear colors
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).getBackground().clearColorFilter();
                        phoneBookText.getBackground().clearColorFilter();
                        icon.clearColorFilter();
                        phoneBookText.setTextColor(0xFFFFFFFF);
                        //-1 white same in hex and dec
                        break;

                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });
        // Same pressed-state pattern; releasing shows valueAddedFragment.
        valueAddedButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Context context = getActivity();
                Objects.requireNonNull(context);
                Drawable icon=context.getResources().getDrawable(R.drawable.register);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageButton)v).getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        valueAddedText.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        icon.setColorFilter(new
                                PorterDuffColorFilter(getResources().getColor(R.color.clickColour),
                                PorterDuff.Mode.MULTIPLY));
                        valueAddedText.setTextColor(getResources().getColor(R.color.clickColour));
                        break;

                    case MotionEvent.ACTION_UP:
                        UiHelper.showFragment(R.id.MainFrameLayout, valueAddedFragment,getParentFragmentManager().beginTransaction());
                        // Do not break; fall through to cancel case to clear colors
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageButton)v).getBackground().clearColorFilter();
                        valueAddedText.getBackground().clearColorFilter();
                        icon.clearColorFilter();
                        valueAddedText.setTextColor(0xFFFFFFFF);
                        break;

                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });
    }
    /**
     * Asks Firebase Messaging for the device registration token asynchronously. The listener runs
     * after this method has returned and only writes the outcome to the log; nothing here stores
     * the token.
     */
    public void fetchFirebaseToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the task's exception is appended to an error log line and the
                        // callback ends. On success the token is logged at verbose level.
                        if (!task.isSuccessful()) {
                            Log.e("FireBaseLogs", " Fetching Toke Failed" + task.getException());
                            return;
                        }

                        Log.v("FireBaseLogs", "Device Token: " + task.getResult());
                    }
                });
    }

    /**
     * From Android 13 (API 33, TIRAMISU), POST_NOTIFICATIONS is a runtime permission. Below that
     * it needs no runtime request, so the token is fetched directly. On 33 and up, the token is
     * fetched through the launcher callback after a grant. If the permission is already held or a
     * rationale is due, no request is made and the token is fetched directly.
     */
    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request only when not yet granted and no rationale is due
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // Request the POST_NOTIFICATIONS permission
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                fetchFirebaseToken();
            }
        } else {
            // Handle case for SDK versions lower than Android 13
            fetchFirebaseToken();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_home,container,false);
        // Called each time the view is created, so coming back after the view was destroyed checks
        // the permission and fetches the token again. Its result can arrive later through
        // permissionLauncher.
        requestNotificationPermission();

        // findViewById returns null for an id absent from fragment_home. That would surface as a
        // NullPointerException when onStart attaches a listener.
        outStationButton    =   rootView.findViewById(R.id.ibOutStation);
        suburbanButton      =   rootView.findViewById(R.id.ibSuburban);
        railSamparkButton   =   rootView.findViewById(R.id.ibRailSampark);
        faqButton           =   rootView.findViewById(R.id.ibFAQ);
        phoneBookButton     =   rootView.findViewById(R.id.ibPhoneBook);
        valueAddedButton    =   rootView.findViewById(R.id.ibValueAdded);

        outStationText      =   rootView.findViewById(R.id.tvOutStation);
        suburbanText        =   rootView.findViewById(R.id.tvSuburban);
        railSamparkText     =   rootView.findViewById(R.id.tvRailSampark);
        faqText             =   rootView.findViewById(R.id.tvFAQ);
        phoneBookText       =   rootView.findViewById(R.id.tvPhoneBook);
        valueAddedText      =   rootView.findViewById(R.id.tvValueAdded);

        return rootView;
    }

}
