/*
 * Shows a full-screen native ad and keeps the user on it until a countdown reaches zero. onCreate
 * reads an ad position id and a listener from the shared DataCache, asks AdManager for a loaded ad
 * handle, and binds the ad into an inflated NativeAdView inside the placeholder. A Handler then
 * ticks once a second, lowering remainingSeconds and refreshing the countdown label. Back presses
 * and taps on the label close the screen only once the count is zero. onDestroy cancels pending
 * ticks and destroys the ad handle.
 */
package me.freecall.callindia.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.account.AccountManager;
import ad.core.AdListener2;
import ad.core.AdManager;
import ad.holder.AdLoaderHandle;
import me.freecall.callindia.ad.DataCache;
import net.whatscall.freecall.R;

public class NativeAdActivity extends AppCompatActivity {
    /**
     * The caller must put the position id (a String) and the listener (an AdListener2) into
     * DataCache under these keys before starting the activity, because onCreate casts them to
     * those types.
     */
    public static String positionIdKey = "ntposid";
    public static String listenerKey = "ntsckb";

    protected NativeAdView adView;
    protected AdLoaderHandle nativeAdHandle;
    /**
     * Zero is the only value that lets the user leave. onCreate replaces this default with the
     * account's configured show time.
     */
    protected int remainingSeconds = 5;
    protected TextView countDownView;
    protected Handler tickHandler;
    protected static int MSG_TICK = 1;

    /**
     * Looks up each asset view in the layout and registers it with the NativeAdView so the SDK
     * knows which view shows which asset. Headline, body and call to action are always filled in.
     * A missing icon is set to GONE, which frees its space. Other missing optional assets are set
     * to INVISIBLE, which keeps the layout stable.
     */
    protected void bindNativeAd(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView imageView = adView.findViewById(R.id.ad_image);
        adView.setMediaView(mediaView);
        // The media view shows the main creative, so the separate image view is hidden.
        imageView.setVisibility(View.GONE);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        String headline = nativeAd.getHeadline();
        ((TextView) adView.getHeadlineView()).setText(headline);

        String body = nativeAd.getBody();
        ((TextView) adView.getBodyView()).setText(body);

        String cta = nativeAd.getCallToAction();
        ((Button) adView.getCallToActionView()).setText(cta);

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            Drawable drawable = nativeAd.getIcon().getDrawable();
            ((ImageView) adView.getIconView()).setImageDrawable(drawable);
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            String price = nativeAd.getPrice();
            ((TextView) adView.getPriceView()).setText(price);
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            String store = nativeAd.getStore();
            ((TextView) adView.getStoreView()).setText(store);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            float rating = nativeAd.getStarRating().floatValue();
            ((RatingBar) adView.getStarRatingView())
                    .setRating(rating);
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            String advertiser = nativeAd.getAdvertiser();
            ((TextView) adView.getAdvertiserView()).setText(advertiser);
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Hand the populated view and its ad over to the SDK.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Positive counts are formatted into the seconds string. At zero the label switches to the
     * close text. A negative count leaves the label unchanged.
     */
    protected void updateCountDown() {
        if (remainingSeconds > 0) {
            String countString = String.format(getString(R.string.count_down_second), remainingSeconds);
            countDownView.setText(countString);
        } else if (remainingSeconds == 0) {
            countDownView.setText(getString(R.string.close_native_ad));
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press does nothing while the countdown is still running.
        if (remainingSeconds == 0) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_ad);

        DataCache cache = DataCache.getInstance();
        // With no cache there is no position id or listener, so the activity closes straight away.
        if (cache == null) {
            finish();
            return;
        }

        String posId = (String) cache.getData(positionIdKey);
        AdListener2 adListener = (AdListener2) cache.getData(listenerKey);

        nativeAdHandle = AdManager.getInstance().loadAd(this, posId, adListener);
        // On early exit nativeAdHandle stays null and tickHandler is never created, and the null
        // checks in onDestroy depend on that.
        if (nativeAdHandle == null) {
            finish();
            return;
        }

        NativeAd nativeAd = nativeAdHandle.getAd();
        remainingSeconds = AccountManager.getInstance().getNativeAdShowTime();

        adView = (NativeAdView) getLayoutInflater().inflate(R.layout.view_native_ad, null);
        bindNativeAd(nativeAd, adView);
        ViewGroup adPlace = (FrameLayout) findViewById(R.id.ad_place_holder);
        // Clears anything already in the placeholder so that only the freshly bound ad is shown.
        adPlace.removeAllViews();
        adPlace.addView(adView);

        countDownView = findViewById(R.id.count_down);
        updateCountDown();

        // Once the countdown ends, the countdown label also serves as the close button.
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remainingSeconds == 0) {
                    finish();
                }
            }
        });

        // Each tick lowers the count by one, never below zero, and redraws the label. It
        // reschedules itself only while time remains. For example, starting at 3, ticks at 1, 2
        // and 3 seconds give 2, 1 and 0. The third tick shows the close text and posts nothing
        // further.
        tickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TICK) {
                    if (remainingSeconds > 0) {
                        remainingSeconds -= 1;
                    }
                    updateCountDown();
                    if (remainingSeconds > 0) {
                        tickHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    }
                }
            }
        };
        // The first tick is delayed one second, so the starting value stays on screen for a full
        // second.
        tickHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tickHandler != null) {
            // Drops the queued tick so the handler cannot update views after the activity is
            // destroyed.
            tickHandler.removeMessages(MSG_TICK);
        }
        if (nativeAdHandle != null) {
            nativeAdHandle.destroy();
        }
    }
}
