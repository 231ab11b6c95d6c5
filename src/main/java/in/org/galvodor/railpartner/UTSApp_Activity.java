/*
 * Shows the UTS app download screen: a header with the app image drawn to the right of its text,
 * and an underlined prompt line that fades in and out without end.
 */
package in.org.galvodor.railpartner;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UTSApp_Activity extends AppCompatActivity {
    TextView headerView;
    TextView secondaryHeaderView;
    TextView linkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utsapp);
        headerView = findViewById(R.id.rc_head);
        headerView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.utsapp,0);
        secondaryHeaderView = findViewById(R.id.rc_head);
        linkView = findViewById(R.id.rc_head4);
        linkView.getPaint().setUnderlineText(true);
        // Alpha goes from 0 to 1 over one second and reverses on each repeat, so the prompt fades
        // fully out and back in every two seconds. The 20 ms start offset applies only at the
        // beginning.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        linkView.startAnimation(anim);
        linkView.setText("Click on the below link to Download UTS App:");
    }
}
