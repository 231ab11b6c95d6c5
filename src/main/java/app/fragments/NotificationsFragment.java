/*
 * Lists saved notifications, newest first, read from a private app file. Each line of the file
 * MyNotifications is one record "title|message". onCreateView parses the lines into maps, reverses
 * them so the last-written line is at the top, and binds title and message to each row. A read or
 * parse failure only leaves the list shorter; it never stops the view from showing.
 */
package app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import in.org.galvodor.railpartner.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public class NotificationsFragment extends Fragment {

    View rootView;
    ArrayList<HashMap<String, String>> notifications;
    ListView notificationsList;
    /**
     * Name of the file in the app's private storage that openFileInput opens. Whatever writes
     * notifications must use this same name.
     */
    String notificationsFileName = "MyNotifications";

    public NotificationsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        notificationsList = rootView.findViewById(R.id.lvNotifications);
        notifications = new ArrayList<>();

        // A missing file or detached fragment throws into the catch below. The list is then
        // left empty instead of the view failing. The file is closed either way.
        try (FileInputStream fileInputStream = Objects.requireNonNull(getActivity()).openFileInput(notificationsFileName);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream))) {
            String data = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((data = bufferedReader.readLine()) != null) {

                HashMap<String, String> notification = new HashMap<>();
                // The raw lines are collected only for the debug log below.
                stringBuilder.append(data);
                // The pipe is escaped because split takes a regex, and a bare "|" would match the
                // empty string. A line with no pipe makes dataParts[1] throw, which stops reading
                // but keeps the records already parsed.
                String[] dataParts = data.split("\\|");

                // A record is skipped only when both title and message are the text "null". For
                // example "null|Hi" is kept and shows "null" as its title.
                if (!dataParts[0].equals("null") || !dataParts[1].equals("null")) {
                    notification.put("title", dataParts[0]);
                    notification.put("message", dataParts[1]);
                    notifications.add(notification);
                }

            }

            Log.d("File", "File contents: " + stringBuilder);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Lines are added in the order they were written, so reversing puts the newest at position
        // 0.
        Collections.reverse(notifications);
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), notifications, R.layout.notifications_list, new String[]{
                "title", "message"}, new int[]{R.id.tvTitle, R.id.tvMessage});
        notificationsList.setAdapter(simpleAdapter);


        return rootView;
    }

}
