/*
 * Draws a slot-machine style number: columnCount columns, each holding four digit slots that
 * scroll downward and wrap around. setTargetDigits gives each column a tick target and a total
 * scroll distance. startAnimation runs a ScrollAnimator that calls onTick. onTick eases the
 * progress, and scrollColumn moves the slots by the change since the last tick. Slots that fall
 * past the bottom reappear at the top carrying the next lower digit. updateColors derives each
 * slot's text size and alpha from its vertical offset, and onDraw paints them. All geometry comes
 * from the first layout, which splits the view height into three rows.
 */
package me.freecall.callindia.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.whatscall.freecall.R;

public class ScrollNumberView extends View implements ScrollAnimator.ScrollListener {


    /**
     * Advance width and positive ascent of one digit at its current text size.
     */
    class Glyph {
        public float width = 0;
        public float ascent = 0;
    }

    /**
     * The four slots are parallel arrays indexed by slot. offsets holds each slot's top edge
     * relative to the view's top. target is the tick count at which the column stops, and speed is
     * the total distance in pixels. lastOffset is the eased distance already applied. digitIndex
     * is the digit the next wrapping slot receives.
     */
    class DigitColumn {
        public float centerX = 0;
        public float offsets[] = {0, 0, 0, 0};
        public int textSizes[] = {0, 0, 0, 0};
        public int alphas[] = {255, 255, 255, 255};
        public int digits[] = {8, 9, 0, 1};
        public int target = 0;
        public boolean finished = false;
        public float speed = 0;
        public float lastOffset = 0;
        public int digitIndex = 7;
    }

    protected Context context;
    protected Paint paint;

    protected int margin;

    protected int maxTextSize;
    protected int midTextSize;
    protected int minTextSize;

    protected int textColor;

    protected int columnCount;
    protected DigitColumn columns[];

    protected int height = 0;
    protected int width = 0;

    /**
     * One row is a third of the view height. The slots are spaced exactly one row apart.
     */
    protected float columnHeight = 0;
    protected float minScale = 0.5f;
    protected float maxScale = 1;

    protected ScrollAnimator scroller;
    protected boolean animating = false;
    protected boolean laidOut = false;

    public interface AnimationObserver {
        public void onAnimationStart();

        public void onAnimationEnd();
    }

    protected AnimationObserver animationObserver = null;

    public ScrollNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ScrollNumberView);
        // These defaults are pixel values and apply only when the layout omits the attribute.
        margin = attributes.getDimensionPixelSize(R.styleable.ScrollNumberView_margin, 120);
        maxTextSize = attributes.getDimensionPixelSize(R.styleable.ScrollNumberView_maxTextSize, 160);
        midTextSize = attributes.getDimensionPixelSize(R.styleable.ScrollNumberView_midTextSize, 80);
        minTextSize = attributes.getDimensionPixelSize(R.styleable.ScrollNumberView_minTextSize, 40);
        columnCount = attributes.getInteger(R.styleable.ScrollNumberView_columnCount, 3);
        attributes.recycle();

        initColumns();
    }

    /**
     * A symmetric ease-in-out curve: 0.5*(2t)^fc on the first half and 1-0.5*(2-2t)^fc on the
     * second. With fc=2, t=0.25 gives 0.125, t=0.5 gives 0.5 and t=0.75 gives 0.875.
     */
    private float easeCurve(float t, double fc) {
        float result;
        float t2 = t * 2;
        if (t2 < 1) {
            result = 0.5f * (float) Math.pow(t2, fc);
        } else {
            result = (float) (1.0f - 0.5f * (Math.abs((Math.pow(2 - t2, fc)))));
        }
        return result;
    }

    // quadratic ease-in-out
    protected float easeInOutQuad(float t) {
        return easeCurve(t, 2);
    }

    /**
     * Finds the slot whose top lies in the middle row's window, from half a row to one and a half
     * rows. After a reset that is slot 2, at offset columnHeight. It returns -1 if no slot is in
     * the window.
     */
    protected int centerIndex(DigitColumn col) {
        int i = 0;
        for (; i < col.offsets.length; i++) {
            float offset = col.offsets[i];
            if (offset >= columnHeight / 2
                    && offset <= columnHeight + columnHeight / 2) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onTick(int tickCount) {
        // Counts the columns actually moved so the view is invalidated only when something
        // changed.
        int updatedColumns = 0;
        for (int i = 0; i < columnCount; i++) {
            DigitColumn col = columns[i];
            if (col.finished) {
                continue;
            }
            if (tickCount >= col.target) {
                col.finished = true;
            }
            // Distance grows along the eased curve from 0 to speed. For example, with target 5300,
            // speed 53 rows and tick 2650, progress is 0.5, eased 0.5, so the column should have
            // moved 26.5 rows in total.
            float percent = tickCount * 1.0f / col.target;
            percent = Math.min(percent, 1);
            float eased = easeInOutQuad(percent);
            float requestOff = eased * col.speed - col.lastOffset;
            // Moves smaller than 2 pixels are held back and add up to later ticks, so frames that
            // would barely change are not redrawn; the final step is always applied.
            if (requestOff > 2 || col.finished) {
                scrollColumn(i, requestOff);
                col.lastOffset = eased * col.speed;
                updatedColumns += 1;
            }
        }
        // Sizes and alphas must follow the new offsets before the redraw.
        updateColors();
        // The animation ends only when every column has reached its own target. The observer then
        // hears onAnimationEnd.
        if (allFinished()) {
            animating = false;
            scroller.stop();
            if (animationObserver != null) {
                animationObserver.onAnimationEnd();
            }
        }
        if (updatedColumns > 0) {
            invalidate();
        }
    }

    protected Glyph measureDigit(int ci, int digitIndex) {
        Glyph glyph = new Glyph();
        DigitColumn col = columns[ci];
        paint.setTextSize(col.textSizes[digitIndex]);
        // Font-metrics ascent is negative, so it is negated and rounded up to give a positive
        // height above the baseline.
        glyph.ascent = (int) Math.ceil(0 - paint.getFontMetrics().ascent);
        glyph.width = paint.measureText(col.digits[digitIndex] + "");
        return glyph;
    }

    protected void initColumns() {
        columns = new DigitColumn[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columns[i] = new DigitColumn();
        }
        textColor = Color.WHITE;
        scroller = new ScrollAnimator();
        // The view listens to its own scroller, so the scroller's ticks drive onTick.
        scroller.setListener(this);
        paint = new Paint();
        paint.setColor(textColor);
    }

    /**
     * Sizes come from getWidth and getHeight, so this has to run after layout. Otherwise every
     * offset would be zero.
     */
    protected void updateSize() {
        height = getHeight();
        width = getWidth();
        columnHeight = height / 3.0f;
        resetColumns();
    }

    /**
     * ANDs the finished flags of all columns. With no columns the result is true.
     */
    protected boolean allFinished() {
        boolean ok = true;
        for (int i = 0; i < columnCount; i++) {
            ok &= columns[i].finished;
        }
        return ok;
    }

    /**
     * Places the slots one row apart, starting one row above the top, so slot 0 is hidden and
     * slots 1 to 3 fill the three rows. The digits read 8, 9, 0, 1 from top to bottom, which puts
     * 0 in the middle row. digitIndex 7 continues that descending sequence for the next slot that
     * wraps to the top.
     */
    protected void resetColumns() {
        for (int i = 0; i < columnCount; i++) {
            DigitColumn col = columns[i];
            col.offsets[0] = 0 - columnHeight;
            col.offsets[1] = 0;
            col.offsets[2] = columnHeight;
            col.offsets[3] = columnHeight * 2;

            col.alphas[0] = 127;
            col.alphas[1] = 127;
            col.alphas[2] = 255;
            col.alphas[3] = 127;

            col.digits[0] = 8;
            col.digits[1] = 9;
            col.digits[2] = 0;
            col.digits[3] = 1;
            col.digitIndex = 7;
        }
        layoutColumns();
        updateColors();
    }

    /**
     * The outer columns sit margin pixels from each edge and the rest are evenly spaced between
     * them. For example, width 1000, margin 120 and three columns give centers at 120, 500 and
     * 880.
     */
    protected void layoutColumns() {
        if (columnCount == 1) {
            columns[0].centerX = width / 2.0f;
        } else if (columnCount >= 2) {
            columns[0].centerX = margin;
            columns[columnCount - 1].centerX = width - margin;

            float distance = (width - margin * 2) / (float) (columnCount - 1);
            for (int i = 1; i < columnCount - 1; i++) {
                columns[i].centerX = margin + i * distance;
            }
        }
    }

    public void reset() {
        resetColumns();
    }

    protected void startColumn(int ci, int target, float speed) {
        DigitColumn col = columns[ci];
        col.target = target;
        col.speed = speed;
        col.lastOffset = 0;
        col.finished = false;
    }

    /**
     * Refused while animating or when the count of digits differs from columnCount. Each row
     * scrolled down lowers the middle digit by one, so (old-new+10)%10 rows reach the new digit.
     * Fifty more rows add five full turns. For example, old 0 and new 7 give 3+50=53 rows. speed
     * is 53 rows of pixels and target is 5300 ticks plus a random 0 to 999. The random part
     * changes only when each column stops, never where it lands.
     */
    public boolean setTargetDigits(int[] digits) {
        if (digits.length != columnCount || animating) {
            return false;
        }
        for (int i = 0; i < columnCount; i++) {
            int cidx = centerIndex(columns[i]);
            int newDigit = digits[i];
            int oldDigit = columns[i].digits[cidx];
            int step = (oldDigit - newDigit) + 10;
            step %= 10;
            step += 50;
            int target = (int) (Math.random() * 1000 + step * 100);
            float speed = (step * columnHeight);
            startColumn(i, target, speed);
        }
        return true;
    }

    /**
     * Guarded so a second call cannot restart the scroller or notify the observer twice.
     */
    protected void startAnimation() {
        if (!animating) {
            scroller.start();
            animating = true;
            if (animationObserver != null) {
                animationObserver.onAnimationStart();
            }
        }
    }

    protected void stopAnimation() {
        if (animating) {
            scroller.stop();
            animating = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < columnCount; i++) {
            DigitColumn col = columns[i];
            for (int di = 0; di < 4; di++) {
                // measureDigit also sets the paint's size, so width and ascent match the text
                // drawn below.
                Glyph glyph = measureDigit(i, di);
                float left = col.centerX - glyph.width / 2;
                // The baseline sits at the slot top plus half of (row height + ascent), which
                // centers the glyph's ascent vertically within the row.
                float top = col.offsets[di] + (columnHeight + glyph.ascent) / 2;
                paint.setAlpha(col.alphas[di]);
                paint.setTextSize(col.textSizes[di]);
                canvas.drawText(col.digits[di] + "", left, top, paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is computed only on the first layout. Later size changes do not move the
        // columns.
        if (!laidOut) {
            updateSize();
            laidOut = true;
        }
    }

    /**
     * Four bands by offset. Above the top (-row to 0) the size grows from min to mid and alpha
     * from 85 to 127. In the first row it grows from mid to max and 127 to 255. In the middle row
     * it shrinks from max to mid and 255 to 127. In the last row it shrinks from mid to min and
     * 127 to 85. For example, with a 100 px row and the default sizes, offset 50 gives size 120
     * and alpha 191.
     */
    protected void updateColors() {
        for (int ci = 0; ci < columnCount; ci++) {
            DigitColumn col = columns[ci];
            for (int di = 0; di < 4; di++) {
                float offset = col.offsets[di];
                if (offset < 0) {
                    float p = (offset + columnHeight) / (columnHeight);
                    col.textSizes[di] = (minTextSize + (int) ((midTextSize - minTextSize) * p));
                    col.alphas[di] = (85 + (int) (p * 42f));
                } else if (offset < columnHeight) {
                    float p = offset / (columnHeight);
                    col.textSizes[di] = (midTextSize + (int) ((maxTextSize - midTextSize) * p));
                    col.alphas[di] = (127 + (int) (p * 128));
                } else if (offset < columnHeight * 2) {
                    float p = (offset - columnHeight) / (columnHeight);
                    col.textSizes[di] = maxTextSize - (int) ((maxTextSize - midTextSize) * p);
                    col.alphas[di] = (255 - (int) (p * 128));
                } else if (offset <= height) {
                    float p = (offset - columnHeight * 2) / (columnHeight);
                    col.textSizes[di] = midTextSize - (int) ((midTextSize - minTextSize) * p);
                    col.alphas[di] = (127 - (int) (p * 42f));
                }
            }
        }
    }

    /**
     * A slot that reaches the view height is moved up by height plus one row, keeping the four
     * slots one row apart. It takes digitIndex, which then counts down and wraps from -1 to 9. For
     * example, with height 300 and a 100 px row, 310 becomes -90.
     */
    protected void scrollColumn(int ci, float dy) {
        DigitColumn col = columns[ci];
        for (int i = 0; i < 4; i++) {
            float newOffset = col.offsets[i] + dy;
            if (newOffset < height) {
                col.offsets[i] = newOffset;
            } else {
                col.offsets[i] = newOffset - height - columnHeight;
                col.digits[i] = col.digitIndex--;
                if (col.digitIndex == -1) {
                    col.digitIndex = 9;
                }
            }
        }
    }

    /**
     * A null observer means no start or end callbacks are made.
     */
    public void setAnimationObserver(AnimationObserver observer) {
        animationObserver = observer;
    }
}
