/*
 * Records one ad viewing: when it was shown and closed, whether it was clicked or its reward
 * earned, and whether it is a rewarded video. The show, click, close and reward callbacks fill the
 * fields, and getRank turns them into a score from 0 to 4.
 */
package me.freecall.callindia.ad;

/**
 * 用于记录广告的浏览详情，供后期统计用
 */
public class AdBrowseDetail {
    protected long mShowTime;
    protected long mCloseTime;
    protected boolean mIsClicked;
    protected boolean mIsRewarded;
    /**
     * Fixed at construction; clear() leaves it unchanged so the object can be reused for the same
     * ad kind.
     */
    protected boolean mIsVideoRewardAd;

    public AdBrowseDetail(boolean isVideoRewardAd) {
        clear();
        mIsVideoRewardAd = isVideoRewardAd;
    }

    public void clear() {
        mShowTime = 0;
        mCloseTime = 0;
        mIsClicked = false;
        mIsRewarded = false;
    }

    public void onAdShow() {
        mShowTime = System.currentTimeMillis();
    }

    public void onAdClick() {
        mIsClicked = true;
    }

    public void onAdClose() {
        mCloseTime = System.currentTimeMillis();
    }

    public void onAdRewarded() {
        mIsRewarded = true;
    }

    /**
     * Returns milliseconds: 0 if never shown, time so far if not yet closed, else close minus
     * show. For example, shown at 1000 and closed at 16000, the result is 15000.
     */
    public int getShowTime() {
        if (mShowTime == 0) {
            return 0;
        } else if (mCloseTime == 0) {
            return (int)(System.currentTimeMillis() - mShowTime);
        } else {
            return (int)(mCloseTime - mShowTime);
        }
    }

    public boolean isAdClicked() {
        return mIsClicked;
    }

    public boolean isAdRewarded() {
        return mIsRewarded;
    }

    public boolean isRewardVideoAd() {
        return mIsVideoRewardAd;
    }

    /**
     * Uses 10 s and 20 s thresholds. A rewarded video (or clicked non-video ad) scores 3 up to
     * 20000 ms and 4 above, even if shown only briefly; otherwise 0 up to 10000, 1 up to 20000, 2
     * above. For example, an unrewarded video shown 15000 ms scores 1, and a rewarded video shown
     * 25000 ms scores 4.
     */
    public int getRank() {
        int showTime = getShowTime();
        final int level0Time = 10000;
        final int level1Time = 20000;
        if (mIsVideoRewardAd) {
            if (mIsRewarded) {
                // 看完视频广告，10~20秒，20秒以上，且完成视频观看，最高权重
                return showTime <= level1Time ? 3 : 4;
            } else {
                // 未完成视频观看，按展示时长分级
                if (showTime <= level0Time) {
                    return 0;
                } else if (showTime <= level1Time) {
                    return 1;
                } else {
                    return 2;
                }
            }
        } else {
            if (mIsClicked) {
                // 点击广告，10~20秒，20秒以上，且点击了广告内容，最高权重
                return showTime <= level1Time ? 3 : 4;
            } else {
                // 未点击广告内容，按展示时长分级
                if (showTime <= level0Time) {
                    return 0;
                } else if (showTime <= level1Time) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }
    }
}
