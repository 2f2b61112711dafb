package me.freecall.callindia.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row whose last child (the menu, e.g. a delete button) lies under the first child (the
 * content) at the end edge. Swiping the content towards the start reveals the menu; swiping back
 * or tapping another row hides it.
 */
public class SwipeItemLayout extends FrameLayout {

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first child is the part that slides; the menu stays in place beneath it.
     */
    protected View content() {
        return getChildAt(0);
    }

    /**
     * Needs at least one child, and reads 0 before layout, so opening a row before it is measured
     * moves nothing.
     */
    protected int menuWidth() {
        return getChildAt(getChildCount() - 1).getWidth();
    }

    /**
     * Any nonzero offset counts as open, including partway through the close animation.
     */
    public boolean isOpen() {
        return content().getTranslationX() != 0;
    }

    public void setOpen(boolean open) {
        // Moves the content left by the menu's width, e.g. a 120 px menu gives -120, over 150 ms.
        content().animate().translationX(open ? -menuWidth() : 0).setDuration(150).start();
    }

    /**
     * Turns horizontal drags on a row into opening or closing its menu, and closes an open row
     * when another one is touched.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        private SwipeItemLayout touched;
        private SwipeItemLayout opened;
        private float downX;
        private float downY;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every down picks the row under the finger and records the start point for the slop
            // test.
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                downY = e.getY();
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                touched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                // Touching anything but the open row closes it and takes the whole gesture, so
                // that touch does not also act on the other row.
                if (opened != null && opened != touched) {
                    opened.setOpen(false);
                    opened = null;
                    return true;
                }
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && touched != null) {
                float dx = e.getX() - downX;
                // Only a horizontal drag past the touch slop counts, so taps and vertical scrolls
                // still reach the list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                    // Dragging left opens and dragging right closes; the open row is remembered
                    // for the next down.
                    touched.setOpen(dx < 0);
                    opened = dx < 0 ? touched : null;
                    return true;
                }
            }
            return false;
        }

        /**
         * Once intercepted, the rest of the gesture arrives here and is dropped.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
