/*
 * Shows one FAQ question and its answer at a time for a topic, and steps through the topic's list
 * with wrap-around. onCreateView reads a "Topic-index" argument and loads that topic's string
 * array. splitQuestionsAnswers then fills the parallel questions and answers arrays and sets
 * count. The two switchers show entry index, and the buttons move index and swap both texts
 * together. An exception raised while building the view, from a bad argument or an unknown topic,
 * is caught and shown in an error dialog, and the possibly half set-up rootView is still returned.
 */
package in.org.galvodor.railpartner;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import widget.AnswerTextView;

public class FaqAnswerFragment extends Fragment {

    View rootView;
    Button nextButton;
    Button previousButton;
    private TextSwitcher questionSwitcher;
    private TextSwitcher answerSwitcher;
    String topic;
    String[] rawEntries;
    String[] questions;
    String[] answers;
    /**
     * Position shared by both button listeners; their wrap checks keep it within 0..count-1 once
     * it starts in range.
     */
    int index = 0;
    int count;
    String[] pairParts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_faq_question_answer_display, container, false);

            nextButton = rootView.findViewById(R.id.buttonNext);
            previousButton = rootView.findViewById(R.id.buttonPrevious);

            questionSwitcher = rootView.findViewById(R.id.QuestionSwitcher);
            answerSwitcher = rootView.findViewById(R.id.AnswerSwitcher);

            rawEntries = new String[1];
            Bundle args = getArguments();
            if (args != null) {
                String param = args.getString("Topic");
                if (param != null){
                // expecting param as Topic-index, e.g. UTSonMobile-12.
                String[] paramPairs = param.split("-");
                topic = paramPairs[0].trim();
                // For "PRS-3" this gives topic "PRS" and index 3. A non-numeric second part makes
                // parseInt throw NumberFormatException, and a param with no "-" makes
                // paramPairs[1] throw; both reach the catch below.
                index = Integer.parseInt(paramPairs[1].trim());
                }
            }

            // Switching on a null topic throws NullPointerException. A topic name not listed here
            // leaves questions null, so the first lookup below throws. Both end in the error
            // dialog.
            switch (topic) {
                case "UTSonMobile":
                    rawEntries = getResources().getStringArray(R.array.UTSOnMobile);
                    splitQuestionsAnswers();
                    break;
                case "PRS":
                    rawEntries = getResources().getStringArray(R.array.PRS);
                    splitQuestionsAnswers();
                    break;
                case "LUGGAGE":
                    rawEntries = getResources().getStringArray(R.array.Luggage);
                    splitQuestionsAnswers();
                    break;
                case "UTS":
                    rawEntries = getResources().getStringArray(R.array.UTS);
                    splitQuestionsAnswers();
                    break;
                case "ForeignTourists":
                    rawEntries = getResources().getStringArray(R.array.Tourism);
                    splitQuestionsAnswers();
                    break;
                case "PassengerAmenities":
                    rawEntries = getResources().getStringArray(R.array.PassengerAmenities);
                    splitQuestionsAnswers();
                    break;
                case "ClaimsAndRefunds":
                    rawEntries = getResources().getStringArray(R.array.ClaimsAndRefunds);
                    splitQuestionsAnswers();
                    break;
            }

            // The factory has to be set before setCurrentText, because TextSwitcher builds its two
            // child views from it.
            questionSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView tv = new TextView(getActivity());
                    tv.setGravity(Gravity.START);
                    tv.setTextSize(24f);
                    return tv;
                }
            });

            answerSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    AnswerTextView tv = new AnswerTextView(getActivity(), null);
                    tv.setTextSize(18f);
                    return tv;
                }
            });

            // setCurrentText fills the showing view without animation, while the buttons use
            // setText, which fills the hidden view and switches to it.
            questionSwitcher.setCurrentText(questions[index]);
            answerSwitcher.setCurrentText(answers[index]);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index++;

                    // With count 5, pressing next at index 4 gives 5, which wraps to 0.
                    if (index == count)
                        index = 0;

                    questionSwitcher.setText(questions[index]);
                    answerSwitcher.setText(answers[index]);

                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index--;

                    // Pressing previous at index 0 gives -1, which wraps to count-1, e.g. 4 when
                    // count is 5.
                    if (index == -1)
                        index = count - 1;

                    questionSwitcher.setText(questions[index]);
                    answerSwitcher.setText(answers[index]);

                }
            });

        } catch (Exception e){
            UiHelper.showErrorDialog(getActivity(),
                    "FAQ Viewer", e.getMessage());
        }

        return rootView;
    }

    /**
     * Expects each raw entry as "question|answer"; the pipe is escaped because split takes a
     * regular expression. Text after a second pipe is dropped, and an entry with no pipe makes
     * pairParts[1] throw, which the caller's catch reports. count, questions and answers all get
     * the length of rawEntries, so an index valid for one is valid for all.
     */
    void splitQuestionsAnswers(){
        count = rawEntries.length;
        questions = new String[rawEntries.length];
        answers = new String[rawEntries.length];
        for (int i = 0; i < rawEntries.length; i++){
            pairParts = rawEntries[i].split("\\|");
            questions[i] = pairParts[0].trim();
            answers[i] = pairParts[1].trim();
        }

    }
}
