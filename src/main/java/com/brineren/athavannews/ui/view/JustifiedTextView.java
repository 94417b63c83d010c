/*
 * Draws the text itself so that each wrapped line within a paragraph is stretched to the full
 * content width, with the leftover width spread evenly into the gaps between words. Line breaks
 * come from the view's own Layout. onSizeChanged supplies the width to fill, and invalidate
 * refreshes the paint and its color. A paragraph's last line and the final line of the text are
 * drawn with natural spacing.
 */
package com.brineren.athavannews.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Make TextView justified.
 */
public class JustifiedTextView extends AppCompatTextView {

    /**
     * Width minus horizontal padding; the width every justified line is stretched to.
     */
    private int available_width;
    private TextPaint paint;

    public JustifiedTextView(Context context) {
        super(context);
    }

    public JustifiedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifiedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        available_width = w - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        paint = getPaint();
        // Keep the paint color in sync with the current text color.
        paint.setColor(getCurrentTextColor());

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only what this loop draws appears.
        Layout layout = getLayout();
        if (layout != null) {
            String text = getText().toString();
            // Baseline y of the line being drawn; it starts one line height down and grows by one
            // line height per line.
            float height = getLineHeight();
            for (int i = 0; i < layout.getLineCount(); i++) {
                String line = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
                // A line ending with a newline ends its paragraph; the newline is not drawn.
                boolean paragraphEnd = line.endsWith("\n");
                if (paragraphEnd) {
                    line = line.substring(0, line.length() - 1);
                }
                // A trailing space left by wrapping is dropped, so it does not add an empty word
                // and an extra gap.
                if (!line.isEmpty() && line.charAt(line.length() - 1) == ' ')  {
                    line = line.substring(0, line.length() - 1);
                }
                // Check is last line?
                if (i == layout.getLineCount() - 1) {
                    canvas.drawText(line, 0, height, paint);
                } else {
                    // Check line end with new line.
                    int line_next = i + 1;
                    String lineNextText = text.substring(layout.getLineStart(line_next), layout.getLineEnd(line_next));
                    // The end of a paragraph, like a line followed by one holding only a newline,
                    // keeps natural spacing.
                    if (paragraphEnd || lineNextText.equals("\n")) {
                        canvas.drawText(line, 0, height, paint);
                    } else {
                        String[] words = line.split(" ");
                        // Free width is split across the gaps: 300 px available with words of 70,
                        // 80 and 90 px gives (300 - 240) / 2 = 30 px per gap.
                        float space_width_new = (available_width - paint.measureText(line.replace(" ", ""))) / (words.length - 1);
                        float line_width = 0;
                        // Words are drawn left to right; each x is advanced by the previous word's
                        // width plus one stretched gap.
                        for (int j = 0; j < words.length; j++) {
                            canvas.drawText(words[j], line_width, height, paint);
                            line_width += paint.measureText(words[j]) + space_width_new;
                        }
                    }
                }
                height += getLineHeight();
            }
        }

    }
}
