/*
 * Shows a fixed list of station pairs and hands the tapped pair back to the screen underneath.
 * onCreateView parses each string in the familiar_routes array into a From/To map, binds each map
 * to two text views in a row, and installs a click handler. A tap copies the row's two station
 * texts into the static fields HomeActivity.spareText2 and spareText3, then pops the back stack so
 * the previous screen can read them.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.org.galvodor.railpartner.HomeActivity;
import in.org.galvodor.railpartner.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FamiliarRoutesFragment extends Fragment {

    View rootView;
    ListView routesList;
    ArrayList<Map<String, String>> routes;
    Map<String, String> currentRoute;
    String[] routeStrings;

    public FamiliarRoutesFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_familiar_special_train_routes, container, false);

        routesList = rootView.findViewById(R.id.lvSpecialTrainRoute);
        routes = new ArrayList<>();

        routeStrings = getResources().getStringArray(R.array.familiar_routes);

        // Each entry must contain a comma: "A,B" gives From "A" and To "B". An entry with no comma
        // makes fromAndTo[1] throw, and any text after a second comma is dropped. Values are not
        // trimmed.
        for (String routeString : routeStrings) {
            String[] fromAndTo = routeString.split(",");
            currentRoute = new LinkedHashMap<>();
            currentRoute.put("From", fromAndTo[0]);
            currentRoute.put("To", fromAndTo[1]);
            routes.add(currentRoute);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), routes, R.layout.listview_familiar_routes, new String[]{
                "From", "To"}, new int[]{R.id.tvFRStationFrom, R.id.tvFRStationTo});

        routesList.setAdapter(simpleAdapter);
        routesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // The values are read back from the row's views rather than from routes, so they
                // are exactly the text shown.
                TextView tvFRFromStation = selectedItemView.findViewById(R.id.tvFRStationFrom);
                TextView tvFRToStation = selectedItemView.findViewById(R.id.tvFRStationTo);
                HomeActivity.spareText2 = tvFRFromStation.getText().toString();
                HomeActivity.spareText3 = tvFRToStation.getText().toString();
                // The static fields are set before popping, so the screen that pushed this
                // fragment finds them filled when it returns.
                getParentFragmentManager().popBackStack();
            }
        });

        return rootView;

    }

}
