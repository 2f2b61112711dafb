/*
 * Runs the app's main screen: a drawer whose menu items mirror account state, a bottom bar that
 * switches between a call-record fragment and a score fragment, and a dialpad that slides over the
 * content. Results from AccountManager arrive through onResult. Each one is turned into a
 * MainHandler message, so the menu and header updates run on the main thread. onCreate wires the
 * views and listeners and shows the first fragment, then startBackgroundInit binds the SIP service
 * and creates or refreshes the account on a worker thread. Both call paths store number,
 * countryCode, countryName and callFrom in fields before startCallout reads them, and onCallResult
 * then chooses a single follow-up prompt or ad.
 */
package me.freecall.callindia.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.dialer.dialpad.DialpadFragment;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.account.AccountManager;
import app.account.CallSettings;
import app.account.CallTipPreferences;
import app.account.CountryList;
import app.account.ErrorMessages;
import app.account.ResultCallback;
import ad.core.AdManager;
import ad.core.SlotTypes;
import animation.AnimationEndListener;
import animation.AnimationInterpolators;
import cloudconfig.ServiceBootstrap;
import app.account2.CallReporter;
import app.account2.FiveStarDialog;
import event.EventBuilder;
import fab.FloatingButtonController;
import preload.PreloadManager;
import app.sip.SipServiceClient;
import app.device.AlertDialogBuilder;
import app.device.DebugLog;
import app.device.DtmfPlayer;
import app.device.FileStore;
import app.device.PermissionHelper;
import app.device.StringUtil;

import me.freecall.callindia.CallIndiaApplication;
import me.freecall.callindia.core.NotificationService;

import net.whatscall.freecall.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        DialpadFragment.DialListener, DialpadFragment.HostInterface,
        NavigationView.OnNavigationItemSelectedListener, ResultCallback,
        SipServiceClient.CallListener, CallRecordFragment.OnCallItemClickListener,
        CallRatePopup.CallRateListener {
    /**
     * Created in onCreate on the main thread, so the no-argument Handler constructor binds it to
     * the main Looper. Messages posted from the worker thread or from listener callbacks are
     * therefore handled on the UI thread. Its own codes 19 to 22 carry on after the outer class's
     * codes, so no two what values collide.
     */
    class MainHandler extends Handler {
        public static final int MSG_UPDATE_CREDITS_MENU = 19;
        public static final int MSG_UPDATE_BIND_PHONE_MENU = 20;
        public static final int MSG_DELETE_ACCOUNT_RESULT = 21;
        /**
         * Private because only startBackgroundInit posts it, 5000 ms after the preload starts on a
         * non-first run.
         */
        private static final int MSG_REPORT_SOURCE = 22;

        public MainHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACCOUNT_READY:
                    onAccountReady();
                    break;
                case ACCOUNT_FAILED:
                    onCreateAccountFailed();
                    break;
                case MSG_POLL_ACCOUNT_INFO:
                    pollAccountInfo();
                    break;
                case MSG_REFRESH_CREDITS:
                    onCreditsRefresh();
                    break;
                case MSG_CREDITS_CHANGED:
                    onCreditsChanged();
                    break;
                case MSG_CALLOUT_SUCCESS:
                    // Posted by onCallResult with a delay of 1500 or 200, so the ad opens shortly
                    // after the callout screen has returned.
                    AdManager.getInstance().showFirstAdWithCallback(getCurrentActivity(), SlotTypes.interstitialSlots,
                            new CallReporter("callout", MainActivity.this));
                    break;
                case MSG_TOKEN_INVALID:
                    showTokenInvalidDialog();
                    break;
                case MSG_HANDLE_AUTOLOGIN_RESULT:
                    handleAutoLoginResult(msg.arg1);
                    break;
                case MSG_HANDLE_SET_INVITER_RESULT:
                    onSetInviterResult(msg.arg1);
                    break;
                case MSG_CLEAR_INVITER_UID:
                    clearPendingInviter();
                    break;
                case MSG_RELOGIN:
                    AccountManager.getInstance().requestAccountInfo();
                    break;
                case MSG_INIT_RATE:
                    refreshMenuItems();
                    break;
                // onResumeHook has an empty body in this class, so this case and the end of
                // RATE_INFO do nothing unless a subclass overrides it.
                case OAUTH_SUCCESS:
                    onResumeHook();
                    break;
                // Only refreshes the drawer's email header.
                case MSG_SHOW_RATE_DLG:
                    refreshAccountHeader();
                    break;
                case SMS_TOKEN:
                    // APP_FREECALL is 1, the same variant value that prepareCall and onCreate test
                    // as a literal.
                    if (CallIndiaApplication.getVariant() == APP_FREECALL) {
                        accountManager.requestInstallConfig();
                    }
                    break;
                case RATE_INFO:
                    if (CallIndiaApplication.getVariant() == APP_FREECALL) {
                        if (null != scoreFragment) {
                            scoreFragment.refreshInstallAppVisibility();
                        }
                    }
                    onResumeHook();
                    break;
                case MSG_UPDATE_CREDITS_MENU:
                    updateCreditsMenu();
                    break;
                case MSG_UPDATE_BIND_PHONE_MENU:
                    updateBindPhoneMenu();
                    break;
                case MSG_DELETE_ACCOUNT_RESULT:
                    onDeleteAccountResult(msg.arg1);
                    break;
                case MSG_REPORT_SOURCE:
                    // The status is 1 on the launch that stamped the install time in onCreate, and
                    // 0 otherwise.
                    new EventBuilder().setMainPageOpen().setStatus(isFirstLaunch?1:0).report();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * REQUEST_EMAIL and REQPERM_RECORD_AUDIO_FOR_CALL are both 1. They arrive through different
     * callbacks, onActivityResult and onRequestPermissionsResult, so they never meet.
     */
    private final static int REQUEST_EMAIL = 1;
    private final static int REQUEST_INPUT_CODE = 10045;
    private final static int REQUEST_SET_PHONE = 3;
    public static final int REQUEST_CALLOUT = 4;

    private final static String MAIN_FRAGMENT = "CallFragment";

    private static final int REQPERM_RECORD_AUDIO_FOR_CALL = 1;

    /**
     * What codes for MainHandler, posted by onResult, onCallResult, scheduleRetry and
     * startBackgroundInit.
     */
    public static final int ACCOUNT_READY = 1;
    public static final int ACCOUNT_FAILED = 2;
    public static final int MSG_POLL_ACCOUNT_INFO = 3;
    public static final int MSG_REFRESH_CREDITS = 4;
    public static final int MSG_CREDITS_CHANGED = 5;
    public static final int MSG_CALLOUT_SUCCESS = 6;
    public static final int MSG_TOKEN_INVALID = 7;
    public static final int MSG_HANDLE_AUTOLOGIN_RESULT = 8;
    public static final int MSG_HANDLE_SET_INVITER_RESULT = 9;
    public static final int MSG_CLEAR_INVITER_UID = 10;
    public static final int MSG_RELOGIN = 11;
    public static final int MSG_INIT_RATE = 12;
    public static final int OAUTH_SUCCESS = 14;

    /**
     * Delays in the handler's milliseconds: 300000 is the retry gap after a -1 inviter result,
     * 20000 the wait before the first pending-inviter retry, and 5000 the wait before the
     * post-start account refresh.
     */
    public static final long TIME_RELOGIN_AFTER_CLEAR_INVITER = 300000L;
    public static final long TIME_AUTO_RELOGIN = 20000L;
    public static final long TIME_INIT_ACCOUNT = 5000L;

    public static final int MSG_SHOW_RATE_DLG = 16;
    public static final int SMS_TOKEN = 17;
    public static final int RATE_INFO = 18;
    private static final int APP_FREECALL = 1;
    /**
     * Assigned in the constructor, so it holds the most recently constructed MainActivity. The
     * worker thread reads it through getCurrentActivity to hand an Activity to AdManager.
     */
    protected static MainActivity instance;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected View headerView;
    protected BottomNavigationBar bottomNavigationBar;

    protected CallRecordFragment callFragment;
    protected ScoreFragment scoreFragment;
    protected DialpadFragment dialpadFragment;

    protected FloatingButtonController floatingButtonController;
    protected FrameLayout frameContent;

    /**
     * True between onSaveInstanceState and the next onResume or onNewIntent. While it is true,
     * hideDialpad skips committing a fragment transaction, because a commit after the state is
     * saved throws IllegalStateException.
     */
    protected boolean isStateSaved;
    protected AccountManager accountManager;
    protected SipServiceClient remoteService;
    protected MainHandler handler;

    /**
     * Set by prepareCall or startCallbackFlow and read later by startCallout. That read can happen
     * after a permission dialog or the rate popup, so these fields must be filled before either of
     * those appears.
     */
    protected String number;
    protected String countryCode;

    protected String countryName;

    /**
     * 1 when dialed from the dialpad, 2 when started from the call list.
     */
    protected int callFrom;

    /**
     * Set in onCreate when no install time has been stored yet. On that launch the score tab and
     * fragment are shown first and the floating button is hidden.
     */
    protected boolean isFirstLaunch=false;

    protected FirebaseAnalytics analytics;

    protected long lastBackPressTime=0;
    /**
     * Resource string used as the FileStore tag name. Once that tag exists, the "set inviter"
     * drawer entry is no longer offered and any pending invite uid is dropped.
     */
    protected String inviteTag;
    /**
     * Non-null only while a rate popup is open. onClose, onNetworkError and onCall each dismiss it
     * and clear the field.
     */
    protected CallRatePopup callRatePopup;

    public static Activity getCurrentActivity() {
        return instance;
    }

    public MainActivity() {
        instance = this;
    }

    AnimationEndListener slideInEndListener = new AnimationEndListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };

    /**
     * Listener invoked when the "slide out" dialpad animation completes.
     */
    AnimationEndListener slideOutEndListener = new AnimationEndListener() {
        // Runs when the slide-out ends. It hides the fragment and restores the toolbar, content
        // and bottom bar that the floating button's click hid.
        @Override
        public void onAnimationEnd(Animation animation) {
            hideDialpad();
            setChromeVisible(true);
        }
    };
    /**
     * Animation which slides the dialpad in from the bottom of the screen.
     */
    private Animation dialpadSlideIn;

    /**
     * Animation which slides the dialpad out from the bottom of the screen.
     */
    private Animation dialpadSlideOut;

    /**
     * Passed as the slot argument to floatingButtonController.animateTo in setDialpadShown.
     */
    private int getFragmentSlotId() {
        return 2;
    }
    /**
     * Created and registered at most once per activity, from the worker thread in
     * startBackgroundInit.
     */
    protected ServiceBootstrap serviceBootstrap = null;
    private Thread initThread=null;
    /**
     * Tab 0 is the call list and tab 1 is the score page. The first selected tab follows
     * isFirstLaunch, matching the fragment that showDefaultFragment shows.
     */
    private void setupBottomNavigation() {
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);

        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.drawable.bottom_tab_call_fill, getString(R.string.bottom_tab_phone)).setInactiveIconResource(R.drawable.bottom_tab_call).setActiveColorResource(R.color.bottom_tab_selected).setInActiveColorResource(R.color.bottom_tab_unselected))
                .addItem(new BottomNavigationItem(R.drawable.bottom_tab_score_fill, getString(R.string.bottom_tab_score)).setInactiveIconResource(R.drawable.bottom_tab_score).setActiveColorResource(R.color.bottom_tab_selected).setInActiveColorResource(R.color.bottom_tab_unselected))
                .setBarBackgroundColor(R.color.bottom_tab_bg)
                .setFirstSelectedPosition(isFirstLaunch?1:0)
                .initialise();

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabReselected(int position) {

            }

            @Override
            public void onTabSelected(int position) {
                // Every selection builds a new transaction. Fragments are added on first use and
                // afterwards only shown or hidden, so each keeps its state across tab switches,
                // and the floating button is visible only on the call tab.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                switch (position) {
                    case 0:
                        floatingButtonController.setShown(true);
                        showCallFragment(transaction);
                        break;
                    case 1:
                        floatingButtonController.setShown(false);
                        showScoreFragment(transaction);
                        break;
                    default:
                        break;
                }
                // Commit the transaction
                transaction.commit();
            }

            @Override
            public void onTabUnselected(int position) {

            }
        });
    }

    /**
     * The call fragment is added even on a first launch when the score page is shown. This keeps
     * callFragment non-null for the later refreshEmptyState calls in onLoginResult, onCallResult
     * and resetAfterLogout.
     */
    private void showDefaultFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        ensureCallFragment(transaction);
        if (isFirstLaunch) {
            showScoreFragment(transaction);
            floatingButtonController.setShown(false);
        }else {
            showCallFragment(transaction);
            floatingButtonController.setShown(true);
        }
        transaction.commit();
    }
    /**
     * The two tags are offset from this instance's hash code, so AccountManager results can be
     * matched to the request that made them. If hashCode were 1000, the retry tag would be 1101
     * and the inviter tag 1102.
     */
    private int getRetryCallerTag() {
        return this.hashCode() + 101;
    }
    private int getInviterCallerTag() {
        return this.hashCode() + 102;
    }

    /**
     * Adds the fragment to the transaction only on first use; the caller decides when to commit.
     */
    private void ensureCallFragment(FragmentTransaction transaction) {
        if (null == callFragment) {
            callFragment = new CallRecordFragment();
            callFragment.setListener(this);
            transaction.add(R.id.frame_content, callFragment, MAIN_FRAGMENT);
        }
    }

    private void ensureScoreFragment(FragmentTransaction transaction) {
        if (null == scoreFragment) {
            scoreFragment = new ScoreFragment();
            transaction.add(R.id.frame_content, scoreFragment, "ScoreFragment");
        }
    }

    private void showCallFragment(FragmentTransaction transaction) {
        ensureCallFragment(transaction);
        transaction.show(callFragment);
        if (scoreFragment != null) {
            transaction.hide(scoreFragment);
        }
    }

    private void showScoreFragment(FragmentTransaction transaction) {
        ensureScoreFragment(transaction);
        transaction.show(scoreFragment);
        if (callFragment != null) {
            transaction.hide(callFragment);
        }
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    /**
     * Underlines the login link. It then fills every drawer entry from the current AccountManager
     * values, so setupNavigationHeader must run after accountManager is assigned in onCreate.
     */
    private void setupNavigationHeader() {
        // Add click listener
        TextView loginView = (TextView) headerView.findViewById(R.id.login);
        loginView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginView.setOnClickListener(this);

        refreshUserId();
        refreshAccountHeader();
        updateCreditsMenu();
        updateBindPhoneMenu();
        updateLogoutMenu();
        updateInviteMenu();
        refreshPlaceholder();
        updateRateMenu();
    }

    /**
     * In the global variant the rate entry is hidden. Otherwise the current rate is formatted into
     * the menu_call_rate string.
     */
    private void updateRateMenu() {
        MenuItem rateItem = navigationView.getMenu().findItem(R.id.navigation_rate);
        if (CallIndiaApplication.isGlobalVariant()) {
            rateItem.setVisible(false);
        } else {
            int callRate = accountManager.getRate();
            rateItem.setTitle(String.format(getString(R.string.menu_call_rate), callRate));
        }
    }

    /**
     * Formats the current balance into the menu_credits string. It is called again after each
     * refresh or change of the credits.
     */
    private void updateCreditsMenu() {
        int credits = accountManager.getBalance();
        navigationView.getMenu().findItem(R.id.navigation_balance).setTitle(String.format(getString(R.string.menu_credits), credits));
    }

    /**
     * Shows the inviter when one is set. Otherwise it offers "set inviter" only if inviting is
     * allowed and the inviteTag file does not exist yet. In every other case the item is hidden.
     */
    private void updateInviteMenu() {
        String inviter = accountManager.getInviterUserId();
        boolean canSetInviter = accountManager.isInviterAllowed() && !FileStore.isTagExist(inviteTag);
        MenuItem item = navigationView.getMenu().findItem(R.id.navigation_set_invitation_code);
        if (!TextUtils.isEmpty(inviter)) {
            item.setTitle(String.format(getString(R.string.navigation_item_your_inviter), inviter));
            item.setVisible(true);
        } else if (canSetInviter) {
            item.setTitle(getString(R.string.navigation_item_set_inviter));
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * Calls length() on the email, so it relies on getEmail returning a non-null string. An empty
     * email hides the logout entry.
     */
    private void updateLogoutMenu() {
        String email = accountManager.getEmail();
        MenuItem item = navigationView.getMenu().findItem(R.id.navigation_logout);
        if (email.length() > 0) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * Exactly one of the two phone entries is visible: "my phone", with the number in its title,
     * once a phone is bound, and "bind phone" before that. Both open SetPhoneActivity.
     */
    private void updateBindPhoneMenu() {
        String phone = accountManager.getPhone();

        Menu menu = navigationView.getMenu();
        MenuItem bindPhoneMenu = menu.findItem(R.id.navigation_bind_phone);
        MenuItem myPhoneMenu = menu.findItem(R.id.navigation_my_phone);
        if (phone.length() > 0) {
            myPhoneMenu.setTitle(String.format(getString(R.string.menu_my_phone), phone));
            myPhoneMenu.setVisible(true);
            bindPhoneMenu.setVisible(false);
        } else {
            bindPhoneMenu.setVisible(true);
            myPhoneMenu.setVisible(false);
        }
    }

    /**
     * A non-empty email replaces the login link with the email text, and an empty email brings the
     * link back.
     */
    private void refreshAccountHeader() {
        String email = accountManager.getEmail();
        if (email.length() > 0) {
            showEmailHeader(email);
        } else {
            hideEmailHeader();
        }
    }

    private void showEmailHeader(String email) {
        TextView emailView = (TextView) headerView.findViewById(R.id.email);
        emailView.setVisibility(View.VISIBLE);
        emailView.setText(email);

        TextView loginView = (TextView) headerView.findViewById(R.id.login);
        loginView.setVisibility(View.GONE);
    }

    /**
     * A null uid leaves the label as it was, so an earlier id stays on screen until a new one
     * arrives.
     */
    private void refreshUserId() {
        String uid = accountManager.getUid();
        if (uid != null) {
            showUserId(uid);
        }
    }

    private void showUserId(String userId) {
        TextView textView = (TextView) headerView.findViewById(R.id.uid);
        textView.setText(getString(R.string.nv_user_id) + userId);
    }

    private void hideEmailHeader() {
        TextView emailView = (TextView) headerView.findViewById(R.id.email);
        emailView.setVisibility(View.GONE);

        TextView loginView = (TextView) headerView.findViewById(R.id.login);
        loginView.setVisibility(View.VISIBLE);
    }

    private void refreshPlaceholder() {
    }
    /**
     * Runs the startup network work off the UI thread in a fixed order. After a 500 ms pause it
     * reports device info, binds the SIP service and requests config. With no uid it creates an
     * account, whose result comes back as onResult event 1. With a uid it refreshes credits, posts
     * MSG_RELOGIN after 5000 ms, and posts an inviter retry after 20000 ms when an invite uid is
     * pending. Handler posting is thread-safe, so these posts from the worker are fine.
     */
    protected void startBackgroundInit(){
        initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                accountManager.reportDeviceInfo();
                remoteService.bindToService();
                accountManager.requestConfig();
                if (accountManager.getUid().length() == 0) {
                    accountManager.createAccount();
                } else {
                    accountManager.requestRandomCredit(0, CallSettings.getInstance().isAdLoaded());
                    accountManager.requestVideoCredit();
                    handler.sendEmptyMessageDelayed(MSG_RELOGIN, TIME_INIT_ACCOUNT);
                    if (!TextUtils.isEmpty(CallTipPreferences.getInstance().getInviteUid())) {
                        handler.sendEmptyMessageDelayed(MSG_CLEAR_INVITER_UID, TIME_AUTO_RELOGIN);
                    }
                }
                // Ad requests are issued from the worker thread, using the activity stored by the
                // constructor.
                AdManager.getInstance().showAds(getCurrentActivity(), SlotTypes.interstitialSlots, null);
                AdManager.getInstance().showAd(getCurrentActivity(), "WatchVideoRewarded", null);
                AdManager.getInstance().showAd(getCurrentActivity(), "AppOpen", null);
                if(serviceBootstrap==null){
                    serviceBootstrap=new ServiceBootstrap();
                    serviceBootstrap.register();
                }
                // On the first run the open event is reported right away. Otherwise the thread
                // waits 3 s, starts the preload, and leaves the report to MSG_REPORT_SOURCE 5 s
                // later.
                if(CallTipPreferences.getInstance().isGprFirstRun()){
                    new EventBuilder().setMainPageOpen().setStatus(isFirstLaunch?1:0).report();
                }else{
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PreloadManager.getInstance().start();
                    handler.sendEmptyMessageDelayed(MainHandler.MSG_REPORT_SOURCE, 5000);
                }
            }
        });
        initThread.start();
    }

    /**
     * Posted for onResult event 10 with value 5. Its only button logs out and creates a new
     * account through logoutAndReset.
     */
    protected void showTokenInvalidDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.tip_token_invalid));
        builder.setPositiveButton(getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logoutAndReset();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rejects a rate of 0 with a toast, and a balance below the rate with the get-points dialog.
     * For example, with rate 1000 a balance of 800 opens the dialog, while 1000 launches
     * CalloutActivity. The outcome comes back through onActivityResult as REQUEST_CALLOUT.
     */
    protected void startCallout() {
        int callRate = accountManager.getRate();
        int credits = accountManager.getBalance();
        if (callRate == 0) {
            Toast.makeText(this, getString(R.string.error_call_rate_equal_0), Toast.LENGTH_LONG).show();
            return;
        }
        if (credits < callRate) {
            showGetPointsDialog();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("number", number);
        intent.putExtra("ccode", countryCode);
        intent.putExtra("cname", countryName);
        intent.putExtra("call_rate", callRate);
        intent.putExtra("balance", credits);
        intent.putExtra("from", callFrom);
        intent.setClass(this, CalloutActivity.class);
        startActivityForResult(intent, REQUEST_CALLOUT);
    }

    /**
     * A rate of 0 is shown as 1000 in the message only. The positive button selects tab 1, which
     * fires onTabSelected and brings up the score fragment.
     */
    private void showGetPointsDialog() {
        int callRate = accountManager.getRate();
        if (callRate == 0) {
            callRate = 1000;
        }
        String fmt = getString(R.string.get_points_message);
        String msg = String.format(fmt, callRate);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.get_points_title);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.get_points_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bottomNavigationBar.selectTab(1);
            }
        });

        Dialog alertDlg = builder.create();
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();
    }

    private void showInviteCodeDialog() {
        String inviter = AccountManager.getInstance().getInviterUserId();
        // Does nothing when an inviter is already set. The input must pass StringUtil.isUserID
        // before it is sent.
        if (!TextUtils.isEmpty(inviter)) {
            return;
        }
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.dlg_set_inviter_user, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);
        final EditText input = (EditText) view.findViewById(R.id.editTextInviterUserID);
        alertDialog.setCancelable(false);
        // A valid id is sent with the inviter caller tag. The result returns as onResult event 9,
        // goes through forwardInviterResult and MSG_HANDLE_SET_INVITER_RESULT, and ends in
        // onSetInviterResult.
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String accountId = input.getText().toString();
                if (StringUtil.isUserID(accountId)) {
                    AccountManager.getInstance().requestInvite(accountId, getInviterCallerTag());
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.invalid_user_id), Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.create().show();
    }

    /**
     * The result returns as REQUEST_SET_PHONE, whose handler has an empty body. The phone entries
     * are refreshed when onResult event 25 succeeds instead.
     */
    protected void openSetPhone() {
        Intent intent = new Intent();
        intent.setClass(this, SetPhoneActivity.class);
        this.startActivityForResult(intent, REQUEST_SET_PHONE);
    }

    /**
     * With a pending invite uid and an account uid: clears the pending uid when the inviteTag file
     * exists, otherwise sends it to the server with the retry tag (the result goes to scheduleRetry).
     */
    protected void clearPendingInviter() {
        String uid = CallTipPreferences.getInstance().getInviteUid();
        String accountUid = AccountManager.getInstance().getUid();
        // Calls length() on the account uid without a null check, so it expects getUid to return a
        // non-null string.
        if (uid != null && uid.length() > 0 && accountUid.length() > 0 && FileStore.isTagExist(
                inviteTag)) {
            CallTipPreferences.getInstance().setInviteUid("");
        } else if (uid != null && uid.length() > 0 && accountUid.length() > 0) {
            AccountManager.getInstance().requestInvite(uid, getRetryCallerTag());
        }
    }

    /**
     * Passing true to setDialpadShown starts the slide-out, so the dialpad leaves before the call
     * is prepared, and its end listener restores the normal screen.
     */
    @Override
    public void onDialNumber(String number) {
        setDialpadShown(true, true);
        prepareCall(number);
    }

    /**
     * The country is taken from the saved CallSettings name rather than from the dialpad. In
     * variants 1 and 5 the number is stripped of an Indian prefix. If requestPermission returns
     * false, the call resumes from onRequestPermissionsResult once RECORD_AUDIO is granted.
     */
    protected void prepareCall(String intentNumber) {
        countryName = CallSettings.getInstance().getCountryName();
        countryCode = CountryList.getInstance().getCodeByName(countryName);
        if (CallIndiaApplication.getVariant() == 1
                || CallIndiaApplication.getVariant() == 5) {
            number = normalizeNumber(intentNumber);
        } else {
            number = intentNumber;
        }
        callFrom = 1;
        if (PermissionHelper.requestPermission(this,
                Manifest.permission.RECORD_AUDIO, REQPERM_RECORD_AUDIO_FOR_CALL)) {
            startCallout();
        }
    }

    /**
     * Only numbers longer than 10 characters are changed, which also makes every substring below
     * safe. "919876543210" and "+919876543210" both become "9876543210", as does "00919876543210".
     * A 10-digit "9123456789" is returned unchanged.
     */
    protected String normalizeNumber(String number) {
        if (number.length() > 10) {
            String prefix = number.substring(0, 2);
            if (prefix.equals("91")) {
                return number.substring(2);
            }
            prefix = number.substring(0, 3);
            if (prefix.equals("+91")) {
                return number.substring(3);
            }
            prefix = number.substring(0, 4);
            if (prefix.equals("0091")) {
                return number.substring(4);
            }
        }
        return number;
    }

    @Override
    public void onOutgoingNumber(String number, String countryCode, String countryName) {
        startCallbackFlow(number, countryCode, countryName);
    }

    /**
     * Marks the call as coming from the call list. In the global variant the call waits for the
     * CallRatePopup's onCall; otherwise it goes straight to the rate and balance check.
     */
    protected void startCallbackFlow(String number, String countryCode, String countryName) {
        this.number = number;
        this.countryCode = countryCode;
        this.countryName = countryName;
        callFrom = 2;
        if (CallIndiaApplication.isGlobalVariant()) {
            callRatePopup = new CallRatePopup(this.countryName, this.number);
            callRatePopup.setListener(this);
            callRatePopup.show(this);
        } else {
            startCallout();
        }
    }

    /**
     * Closing the popup ends this call flow; nothing further happens until a new call is started.
     */
    @Override
    public void onClose() {
        if (null != callRatePopup) {
            callRatePopup.dismiss();
            callRatePopup = null;
        }
    }

    /**
     * Closes the popup as onClose does, and also tells the user the network failed.
     */
    @Override
    public void onNetworkError() {
        if (null != callRatePopup) {
            callRatePopup.dismiss();
            callRatePopup = null;
        }
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The number and code passed in are ignored; startCallout uses the fields stored by
     * startCallbackFlow. Because the popup field is cleared first, a repeated callback after
     * dismissal starts nothing.
     */
    @Override
    public void onCall(String number, String ccode) {
        if (null != callRatePopup) {
            callRatePopup.dismiss();
            callRatePopup = null;
            startCallout();
        }
    }

    @Override
    public void onCallQuality(String callId, String codec, int duration, int responseDelay, int connectDelay, int rxPackets,
                              int rxLoss, int rxJitter, int txPackets, int txLoss) {
        // Ignore
    }

    /**
     * A login result without data counts as type 1. Type 1 runs the login handler and type 2 the
     * bind-email handler; any other type is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EMAIL) {
            int type = REQUEST_EMAIL;
            if (data != null) {
                type = data.getIntExtra("type", REQUEST_EMAIL);
            }
            if (type == REQUEST_EMAIL) {
                onLoginResult();
            } else if (type == 2) {
                onBindEmailResult();
            }
        }
        else if (requestCode == REQUEST_INPUT_CODE) {
            onRequestCodeNoop();
        } else if (requestCode == REQUEST_SET_PHONE) {
            onSetPhoneResultNoop(data);
        } else if (requestCode == REQUEST_CALLOUT) {
            onCallResult(data);
        }
    }

    protected void onRequestCodeNoop() {
    }

    public void onSetPhoneResultNoop(Intent data) {
    }

    /**
     * On a non-empty email it refreshes every drawer entry and re-registers the SIP client with
     * the account's phone and credentials. It then asks for fresh credits. An empty email only
     * shows the failure toast.
     */
    protected void onLoginResult() {
        String email = accountManager.getEmail();
        if (email.length() > 0) {
            Toast.makeText(MainActivity.this, "Login success.", Toast.LENGTH_SHORT).show();
            callFragment.refreshEmptyState();
            refreshUserId();
            refreshAccountHeader();
            updateCreditsMenu();
            updateRateMenu();
            updateBindPhoneMenu();
            updateLogoutMenu();
            updateInviteMenu();
            refreshPlaceholder();

            if (email.length() > 0) {
                remoteService.logout();
                remoteService.setCallerNumber(accountManager.getPhone());
                remoteService.setSipUser(accountManager.getSipUsername(),
                        accountManager.getSipPassword());
            }
            AccountManager.getInstance().requestRandomCredit(0, CallSettings.getInstance().isAdLoaded());
            AccountManager.getInstance().requestVideoCredit();
        } else {
            Toast.makeText(MainActivity.this, "Login failed.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onBindEmailResult() {
        String email = accountManager.getEmail();
        if (email.length() > 0) {
            Toast.makeText(MainActivity.this, "Bind email success!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MainActivity.this, "Bind email failed.", Toast.LENGTH_SHORT).show();
        }
        refreshAccountHeader();
    }


    /**
     * With no data nothing is refreshed. For a call with a positive callTime the credits are
     * requested, and at most one follow-up runs. The first call of at least 60000 shows the invite
     * prompt once. Later such calls show the five-star dialog while groupPos is 0 or 1, so twice.
     * Any other call gets the ad after 1500. A zero-length call skips the ad only the first time,
     * then gets it after 200.
     */
    public void onCallResult(Intent data) {
        if (data == null) {
            return;
        }
        int duration = data.getIntExtra("callTime", 0);
        int state = data.getIntExtra("endState", 1);

        callFragment.refreshEmptyState();
        if (duration > 0) {
            accountManager.requestCredit();
            final int groupPos = CallTipPreferences.getInstance().getGroupTipPos();
            int interstitialPos = CallTipPreferences.getInstance().getInterstitialTipPos();
            if (interstitialPos == 0 && duration >= 60000) {
                CallTipPreferences.getInstance().setInterstitialTipPos(1);
                showInvitePrompt();
            } else if (groupPos <= 1 && duration >= 60000) {
                CallTipPreferences.getInstance().setGroupTipPos(1 + groupPos);
                showRewardPopup();
            } else {
                handler.sendEmptyMessageDelayed(MSG_CALLOUT_SUCCESS, 1500);
            }

        } else if (CallTipPreferences.getInstance().getBannerTipPos() == 0) {
            CallTipPreferences.getInstance().setBannerTipPos(1);
        } else {
            handler.sendEmptyMessageDelayed(MSG_CALLOUT_SUCCESS, 200);
        }
    }


    protected void showRewardPopup() {
        new FiveStarDialog(this).show();
    }

    /**
     * The value 5000 is formatted into the HTML invite text. The negative button's colour is set
     * after show(), because AlertDialog.getButton returns null before the dialog is shown.
     */
    protected void showInvitePrompt() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.invite_friend_dialog_title));
        alertDialogBuilder.setMessage(
                Html.fromHtml(String.format(getString(R.string.invite_desc), 5000))
        );
        alertDialogBuilder.setPositiveButton(getString(R.string.yes_i_do),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(MainActivity.this, InviteActivity.class);
                        startActivity(intent);
                    }
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.text_gray_gray));
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then the dialpad, and only then leaves the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (dialpadFragment != null && dialpadFragment.isVisible()) {
            // Passing true here starts the slide-out animation; the fragment is hidden when the
            // animation ends.
            setDialpadShown(true, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The floating button hides the toolbar, content and bottom bar before showing the dialpad.
     * The login link opens LoginActivity under REQUEST_EMAIL with type 2.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.floating_action_button) {
            setChromeVisible(false);
            showDialpad(true);
        } else if (id == R.id.login) {
            openLoginScreen(REQUEST_EMAIL, 2);
        } else if (id == R.id.feedback_container) {
            openFeedbackScreen();
        } else if (id == R.id.install_container) {
            openInstallRecommend();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drops the saved fragments so the framework does not re-create them. The fragment fields
        // start null and the ensure methods would add duplicates over the restored ones.
        if (null != savedInstanceState) {
            savedInstanceState.putParcelable("android:fragments", null);
        }
        // Set before super.onCreate, and cleared again in onDestroy.
        CallIndiaApplication.setCurrentActivity(this);
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);

        inviteTag = getString(R.string.invite_tag);
        handler = new MainHandler();
        // An install time of 0 means none has been stored. Stamping the current time makes only
        // this launch count as the first one.
        if (CallTipPreferences.getInstance().getInstallTime() == 0) {
            isFirstLaunch = true;
            CallTipPreferences.getInstance().setInstallTime(System.currentTimeMillis());
        }

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        headerView = navigationView.inflateHeaderView(R.layout.layout_navigation_header);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemTextColor(ContextCompat.getColorStateList(this, R.color.navigation_view));
        // A transparent status bar together with the layout-fullscreen flags lets the layout draw
        // behind the status bar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_title));
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        View feedbackContainer = findViewById(R.id.feedback_container);
        feedbackContainer.setOnClickListener(this);
        View installContainer = findViewById(R.id.install_container);
        installContainer.setOnClickListener(this);
        // Variant 1 shows the install-recommend entry and hides feedback; every other variant does
        // the reverse.
        if (CallIndiaApplication.getVariant() == 1) {
            feedbackContainer.setVisibility(View.GONE);
        } else {
            installContainer.setVisibility(View.GONE);
        }

        View fab = findViewById(R.id.floating_action_button_container);
        ImageButton floatingActionButton = (ImageButton) findViewById(R.id.floating_action_button);
        floatingActionButton.setOnClickListener(this);
        floatingButtonController = new FloatingButtonController(this, fab, floatingActionButton);

        frameContent = (FrameLayout) findViewById(R.id.frame_content);

        // Both animations are loaded once and reused for every dialpad show and hide.
        dialpadSlideIn = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_in_bottom);
        dialpadSlideOut = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_out_bottom);
        dialpadSlideIn.setInterpolator(AnimationInterpolators.SLIDE_IN);
        dialpadSlideIn.setAnimationListener(slideInEndListener);
        dialpadSlideOut.setInterpolator(AnimationInterpolators.SLIDE_OUT);
        dialpadSlideOut.setAnimationListener(slideOutEndListener);

        // Listeners are registered before the menus are built so that no results are missed;
        // onDestroy removes them again.
        accountManager = AccountManager.getInstance();
        accountManager.addListener(this);
        remoteService = SipServiceClient.peekInstance();
        remoteService.addListener(this);

        // setupNavigationHeader reads accountManager, and showDefaultFragment needs
        // floatingButtonController, so both run after the fields above are set.
        setupBottomNavigation();
        setupNavigationHeader();
        showDefaultFragment();
        DtmfPlayer.createInstance(this);
        // StartupActivity is launched on top of this activity on every creation, while startup
        // work continues below it.
        startActivity(new Intent(this, StartupActivity.class));
        analytics = FirebaseAnalytics.getInstance(this);
        requestConsentInfoUpdate();
        startNotificationService();
        startBackgroundInit();
    }

    private ConsentInformation consentInformation;

    /**
     * On a successful update the consent form is loaded and shown only if one is required. Errors
     * from either step are ignored.
     */
    private void requestConsentInfoUpdate() {
        ConsentRequestParameters request = new ConsentRequestParameters.Builder().build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        consentInformation.requestConsentInfoUpdate(this, request,
                this::showConsentFormIfRequired,
                error -> {
                });
    }

    private void showConsentFormIfRequired() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, error -> {
        });
    }

    /**
     * Any exception from startService is swallowed, so the activity opens without the notification
     * service.
     */
    protected void startNotificationService() {
        Intent intent = new Intent(this, NotificationService.class);
        try {
            startService(intent);
        } catch (Exception e) {
            // A failure to start the service is ignored.
        }
    }

    /**
     * Removing every pending message stops delayed work, such as the 300000 ms inviter retry or
     * the 3000 ms account poll, from running after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        accountManager.removeListener(this);
        remoteService.removeListener(this);
        CallIndiaApplication.setCurrentActivity(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isStateSaved = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A grant resumes the call using the fields prepareCall stored. A denial, or an empty result
     * array, ends the attempt silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQPERM_RECORD_AUDIO_FOR_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCallout();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        DebugLog.writeLog("For Startup Test:MainActivity onResume");
        super.onResume();
        isStateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isStateSaved = true;
    }

    /**
     * On first use the fragment is added into its own container; afterwards it is only shown
     * again. setAnimate records whether animateDialpadIn should play the slide-in or just place
     * the view at Y fraction 0.
     */
    protected void showDialpad(boolean animation) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (dialpadFragment == null) {
            dialpadFragment = new DialpadFragment();
            dialpadFragment.setListener(this);
            transaction.add(R.id.dialtacts_container, dialpadFragment, "dialpad");
        } else {
            transaction.show(dialpadFragment);
        }
        dialpadFragment.setAnimate(animation);
        transaction.commit();
        if (animation) {
            floatingButtonController.show();
        } else {
            floatingButtonController.setShown(false);
        }
    }

    /**
     * Does nothing until the fragment's view exists. A shown value of true starts the slide-out,
     * and slideOutEndListener hides the fragment when it ends; false hides it at once without
     * animation.
     */
    public void setDialpadShown(boolean shown, boolean animation) {
        if (null != dialpadFragment && dialpadFragment.getView() != null) {
            dialpadFragment.setAnimate(shown);
            floatingButtonController.animateTo(getFragmentSlotId(), shown);
            if (shown) {
                dialpadFragment.getView().startAnimation(dialpadSlideOut);
            } else {
                hideDialpad();
            }
        }
    }

    /**
     * Expects dialpadFragment and its view to exist, so it only applies after showDialpad has
     * added the fragment.
     */
    public void animateDialpadIn() {
        if (dialpadFragment.getAnimate()) {
            dialpadFragment.getView().startAnimation(dialpadSlideIn);
        } else {
            dialpadFragment.setYFraction(0.0F);
        }
    }

    @Override
    public void onDialpadClosed() {
    }

    @Override
    public void onDialpadOpened() {
    }

    @Override
    public boolean onDialpadBack() {
        setDialpadShown(true, true);
        return true;
    }

    /**
     * The floating button is reset even when the hide commit is skipped because the state is saved
     * or the fragment is already hidden.
     */
    private void hideDialpad() {
        if (!isStateSaved && dialpadFragment != null && !dialpadFragment.isHidden()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(dialpadFragment);
            transaction.commit();
        }
        floatingButtonController.reset(0);
    }

    /**
     * Hiding the toolbar, content and bottom bar leaves the dialpad container as the visible
     * screen while the dialpad is open.
     */
    private void setChromeVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();

        if (visible) {
            actionBar.show();
            frameContent.setVisibility(View.VISIBLE);
            bottomNavigationBar.setVisibility(View.VISIBLE);
        } else {
            actionBar.hide();
            frameContent.setVisibility(View.GONE);
            bottomNavigationBar.setVisibility(View.GONE);
        }
    }

    private void openFeedbackMenu() {
        openFeedbackScreen();
    }

    /**
     * Opens the privacy URL from resources with a VIEW intent.
     */
    private void openPrivacyPolicy() {
        String site = getString(R.string.privacy_url);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(site));
        startActivity(intent);
    }

    protected void openFeedbackScreen() {
        Intent intent = new Intent();
        intent.setClass(this, FeedbackActivity.class);
        startActivity(intent);
    }

    protected void openInstallRecommend() {
        Intent intent = new Intent();
        intent.setClass(this, InstallRecommandActivity.class);
        this.startActivity(intent);
    }

    /**
     * The type travels as an extra. onActivityResult reads a type extra from the returned data to
     * choose which result handler runs.
     */
    protected void openLoginScreen(int requestCode, int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setClass(this, LoginActivity.class);
        this.startActivityForResult(intent, requestCode);
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        startActivity(intent);
    }

    private void openSettingMenu() {
        openSettings();
    }

    /**
     * Returning false means NavigationView does not mark the tapped entry as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_bind_phone:
            case R.id.navigation_my_phone:
                openSetPhone();
                break;
            case R.id.navigation_logout:
                showLogoutConfirm();
                break;
            case R.id.navigation_set_invitation_code:
                showInviteCodeDialog();
                break;
            case R.id.navigation_feedback:
                openFeedbackMenu();
                break;
            case R.id.navigation_setting:
                openSettingMenu();
                break;
            case R.id.navigation_delete:
                showDeleteAccountDialog();
                break;
            case R.id.navigation_privacy:
                openPrivacyPolicy();
                break;
            default:
                break;
        }
        return false;
    }

    private void showLogoutConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout_notice));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutAndReset();
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.create().show();
    }


    /**
     * After the local reset a new account is created, and its onResult event 1 refreshes the
     * drawer through onAccountReady.
     */
    protected void logoutAndReset() {
        resetAfterLogout();
        drawerLayout.closeDrawer(navigationView);
        accountManager.createAccount();
    }

    /**
     * Clears the stored account and the SIP credentials, then rebuilds every drawer entry from the
     * now-empty AccountManager values. It needs callFragment to exist.
     */
    protected void resetAfterLogout() {
        accountManager.reset();
        remoteService.logout();
        remoteService.setCallerNumber("");
        remoteService.setSipUser("", "");
        callFragment.refreshEmptyState();
        refreshAccountHeader();
        updateCreditsMenu();
        updateBindPhoneMenu();
        updateLogoutMenu();
        updateLogoutMenu();
        refreshUserId();
        updateInviteMenu();
        refreshPlaceholder();
    }


    protected void onResumeHook() {
    }

    /**
     * Handles replies to the retry tag. A code of -1 retries clearPendingInviter after 300000 ms.
     * Any other code, for example 0, is passed on to handleAutoLoginResult on the handler thread.
     */
    protected void scheduleRetry(int code) {
        if (code == -1) {
            handler.sendEmptyMessageDelayed(MSG_CLEAR_INVITER_UID, TIME_RELOGIN_AFTER_CLEAR_INVITER);
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_HANDLE_AUTOLOGIN_RESULT;
            msg.arg1 = code;
            handler.sendMessage(msg);
        }
    }

    /**
     * Clears the invite uid for every code. Only success (0) creates the inviteTag file, and that
     * file then hides the "set inviter" menu entry.
     */
    protected void handleAutoLoginResult(int code) {
        CallTipPreferences.getInstance().setInviteUid("");
        if (code == 0) {
            FileStore.writeTag(inviteTag);
        }
    }

    /**
     * Success writes the tag, so updateInviteMenu stops offering "set inviter". A failure code is
     * turned into a message, and an empty message shows no toast.
     */
    protected void onSetInviterResult(int result) {
        if (result == 0) {
            FileStore.writeTag(inviteTag);
            updateInviteMenu();
            Toast.makeText(this, getString(R.string.set_inviter_succ), Toast.LENGTH_LONG).show();
        } else {
            String msg = ErrorMessages.getInviterErrorMessage(result, this);
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the result code is forwarded; the bundle is not used. Posting moves the handling onto
     * the handler's thread.
     */
    protected void forwardInviterResult(int result, Bundle data) {
        Message msg = Message.obtain();
        msg.what = MSG_HANDLE_SET_INVITER_RESULT;
        msg.arg1 = result;
        handler.sendMessage(msg);
    }

    /**
     * Event 9 results are accepted only with one of this activity's caller tags. Every other event
     * is accepted only when its caller tag is 0.
     */
    @Override
    public boolean canHandle(int event, int callerTag) {
        if (event == 9) {
            return callerTag == getRetryCallerTag() || callerTag == getInviterCallerTag();
        }
        return callerTag == 0;
    }

    /**
     * Translates AccountManager events into handler messages so the UI work runs on the handler's
     * thread. Most events act only when value is 0. Event 10 acts only on 5, event 28 forwards any
     * value, and event 9 is routed by its caller tag.
     */
    @Override
    public void onResult(int event, int value, Bundle param) {
        if (event == 1) {
            if (value == 0) {
                handler.sendEmptyMessage(ACCOUNT_READY);
            } else {
                handler.sendEmptyMessage(ACCOUNT_FAILED);
            }
        } else if (event == 2) {
            if (value == 0) {
                handler.sendEmptyMessage(MSG_SHOW_RATE_DLG);
            }
        } else if (event == 5) {
            if (value == 0) {
                handler.sendEmptyMessage(MSG_INIT_RATE);
            }
        } else if (event == 6) {
            if (value == 0) {
                handler.sendEmptyMessage(MSG_REFRESH_CREDITS);
            }
        } else if (event == 7) {
            if (value == 0) {
                handler.sendEmptyMessage(MSG_CREDITS_CHANGED);
            }
        } else if (event == 9) {
            // The caller tag tells which request this result belongs to.
            int callerTag = param.getInt("caller_tag", 0);
            // A result whose tag matches neither of this activity's tags is dropped.
            if (callerTag == getRetryCallerTag()) {
                scheduleRetry(value);
            } else if (callerTag == getInviterCallerTag()) {
                forwardInviterResult(value, param);
            }
        } else if (event == 10) {
            if (value == 5) {
                handler.sendEmptyMessage(MSG_TOKEN_INVALID);
            }
        } else if (event == 13) {
            if (value == 0) {
                // The SIP server address from the new config is passed to the SIP client on the
                // calling thread, before the handler message is posted.
                SipServiceClient.peekInstance().setSipIp(AccountManager.getInstance().getSipIp());
                handler.sendEmptyMessage(SMS_TOKEN);
            }
        } else if (event == 16) {
            if (value == 0) {
                handler.sendEmptyMessage(OAUTH_SUCCESS);
            }
        } else if (event == 22) {
            if (value == 0) {
                handler.sendEmptyMessage(RATE_INFO);
            }
        } else if (event == 24) {
            if (value == 0) {
                handler.sendEmptyMessage(MainHandler.MSG_UPDATE_CREDITS_MENU);
            }
        } else if (event == 25) {
            if (value == 0) {
                handler.sendEmptyMessage(MainHandler.MSG_UPDATE_BIND_PHONE_MENU);
            }
        } else if (event == 28) {
            Message msg = new Message();
            msg.what = MainHandler.MSG_DELETE_ACCOUNT_RESULT;
            msg.arg1 = value;
            handler.sendMessage(msg);
        }
    }

    /**
     * On success the local state is cleared as on logout, but no new account is created here. On
     * failure only a toast is shown.
     */
    protected void onDeleteAccountResult(int result) {
        if (result == 0) {
            resetAfterLogout();
            new AlertDialogBuilder(this).showDialogRes(R.string.delete_account_succ, 0, R.string.btn_ok, null);
        } else {
            Toast.makeText(MainActivity.this, R.string.delete_account_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An empty uid stops the flow with a toast. After the first confirmation, a balance above 2000
     * asks a second time and shows the balance: 2500 asks again, while 2000 deletes at once. The
     * server's answer comes back as onResult event 28.
     */
    private void showDeleteAccountDialog() {
        String uid = accountManager.getUid();
        if (uid == null || uid.length() == 0) {
            Toast.makeText(this, R.string.delete_account_empty, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.showDialogResWithNegative(R.string.delete_account_msg, R.string.delete_account_title, R.string.delete_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int balance = accountManager.getBalance();
                if(balance > 2000) {
                    String message = String.format(getString(R.string.delete_have_credit), balance);
                    new AlertDialogBuilder(MainActivity.this).showDialogTextWithNegative(message, "", getString(R.string.btn_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    accountManager.requestDestroyAccount();
                                }
                            }, getString(R.string.btn_cancel), null);
                } else {
                    accountManager.requestDestroyAccount();
                }
            }
        }, R.string.btn_cancel, null);
    }

    /**
     * The SIP call-state callbacks below have empty bodies and take no action in this activity.
     */
    @Override
    public void onCallShowDuring(int seconds) {

    }

    @Override
    public void onCallOutFailed(int code) {

    }

    @Override
    public void onCallEnded(int code) {

    }

    @Override
    public void onCallOutRing() {

    }

    @Override
    public void onRegisterFailed() {

    }

    @Override
    public void onRegisterSuccessful() {
    }

    @Override
    public void onCallEstablished() {
    }

    public void onCreditsChanged() {
        updateCreditsMenu();
    }

    /**
     * Repeats every 3000 ms until the account has a SIP username, then gives the SIP client the
     * phone and credentials. There is no attempt limit; the loop stops at success or when
     * onDestroy clears the handler's messages.
     */
    public void pollAccountInfo() {
        String sipUsername = accountManager.getSipUsername();
        if (sipUsername.length() > 0) {
            String sipPassword = accountManager.getSipPassword();
            remoteService.setCallerNumber(accountManager.getPhone());
            remoteService.setSipUser(sipUsername, sipPassword);
        } else {
            handler.sendEmptyMessageDelayed(MSG_POLL_ACCOUNT_INFO, 3000);
        }
    }

    /**
     * Runs for onResult event 5 and refreshes the invite and rate entries together.
     */
    protected void refreshMenuItems() {
        updateInviteMenu();
        updateRateMenu();
    }

    public void onCreditsRefresh() {
        updateCreditsMenu();
    }

    public void onCreateAccountFailed() {
        Toast.makeText(MainActivity.this, "Create account failed，please check the network.", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs once account creation succeeds. It shows the new id, rate and credits, asks for fresh
     * credits, and starts the SIP credential poll.
     */
    public void onAccountReady() {
        refreshUserId();
        updateRateMenu();
        updateCreditsMenu();
        accountManager.requestRandomCredit(0, CallSettings.getInstance().isAdLoaded());
        accountManager.requestVideoCredit();
        pollAccountInfo();
    }
}
