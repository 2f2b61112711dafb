/*
 * Ad listener that reports one event per loaded ad through CallEventBuilder, tagged with the user
 * id, a device id from DeviceInfo.getKid, and the ad's placement, network, unit id and elapsed
 * time. Failed, closed and shown callbacks report nothing.
 */
package app.account2;

import android.content.Context;

import ad.core.AdListener2;
import app.device.DeviceInfo;
import ad.holder.AdCallback;
import app.stats.CallEventBuilder;

public class CallReporter extends AdListener2 {
    String userId;
    String deviceId = "";

    public CallReporter(String userId, Context ctx) {
        this.userId = userId;
        this.deviceId = DeviceInfo.getKid(ctx);
    }

    @Override
    public void onAdLoaded(AdCallback ad) {
        int success = ad.isClicked()?1:0;
        // The duration is truncated to whole seconds, so 2999 ms reports 2.
        CallEventBuilder builder = new CallEventBuilder()
                .setUserId(userId)
                .setPlacement(ad.getPlacement())
                .setNetwork(ad.getNetwork())
                .setUnitId(ad.getUnitId())
                .setLoaded(success)
                .setElapsedSeconds((int)(ad.getDurationMs()/1000))
                .setDeviceId(deviceId);
        builder.report();
    }

    @Override
    public void onAdFailed(AdCallback ad, int errorCode, String message) {
    }

    @Override
    public void onAdClosed(AdCallback ad) {
    }

    @Override
    public void onAdShown(AdCallback ad) {
    }
}
