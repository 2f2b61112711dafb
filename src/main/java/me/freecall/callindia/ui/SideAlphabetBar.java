/*
 * Draws a list of strings as equal-height rows that fill the view's height, centred across its
 * width, and maps touch positions back to a row. setAlphabetList swaps the list and asks for a
 * redraw; onDraw and onTouchEvent both take the row height from getLetterHeight, so drawing and
 * hit-testing always use the same rows. The listener, if set, hears every down and move event over
 * the bar, so a drag reports each row it passes, including the same row again and again.
 */
package me.freecall.callindia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.whatscall.freecall.R;

/**
 * A column of section letters beside a list, spread over the bar's height. Touching or dragging
 * over a letter reports its index and text.
 */
public class SideAlphabetBar extends View {

    public interface OnAlphabetClickListener {
        void onAlphabetSelected(int index, String key);
    }

    /**
     * Held by reference: setAlphabetList stores the caller's list itself, so later changes to it
     * appear only at the next redraw.
     */
    protected List<String> alphabetList = new ArrayList<String>();
    protected OnAlphabetClickListener listener;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideAlphabetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity follows the user's font-size setting; at a scaled density of 3 the text is
        // 36 px.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(getResources().getColor(R.color.purple_color));
    }

    public void setAlphabetList(List<String> list) {
        alphabetList = list;
        invalidate();
    }

    public void setOnAlphabetClickListener(OnAlphabetClickListener l) {
        listener = l;
    }

    /**
     * The Math.max keeps an empty list from dividing by zero; a 600 px bar with 26 entries gives
     * about 23.08 px per row.
     */
    protected float getLetterHeight() {
        return (float) getHeight() / Math.max(1, alphabetList.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getLetterHeight();
        for (int i = 0; i < alphabetList.size(); i++) {
            // The baseline sits half a text size below the row's centre, which roughly centres the
            // glyphs; with h = 40 and text size 36, row 2 draws at 80 + 38 = 118.
            canvas.drawText(alphabetList.get(i), getWidth() / 2f, h * i + (h + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to pick, the bar declines the gesture so touches go to the views behind it.
        if (alphabetList.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Clamped so drags that leave the bar pick the first or last entry: y = -5 gives 0,
            // and any y past the bottom gives size - 1.
            int index = Math.max(0, Math.min(alphabetList.size() - 1, (int) (event.getY() / getLetterHeight())));
            if (listener != null) {
                listener.onAlphabetSelected(index, alphabetList.get(index));
            }
        }
        // Claiming every event of a non-empty bar keeps the rest of the gesture coming here.
        return true;
    }
}
