/*
 * Runs a repeating tick on the Handler's thread: start schedules message 1 every 20 ms, and each
 * tick passes the milliseconds since start to the ScrollListener and schedules the next one. stop
 * only clears the flag, so the pending tick still arrives but does nothing and ends the chain.
 */
package me.freecall.callindia.ui;

import android.os.Handler;
import android.os.Message;

public class ScrollAnimator extends Handler {
    protected long startTime;
    protected ScrollListener listener;
    protected boolean running = false;
    protected void scheduleTick(int delay) {
        Message msg = Message.obtain();
        msg.what = 1;
        sendMessageDelayed(msg, (long)delay);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void start() {
        this.running = true;
        this.startTime = System.currentTimeMillis();
        // A tick left from an earlier run is dropped, so only one chain runs.
        this.removeMessages(1);
        this.scheduleTick(20);
    }

    public void stop() {
        this.running = false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.running && msg.what == 1) {
            // Measured from start on each tick, so a delayed tick reports the real elapsed time
            // rather than a count of 20 ms steps.
            int elapsed = (int)(System.currentTimeMillis() - this.startTime);
            if (this.listener != null) {
                this.listener.onTick(elapsed);
            }

            this.scheduleTick(20);
        }

    }

    interface ScrollListener {
        void onTick(int tickTime);
    }
}
