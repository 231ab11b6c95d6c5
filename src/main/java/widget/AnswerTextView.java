/*
 * A TextView subclass that adds only the two-argument constructor, which layout inflation calls
 * with XML attributes.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that FaqAnswerFragment builds for the answer switcher.
 */
public class AnswerTextView extends TextView {

    public AnswerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
