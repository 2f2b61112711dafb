package me.freecall.callindia.report;

/**
 * Builds a "quality" event for one call, with delays, duration, and packet counts and loss for
 * each direction.
 */
public class CallQuality extends ReportBase {

    protected static final String EVENT_NAME_QUALITY = "quality";

    protected static final String PARAM_CALL_ID = "call_id";
    protected static final String PARAM_AUDIO_TYPE = "audio_type";
    protected static final String PARAM_CALL_DURATION = "call_dur";
    /**
     * The wire key is spelled "res_dealy"; changing it renames the field that receivers see.
     */
    protected static final String PARAM_RESPONSE_DELAY = "res_dealy";
    protected static final String PARAM_CONN_DELAY = "conn_delay";

    protected static final String PARAM_RX_PKT_ALL = "rx_pktall";
    protected static final String PARAM_RX_PKT_LOSS = "rx_pktloss";
    protected static final String PARAM_RX_JITTER_AVG = "rx_jitter";

    protected static final String PARAM_TX_PKT_ALL = "tx_pktall";
    protected static final String PARAM_TX_PKT_LOSS = "tx_pktloss";

    public CallQuality(){
        init(EVENT_NAME_QUALITY);
    }

    public CallQuality setCallId(String callId){
        putString(PARAM_CALL_ID, callId);
        return this;
    }

    public CallQuality setAudioType(String type){
        putString(PARAM_AUDIO_TYPE, type);
        return this;
    }

    public CallQuality setCallDuration(int duration){
        putInt(PARAM_CALL_DURATION, duration);
        return this;
    }

    /**
     * The spelling of this method name and setConnDealy is part of the public API used by callers.
     */
    public CallQuality setResponseDealy(int delay){
        putInt(PARAM_RESPONSE_DELAY, delay);
        return this;
    }

    public CallQuality setConnDealy(int delay){
        putInt(PARAM_CONN_DELAY, delay);
        return this;
    }

    public CallQuality setRxPktAll(int packet){
        putInt(PARAM_RX_PKT_ALL, packet);
        return this;
    }

    public CallQuality setRxPktLoss(int packet){
        putInt(PARAM_RX_PKT_LOSS, packet);
        return this;
    }

    public CallQuality setRxJitter(int jitter){
        putInt(PARAM_RX_JITTER_AVG, jitter);
        return this;
    }

    public CallQuality setTxPktAll(int packet){
        putInt(PARAM_TX_PKT_ALL, packet);
        return this;
    }

    /**
     * Writes the tx loss count despite the extra A in the name.
     */
    public CallQuality setTxPktALoss(int packet){
        putInt(PARAM_TX_PKT_LOSS, packet);
        return this;
    }
}
