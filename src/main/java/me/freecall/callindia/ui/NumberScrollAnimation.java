/*
 * Handler-based frame loop: start records the start time and posts a message every 20 ms. Each
 * message passes the elapsed milliseconds to the callback and posts the next one until stop is
 * called.
 */
package me.freecall.callindia.ui;

import android.os.Handler;
import android.os.Message;

public class NumberScrollAnimation extends Handler {
    /**
     * Delay in milliseconds between callbacks.
     */
    final protected static int ANIMATION_INTERVAL = 20;
    final protected static int ANIMATION_MSG = 1;

    protected boolean mAnimationRun = false;
    protected long mStartTime;

    interface AnimationCallback {
        public void onAnimationRun(int timeMs);
    }

    protected AnimationCallback mCallback;

    public void setCallback(AnimationCallback callback) {
        mCallback = callback;
    }

    public void start() {
        mAnimationRun = true;
        mStartTime = System.currentTimeMillis();
        // A message left from an earlier run is dropped, so only one loop runs.
        removeMessages(ANIMATION_MSG);
        postAnimationMsgWithDelay(ANIMATION_INTERVAL);
    }

    public void stop() {
        // Only clears the flag; the next message that arrives returns without posting another,
        // which ends the loop.
        mAnimationRun = false;
    }

    protected void postAnimationMsgWithDelay(int delay) {
        Message msg = Message.obtain();
        msg.what = ANIMATION_MSG;
        sendMessageDelayed(msg, delay);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!mAnimationRun) {
            return;
        }

        if (msg.what == ANIMATION_MSG) {
            // Elapsed time is measured from the clock rather than counted in ticks, so late
            // messages still report the real time, e.g. roughly 20, 40, 60 ms.
            int time = (int) (System.currentTimeMillis() - mStartTime);
            if (mCallback != null) {
                mCallback.onAnimationRun(time);
            }
            postAnimationMsgWithDelay(ANIMATION_INTERVAL);
        }
    }
}
