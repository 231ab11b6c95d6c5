/*
 * Robolectric tests of the information screens reached from the home buttons: FAQ topics with
 * their question and answer pager, the station amenities finder, and rail contacts with calling.
 * The open helper saves a profile name, opens HomeActivity and taps two buttons in turn, keeping
 * the activity in the home field for the other helpers. Expected FAQ text is read from the app's
 * string arrays and split on "|" into question and answer. The class runs with a ViewAnimator
 * shadow so that the TextSwitchers' current views hold the text set on them.
 */
package in.org.galvodor.railpartner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import app.fragments.RailContactsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InformationScreensTest.FrameworkViewAnimator.class)
public class InformationScreensTest {
    /**
     * Robolectric's ViewAnimator shadow keeps its own shown child, which TextSwitcher.setText does
     * not read; this one leaves the framework's code to run.
     */
    @Implements(ViewAnimator.class)
    public static class FrameworkViewAnimator extends ShadowViewGroup {
    }

    /**
     * Set by open and read by every other helper, so open must run first in each test.
     */
    private HomeActivity home;

    private void open(int homeButton, int button) {
        home = AppDriver.openHome("Asha");
        AppDriver.touch(home.findViewById(homeButton));
        AppDriver.touch(home.findViewById(button));
    }

    private View row(int list, int position) {
        ListView listView = home.findViewById(list);
        // Builds the row straight from the adapter with no recycled view, so it also works for
        // rows the ListView has not laid out.
        return listView.getAdapter().getView(position, null, listView);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The question and answer the FAQ answer screen shows. */
    private String[] shownAnswer() {
        TextSwitcher question = home.findViewById(R.id.QuestionSwitcher);
        TextSwitcher answer = home.findViewById(R.id.AnswerSwitcher);
        // getCurrentView is the child the switcher shows after its last setText.
        return new String[]{((TextView) question.getCurrentView()).getText().toString(),
                ((TextView) answer.getCurrentView()).getText().toString()};
    }

    private String[] entry(int array, int index) {
        // split takes a regex, so the pipe is escaped. An entry "Q|A" gives {"Q", "A"}, and any
        // parts after the second are dropped.
        String[] parts = home.getResources().getStringArray(array)[index].split("\\|");
        return new String[]{parts[0], parts[1]};
    }

    private void openQuestion(int position) {
        ListView questions = home.findViewById(R.id.lvFaq);
        // Fires the list's item-click listener as a tap would, passing the position as the row id
        // as well.
        questions.performItemClick(row(R.id.lvFaq, position), position, position);
        assertTrue(AppDriver.shown(home) instanceof FaqAnswerFragment);
    }

    @Test
    public void faqTopicListsQuestionsAndAnswers() {
        open(R.id.ibFAQ, R.id.btPRS);
        assertTrue(AppDriver.shown(home) instanceof FaqQuestionsFragment);
        ListView questions = home.findViewById(R.id.lvFaq);
        // The PRS array holds two entries, and the list shows one row for each.
        assertEquals(2, questions.getAdapter().getCount());
        assertEquals(entry(R.array.PRS, 1)[0], text(row(R.id.lvFaq, 1), R.id.tvQuestions));
        openQuestion(0);
        assertArrayEquals(entry(R.array.PRS, 0), shownAnswer());
        // Next moves from entry 0 to entry 1.
        home.findViewById(R.id.buttonNext).performClick();
        assertArrayEquals(entry(R.array.PRS, 1), shownAnswer());
    }

    @Test
    public void faqNextAndPreviousWrapAtBothEnds() {
        open(R.id.ibFAQ, R.id.btUTSonMobile);
        openQuestion(0);
        // The UTSOnMobile array has three entries. Previous from 0 wraps to 2, Next from 2 wraps
        // to 0, and two Previous steps from 0 go to 2 and then 1.
        home.findViewById(R.id.buttonPrevious).performClick();
        assertArrayEquals(entry(R.array.UTSOnMobile, 2), shownAnswer());
        home.findViewById(R.id.buttonNext).performClick();
        assertArrayEquals(entry(R.array.UTSOnMobile, 0), shownAnswer());
        home.findViewById(R.id.buttonPrevious).performClick();
        home.findViewById(R.id.buttonPrevious).performClick();
        assertArrayEquals(entry(R.array.UTSOnMobile, 1), shownAnswer());
    }

    private String[] amenities(String station) {
        ((TextView) home.findViewById(R.id.actvStationPA)).setText(station);
        home.findViewById(R.id.btFindPAList).performClick();
        Adapter adapter = ((ListView) home.findViewById(R.id.lvStationAmenities)).getAdapter();
        // A search with no result may leave no adapter at all; both that and an empty adapter give
        // an empty array.
        String[] rows = new String[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = adapter.getItem(i).toString();
        }
        return rows;
    }

    @Test
    public void stationAmenitiesAreGroupedUnderHeadings() {
        open(R.id.ibFAQ, R.id.btStationAmenitiesFinder);
        assertTrue(AppDriver.shown(home) instanceof StationAmenitiesFragment);
        assertArrayEquals(new String[]{"Facilities to Women and Children:", "BABY FEEDING CENTRE",
                "Facilities to Divyang and Sr.Citizens:", "WHEEL CHAIR", "DIVYANG TOILET", "PARKING",
                "General Amenities:", "UNRESERVED TICKETING SYSTEM", "RESERVED TICKETING SYSTEM\n08:00 TO 14:00",
                "PARCEL AND LUGGAGE OFFICE\n06:00 TO 22:00", "RETIRING ROOM", "AUTOMATIC TICKET VENDING MACHINE", "WIFI"},
                amenities("TAMBARAM"));
        // Row 2 is the heading "Facilities to Divyang and Sr.Citizens:" and row 3 is its first
        // item, "WHEEL CHAIR".
        int heading = home.getResources().getColor(R.color.paHeading);
        assertEquals(heading, ((ColorDrawable) row(R.id.lvStationAmenities, 2).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) row(R.id.lvStationAmenities, 3).getBackground()).getColor());
        // Groups with nothing available get no heading.
        assertArrayEquals(new String[]{"General Amenities:", "UNRESERVED TICKETING SYSTEM", "AUTOMATIC TICKET VENDING MACHINE"},
                amenities("GUINDY"));
        assertEquals(0, amenities("NOWHERE").length);
    }

    @Test
    public void railContactsCallAfterThePermission() {
        open(R.id.ibPhoneBook, R.id.btSMRContact);
        assertTrue(AppDriver.shown(home) instanceof RailContactsFragment);
        // The selected category button turns yellow, and the list switches to that category's
        // contacts.
        AppDriver.touch(home.findViewById(R.id.btImportantContact));
        assertEquals("Rail Enquiry", text(row(R.id.lvRailContacts, 0), R.id.tvContactName));
        assertEquals(Color.YELLOW, ((TextView) home.findViewById(R.id.btImportantContact)).getCurrentTextColor());
        AppDriver.touch(home.findViewById(R.id.btSMRContact));
        assertEquals(Color.YELLOW, ((TextView) home.findViewById(R.id.btSMRContact)).getCurrentTextColor());
        View row = row(R.id.lvRailContacts, 1);
        assertEquals("Station Manager Chennai Egmore", text(row, R.id.tvContactName));

        // Without CALL_PHONE, the call button only shows a toast and requests the permission.
        AppDriver.touch(row.findViewById(R.id.ibCall));
        assertEquals("Please grant the permission", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        Intent next;
        // Robolectric records the permission request as a started activity; draining the queue
        // proves that nothing else, such as a call, was started.
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }
        // After the grant, the same row's button starts ACTION_CALL with the contact's number.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppDriver.touch(row.findViewById(R.id.ibCall));
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100202", call.getDataString());
    }
}
