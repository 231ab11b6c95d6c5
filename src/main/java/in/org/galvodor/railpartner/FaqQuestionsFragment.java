/*
 * Lists the questions of one FAQ topic and opens the answer screen for a tapped question. The
 * "Topic" argument picks a string array, and each entry is split on "|" into a map keyed
 * "Questions" and "Answers"; only the question is bound to the list rows. A tap builds the
 * "topic-position" argument that FaqAnswerFragment parses. It then hands a new FaqAnswerFragment
 * to UiHelper.showFragment for the main frame.
 */
package in.org.galvodor.railpartner;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FaqQuestionsFragment extends Fragment {

    View rootView;
    ListView questionsList;
    String topic;
    String[] rawEntries;
    String[] parts;
    ArrayList<Map<String, String>> faqItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq_questions_display, container, false);

        questionsList = rootView.findViewById(R.id.lvFaq);

        faqItems = new ArrayList<>();

        Bundle args = getArguments();
        if (args != null) {
            topic = args.getString("Topic");
        }

        // A null topic is switched on as the empty string, which matches no case, so rawEntries is
        // set only for the seven names below.
        switch((topic != null) ? topic : "") {
            case "UTSonMobile":
                rawEntries = getResources().getStringArray(R.array.UTSOnMobile);
                break;
            case "PRS":
                rawEntries = getResources().getStringArray(R.array.PRS);
                break;
            case "UTS":
                rawEntries = getResources().getStringArray(R.array.UTS);
                break;
            case "LUGGAGE":
                rawEntries = getResources().getStringArray(R.array.Luggage);
                break;
            case "PassengerAmenities":
                rawEntries = getResources().getStringArray(R.array.PassengerAmenities);
                break;
            case "ForeignTourists":
                rawEntries = getResources().getStringArray(R.array.Tourism);
                break;
            case "ClaimsAndRefunds":
                rawEntries = getResources().getStringArray(R.array.ClaimsAndRefunds);
                break;
        }

        for (String rawEntry : rawEntries) {
            // Same format FaqAnswerFragment uses: the question comes before the first pipe and the
            // answer after it; unlike there, the parts are not trimmed here.
            parts = rawEntry.split("\\|");
            Map<String, String> item = new LinkedHashMap<>();
            item.put("Questions", parts[0]);
            item.put("Answers", parts[1]);
            // Each question and answer is also written to the log at error level.
            Log.e("Question:", parts[0]);
            Log.e("Answer:", parts[1]);
            faqItems.add(item);
        }

        ListAdapter faqAdapter;
        // Rows follow faqItems order, so a row position equals the index of the raw entry in the
        // topic's array.
        faqAdapter = new SimpleAdapter(getActivity(), faqItems, R.layout.question_list, new String[]{"Questions"},
                new int[]{R.id.tvQuestions});
        questionsList.setAdapter(faqAdapter);
        questionsList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long lid) {
                // For example, topic "PRS" and the fourth row give "PRS-3", which
                // FaqAnswerFragment splits back into "PRS" and index 3.
                openAnswer(topic + "-" + Integer.toString(position));
            }
        });

        return rootView;
    }

    private void openAnswer(String topic){
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Topic", topic);
            Fragment fragment = new FaqAnswerFragment();
            fragment.setArguments(bundle);

            // A fresh transaction is begun for each tap; an exception while showing the fragment
            // is reported in an error dialog titled "Fragment".
            UiHelper.showFragment(R.id.MainFrameLayout, fragment, getParentFragmentManager().beginTransaction());
        } catch (Exception e){
            UiHelper.showErrorDialog(getActivity(),
                    "Fragment", e.getMessage());
        }

    }
}
