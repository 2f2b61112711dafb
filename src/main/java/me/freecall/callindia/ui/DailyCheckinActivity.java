/*
 * Shows a seven-day check-in strip and runs the check-in request. refreshDays reads the streak
 * from CheckinState and the per-day rewards from CallSettings, then colors each day's container,
 * text, point label and icon; it runs in onCreate and again before the reward dialog opens. A
 * button click goes ahead only when an interstitial ad is ready and no request is pending; it then
 * registers the activity with AccountManager and requests the sign credit. The reply reaches
 * onResult, which hands it to the main-thread handler as message 1 (credit in arg1) or message 2
 * (failure). Closing the congratulation dialog then shows an interstitial ad.
 */
package me.freecall.callindia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.account.AccountManager;
import app.account.CallSettings;
import app.account.ResultCallback;

import ad.core.AdManager;
import ad.core.SlotTypes;

import app.account2.CallReporter;

import me.freecall.callindia.CallIndiaApplication;

import data.CheckinState;

import net.whatscall.freecall.R;

/**
 * show daily checkin activity
 */
public class DailyCheckinActivity extends AppCompatActivity implements OnClickListener,
        ResultCallback, CongratulationDialog.OnCloseListener {

    /**
     * Position i of this array and of the three arrays below belongs to day i + 1. refreshDays
     * reads indexes 0 to 6 of each, so every array must hold seven ids in the same day order.
     */
    protected static int[] dayContainerIds = {
            R.id.day_container_1,
            R.id.day_container_2,
            R.id.day_container_3,
            R.id.day_container_4,
            R.id.day_container_5,
            R.id.day_container_6,
            R.id.day_container_7
    };

    protected static int[] dayTextIds = {
            R.id.day_text_1,
            R.id.day_text_2,
            R.id.day_text_3,
            R.id.day_text_4,
            R.id.day_text_5,
            R.id.day_text_6,
            R.id.day_text_7
    };

    protected static int[] dayIconIds = {
            R.id.day_icon_1,
            R.id.day_icon_2,
            R.id.day_icon_3,
            R.id.day_icon_4,
            R.id.day_icon_5,
            R.id.day_icon_6,
            R.id.day_icon_7
    };

    protected static int[] dayPointIds = {
            R.id.day_point_1,
            R.id.day_point_2,
            R.id.day_point_3,
            R.id.day_point_4,
            R.id.day_point_5,
            R.id.day_point_6,
            R.id.day_point_7,
    };

    protected Button checkinButton;

    /**
     * Set by showCheckinDialog and dropped again in onClose.
     */
    protected CongratulationDialog checkinDialog;

    /**
     * Created in onCreate on the main thread. onResult sends to it so that the dialog and toasts
     * are shown on that thread, so it must exist before any reply arrives.
     */
    protected Handler handler;

    /**
     * Cleared when a check-in request is sent and set again by the type 8 reply, so clicks in
     * between are ignored and only one request is outstanding at a time.
     */
    protected boolean checkinEnabled = true;

    /* (non-Javadoc)
     * @see app.account.ResultCallback#onResult(int, int, android.os.Bundle)
     */
    @Override
    public void onResult(int type, int result, Bundle extra) {
        // Only type 8 replies are handled here; result 0 counts as success and any other value as
        // failure.
        if (type == 8) {
            if (result == 0) {
                // send to ui thread and show dialog
                Message msg = Message.obtain();
                msg.what = 1;
                // The granted credit comes from the sign_credit extra, so a success reply must
                // carry a non-null extra bundle.
                msg.arg1 = extra.getInt("sign_credit");

                // call success
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(2);
            }
            // enable checkin click listener
            checkinEnabled = true;
        }
    }

    /* (non-Javadoc)
     * @see app.account.ResultCallback#canHandle(int, int)
     */
    @Override
    public boolean canHandle(int type, int callerTag) {
        // Only untagged replies pass this filter, successes and failures alike.
        return (callerTag == 0);
    }

    protected void showCheckinFailed() {
        String msgStr = getResources().getString(R.string.checkin_failed);
        Toast.makeText(this, msgStr, Toast.LENGTH_LONG).show();
    }

    /**
     * The strip is redrawn first so the day just claimed shows its new state behind the dialog.
     * The dialog reports its closing through onClose, which triggers the ad.
     */
    protected void showCheckinDialog(int credit) {
        // update days
        refreshDays();

        // show credit dialog
        checkinDialog = new CongratulationDialog(this);
        checkinDialog.setOnCloseListener(this);
        checkinDialog.setCredit(credit);
        checkinDialog.show();
    }

    /**
     * checkinDays ends up between 0 and 7, and checkinStatus is the gap in days since the last
     * check-in, where 0 means today.
     */
    protected void refreshDays() {
        int checkinDays = CheckinState.getCheckInCount();
        // if checkin days > 7 then the last day should be highter
        if (checkinDays > 7) {
            checkinDays = 7;
        }
        int checkinStatus = CheckinState.getGapDayFromLastCheckIn();
        if (checkinStatus > 1) {
            // not begin a checkin(the first day?)
            checkinDays = 0;
        }
        // already checkin 7 days, got all gift yesterday
        if (checkinDays == 7 && checkinStatus == 1) {
            checkinDays = 0;
        }

        // get colors
        int blueBgColor = getResources().getColor(R.color.day_container_bg_blue);
        int textColor = getResources().getColor(R.color.text_gray_gray);
        int whiteColor = getResources().getColor(R.color.white_color);
        // last day index already checked in
        int logicCheckinDays = checkinDays - (checkinStatus == 0 ? 1 : 0) - 1;
        int darkCheckinDays = checkinDays - 1;
        int blueIndex = checkinDays;
        if (checkinStatus == 0) {
            blueIndex = darkCheckinDays;
        } else if (checkinStatus == 1) {
            // the next day to check in is highlighted
        } else {
            // After a broken streak, logic is -1, so no day is done and day 1 is highlighted.
            blueIndex = 0;
        }

        // get rewards
        int[] rewards = CallSettings.getInstance().getSignCredits();
        // Falls back to 100 per day when the settings give no list or fewer than seven values; a
        // longer list only has its first seven entries used.
        if (rewards == null || rewards.length < 7) {
            rewards = new int[] {
                    100, 100, 100, 100, 100, 100, 100
            };
        }

        for (int i = 0; i < 7; i++) {
            // container
            View container = findViewById(dayContainerIds[i]);
            // Done days always get the white background; among the remaining days only the
            // blueIndex day turns blue.
            if (i <= logicCheckinDays) {
                container.setBackgroundColor(whiteColor);
            } else {
                container.setBackgroundColor(blueIndex == i ? blueBgColor : whiteColor);
            }

            // text
            TextView text = (TextView) findViewById(dayTextIds[i]);
            if (i <= logicCheckinDays) {
                text.setTextColor(textColor);
            } else {
                text.setTextColor(blueIndex == i ? whiteColor : textColor);
            }

            TextView point = (TextView) findViewById(dayPointIds[i]);
            if (i <= logicCheckinDays) {
                point.setTextColor(textColor);
            } else {
                point.setTextColor(blueIndex == i ? whiteColor : textColor);
            }
            point.setText("" + rewards[i]);

            // icon
            ImageView icon = (ImageView) findViewById(dayIconIds[i]);
            if (i <= logicCheckinDays) {
                icon.setImageResource(R.drawable.checkin_ok_yellow);
            } else {
                // The highlighted day shows a white tick when today's check-in is done and a white
                // not-claimed icon otherwise; every other pending day shows the yellow not-claimed
                // icon.
                icon.setImageResource(blueIndex == i
                        ? (checkinStatus == 0
                                ? R.drawable.checkin_ok_white
                                : R.drawable.checkin_not_get_white)
                        : R.drawable.checkin_not_get_yellow);

            }
        }

        // A check-in made today disables the button; this method only disables it and never
        // enables it again.
        if (checkinStatus == 0) {
            checkinButton.setEnabled(false);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.daily_checkin_btn) {
            if (!checkinEnabled) {
                // should not begin new checkin
                return;
            }

            AdManager ads = AdManager.getInstance();
            String[] adSlots = SlotTypes.interstitialSlots;
            // The credit request goes out only when an interstitial slot is ready. Otherwise
            // showAds is asked to show one and a toast reports that no ad is available, leaving
            // checkinEnabled untouched so the user can tap again.
            if (ads.isAnyReady(adSlots)) {
                // mark checkin not enabled
                checkinEnabled = false;

                // begin checkin
                AccountManager am = AccountManager.getInstance();
                // Registering before the request lets the type 8 reply reach onResult; the
                // listener is removed in onDestroy.
                am.addListener(this);
                am.requestSignCredit();
            } else {
                // show ad
                AdManager.getInstance().showAds(this, adSlots, null);

                // no ad available
                String msg = getResources().getString(R.string.checkin_error_no_ad);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_checkin);

        // A recreated instance closes itself instead of rebuilding the strip, so handler and
        // checkinButton are set only on a fresh start.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        // Paired with the same call in onResume and with clearCurrentActivity in onDestroy.
        CallIndiaApplication.setCurrentActivity(this);

        // init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // set nav icon
        toolbar.setNavigationIcon(R.drawable.toolbar_back);

        // add navigate back event listener
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // set listen for checkin button
        checkinButton = (Button) findViewById(R.id.daily_checkin_btn);
        checkinButton.setOnClickListener(this);

        // handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showCheckinDialog(msg.arg1);
                        break;
                    case 2:
                        showCheckinFailed();
                        break;
                    default:
                        break;
                }
            }
        };

        // refresh days view
        refreshDays();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(this);

        CallIndiaApplication.clearCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CallIndiaApplication.setCurrentActivity(this);
    }

    /* (non-Javadoc)
     * @see me.freecall.callindia.ui.CongratulationDialog.OnCloseListener#onClose()
     */
    @Override
    public void onClose() {
        // The dialog reference is dropped first; a CallReporter tagged checkin is passed as the
        // callback for the ad.
        checkinDialog = null;
        // show ad after the dialog is closed
        AdManager.getInstance().showFirstAdWithCallback(this,
                SlotTypes.interstitialSlots,
                new CallReporter("checkin", this));
    }
}
