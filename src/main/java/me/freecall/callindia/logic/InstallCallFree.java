/*
 * Decides whether to recommend installing one of two companion packages and reports such an
 * install to AccountManager, recording the outcome as tag files through SDCardTag.
 * setNeedInstanllApp chooses the target package, and canRecommendInstall then checks the app type,
 * the installed tags, a cloud-supplied package list and the apps on the device. An install is
 * reported either by checkInstallForCredits or by the package-added receiver; both set
 * mPackageName, register this object as a listener and call doInstallAppReport. onResponse reads
 * mPackageName to pick which tags to swap, so it must still name the reported package when the
 * response arrives.
 */
package me.freecall.callindia.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.core.AccountManager;
import me.freecall.callindia.core.IAccountRequestCallback;
import me.freecall.callindia.core.RecommendEditor;
import me.freecall.callindia.util.PhoneInfo;
import me.freecall.callindia.util.SDCardTag;

public class InstallCallFree implements IAccountRequestCallback {
    /**
     * Shared instance; getInstance returns null until createInstance has run.
     */
    protected static InstallCallFree sInstallCallFree;
    protected static final String FREE_CALL_PACKAGE = "net.whatscall.freecall";
    protected static final String GLOBAL_CALL_PACKAGE = "me.freecall.callglobal";
    /**
     * Tag names passed to SDCardTag. checkInstallForCredits reports only while a BEFOR_INSTALL tag
     * exists, and an INSTALLED tag stops recommendation and receiver reports.
     */
    protected static final String BEFOR_INSTALL_GLOBAL_TAG = "152ab6387e83d2e1f09d726";
    protected static final String BEFOR_INSTALL_FREECALL_TAG = "152e69ikw9hp923cv10";
    protected static final String GLOBAL_INSTALLED_TAG = "153676387e23d8e4f0e9d736";
    protected static final String FREECALL_INSTALLED_TAG = "153e69ikw9hp923cv10";
    protected boolean mCallFreeInstalled = false;
    /**
     * Package currently targeted for recommendation or report. Empty means no target, which makes
     * canRecommendInstall return false.
     */
    protected String mPackageName = "";

    protected InstallCallFree() {
    }

    public static InstallCallFree createInstance() {
        if (null == sInstallCallFree) {
            sInstallCallFree = new InstallCallFree();
        }
        return sInstallCallFree;
    }

    public static InstallCallFree getInstance() {
        return sInstallCallFree;
    }

    protected boolean isGlobalCallOrFreeCallInstalled() {
        String[] pnames = {GLOBAL_CALL_PACKAGE, FREE_CALL_PACKAGE};
        return PhoneInfo.isAppInstall(CallIndiaApplication.getContext(), pnames);
    }

    protected boolean inPackageNamesByCloud(String pname) {
        // Returns false when the list is null. The loop has no break, so a name listed twice gives
        // the same result.
        String[] names = AccountManager.getInstance().getReportPackageName();
        boolean bFind = false;
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(pname)) {
                    bFind = true;
                }
            }
        }
        return bFind;
    }

    public void setNeedInstanllApp() {
        // The two probabilities are compared directly. For example, a cloud value of 30 with a
        // local value of 12 selects FREE_CALL_PACKAGE, and a local value of 30 or more selects
        // GLOBAL_CALL_PACKAGE.
        int prob = AccountManager.getInstance().getRecommendFreecallProb();
        int local = RecommendEditor.getInstance().getInstallFreecallLocalProb();
        if (local < prob) {
            mPackageName = FREE_CALL_PACKAGE;
        } else {
            mPackageName = GLOBAL_CALL_PACKAGE;
        }
    }


    public boolean canRecommendInstall() {
        if (mPackageName == null || mPackageName.length() == 0) {
            return false;
        }
        // Only app type 1 ever recommends.
        if (CallIndiaApplication.getAppType() != 1) {
            return false;
        }
        // These checks cover both packages whichever one mPackageName holds. A tag, a cloud
        // listing or an installed copy of either package blocks recommending the other.
        if (SDCardTag.isTagExist(GLOBAL_INSTALLED_TAG) || SDCardTag.isTagExist(FREECALL_INSTALLED_TAG)) {
            return false;
        }
        if (inPackageNamesByCloud(GLOBAL_CALL_PACKAGE) || inPackageNamesByCloud(FREE_CALL_PACKAGE)) {
            return false;
        }
        if (isGlobalCallOrFreeCallInstalled()) {
            return false;
        }
        return true;
    }

    public void checkInstallForCredits() {
        String pname = "";
        // The global package is tried first, so when both qualify a single call reports only that
        // one.
        if (SDCardTag.isTagExist(BEFOR_INSTALL_GLOBAL_TAG) && PhoneInfo.isAppInstall(CallIndiaApplication.getContext(), GLOBAL_CALL_PACKAGE)) {
            pname = GLOBAL_CALL_PACKAGE;
        } else if (SDCardTag.isTagExist(BEFOR_INSTALL_FREECALL_TAG) && PhoneInfo.isAppInstall(CallIndiaApplication.getContext(), FREE_CALL_PACKAGE)) {
            pname = FREE_CALL_PACKAGE;
        } else {
            pname = "";
        }
        // A package the cloud already lists is not reported again. The listener is added before
        // the report is sent so that the response reaches onResponse.
        if (pname.length() > 0 && !inPackageNamesByCloud(pname)) {
            mPackageName = pname;
            AccountManager.getInstance().addListener(this);
            AccountManager.getInstance().doInstallAppReport(pname);
        }
    }

    protected void registerAppInstall(Context cxt) {
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_PACKAGE_ADDED intents carry a package: URI, and an intent with data matches only
        // a filter that declares its scheme.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        cxt.registerReceiver(appInstallReceiver, intentFilter);
    }

    public void showInstallCallGlobalDialog(Context cxt) {
    }

    protected final BroadcastReceiver appInstallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                Uri packageData = intent.getData();
                // For a package: URI the scheme-specific part is the package name.
                String pname = packageData.getSchemeSpecificPart();
                if (pname != null) {
                    // Unlike checkInstallForCredits, this path requires no BEFOR_INSTALL tag and
                    // does not consult the cloud list; only an existing INSTALLED tag prevents the
                    // report.
                    if (pname.equals(GLOBAL_CALL_PACKAGE) && !SDCardTag.isTagExist(GLOBAL_INSTALLED_TAG)) {
                        mPackageName = pname;
                        AccountManager.getInstance().addListener(InstallCallFree.this);
                        AccountManager.getInstance().doInstallAppReport(pname);
                    } else if (pname.equals(FREE_CALL_PACKAGE) && !SDCardTag.isTagExist(FREECALL_INSTALLED_TAG)) {
                        mPackageName = pname;
                        AccountManager.getInstance().addListener(InstallCallFree.this);
                        AccountManager.getInstance().doInstallAppReport(pname);
                    }
                }
            }
        }

    };

    @Override
    public void onResponse(int req_type, int result, Bundle data) {
        // Tags change only on result 0. A failed report leaves the BEFOR_INSTALL tag in place, so
        // checkInstallForCredits can report again later.
        if (req_type == 16 && result == 0) {
            if (mPackageName.equals(GLOBAL_CALL_PACKAGE)) {
                SDCardTag.deleteTag(BEFOR_INSTALL_GLOBAL_TAG);
                SDCardTag.writeTag(GLOBAL_INSTALLED_TAG);
            } else if (mPackageName.equals(FREE_CALL_PACKAGE)) {
                SDCardTag.deleteTag(BEFOR_INSTALL_FREECALL_TAG);
                SDCardTag.writeTag(FREECALL_INSTALLED_TAG);
            }

        }
    }

    @Override
    public boolean isNeedCallback(int request, int result) {
        // Any result for request type 16 is delivered, and onResponse filters on success itself.
        if (request == 16) {
            return true;
        }
        return false;
    }

}
