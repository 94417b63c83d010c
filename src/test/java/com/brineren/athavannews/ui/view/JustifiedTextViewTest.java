/*
 * Checks that a JustifiedTextView wide enough for each paragraph draws each one as a single string
 * at x 0, without the newline.
 */
package com.brineren.athavannews.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JustifiedTextViewTest {

    @Test
    public void paragraphEndKeepsNaturalSpacingAndDrawsNoNewline() {
        JustifiedTextView view = new JustifiedTextView(RuntimeEnvironment.getApplication());
        view.setText("The first paragraph ends here\nThe second one");
        // An exact 2000 px width with an unspecified height keeps each paragraph on one line and
        // lets the text decide the height.
        view.measure(MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 2000, view.getMeasuredHeight());
        final List<String> drawn = new ArrayList<>();
        // The canvas records each drawText call with its x instead of drawing, so both the strings
        // and their positions can be compared.
        view.draw(new Canvas() {
            @Override
            public void drawText(@NonNull String text, float x, float y, @NonNull Paint paint) {
                drawn.add(text + " at " + x);
            }
        });
        assertEquals(Arrays.asList("The first paragraph ends here at 0.0", "The second one at 0.0"), drawn);
    }
}
