/*
 * Fetches a server-pushed notice through AccountManager, decides whether it may be shown, and
 * shows it as a dialog that cannot be cancelled. init registers this object as a listener and
 * requests the notice; onResponse hands the "notice" string to parse, which fills mNoticeData with
 * Gson and runs check. When every rule passes, check posts MSG_SHOW_NOTICE to a main-looper
 * handler, so show builds the dialog on the main thread. show records the notice id and time in
 * ConfigEditor, which check reads later to throttle repeats. The positive button may open a page
 * and then end the process.
 */
package me.freecall.callindia.cloud;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.core.AccountManager;
import me.freecall.callindia.core.ConfigEditor;
import me.freecall.callindia.core.IAccountRequestCallback;
import me.freecall.callindia.report.CloudNoticeReport;
import me.freecall.callindia.util.AndroidSystemUtil;
import me.freecall.callindia.util.GooglePlayUtil;
import me.freecall.callindia.util.PhoneInfo;
import me.freecall.callindia.util.TextValid;

public class NoticeLogic implements IAccountRequestCallback {
    /**
     * Last parsed notice, replaced on every parse. The button listeners read it at click time, so
     * a later parse changes what an open dialog's buttons act on.
     */
    private NoticeData mNoticeData;
    private Handler   mMainHandler;

    /**
     * Preference keys for the id of the last notice shown and the wall-clock millis when it was
     * shown; show writes them and check reads them.
     */
    public static final String CONFIG_KEY_NID = "clcnid";
    public static final String CONFIG_KEY_POP_TIME = "clcpti";

    /**
     * Values of the notice's action field, acted on by the positive button.
     */
    public static final int CONSTANT_ACTION_OPEN_URL = 1;
    public static final int CONSTANT_ACTION_OPEN_GP = 2;

    public static final int MSG_SHOW_NOTICE = 1372161;
    public static final int MSG_EXIT_APP = 1372162;


    public NoticeLogic() {
        mNoticeData = null;
        mMainHandler = null;

        // Bound to the main looper, so messages sent from any thread run show or exitApp on the UI
        // thread.
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SHOW_NOTICE){
                    show();
                } else if (msg.what == MSG_EXIT_APP){
                    exitApp();
                }
            }
        };
    }

    public void init(){
        // The listener is added before the request so that the reply reaches onResponse.
        AccountManager.getInstance().addListener(this);
        AccountManager.getInstance().doNoticeGet();
    }

    public void show(){
        if (mNoticeData == null) {
            return;
        }

        // Saved before the dialog appears, so the throttle in check counts from this display even
        // if no button is ever pressed.
        ConfigEditor.getInstance()
                .putInt(CONFIG_KEY_NID, mNoticeData.nid)
                .putLong(CONFIG_KEY_POP_TIME, System.currentTimeMillis())
                .commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(CallIndiaApplication.getActivity());
        // Empty text fields are skipped, so the dialog gets no blank title, message or button.
        if (mNoticeData.title.length() > 0) {
            builder.setTitle(mNoticeData.title);
        }

        if (mNoticeData.msg.length() > 0) {
            builder.setMessage(mNoticeData.msg);
        }

        if (mNoticeData.neg_btn.length() > 0) {
            builder.setNegativeButton(mNoticeData.neg_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new CloudNoticeReport()
                            .setNid(mNoticeData.nid)
                            .setNegBtn()
                            .report();
                }
            });
        }

        if (mNoticeData.pos_btn.length() > 0){
            builder.setPositiveButton(mNoticeData.pos_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (mNoticeData.action){
                        case CONSTANT_ACTION_OPEN_GP:
                            String packageName = mNoticeData.action_param;
                            // An empty action_param falls back to this app's own package, so the
                            // store page opens for this app.
                            if (packageName.length() == 0){
                                packageName = CallIndiaApplication.getContext().getPackageName();
                            }
                            GooglePlayUtil.launchAppPage(CallIndiaApplication.getContext(), packageName);
                            break;
                        case CONSTANT_ACTION_OPEN_URL:
                            if (mNoticeData.action_param.length() > 0) {
                                AndroidSystemUtil.openUrl(CallIndiaApplication.getActivity(), mNoticeData.action_param);
                            }
                            break;
                        default:break;
                    }

                    new CloudNoticeReport()
                            .setNid(mNoticeData.nid)
                            .setPosBtn()
                            .report();

                    // A force_exit of 1 ends the process 1500 ms after the click, once the launch
                    // and report calls have been made.
                    if (mNoticeData.force_exit == 1){
                        mMainHandler.sendEmptyMessageDelayed(MSG_EXIT_APP, 1500);
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        // Back presses and outside taps cannot dismiss it; only a button closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void exitApp(){
        System.exit(0);
    }

    /**
     * Returns true whenever the JSON yields a non-null object, whether or not check then shows it.
     * Returns false for null, empty or unparsable input, and leaves mNoticeData null.
     */
    public boolean parse(String jsonData){
        if (jsonData == null || jsonData.length() <= 0){
            return false;
        }

        Gson gson = new Gson();
        mNoticeData = null;
        try {
            // Gson failures are caught and printed, which leaves mNoticeData null so the method
            // returns false.
            mNoticeData = gson.fromJson(jsonData, NoticeData.class);
        } catch (Exception e){
            e.printStackTrace();
        }

        if (mNoticeData == null){
            return false;
        }

        check();

        return true;
    }

    /**
     * Each failed rule returns silently; only a notice that passes all of them is posted for
     * display.
     */
    private void check(){
        if (mNoticeData == null) {
            return;
        }

        if (mNoticeData.nid == 0){
            return;
        }

        if(TextValid.isEmpty(mNoticeData.msg)){
            return;
        }

        // An action of 1 (open URL) needs a non-empty action_param.
        if (mNoticeData.action == 1
                && TextValid.isEmpty(mNoticeData.action_param)){
            return;
        }

        // ver holds an exclusive lower and an inclusive upper version code: with ver [10, 20],
        // codes 11 to 20 pass, while 10 and 21 do not.
        if (mNoticeData.ver == null || mNoticeData.ver.length != 2){
            return;
        }

        int versionCode = PhoneInfo.getVersionCode(CallIndiaApplication.getContext());
        if (versionCode <= mNoticeData.ver[0] ||
                versionCode > mNoticeData.ver[1]){
            return;
        }

        if (TextValid.isEmpty(mNoticeData.neg_btn)
                && TextValid.isEmpty(mNoticeData.pos_btn)){
            return;
        }

        // pop_fre is a minimum gap in minutes before the same nid may show again; a value of 0 or
        // less shows it on every response. A nid that differs from the stored one is never held
        // back.
        if (mNoticeData.pop_fre > 0){
            int lastNid = ConfigEditor.getInstance().getInt(CONFIG_KEY_NID, 0);
            long lastTime = ConfigEditor.getInstance().getLong(CONFIG_KEY_POP_TIME, 0);

            if (lastNid != 0 && lastTime != 0 && lastNid == mNoticeData.nid){
                // minutes since the notice was last shown
                long diffMTime = (System.currentTimeMillis() - lastTime)
                        / 60000L;
                if (diffMTime <= mNoticeData.pop_fre){
                    return;
                }
            }
        }

        mMainHandler.sendEmptyMessage(MSG_SHOW_NOTICE);
    }

    @Override
    public void onResponse(int method, int retCode, Bundle result) {
        // A missing key yields null, which parse rejects.
        String data = result.getString("notice");
        parse(data);
    }

    @Override
    public boolean isNeedCallback(int method, int retCode) {
        // only the notice request is handled here
        return (method == 27);
    }
}
