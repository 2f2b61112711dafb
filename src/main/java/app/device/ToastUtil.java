/*
 * Shows toasts from any thread by posting a message to one lazily created main-looper Handler.
 * showImpl packs the text, duration and gravity into the message bundle, with the context as obj.
 * The handler unpacks them on the main thread and builds the toast there. Gravity 0 keeps the
 * default position, and the centered variants pass Gravity.CENTER.
 */
package app.device;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    static protected String KEY_TEXT = "text";
    static protected String KEY_DURATION = "duration";
    static protected String KEY_GRAVITY = "gravity";

    static protected Handler mMainHandler;

    /**
     * Synchronized so that two threads making the first call together create only one handler.
     */
    static protected synchronized void init() {
        if (mMainHandler == null) {
            mMainHandler  = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Context context = (Context)msg.obj;
                    Bundle bundle = msg.getData();
                    String text = bundle.getString(KEY_TEXT);
                    int duration = bundle.getInt(KEY_DURATION);
                    int gravity = bundle.getInt(KEY_GRAVITY);
                    // A message that carries no context is dropped without showing anything.
                    if (context != null) {
                        Toast toast = Toast.makeText(context, text, duration);
                        if (gravity != 0) {
                            toast.setGravity(gravity, 0, 0);
                        }
                        toast.show();
                    }
                }
            };
        }
    }

    public static void showCenter(Context context, String text, int duration) {
        showImpl(context, text, duration, Gravity.CENTER);
    }

    /**
     * The resource text is resolved on the calling thread before the message is posted.
     */
    public static void showCenter(Context context, int resId, int duration) {
        showImpl(context, context.getString(resId), duration, Gravity.CENTER);
    }

    /// 使用默认位置，显示一个toast
    public static void show(Context context, String text, int duration) {
        showImpl(context, text, duration, 0);
    }

    public static void show(Context context, int resId, int duration) {
        showImpl(context, context.getString(resId), duration, 0);
    }

    ///真正的实现
    static protected void showImpl(Context context, String text, int duration, int gravity) {
        // Must run before sendMessage, since the handler is created on first use. The message
        // holds the context until the main thread handles it.
        init();
        Message msg = new Message();
        msg.what = 0;
        Bundle bundle = msg.getData();

        msg.obj = context;
        bundle.putString(KEY_TEXT, text);
        bundle.putInt(KEY_DURATION, duration);
        bundle.putInt(KEY_GRAVITY, gravity);

        mMainHandler.sendMessage(msg);
    }
}
