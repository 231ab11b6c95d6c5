package in.org.galvodor.railpartner;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void homeOpens() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("MySettings", 0).edit().putString("Name", "Asha").commit();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView t = a.findViewById(R.id.tvOutStation);
        assertEquals("Reserved Trains", t.getText().toString());
    }
}
