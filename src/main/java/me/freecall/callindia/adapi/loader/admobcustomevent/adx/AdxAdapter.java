/*
 * Custom-event mediation adapter for the ads SDK. It reports initialization as complete at once
 * and leaves native ads to the base Adapter's behaviour. Each rewarded or interstitial request
 * goes to a new loader object, which receives the configuration and the SDK's load callback. The
 * loaders report success or failure through that callback, and the adapter keeps no state between
 * requests.
 */
package me.freecall.callindia.adapi.loader.admobcustomevent.adx;

import android.content.Context;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.VersionInfo;

import adloader.InterstitialLoader;
import adloader.RewardedLoader;

import java.util.List;

public class AdxAdapter extends Adapter {

    /**
     * This adapter will always be a success since no real initialization is taking place.
     */
    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> list) {
        // Called synchronously, so the SDK sees success before initialize returns; the context and
        // configuration list are not read.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    /**
     * Loads a native ad. For implementation details, see {@link MediationAdapter#loadNativeAd}.
     */
    @Override
    public void loadNativeAd(final MediationNativeAdConfiguration adConfiguration,
                             final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        // No native loader is built here; the request passes to the superclass implementation
        // unchanged.
        super.loadNativeAd(adConfiguration, callback);
    }

    /**
     * Loads a rewarded video ad. For implementation details, see {@link
     * MediationAdapter#loadRewardedAd}.
     */
    @Override
    public void loadRewardedAd(final MediationRewardedAdConfiguration adConfiguration, final
    MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // A new loader per request keeps concurrent rewarded loads independent; the adapter holds
        // no reference to it after load() is called.
        RewardedLoader rewardedLoader = new RewardedLoader(adConfiguration, callback);
        rewardedLoader.load();
    }

    /**
     * Loads an interstitial ad. For implementation details, see {@link MediationAdapter#loadInterstitialAd}.
     */
    @Override
    public void loadInterstitialAd(final MediationInterstitialAdConfiguration adConfiguration,
                                   final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        // Same pattern as for rewarded ads: one loader per interstitial request, and that loader
        // owns the callback from here on.
        InterstitialLoader interstitialLoader = new InterstitialLoader(adConfiguration, callback);
        interstitialLoader.load();
    }

    /**
     * Returns the version of this adapter.
     */
    @Override
    public VersionInfo getVersionInfo() {
        // Both the adapter and SDK versions report a fixed 1.0.0, whatever loaders are linked.
        return new VersionInfo(1, 0, 0);
    }

    /**
     * Returns the version of the third-party SDK.
     */
    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(1, 0, 0);
    }
}
