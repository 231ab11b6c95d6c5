/*
 * Shows one of two phone directories from string resources and dials a number when a row's call
 * button is tapped. Two toggle buttons switch the list: one loads the RailContacts array, the
 * other smr_contacts_array. The active button's text turns yellow and the other's turns white.
 * Each entry is split into a name and a number for a row, and a custom getView attaches a touch
 * handler to every row's call button. Dialing needs the CALL_PHONE permission; without it the
 * handler asks for the permission instead of calling.
 */
package app.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import in.org.galvodor.railpartner.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

public class RailContactsFragment extends Fragment {

    View rootView;
    /**
     * Rebuilt on every switch between lists; the adapter created alongside it holds this same
     * list.
     */
    ArrayList<HashMap<String, String>> contacts;
    String[] contactNames;
    ListView contactsList;
    Button importantContactButton;
    Button smrContactButton;
    /**
     * Number of the last tapped row, shared by both lists' call handlers. It is read fresh from
     * the row view on every tap.
     */
    String selectedNumber;

    public RailContactsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rail_contacts, container, false);
        contactsList = rootView.findViewById(R.id.lvRailContacts);
        smrContactButton = rootView.findViewById(R.id.btSMRContact);
        importantContactButton = rootView.findViewById(R.id.btImportantContact);

        // The first list is shown at start, which matches the initial button colors set next.
        loadRailContacts();

        importantContactButton.setTextColor(Color.YELLOW);
        smrContactButton.setTextColor(Color.WHITE);

        // Gives press feedback by hand. ACTION_DOWN darkens the background, ACTION_UP switches the
        // list and clears the tint, and ACTION_CANCEL (the gesture was taken away) only clears it.
        // Returning true consumes the events, so a click listener on this button would not fire.
        smrContactButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Button v = (Button) view;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 0x77000000 is semi-transparent black drawn over the background with
                        // SRC_ATOP, so it darkens only the pixels the background already paints.
                        v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            loadSmrContacts();
                            smrContactButton.setTextColor(Color.YELLOW);
                            importantContactButton.setTextColor(Color.WHITE);
                        }
                        v.getBackground().clearColorFilter();
                        break;
                    }
                    // Moves and other actions are consumed without a redraw.
                    default:
                        return true;
                }
                // Redraws so the tint change becomes visible.
                v.invalidate();
                return true;
            }
        });

        // Mirrors the handler above, but restores the first list and its button colors.
        importantContactButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Button v = (Button) view;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            loadRailContacts();
                            smrContactButton.setTextColor(Color.WHITE);
                            importantContactButton.setTextColor(Color.YELLOW);
                        }
                        v.getBackground().clearColorFilter();
                        break;
                    }
                    default:
                        return true;
                }
                v.invalidate();
                return true;
            }
        });

        return rootView;
    }

    /**
     * Clears the adapter first so the old list is not shown while the new one is built. Each array
     * entry must have the form "name|number", and both parts are trimmed: "Station Master | 12345"
     * gives the name "Station Master" and the number "12345". An entry with no pipe makes
     * contactStrings[1] throw.
     */
    private void loadRailContacts() {
        contactsList.setAdapter(null);
        contacts = new ArrayList<>();
        contactNames = new String[getResources().getStringArray(R.array.RailContacts).length];
        contactNames = getResources().getStringArray(R.array.RailContacts);

        for (String name : contactNames) {

            HashMap<String, String> contact = new LinkedHashMap<>();
            String[] contactStrings = name.split("\\|");

            contact.put("ContactName", contactStrings[0].trim());
            contact.put("ContactNo", contactStrings[1].trim());
            contacts.add(contact);

        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), contacts, R.layout.listview_contacts, new String[]{
                "ContactName", "ContactNo"}, new int[]{R.id.tvContactName, R.id.tvContactNo}) {
            // Runs each time a row is bound, including recycled rows. Setting a new touch listener
            // replaces the one from the row's previous position, so each button dials the number
            // it currently shows.
            public View getView(int position, View convertView, ViewGroup parent) {
                final View itemView = super.getView(position, convertView, parent);
                final ImageButton callButton = itemView.findViewById(R.id.ibCall);
                TextView contactNumberTextView = itemView.findViewById(R.id.tvContactNo);
                // Lets accessibility services announce which number the button calls.
                callButton.setContentDescription(String.format("Call %s", contactNumberTextView.getText()));
                callButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        ImageButton v = (ImageButton) view;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP: {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    TextView currentNumberText = itemView.findViewById(R.id.tvContactNo);
                                    // Taken from the row's view at tap time, so it matches what
                                    // the row displays.
                                    selectedNumber = currentNumberText.getText().toString().trim();
                                    Toast.makeText(getActivity(), "Dialing  " + selectedNumber, Toast.LENGTH_LONG).show();
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    // An empty number leaves the intent with no data.
                                    if (!selectedNumber.isEmpty())
                                        callIntent.setData(Uri.parse("tel:" + selectedNumber));
                                    // ACTION_CALL places the call directly and needs CALL_PHONE
                                    // granted at runtime. The check runs on every tap.
                                    if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                                            Manifest.permission.CALL_PHONE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        Toast.makeText(getActivity(), "Please grant the permission", Toast.LENGTH_SHORT).show();
                                        // This tap does not dial. The result goes to the hosting
                                        // activity under request code 1, and the user must tap
                                        // again after granting.
                                        requestCallPermission();
                                    } else {
                                        startActivity(callIntent);
                                    }
                                }
                                // Runs for both UP and CANCEL, so the tint never stays stuck.
                                v.getBackground().clearColorFilter();
                                break;
                            }
                            default:
                                return true;
                        }
                        v.invalidate();
                        return true;
                    }
                });
                return itemView;
            }
        };

        contactsList.setAdapter(simpleAdapter);

    }

    /**
     * The request is made through the activity, not this fragment, so the activity's permission
     * callback receives the result with request code 1.
     */
    private void requestCallPermission() {

        ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()),
                new String[]{Manifest.permission.CALL_PHONE},
                1);

    }

    /**
     * Built the same way as loadRailContacts but from smr_contacts_array. It also logs each parsed
     * name and number.
     */
    private void loadSmrContacts() {
        contactsList.setAdapter(null);
        contacts = new ArrayList<>();
        contactNames = new String[getResources().getStringArray(R.array.smr_contacts_array).length];
        contactNames = getResources().getStringArray(R.array.smr_contacts_array);

        for (String name : contactNames) {

            HashMap<String, String> contact = new LinkedHashMap<>();
            String[] contactStrings = name.split("\\|");
            Log.e("ContactName", contactStrings[0].trim());
            Log.e("ContactNo", contactStrings[1].trim());
            contact.put("ContactName", contactStrings[0].trim());
            contact.put("ContactNo", contactStrings[1].trim());
            contacts.add(contact);

        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), contacts, R.layout.listview_contacts, new String[]{
                "ContactName", "ContactNo"}, new int[]{R.id.tvContactName, R.id.tvContactNo}) {
            // Same call handling as the first list's adapter, including the permission check.
            public View getView(int position, View convertView, ViewGroup parent) {
                final View itemView = super.getView(position, convertView, parent);
                final ImageButton callButton = itemView.findViewById(R.id.ibCall);
                TextView contactNumberTextView = itemView.findViewById(R.id.tvContactNo);
                callButton.setContentDescription(String.format("Call %s", contactNumberTextView.getText()));
                callButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        ImageButton v = (ImageButton) view;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP: {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    TextView currentNumberText = itemView.findViewById(R.id.tvContactNo);
                                    selectedNumber = currentNumberText.getText().toString().trim();
                                    Toast.makeText(getActivity(), "Dialing  " + selectedNumber, Toast.LENGTH_LONG).show();
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    if (!selectedNumber.isEmpty())
                                        callIntent.setData(Uri.parse("tel:" + selectedNumber));
                                    if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                                            Manifest.permission.CALL_PHONE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        Toast.makeText(getActivity(), "Please grant the permission", Toast.LENGTH_SHORT).show();
                                        requestCallPermission();
                                    } else {
                                        startActivity(callIntent);
                                    }
                                }
                                v.getBackground().clearColorFilter();
                                break;
                            }
                            default:
                                return true;
                        }
                        v.invalidate();
                        return true;
                    }
                });
                return itemView;
            }
        };

        contactsList.setAdapter(simpleAdapter);

    }
}
