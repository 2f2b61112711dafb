package com.synevan.sipsdk.sipclient;

/**
 * <p>通话过程监听者</p>
 * <p>本监听者处理除注册流程过程之后的所有通话相关事件</p>
 */
public interface SipCallListener {
    /**
     * 来电显示
     * @param number 来电号码
     */
    void onCallIncoming(String number, boolean isInvite);

    /**
     * 通话中
     */
    void onCallEstablished();

    /**
     * A端呼叫中震铃事件
     * @param numberOnB 捕获端号码
     */
    void onCallOutRing(String numberOnB);

    /**
     * 通话结束
     */
    void onCallEnd(int statusCode);

    /**
     * 呼出失败
     */
    void onCallOutFailed(int statusCode);

    /**
     * 呼叫未接
     */
    void onCallMissed(int statusCode);

    /**
     * 每秒回调一次，用于显示通话时长。
     * @param duringSeconds
     */
    void onCallShowDuring(int duringSeconds);

    /**
     * onCallQuality
     * @param remoteUri The URI of remote participant of the call.
    * @param codec Codec of the call audio.
    * @param frameRx Frame rate of received audio packet.
    * @param frameTx Frame rate of transmitted audio packet.
    * @param lossRx Frame lost rate of received audio packet.
    * @param lossTx Frame lost rate of transmitted audio packet.
    * @param jitterRx Frame jitter rate of received audio packet.
    * @param jitterTx Frame jitter rate of transmitted audio packet.
    * @param delayRx Frame delay of received audio packet.
    * @param delayTx Frame delay of transmitted audio packet.
    */
    void onCallQuality(String remoteUri, String codec,
                                int frameRx, int frameTx, int lossRx, int lossTx, int jitterRx, int jitterTx, int delayRx, int delayTx);

    /**
     * 信息传递
     * @param context
     */
    void onInstantMessage(String context);
}
