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
     * @param callId The SIP Call-ID of the call.
    * @param codec Codec of the call audio.
    * @param duration Duration of the call, in milliseconds.
    * @param responseDelay Delay of the first response to the call, in milliseconds.
    * @param connectDelay Delay until the call was connected, in milliseconds.
    * @param rxPackets Number of received audio packets.
    * @param rxLoss Number of received audio packets lost.
    * @param rxJitter Average jitter of received audio, in milliseconds.
    * @param txPackets Number of transmitted audio packets.
    * @param txLoss Number of transmitted audio packets lost.
    */
    void onCallQuality(String callId, String codec,
                                int duration, int responseDelay, int connectDelay, int rxPackets, int rxLoss, int rxJitter, int txPackets, int txLoss);

    /**
     * 信息传递
     * @param message
     */
    void onInstantMessage(String message);
}
