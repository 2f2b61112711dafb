/*
 * register subscribes to AccountManager and requests the notice; onResult passes the notice JSON
 * to parseNotice, which decodes it with Gson into the notice field and calls showNoticeIfNeeded.
 * That check filters on the notice's fields, the app version code and when the same notice was
 * last shown, then posts to a main-thread Handler that calls showDialog. The dialog records the
 * notice id and time, runs the positive button's action, reports clicks and may end the process
 * shortly after.
 */
package cloudconfig;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import app.account.AccountManager;
import app.account.CallSettings;
import app.account.ResultCallback;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.cloud.NoticeData;

import app.device.AppLauncher;
import app.device.DeviceInfo;
import app.device.MediaScannerHelper;
import app.device.StringUtil;

import stats.NoticeReport;

/**
 * Parses a server-provided notice and shows it in a dialog when it applies.
 */
public class ServiceBootstrap implements ResultCallback {

    /**
     * Last notice decoded by parseNotice; the button handlers read this field at click time, so a
     * later parse changes what an open dialog's buttons act on.
     */
    private NoticeData notice = null;

    // =========================
    // UI and event handling
    // =========================
    private Handler handler = null;
    public ServiceBootstrap() {
        // Bound to the main looper, so the dialog and the exit run on the UI thread whichever
        // thread delivered the notice.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 1372161) {
                    showDialog();
                } else if (msg.what == 1372162) {
                    exitApp();
                }
            }
        };
    }

    /**
     * A notice needs a nonzero nid and a message; action 1 also needs action_param, the address it
     * opens in a browser.
     */
    private void showNoticeIfNeeded() {
        // Show notice if configured properly.
        if (notice  == null || notice.nid == 0 || StringUtil.isEmpty(notice.msg) || (notice.action == 1 && StringUtil.isEmpty(notice.action_param)))
            return;

        // ver must hold exactly two version codes, a range.
        if (notice.ver == null || notice.ver.length != 2)
            return;

        int vc = DeviceInfo.getVersionCode(CallIndiaApplication.getAppContext());
        // The range excludes its low end and includes its high end: with ver {10, 20}, version
        // codes 11 to 20 see the notice and 10 does not.
        if (vc > notice.ver[0] && vc <= notice.ver[1]) {
            // A notice with neither button is never shown; the dialog is not cancelable, so a
            // button is its only way to close.
            if (!StringUtil.isEmpty(notice.neg_btn) || !StringUtil.isEmpty(notice.pos_btn)) {
                // do not pop it frequently if configured.
                if (notice.pop_fre > 0) {
                    int clcId = CallSettings.getInstance().getInt("clcnid", 0);
                    long clcTime = CallSettings.getInstance().getLong("clcpti", 0);
                    // pop_fre is in minutes after integer division: with pop_fre 30, the same nid
                    // shown 30 minutes 59 seconds ago gives 30 and is skipped, while 31 minutes
                    // gives 31 and shows again.
                    if (clcId != 0 && clcTime != 0 && clcId == notice.nid && (System.currentTimeMillis() - clcTime) / (60 * 1000) <= notice.pop_fre)
                        return;
                }
                handler.sendEmptyMessage(1372161);
            }
        }
    }

    @Override
    public void onResult(int event, int result, Bundle data) {
        // data must be non-null. A missing "notice" entry gives null, and parseNotice then returns
        // false.
        parseNotice(data.getString("notice"));
    }

    @Override
    public boolean canHandle(int event, int callerTag) {
        // Only event 27 is handled, whatever the caller tag.
        return (event == 27);
    }

    public void exitApp() {
        System.exit(0);
    }

    public void register() {
        AccountManager.getInstance().addListener(this);
        AccountManager.getInstance().requestNotice();
    }

    /**
     * Returns false for an empty string or JSON that Gson cannot decode, leaving notice null; true
     * means a notice was decoded, whether or not it was then shown.
     */
    public boolean parseNotice(String noticeDef) {
        if (noticeDef == null || noticeDef.length() <= 0)
            return false;

        Gson gson = new Gson();
        notice = null;
        try {
            notice = gson.fromJson(noticeDef, NoticeData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notice == null)
            return false;

        showNoticeIfNeeded();
        return true;
    }

    public void showDialog() {
        if (notice == null)
            return;

        // Stored before showing, so the pop_fre check counts from when the dialog appeared, not
        // from a click.
        CallSettings.getInstance().putInt("clcnid", notice.nid).putLong("clcpti", System.currentTimeMillis()).commit();
        AlertDialog.Builder dlg = new AlertDialog.Builder(CallIndiaApplication.getCurrentActivity());
        if (notice.title.length() > 0)
            dlg.setTitle(notice.title);
        if (notice.msg.length() > 0)
            dlg.setMessage(notice.msg);
        if (notice.neg_btn.length() > 0)
            dlg.setNegativeButton(notice.neg_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // report the click for this notice id
                    new NoticeReport().setNoticeId(notice.nid).clickNegative().report();
                }
            });

        if (notice.pos_btn.length() > 0)
            dlg.setPositiveButton(notice.pos_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Action 1 opens action_param in a browser; action 2 opens the app store page
                    // for action_param, or for this app's own package when it is empty; any other
                    // action only reports the click.
                    switch (notice.action) {
                        case 1:
                            if (notice.action_param.length() > 0)
                                MediaScannerHelper.openInBrowser(CallIndiaApplication.getCurrentActivity(), notice.action_param);
                            break;
                        case 2:
                            String pkg = notice.action_param;
                            if (pkg.length() == 0)
                                pkg = CallIndiaApplication.getAppContext().getPackageName();
                            AppLauncher.openAppStore(CallIndiaApplication.getAppContext(), pkg);
                    }

                    new NoticeReport().setNoticeId(notice.nid).clickPositive().report();
                    // Exit goes through the handler with a 1500 ms delay, so this click handler
                    // returns first; exitApp then ends the whole process.
                    if (notice.force_exit == 1)
                        handler.sendEmptyMessageDelayed(1372162, 1500);
                }
            });
        Dialog noticeDlg = dlg.create();
        // Not cancelable: back presses and outside taps do not dismiss it, only a button does.
        noticeDlg.setCancelable(false);
        noticeDlg.show();
    }
}
