/*
 * Runs the credit-earning screen: a three-digit spin that animates to a credit amount, a
 * rewarded-video button, and rows that open daily check-in, phone setup, app install and buying
 * credits. Taps send requests to the AccountManager singleton, and replies come back through
 * onResult, are sorted by event code and turned into handler messages, so every dialog, toast and
 * text refresh runs in handleMessage. A spin goes from startSpin to the animation end, a credit
 * add, a congratulation dialog and then a click ad, whose outcome sets a bonus for the next spin
 * and feeds AdStats, which can lock spinning through CooldownTimer. A rewarded video's credit is
 * polled up to three times, and credit that fails to land is kept in CallSettings for a later
 * restore or recheck. The clickable flag blocks taps while a spin is in flight, and onDestroy
 * unregisters the listener and clears the handler queue.
 */
package me.freecall.callindia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.account.AccountManager;
import app.account.CallSettings;
import app.account.CallTipPreferences;
import app.account.ResultCallback;
import ad.holder.AdCallback;
import ad.core.AdListener2;
import ad.core.AdManager;
import ad.core.SlotTypes;
import app.account2.AlertUtils;
import app.account2.FiveStarDialog;
import app.account2.LoadingDialogs;
import net.whatscall.freecall.R;
import app.stats.CallEventBuilder;
import stats.CreditAnimationBuilder;
import tracking.AppRecommendSwitch;
import tracking.TouchTracker;
import app.device.DeviceInfo;
import app.device.ToastUtil;

import java.util.Random;

public class ScoreFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        ScrollNumberView.AnimationObserver, ResultCallback, CongratulationDialog.OnCloseListener {
    /**
     * Marks rewardIndex when the click ad's tier has no usable entry in rewardTable;
     * onSpinAdResult sets it.
     */
    protected static final int INVALID_REWARD_INDEX = -1;

    /**
     * Result code that onResult treats as success for account events; the per-request handlers
     * compare with a literal 0 to mean the same.
     */
    protected static final int ACCOUNT_RESULT_TRUE = 0;

    /**
     * Request code for the phone setup screen; onActivityResult refreshes the balance and the
     * phone row whatever resultCode comes back.
     */
    protected static final int EXTERNAL_REQUEST_DATA_SET_ACTIVITY_RESULT = 100;

    /**
     * Message ids for handleMessage; account replies and ad callbacks post these instead of
     * touching views directly.
     */
    protected static final int MSG_RAND_CREDIT_INVALID = 1;
    protected static final int MSG_ADD_RAND_CREDIT_FAILED = 2;
    protected static final int MSG_ADD_RAND_CREDIT_SUCCEEDED = 3;
    protected static final int MSG_RAND_REWARD_FAILED = 4;
    protected static final int MSG_RAND_REWARD_SUCCEEDED = 5;
    protected static final int MSG_WATCH_AD_SUCCEEDED = 6;
    protected static final int MSG_ADD_REWARDED_CREDIT_FAILED = 7;
    protected static final int MSG_LOAD_RAND_AD_FAILED = 8;
    protected static final int MSG_REFRESH_MY_CREDIT = 9;
    protected static final int MSG_GET_WX_USERINFO = 10;
    protected static final int MSG_REFRESH_MY_CREDIT_ONLY = 11;
    protected static final int MSG_SYNC_TIMER = 12;
    protected static final int MSG_NOTIFY_AD_TOO_HIGH = 13;
    protected static final int MSG_NOTIFY_WATCH_AD_TOO_SHORT = 14;
    protected static final int MSG_NOTIFY_WATCH_AD_FAILED = 15;
    protected static final int MSG_AUTO_RESTORE_CREDIT = 16;
    protected static final int MSG_RESTORE_CREDIT_SUCCEEDED = 17;
    protected static final int MSG_SCHEDULE_AUTO_RESTORE_CREDIT = 18;
    protected static final int MSG_REFRESH_CHECKIN_CREDITS_REGION = 19;
    protected static final int MSG_ADD_REWARDED_CREDIT = 20;
    protected static final int MSG_REWARDED_CREDIT_OK = 21;
    protected static final int MSG_REWARDED_CREDIT_FAILED = 22;
    protected static final int MSG_CHECK_PENDING_REWARD = 23;
    protected static final int MSG_RECHECK_RESTORE_SUCCEED = 24;

    /**
     * Credit per click-ad tier, fetched from AccountManager at each spin start and indexed by the
     * 0–4 result of classifyClick.
     */
    protected int[] rewardTable;
    protected int rewardIndex;
    protected int currentReward;
    /**
     * Spin value being animated and added; it is kept after the add so the congratulation dialog
     * and the reports in the handler can use it.
     */
    protected int pendingCredit = 0;
    /**
     * False from the start of a spin until the click ad ends or a failure path resets it; onClick
     * drops every tap while it is false.
     */
    protected boolean clickable = true;
    protected Handler handler = null;
    protected View rootView = null;
    /**
     * -1 when idle, 1 while a spin's credit add is pending, and 6 while a rewarded video's credit
     * is being polled.
     */
    protected int pendingAction = -1;
    protected ScrollNumberView scrollNumberView;
    protected LinearLayout scrollNumberContainer;
    protected LinearLayout checkInLayout;
    protected LinearLayout watchVideoLayout;
    protected LinearLayout setPhoneLayout;
    protected LinearLayout installAppLayout;
    protected RelativeLayout remainCountLayout;
    protected TextView creditText;
    protected TextView remainingCountText;
    protected TextView watchVideoCreditText;
    protected TextView checkinCreditsText;
    protected CreditAnimationBuilder creditUpdater;
    /**
     * Spins left today, seeded from getTodayCount; it is decremented when a spin's credit add is
     * sent and given back if that add fails.
     */
    protected int remainingRandTimes;
    protected Random random;
    protected CooldownTimer cooldownTimer;
    protected Context context;
    /**
     * Counts nextRandValue calls in this fragment instance, so the local first-spin fallback
     * applies to the first call only.
     */
    protected int randRequests = 0;
    protected int clickDurationSec;
    protected boolean resumed = false;
    protected Dialog pendingDialog = null;

    protected int clickedId = 0;
    protected AdStats adStats;
    /**
     * Reward from the last click ad. startSpin adds it to the next spin's value and then clears
     * it.
     */
    protected int bonusCredit = 0;
    protected int watchCount = 0;
    protected int surveyCount = 0;
    protected String customData = "";
    /**
     * Poll number for the rewarded-video credit check: it is 1 on the first check, and
     * handleCustomResult gives up once it has reached 3.
     */
    protected int retryCount = 0;
    protected Dialog adDialog = null;
    /**
     * Credit for the current rewarded video, captured at the tap so that a failure can store the
     * same amount for restoring.
     */
    protected int videoCredit;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ScoreFragment.EXTERNAL_REQUEST_DATA_SET_ACTIVITY_RESULT:
                refreshAll(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Every tap is dropped while a spin is in flight, including buy credits and install, which
        // setClickableAll leaves enabled.
        if (false == this.clickable) {
            return;
        }

        if (viewId == R.id.scrollNumberCotainer) {
            clickedId = R.id.scrollNumberCotainer;
            startSpin();
        } else if (viewId == R.id.check_in_container) {
            clickedId = R.id.check_in_container;
            Intent intent = new Intent();
            intent.setClass(context, DailyCheckinActivity.class);
            context.startActivity(intent);
        } else if (viewId == R.id.watch_video_container) {
            clickedId = R.id.watch_video_container;

            // The daily cap is checked first and then any unrestored credit from an earlier failed
            // add; with a restore pending, tapping retries the restore instead of playing a video.
            if (AccountManager.getInstance().isDailyLimitReached()) {
                showTodayLimitDialog();
            } else {
                if (CallSettings.getInstance().getRestoreCredit() > 0) {
                    showNeedRestore();
                } else {
                    onWatchVideoClicked();
                }
            }
        } else if (viewId == R.id.set_phone_container) {
            clickedId = R.id.set_phone_container;
            openSetPhone();
        } else if(viewId == R.id.install_app_container) {
            startActivity(new Intent().setClass(context, InstallRecommandActivity.class));
        } else if (viewId == R.id.scoreCreditCotainer) {
            openBuyCredits();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_score, container, false);
        context = getActivity();

        scrollNumberView =  rootView.findViewById(R.id.scrollNumber);
        scrollNumberView.setAnimationObserver(this);
        scrollNumberContainer =  rootView.findViewById(R.id.scrollNumberCotainer);
        scrollNumberContainer.setOnClickListener(this);
        scrollNumberContainer.setOnTouchListener(this);
        checkInLayout = rootView.findViewById(R.id.check_in_container);
        checkInLayout.setOnClickListener(this);
        checkinCreditsText = rootView.findViewById(R.id.checkin_credits_region);
        watchVideoLayout = rootView.findViewById(R.id.watch_video_container);
        watchVideoLayout.setOnClickListener(this);
        setPhoneLayout = rootView.findViewById(R.id.set_phone_container);
        setPhoneLayout.setOnClickListener(this);

        installAppLayout = rootView.findViewById(R.id.install_app_container);
        installAppLayout.setOnClickListener(this);
        // The row starts hidden, and refreshInstallAppVisibility below shows it only if
        // AppRecommendSwitch allows it.
        installAppLayout.setVisibility(View.GONE);

        View buyCreditsView = rootView.findViewById(R.id.scoreCreditCotainer);
        buyCreditsView.setClickable(true);
        buyCreditsView.setOnClickListener(this);

        refreshInstallAppVisibility();

        setClickableAll(clickable);

        adStats = new AdStats();
        // Counters restored here carry the click rate across sessions.
        adStats.load();

        random = new Random();
        watchVideoCreditText = rootView.findViewById(R.id.watch_video_credit);
        refreshWatchVideoCredit();

        creditText = rootView.findViewById(R.id.text_my_credit);
        refreshMyCredit();
        // The timer must be restored before refreshRemainingCount below, which reads it to choose
        // between the countdown and the spins-left text.
        cooldownTimer = new CooldownTimer();
        cooldownTimer.restore();

        remainCountLayout = rootView.findViewById(R.id.remain_count_container);
        remainingRandTimes = AccountManager.getInstance().getTodayCount();
        remainingCountText = rootView.findViewById(R.id.remaining_count);
        refreshRemainingCount();

        refreshSetPhoneVisibility();

        refreshCheckinRange();

        creditUpdater = new CreditAnimationBuilder();

        // Created after the initial refreshes, which post nothing; every later reply and ad
        // callback reaches the views through this handler.
        handler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Messages that arrive after the fragment has left its activity are dropped,
                // because getString and the dialogs need one.
                if (getActivity() == null) {
                    return;
                }

                switch (msg.what) {
                    case MSG_RAND_CREDIT_INVALID:
                        Toast.makeText(context, getString(R.string.add_credit_failed), Toast.LENGTH_LONG).show();
                        setClickableAll(clickable);
                        break;
                    case MSG_ADD_RAND_CREDIT_FAILED:
                        Toast.makeText(context, getString(R.string.add_credit_failed), Toast.LENGTH_LONG).show();
                        pendingAction = -1;
                        setClickableAll(clickable);
                        refreshRemainingCount();
                        // Reports the spin value, that a click ad was ready, and that the add
                        // failed.
                        creditUpdater.setRandCredit(pendingCredit).setAdLoaded(true).setAddCredit(false).report();
                        break;
                    case MSG_ADD_RAND_CREDIT_SUCCEEDED:
                        // Success leaves the views disabled; they are re-enabled when the click ad
                        // that follows the congratulation dialog finishes.
                        showSpinDialog();
                        refreshRemainingCount();
                        pendingAction = -1;
                        creditUpdater.setRandCredit(pendingCredit).setAdLoaded(true).setAddCredit(true).report();
                        break;
                    case MSG_RAND_REWARD_FAILED:
                        pendingAction = -1;
                        setClickableAll(clickable);
                        break;
                    case MSG_RAND_REWARD_SUCCEEDED:
                        grantFifthWatchBonus();
                        pendingAction = -1;
                        setClickableAll(clickable);
                        break;
                    case MSG_WATCH_AD_SUCCEEDED:
                        onAdRewardGranted();
                        pendingAction = -1;
                        break;
                    case MSG_ADD_REWARDED_CREDIT_FAILED:
                        onAddRewardedCreditFailed();
                        pendingAction = -1;
                        break;
                    case MSG_LOAD_RAND_AD_FAILED:
                        Toast.makeText(context, getString(R.string.load_ad_failed), Toast.LENGTH_LONG).show();
                        setClickableAll(clickable);
                        creditUpdater.setRandCredit(pendingCredit).setAdLoaded(false).setAddCredit(false).report();

                        // showAds gets no listener here, so its outcome never reaches this
                        // fragment.
                        AdManager.getInstance().showAds(getActivity(), SlotTypes.CLICK_SLOTS, null);
                        break;
                    case MSG_REFRESH_MY_CREDIT:
                        refreshMyCreditSimple();
                        break;
                    case MSG_GET_WX_USERINFO:
                        AccountManager.getInstance().requestPollfishQuery(customData);
                        break;
                    case MSG_REFRESH_MY_CREDIT_ONLY:
                        refreshMyCredit();
                        break;
                    case MSG_SYNC_TIMER:
                        // Self-rescheduling loop: each tick recomputes the remaining time from the
                        // stored start, and the loop stops by itself once that reaches zero.
                        cooldownTimer.tick();
                        refreshRemainingCount();
                        if (cooldownTimer.getRemaining() > 0) {
                            handler.sendEmptyMessageDelayed(MSG_SYNC_TIMER, 1000);
                        }
                        break;
                    case MSG_NOTIFY_AD_TOO_HIGH:
                        showAdTooHighDialog();
                        break;
                    case MSG_NOTIFY_WATCH_AD_TOO_SHORT:
                        showWatchAdTooShort();
                        break;
                    case MSG_NOTIFY_WATCH_AD_FAILED:
                        showAdBreakingDialog();
                        break;
                    case MSG_AUTO_RESTORE_CREDIT:
                        sendRestoreCredit();
                        break;
                    case MSG_RESTORE_CREDIT_SUCCEEDED:
                        onRestoreCreditSucceeded();
                        break;
                    case MSG_SCHEDULE_AUTO_RESTORE_CREDIT:
                        scheduleAutoRestoreCredit();
                        break;
                    case MSG_REFRESH_CHECKIN_CREDITS_REGION:
                        refreshCheckinRange();
                        break;
                    case MSG_ADD_REWARDED_CREDIT:
                        AccountManager.getInstance().requestVideoCreditCheck(AccountManager.getInstance().getCustomData());
                        break;
                    case MSG_REWARDED_CREDIT_OK:
                        onRewardDone(true);
                        break;
                    case MSG_REWARDED_CREDIT_FAILED:
                        onRewardDone(false);
                        break;
                    case MSG_CHECK_PENDING_REWARD:
                        reportPendingReward();
                        break;
                    case MSG_RECHECK_RESTORE_SUCCEED:
                        onRecheckSucceeded();
                        break;
                    default:
                        break;
                }
            }
        };

        // Restarts the countdown when a lock restored from an earlier session is still running.
        if (cooldownTimer.getRemaining() > 0) {
            handler.sendEmptyMessageDelayed(MSG_SYNC_TIMER, 1000);
        }

        // Registers for account replies; onDestroy removes this listener.
        AccountManager.getInstance().addListener(this);

        // A non-empty reserved string means an earlier rewarded video's credit was never
        // confirmed; it is checked again 1 s after the view is built.
        if (!CallSettings.getInstance().getRecommendReserved().isEmpty()) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_PENDING_REWARD, 1000);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the handler afterwards also stops the countdown loop, queued restore retries,
        // credit polls and delayed survey queries.
        adStats.save();

        scrollNumberView.stopAnimation();

        AccountManager.getInstance().removeListener(this);

        handler.removeCallbacksAndMessages(null);

        if (adDialog != null) {
            LoadingDialogs.dismissDialog(adDialog);
            adDialog = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The balance and the phone state may have changed while the fragment was hidden, so both
        // are read again when it shows.
        if (!hidden) {
            refreshMyCredit();
            refreshSetPhoneVisibility();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Other screens can change the balance, so it is read again on every resume.
        refreshMyCredit();

        if (!resumed) {
            resumed = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int viewId = v.getId();

        if (event.getAction() == MotionEvent.ACTION_UP &&
                clickable == true &&
                viewId == R.id.scrollNumberCotainer) {
            // Records the raw screen point of a release on the spin box; returning false lets the
            // click handler still run.
            TouchTracker.getInstance().setClickPoint((int)event.getRawX(), (int)event.getRawY());
        }

        return false;
    }

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
        int messageId;
        // A spin value counts only within 1–999, which three digits can show; the 000 from
        // startSpin's fallback branch always fails here.
        boolean validFill = pendingCredit > 0 && pendingCredit < 1000;
        // A click ad must already be ready, because closing the congratulation dialog goes
        // straight to loadClickAd.
        boolean adAvailable = AdManager.getInstance().isAnyReady(SlotTypes.CLICK_SLOTS);
        if (validFill && adAvailable) {
            if (remainingRandTimes > 0) {
                remainingRandTimes--;
            }
            pendingAction = 1;
            // The reply goes to onAddCreditResult.
            AccountManager.getInstance().requestAddCredit(1, pendingCredit);
        } else {
            if (!validFill) {
                messageId = MSG_RAND_CREDIT_INVALID;
            } else {
                messageId = MSG_LOAD_RAND_AD_FAILED;
            }
            handler.sendEmptyMessage(messageId);
            // Setting the flag back lets the handler's setClickableAll call re-enable the views.
            clickable = true;
        }
    }

    @Override
    public void onResult(int event, int result, Bundle data) {
        // Event 7 carries request results keyed by "event_type": 1 is the spin credit
        // add, 5 is the spin reward, 6 is the watch-ad credit and 12 is the restore. These match
        // the codes passed to requestAddCredit.
        if (event == 7) {
            int eventType = data.getInt("event_type");
            if (eventType == 1) {
                onAddCreditResult(result);
            } else if (eventType == 5) {
                onRandRewardResult(result);
            } else if (eventType == 6) {
                onWatchAdResult(result);
            } else if (eventType == 12) {
                dispatchRestoreResult(result);
            }
        } else if (event == 10) {
            // Event 10 refreshes today's spin count and the video credit label.
            if (result == ACCOUNT_RESULT_TRUE) {
                remainingRandTimes = AccountManager.getInstance().getTodayCount();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshRemainingCount();
                        refreshWatchVideoCredit();
                    }
                });
            }
        } else if (event == 3 || event == 1) {
            // On success, events 3 and 1 refresh the phone row and the balance.
            if (result == ACCOUNT_RESULT_TRUE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshSetPhoneVisibility();
                        refreshMyCredit();
                    }
                });
            }
        } else if(event == 16) {
            if (result == ACCOUNT_RESULT_TRUE){
                handler.sendEmptyMessage(MSG_REFRESH_MY_CREDIT);
            }
        } else if (event == 30) {
            handleCustomResult(result, data);
        } else if (event == 13) {
            // Event 13 means the check-in credit values changed, so the range label is rebuilt.
            if (result == ACCOUNT_RESULT_TRUE) {
                handler.sendEmptyMessage(MSG_REFRESH_CHECKIN_CREDITS_REGION);
            }
        } else if (event == 18) {
            onSurveyResult(result, data);
        }
    }

    @Override
    public boolean canHandle(int event, int callerTag) {
        // The second value is the reply's caller tag, not its result: only untagged replies are
        // delivered here, successes and failures alike.
        if (callerTag != 0) {
            return false;
        }
        return true;
    }

    /**
     * Sends the stored restore credit as an add of type 12, and dispatchRestoreResult handles the
     * reply. Any queued automatic retry is dropped first, so only this request's reply decides the
     * next step.
     */
    protected void sendRestoreCredit() {
        int credit = CallSettings.getInstance().getRestoreCredit();
        if (credit > 0) {
            handler.removeMessages(MSG_AUTO_RESTORE_CREDIT);
            AccountManager.getInstance().requestAddCredit(12, credit);
        }
    }

    /**
     * Retries a failed restore after 30 s. Removing the old message first keeps at most one retry
     * queued, and the cycle repeats on each failure while a restore credit above 0 is stored and
     * the fragment lives.
     */
    protected void scheduleAutoRestoreCredit() {
        if (CallSettings.getInstance().getRestoreCredit() > 0) {
            handler.removeMessages(MSG_AUTO_RESTORE_CREDIT);
            handler.sendEmptyMessageDelayed(MSG_AUTO_RESTORE_CREDIT, 30000);
        }
    }

    /**
     * Clears the stored restore credit so the watch button plays videos again, and shows the
     * amount that was restored. With nothing stored, only the balance is refreshed.
     */
    protected void onRestoreCreditSucceeded() {
        int credit = CallSettings.getInstance().getRestoreCredit();
        if (credit > 0) {
            CallSettings.getInstance().setRestoreCredit(0).commit();
            String info = String.format(getString(R.string.restore_rewarded_credit_succ), credit);
            AlertUtils.showMessage(context, info);
        }
        refreshMyCredit();
    }

    /**
     * Returns the server's spin value. Only on this instance's first call, and only when that
     * value is 0, is one drawn locally: 150–159 when MainActivity reports a first launch, else
     * 100–109; for example, nextInt(10) = 7 gives 107. The host must be MainActivity for that
     * call, and later zero values stay 0.
     */
    protected int nextRandValue() {
        int accountCredit = AccountManager.getInstance().getCreditInitial();

        if (accountCredit == 0 && randRequests < 1){
            boolean isFirstLaunchToday = ((MainActivity)getActivity()).isFirstLaunch();
            if (isFirstLaunchToday) {
                accountCredit = 150 + random.nextInt(10);
            } else {
                accountCredit = 100 + random.nextInt(10);
            }
        }
        randRequests++;
        return accountCredit;
    }

    protected void onAddCreditResult(int result) {
        // On success the slot advances and a survey request follows. Its result comes back as
        // event 18 in onSurveyResult.
        if (result == 0) {
            // The value for the next spin is requested right after a successful add.
            CallSettings.getInstance().nextSlot();
            AccountManager.getInstance().requestRandomCredit(0, CallSettings.getInstance().isAdLoaded());
            handler.sendEmptyMessage(MSG_ADD_RAND_CREDIT_SUCCEEDED);
        } else {
            // Failure unlocks taps and gives back the spin that onAnimationEnd took.
            clickable = true;
            handler.sendEmptyMessage(MSG_ADD_RAND_CREDIT_FAILED);
            remainingRandTimes++;
        }
    }

    /**
     * Ends a spin round. Taps are always unlocked, and a success also counts the round for
     * grantFifthWatchBonus.
     */
    protected void onRandRewardResult(int result) {
        int messageId;
        clickable = true;
        if (result == 0) {
            messageId = MSG_RAND_REWARD_SUCCEEDED;
        } else {
            messageId = MSG_RAND_REWARD_FAILED;
        }

        handler.sendEmptyMessage(messageId);
    }

    /**
     * Handles the type-6 reply to the rewarded video's credit add.
     */
    protected void onWatchAdResult(int result) {
        int messageId;

        if (result == 0) {
            messageId = MSG_WATCH_AD_SUCCEEDED;
        } else {
            messageId = MSG_ADD_REWARDED_CREDIT_FAILED;
        }

        handler.sendEmptyMessage(messageId);
    }

    protected void dispatchRestoreResult(int result) {
        int messageId;
        if (result == 0) {
            messageId = MSG_RESTORE_CREDIT_SUCCEEDED;
        } else {
            messageId = MSG_SCHEDULE_AUTO_RESTORE_CREDIT;
        }

        handler.sendEmptyMessage(messageId);
    }

    /**
     * Keeps the video's credit as the restore amount and retries the add in 5 s; until that
     * succeeds, tapping watch video restores instead of playing.
     */
    protected void onAddRewardedCreditFailed() {
        CallSettings.getInstance().setRestoreCredit(videoCredit).commit();

        String info = getString(R.string.add_rewarded_credit_failed);
        AlertUtils.showMessage(context, info);

        handler.removeMessages(MSG_AUTO_RESTORE_CREDIT);
        handler.sendEmptyMessageDelayed(MSG_AUTO_RESTORE_CREDIT, 5000);
    }

    protected void onAdRewardGranted() {
        showCreditDialog();
        refreshMyCredit();
    }

    /**
     * Sends the reserved data for another check; handleCustomResult matches the reply against
     * getRecommendReserved.
     */
    protected void reportPendingReward() {
        String info = CallSettings.getInstance().getRecommendReserved();
        if (!info.isEmpty()) {
            AccountManager.getInstance().requestVideoCreditCheck(info);
        }
    }

    protected void onRecheckSucceeded() {
        String info = String.format(getString(R.string.recheck_rewarded_credit_succ));
        AlertUtils.showMessage(context, info);
        refreshMyCredit();
    }

    /**
     * When a survey reply carries no credits, further queries are queued: 15 s after the first
     * such reply and 60 s after the second. From the third on, nothing is queued, and surveyCount
     * counts per instance.
     */
    protected void onSurveyResult(int result, Bundle data) {
        if (result != 0) {
            return;
        }

        int credits = data.getInt("survey_credits");
        if (credits > 0) {
            handler.sendEmptyMessage(MSG_REFRESH_MY_CREDIT_ONLY);
        } else {
            surveyCount++;
            if (surveyCount == 1) {
                handler.sendEmptyMessageDelayed(MSG_GET_WX_USERINFO, 15000);
            } else if (surveyCount == 2) {
                handler.sendEmptyMessageDelayed(MSG_GET_WX_USERINFO, 60000);
            }
        }
    }

    /**
     * Only the spin, check-in and video rows are toggled; the other rows stay clickable and are
     * stopped by the flag check in onClick.
     */
    protected void setClickableAll(boolean clickable) {
        scrollNumberContainer.setClickable(clickable);
        checkInLayout.setClickable(clickable);
        watchVideoLayout.setClickable(clickable);
    }

    /**
     * Checks run in order: an active cooldown returns silently, no spins left shows a dialog, and
     * then the daily cap is checked. Taps are locked only after all three pass.
     */
    protected void startSpin() {
        if (cooldownTimer.getRemaining() > 0) {
            return;
        }

        if (remainingRandTimes <= 0) {
            showRandChanceOutDialog();
            return;
        }

        if (AccountManager.getInstance().isDailyLimitReached()) {
            showTodayLimitDialog();
            return;
        }

        clickable = false;
        setClickableAll(clickable);

        pendingCredit = nextRandValue();
        // Fetched again for each spin, so onSpinAdResult uses the table current at this spin.
        rewardTable = AccountManager.getInstance().getRewards();

        if (pendingCredit > 0 && pendingCredit < 1000) {
            // Adds the last click-ad bonus and wraps to three digits: for example, 150 + 900 =
            // 1050 becomes 50. A sum of exactly 1000 becomes 0 and then fails the range check in
            // onAnimationEnd.
            pendingCredit = (pendingCredit + bonusCredit) % 1000;
            bonusCredit = 0;

            scrollNumberView.reset();
            // Splits the value into hundreds, tens and ones: for example, 157 gives 1, 5, 7.
            int[] digits = new int[3];
            digits[0] = (pendingCredit / 100);
            digits[1] = (pendingCredit % 100 / 10);
            digits[2] = (pendingCredit % 10);
            scrollNumberView.setTargetDigits(digits);
            scrollNumberView.startAnimation();
        } else {
            // An out-of-range value still animates to 000, so onAnimationEnd runs and reports the
            // failure; a fresh value is requested for the next try.
            AccountManager.getInstance().requestRandomCredit(0, CallSettings.getInstance().isAdLoaded());
            scrollNumberView.reset();
            int[] digits = new int[3];
            digits[0] = digits[1] = digits[2] = 0;
            scrollNumberView.setTargetDigits(digits);
            scrollNumberView.startAnimation();
        }
    }

    @Override
    public void onClose() {
        // The close time is the reference point for the fast-repeat check in AdStats.
        adStats.markRequestTime();

        loadClickAd();
    }

    protected void loadClickAd() {
        // The bonus and the tap unlock happen before the stats check, so any warning's cooldown
        // only blocks the next spin.
        AdManager.getInstance().showFirstAdWithCallback(getActivity(), SlotTypes.CLICK_SLOTS, new AdListener2() {
            @Override
            public void onAdLoaded(AdCallback result) {
                onSpinAdResult(result);

                adStats.recordResult(result);
                if (adStats.isHighClickRate()) {
                    handler.sendEmptyMessage(MSG_NOTIFY_WATCH_AD_FAILED);
                } else if (adStats.isMidClickRate() || adStats.hasLongClickStreak()) {
                    handler.sendEmptyMessage(MSG_NOTIFY_AD_TOO_HIGH);
                } else if (adStats.hasFastRepeat()) {
                    handler.sendEmptyMessage(MSG_NOTIFY_WATCH_AD_TOO_SHORT);
                }

                // setLoaded carries the clicked flag, and elapsed seconds is the ad's duration
                // truncated: for example, 12,900 ms gives 12.
                new CallEventBuilder().setUserId("slotclick")
                        .setPlacement(result.getPlacement())
                        .setAdType(result.getAdType())
                        .setNetwork(result.getNetwork())
                        .setLoaded(result.isClicked() == true ? 1 : 0)
                        .setElapsedSeconds((int)(result.getDurationMs() / 1000))
                        .setDeviceId(DeviceInfo.getKid(context))
                        .report();
            }

            @Override
            public void onAdFailed(AdCallback result, int code, String reason) {
                super.onAdFailed(result, code, reason);
                // No bonus, but the taps that startSpin disabled come back.
                onRandRewardResult(-1);
            }
        });
    }

    protected void refreshAll(Intent data) {
        refreshMyCredit();
        refreshSetPhoneVisibility();
    }

    protected void refreshMyCredit() {
        // Fills the my_credit_text format with the account balance.
        String text = String.format(context.getString(R.string.my_credit_text),
                AccountManager.getInstance().getBalance());
        creditText.setText(text);
    }

    protected void refreshMyCreditSimple() {
        refreshMyCredit();
    }

    protected void refreshWatchVideoCredit() {
        int credit = AccountManager.getInstance().getVideoCredit();
        String text = String.format(getString(R.string.watch_video_credit), credit);
        watchVideoCreditText.setText(text);
    }

    protected void refreshInstallAppVisibility() {
        // This also guards calls made before onCreateView has found the row.
        if (installAppLayout == null) {
            return;
        }
        if (AppRecommendSwitch.getInstance().canRecommand()) {
            installAppLayout.setVisibility(View.VISIBLE);
        } else {
            installAppLayout.setVisibility(View.GONE);
        }
    }

    public void refreshSetPhoneVisibility() {
        String userPhone = AccountManager.getInstance().getPhone();

        // The row shows only while the account has no phone number; null and empty count alike.
        if (userPhone != null && userPhone.length() > 0) {
            setPhoneLayout.setVisibility(View.GONE);
        } else {
            setPhoneLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void showSpinDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        CongratulationDialog dlg = new CongratulationDialog(activity);
        dlg.setCredit(pendingCredit);
        // This fragment is the close listener, so closing the dialog starts loadClickAd.
        dlg.setOnCloseListener(this);
        dlg.show();

        refreshMyCredit();
    }

    protected void showRandChanceOutDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.rand_chance_out));
        builder.setPositiveButton(getString(R.string.btn_i_know), null);
        builder.create().show();
    }

    protected void showTodayLimitDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int todayBalance = AccountManager.getInstance().getTodayBalance();
        builder.setMessage(String.format(getString(R.string.today_balance_limit), todayBalance));
        builder.setPositiveButton(getString(R.string.btn_i_know), null);
        builder.create().show();
    }

    protected void showVideoNotDoneDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.video_ad_not_done));
        builder.setPositiveButton(getString(R.string.btn_i_know), null);
        builder.create().show();
    }

    protected void showNeedRestore() {
        String info = getString(R.string.need_restore_rewarded_credit);
        AlertUtils.showMessage(context, info);
        // Tells the user and sends the restore add at once, without waiting for the 30 s schedule.
        sendRestoreCredit();
    }

    protected void showAdTooHighDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // start() uses the one-day default; the countdown loop begins when the button is pressed.
        cooldownTimer.start();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.click_ad_too_high));
        builder.setPositiveButton(getString(R.string.btn_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(MSG_SYNC_TIMER);
            }
        });

        builder.create().show();
    }

    protected void showAdBreakingDialog() {
        // requestCreditCheck is sent before the activity check, so it goes out even when the dialog
        // can't be shown.
        AccountManager.getInstance().requestCreditCheck();

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // one day
        cooldownTimer.startTimer(24 * 60 * 60 * 1000);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.ad_breaking_bottom_line));
        builder.setPositiveButton(getString(R.string.btn_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(MSG_SYNC_TIMER);
            }
        });

        builder.create().show();
    }


    protected void showWatchAdTooShort() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // two minutes
        cooldownTimer.startTimer(2 * 60 * 1000);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.watch_ad_too_short));
        builder.setPositiveButton(getString(R.string.btn_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(MSG_SYNC_TIMER);
            }
        });

        builder.create().show();
    }

    protected void showCreditDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // No close listener is set, so closing this dialog does not start a click ad.
        CongratulationDialog dlg = new CongratulationDialog(activity);
        dlg.setCredit(videoCredit);
        dlg.show();
    }

    // Maps an ad result to an index into the reward table.
    protected int classifyClick(long durationMs, boolean clicked, boolean rewarded, int adType) {
        // For ad types 8 and 16 (rewarded and rewarded interstitial), the rewarded flag decides
        // the upper tiers instead of the clicked flag.
        boolean legacyMode = adType == 8 || adType == 16;
        if (legacyMode) {
            if (rewarded) {
                if (durationMs > 20000) {
                    return 4;
                }
                return 3;
            }
            // Tiers by duration: up to 10 s is 0, up to 20 s is 1, and longer is 2. With the
            // deciding flag set, it is 3 up to 20 s and 4 beyond: for example, a 25 s ad with the
            // flag set gives 4.
            if (durationMs <= 10000) {
                return 0;
            }
            if (durationMs <= 20000) {
                return 1;
            }
            return 2;
        }
        // Other ad types decide on the clicked flag, with the same thresholds.
        if (clicked) {
            if (durationMs > 20000) {
                return 4;
            }
            return 3;
        }
        if (durationMs <= 10000) {
            return 0;
        }
        if (durationMs <= 20000) {
            return 1;
        }
        return 2;
    }

    /**
     * Turns the click ad into the next spin's bonus. For example, with table {0, 5, 10, 20, 50}, a
     * clicked 15 s ad gives index 3 and a bonus of 20.
     */
    protected void onSpinAdResult(AdCallback adResult) {
        rewardIndex = classifyClick(adResult.getDurationMs(), adResult.isClicked(),
                adResult.isRewarded(), adResult.getAdType());

        clickDurationSec = (int)(adResult.getDurationMs() / 1000);

        // A null table, or one too short for the tier, gives no bonus and index -1.
        if (rewardTable != null && rewardIndex < rewardTable.length) {
            currentReward = rewardTable[rewardIndex];
        } else {
            currentReward = 0;
            rewardIndex = INVALID_REWARD_INDEX;
        }

        // A zero entry above tier 0 is also marked invalid, while tier 0 keeps its index with zero
        // reward.
        if (currentReward == 0 && rewardIndex > 0) {
            rewardIndex = INVALID_REWARD_INDEX;
        }

        bonusCredit = currentReward;

        // The round always ends as a success here, which unlocks taps and counts toward
        // grantFifthWatchBonus.
        onRandRewardResult(0);
    }

    /**
     * Only a rewarded finish starts polling. The loading dialog stays up until onRewardDone, and
     * any earlier one is dismissed first so only one is tracked.
     */
    protected void onWatchVideoAd(AdCallback adResult) {
        if (adResult.isRewarded()) {
            pendingAction = 6;
            if (adDialog != null) {
                LoadingDialogs.dismissDialog(adDialog);
                adDialog = null;
            }
            adDialog = LoadingDialogs.showLoading(context);
            retryCount = 1;
            // The first credit check waits 1 s before polling through requestVideoCreditCheck.
            handler.sendEmptyMessageDelayed(MSG_ADD_REWARDED_CREDIT, 1000);
        } else {
            showVideoNotDoneDialog();
        }
    }

    protected void onWatchVideoClicked() {
        String callbackData = AccountManager.getInstance().getCustomData();
        videoCredit = AccountManager.getInstance().getVideoCredit();

        boolean videoAdLoaded = AdManager.getInstance().isReady("WatchVideoRewarded");
        // The video is offered only when the server has supplied callback data, the ad is ready,
        // and the credit is 1–1999.
        if (!callbackData.isEmpty() && videoAdLoaded && videoCredit > 0 && videoCredit < 2000) {
            String uid = AccountManager.getInstance().getUid();
            // The verification user id is the account uid plus the suffix "_1"; the callback data
            // goes as the custom data, in the order AdManager hands them to the SDK's setters.
            String param = uid + "_1";

            AdManager.getInstance().showAdWithParams(getActivity(), "WatchVideoRewarded", new AdListener2() {
                @Override
                public void onAdLoaded(AdCallback result) {
                    onWatchVideoAd(result);
                }
            }, param, callbackData);
        } else {
            Toast.makeText(getActivity(), getString(R.string.watch_video_no_ad), Toast.LENGTH_SHORT).show();

            if (!videoAdLoaded) {
                // showAd gets a null listener when the ad is not ready, so nothing from that call
                // comes back here.
                AdManager.getInstance().showAd(getActivity(), "WatchVideoRewarded", null);
            }

            // With no callback data, new video credit data is requested, unless the account
            // reports it is busy.
            if (callbackData.isEmpty() && !AccountManager.getInstance().isBusy()){
                AccountManager.getInstance().requestVideoCredit();
            }
        }
    }

    protected void openSetPhone() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SetPhoneActivity.class);
        startActivityForResult(intent, EXTERNAL_REQUEST_DATA_SET_ACTIVITY_RESULT);
    }

    protected void openBuyCredits() {
        Intent intent = new Intent();
        intent.setClass(context, BuyCreditsActivity.class);
        startActivity(intent);
    }

    /**
     * While the cooldown runs, the row is disabled and shows mm:ss; otherwise it is enabled and
     * shows the spins left. setEnabled is called only when the state changes.
     */
    protected void refreshRemainingCount() {
        String countText;
        if (cooldownTimer.getRemaining() > 0) {
            if (remainCountLayout.isEnabled()) {
                remainCountLayout.setEnabled(false);
            }
            countText = cooldownTimer.formatRemaining();
        } else {
            if (!remainCountLayout.isEnabled()) {
                remainCountLayout.setEnabled(true);
            }

            String format = context.getString(R.string.remaining_rand_times);
            countText = String.format(format, remainingRandTimes);
        }

        remainingCountText.setText(countText);
    }

    /**
     * Shows the lowest and highest check-in credit, or 100–1500 when no values are stored: for
     * example, {200, 50, 800} shows 50–800.
     */
    public void refreshCheckinRange() {
        int minCredit = 100;
        int maxCredit = 1500;

        int[] codes = CallSettings.getInstance().getSignCredits();

        if (codes != null && codes.length > 0) {
            minCredit = codes[0];
            maxCredit = codes[0];
            for (int code: codes) {
                if (code < minCredit) {
                    minCredit = code;
                }
                if (code > maxCredit) {
                    maxCredit = code;
                }
            }
        }

        String format = context.getString(R.string.checkin_credits_region);
        String creditsText = String.format(format, minCredit, maxCredit);
        checkinCreditsText.setText(creditsText);
    }

    /**
     * Per-device click statistics for the spin ad. loadClickAd checks them in order: high click
     * rate, then mid rate or long streak, then fast repeat. Only the first match raises a warning.
     */
    protected class AdStats {
        /**
         * Total at the last save; recordResult saves again once 5 more results have been counted.
         */
        protected int lastSavedTotal = 0;
        protected int successCount = 0;
        protected int totalCount = 0;
        protected int consecutiveClicks = 0;
        protected double clickRate = 0;
        protected long lastRequestTime = 0;
        /**
         * Counts results in a row that came within 5 s of the dialog close; a single slower result
         * resets it to 0.
         */
        protected long quickRepeatCount = 0;

        /**
         * Only the two counters are restored. The streaks, clickRate and the request time start
         * fresh each session, so clickRate stays 0 until the first recordResult.
         */
        public void load() {
            lastSavedTotal = CallSettings.getInstance().getInt("adscs", 0);
            totalCount = lastSavedTotal;
            successCount = CallSettings.getInstance().getInt("adccs", 0);
        }

        /**
         * Requires 15 or more clicked results and a click rate of at least 40%. This is the
         * strictest tier and leads to the one-day lock in showAdBreakingDialog.
         */
        public boolean isHighClickRate() {
            return successCount >= 15 && clickRate >= 0.4;
        }

        /**
         * Needs at least 6 clicks and a 15% rate: for example, 6 of 40 gives exactly 0.15 and
         * passes.
         */
        public boolean isMidClickRate() {
            return successCount >= 6 && clickRate >= 0.15;
        }

        public boolean hasLongClickStreak() {
            return consecutiveClicks >= 6;
        }

        public boolean hasFastRepeat() {
            return quickRepeatCount >= 3;
        }

        public void recordResult(AdCallback result) {
            totalCount += 1;
            if (result.isClicked()) {
                successCount += 1;
                // consecutiveClicks goes up on a clicked result and is reset on an unclicked one.
                // hasLongClickStreak therefore fires after 6 clicked results in a row.
                consecutiveClicks += 1;
            } else {
                consecutiveClicks = 0;
            }

            // This is the clicked share over all results counted, including those loaded from
            // settings. Example: 6 clicked out of 20 gives 0.3, which meets the mid threshold once
            // successCount >= 6.
            clickRate = successCount * 1.0 / totalCount;

            long now = System.currentTimeMillis();
            // With no close time recorded yet (0), a result never counts as quick.
            if (lastRequestTime != 0 && now - lastRequestTime <= 5000) {
                quickRepeatCount += 1;
            } else {
                quickRepeatCount = 0;
            }

            if (totalCount - lastSavedTotal >= 5) {
                lastSavedTotal = totalCount;
                save();
            }
        }

        public void markRequestTime() {
            // Set from onClose, just before the click ad is requested.
            lastRequestTime = System.currentTimeMillis();
        }

        /**
         * Called every 5 results and from onDestroy; it writes both counters under the keys load
         * reads.
         */
        public void save() {
            CallSettings.getInstance().putInt("adscs", totalCount);
            CallSettings.getInstance().putInt("adccs", successCount);
        }
    }

    /**
     * Lock on spinning, stored as a start time and a duration under "addt" and "addv" so restore
     * can rebuild it after a restart. remainingMs changes only in startTimer, restore and tick,
     * and getRemaining returns that cached value.
     */
    protected class CooldownTimer {
        /**
         * One day in milliseconds, used by start().
         */
        protected int defaultDuration = 24 * 60 * 60 * 1000;

        protected long startTime = 0;
        protected long remainingMs = 0;
        protected long durationMs = 0;

        public void start() {
            startTimer(defaultDuration);
        }

        public void startTimer(int ms) {
            startTime = System.currentTimeMillis();
            remainingMs = durationMs = ms;

            CallSettings.getInstance()
                    .putLong("addt", startTime)
                    .putLong("addv", durationMs)
                    .commit();
        }

        /**
         * Remaining milliseconds from the elapsed time, clamped to 0..durationMs; a clock set back
         * gives the full duration. For example, duration 120,000 started 30,000 ms ago gives
         * 90,000.
         */
        protected int computeRemaining(long startTimeMs) {
            long deltaMs = System.currentTimeMillis() - startTimeMs;
            if (deltaMs < 0) {
                deltaMs = 0;
            }
            long clipped = deltaMs > durationMs ? durationMs : deltaMs;
            return (int)(durationMs - clipped);
        }

        public long getRemaining() {
            return remainingMs;
        }

        public String formatRemaining() {
            // Minutes are not wrapped into hours, so a full day shows 1440:00, and 90,500 ms shows
            // 01:30.
            long totalSeconds = remainingMs / 1000;
            long minutes = totalSeconds / 60;
            long seconds = totalSeconds % 60;
            return String.format("%02d:%02d", minutes, seconds);
        }

        public void restore() {
            startTime = CallSettings.getInstance().getLong("addt", 0);
            durationMs = CallSettings.getInstance().getLong("addv", 0);

            // A start of 0 means no lock was ever stored.
            if (startTime == 0) {
                remainingMs = 0;
            } else {
                remainingMs = computeRemaining(startTime);
            }
        }

        public void tick() {
            // Does nothing once remainingMs is 0, so an ended lock stays ended until startTimer is
            // called again.
            if (startTime > 0 && remainingMs > 0) {
                remainingMs = computeRemaining(startTime);
            }
        }
    }

    /**
     * Matches the reply's custom data first against the live video and then against the data
     * reserved after an earlier failure; replies that match neither are ignored.
     */
    protected void handleCustomResult(int result, Bundle data) {
        String currentData = data.getString("custom_data");
        if (currentData.isEmpty()) {
            return;
        }
        boolean isSucceed = false;
        boolean isFailed = false;

        String expectedData = CallSettings.getInstance().getRecommendReserved();

        if (currentData.equals(AccountManager.getInstance().getCustomData())) {
            if (result == 0) {
                int successed = data.getInt("successed");
                // successed is -1 for a final failure, 0 while still pending, and 1 once credited.
                if (successed == -1) {
                    isFailed = true;
                } else if (successed == 0) {
                    // Pending replies are polled again with a growing delay: from retryCount 1 it
                    // waits 2 s, then 3 s, and a third pending reply counts as failure, so at most
                    // three checks are made.
                    if (retryCount >= 3) {
                        isFailed = true;
                    } else {
                        retryCount++;
                        handler.sendEmptyMessageDelayed(MSG_ADD_REWARDED_CREDIT, retryCount * 1000);
                    }
                } else if(successed == 1) {
                    isSucceed = true;
                }
            } else {
                isFailed = true;
            }

            // Failure and success both reset retryCount and reach onRewardDone, which closes the
            // loading dialog.
            if (isFailed) {
                retryCount = 0;
                handler.sendEmptyMessage(MSG_REWARDED_CREDIT_FAILED);
                return;
            }

            if (isSucceed) {
                retryCount = 0;
                handler.sendEmptyMessage(MSG_REWARDED_CREDIT_OK);
                return;
            }
        } else if (currentData.equals(expectedData)){
            // For reserved data, -1 and 1 clear the reservation; a pending 0, or a failed request,
            // keeps it for the check made when the view is next built.
            if (result == 0) {
                int successed = data.getInt("successed");
                if (successed == -1) {
                    CallSettings.getInstance().setRecommendReserved("").commit();
                } else if(successed == 1) {
                    CallSettings.getInstance().setRecommendReserved("").commit();
                    handler.sendEmptyMessage(MSG_RECHECK_RESTORE_SUCCEED);
                }
            }
        }
    }

    /**
     * On failure, the live custom data is reserved so that reportPendingReward can check it later.
     * Both outcomes request fresh video credit data for the next video.
     */
    protected void onRewardDone(boolean ok) {
        if (adDialog != null) {
            LoadingDialogs.dismissDialog(adDialog);
            adDialog = null;
        }

        if (ok) {
            showCreditDialog();
            refreshMyCredit();
        } else {
            CallSettings.getInstance()
                    .setRecommendReserved(AccountManager.getInstance().getCustomData())
                    .commit();
            ToastUtil.show(context, R.string.add_rewarded_credit_failed, Toast.LENGTH_LONG);
        }

        pendingAction = -1;
        AccountManager.getInstance().requestVideoCredit();
    }

    /**
     * On the fifth successful spin round in this instance, shows FiveStarDialog when the group tip
     * position is still 0, and moves it to 1 so this check fails next time.
     */
    protected void grantFifthWatchBonus() {
        watchCount++;
        if (watchCount == 5) {
            int groupTipPos = CallTipPreferences.getInstance().getGroupTipPos();
            if (groupTipPos == 0) {
                CallTipPreferences.getInstance().setGroupTipPos(groupTipPos + 1);
                new FiveStarDialog(context).show();
            }
        }
    }
}
