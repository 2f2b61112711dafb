/*
 * Shows a native ad full screen, taking the NativeAd and its close listener from the shared
 * DataCache under AdDefine keys; it finishes at once if the cache or the ad is missing. A Handler
 * counts down once per second from AccountManager's native-ad show time. The countdown label shows
 * the remaining seconds and then a close label, and it closes the screen only when tapped after
 * reaching zero. onDestroy stops the countdown and reports the close to the listener.
 */
package me.freecall.callindia.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.List;

import me.freecall.callindia.R;
import me.freecall.callindia.ad.AdDefine;
import me.freecall.callindia.ad.DataCache;
import me.freecall.callindia.ad.NativeAdListener;
import me.freecall.callindia.core.AccountManager;

public class FaceBookNativeAdActivity extends AppCompatActivity {
    protected Handler mHandler;
    protected static int MSG_COUNT_DOWN = 1;

    protected NativeAdListener mListener;
    protected NativeAd mNativeAd;
    protected TextView mCountDownView;

    /**
     * Seconds left before the ad can be closed; replaced in onCreate by the account's configured
     * value.
     */
    protected int mCountDown = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_native_ad);

        DataCache cache = DataCache.getInstance();
        if (cache == null) {
            finish();
            return;
        }

        mNativeAd = (NativeAd)cache.getData(AdDefine.KEY_FB_NATIVE_AD);
        if (mNativeAd == null) {
            finish();
            return;
        }

        // May be null; onDestroy checks for this before notifying.
        mListener = (NativeAdListener)cache.getData(AdDefine.KEY_FB_NATIVE_AD_LISTENER);

        mCountDown = AccountManager.getInstance().getNativeAdShowTime();
        mCountDownView = findViewById(R.id.count_down);
        // Shows the starting value right away, since the first tick only comes after one second.
        setCountDownText();

        mCountDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the countdown are ignored; with a show time of 5, the screen can be
                // closed only after five ticks, about five seconds.
                if (mCountDown == 0) {
                    finish();
                }
            }
        });

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_COUNT_DOWN) {
                    // The guard stops the value going below zero, e.g. a starting value of 0 stays
                    // 0 and the close text is shown on the first tick.
                    if (mCountDown > 0) {
                        mCountDown--;
                    }
                    setCountDownText();
                    // Schedules the next tick only while time remains, so the loop stops by itself
                    // at zero.
                    if (mCountDown > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    }
                }
            }
        };
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);

        inflateAd(mNativeAd);
    }

    private NativeAdLayout nativeAdLayout;

    private void inflateAd(NativeAd nativeAd) {
        // Detaches the ad from any view it was registered with before, so it can be registered
        // with this screen's layout.
        nativeAd.unregisterView();
        // Add the Ad view into the ad container.

        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(FaceBookNativeAdActivity.this);

        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.facebook_native_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The ad options view is built against the NativeAdLayout and put first in its container
        // after the container is cleared, so only one copy is shown.
        AdOptionsView adOptionsView = new AdOptionsView(FaceBookNativeAdActivity.this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are clickable; the rest of the ad view is
        // not in this list.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    protected void setCountDownText() {
        if (mCountDown > 0) {
            // The count_down_second string is used as a format string with the seconds as its
            // argument.
            String text = String.format(getString(R.string.count_down_second), mCountDown);
            mCountDownView.setText(text);
        } else if (mCountDown == 0) {
            mCountDownView.setText(getString(R.string.close_native_ad));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops any pending tick so the Handler does not update views of a destroyed activity.
            mHandler.removeMessages(MSG_COUNT_DOWN);
        }
        if (mListener != null) {
            // Passes the ad back so the listener knows which native ad was closed.
            mListener.onNativeAdClose(mNativeAd);
        }
    }
}
