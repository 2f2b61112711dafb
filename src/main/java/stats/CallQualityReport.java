/*
 * Builds a "quality" event for one call. It carries a server call ID, an audio type, the duration
 * and two delay values, the received packet count, loss and average jitter, and the sent packet
 * count and loss. Each setter writes one key into the ReportBase map and returns this, so the
 * calls chain before report().
 */
package stats;

import me.freecall.callindia.report.ReportBase;

public class CallQualityReport extends ReportBase {

    protected static final String EVENT_NAME_QUALITY = "quality";

    /**
     * The rx_ keys hold receive-side counts and the tx_ keys hold send-side counts; the setters
     * keep the two groups separate.
     */
    protected static final String PARAM_CALL_ID = "call_id";
    protected static final String PARAM_AUDIO_TYPE = "audio_type";
    protected static final String PARAM_CALL_DURATION = "call_dur";
    /**
     * The key is spelled "res_dealy", and that exact string is what gets sent.
     */
    protected static final String PARAM_RESPONSE_DELAY = "res_dealy";
    protected static final String PARAM_CONN_DELAY = "conn_delay";

    protected static final String PARAM_RX_PKT_ALL = "rx_pktall";
    protected static final String PARAM_RX_PKT_LOSS = "rx_pktloss";
    protected static final String PARAM_RX_JITTER_AVG = "rx_jitter";

    protected static final String PARAM_TX_PKT_ALL = "tx_pktall";
    protected static final String PARAM_TX_PKT_LOSS = "tx_pktloss";

    public CallQualityReport(){
        init(EVENT_NAME_QUALITY);
    }

    public CallQualityReport setServerCallId(String callId){
        // String setters store null as a value instead of skipping it.
        putString(PARAM_CALL_ID, callId);
        return this;
    }

    public CallQualityReport setAudioType(String type){
        putString(PARAM_AUDIO_TYPE, type);
        return this;
    }

    public CallQualityReport setDuration(int duration){
        // No setter checks its range, so negative or zero counts and delays are sent unchanged.
        putInt(PARAM_CALL_DURATION, duration);
        return this;
    }

    public CallQualityReport setResponseDealy(int delay){
        putInt(PARAM_RESPONSE_DELAY, delay);
        return this;
    }

    public CallQualityReport setConnDealy(int delay){
        putInt(PARAM_CONN_DELAY, delay);
        return this;
    }

    public CallQualityReport setRecvPackets(int packet){
        putInt(PARAM_RX_PKT_ALL, packet);
        return this;
    }

    public CallQualityReport setLostPackets(int packet){
        // Only the loss count is sent, not a loss rate. A loss rate such as 5 lost of 200 received
        // is left for whatever reads the event.
        putInt(PARAM_RX_PKT_LOSS, packet);
        return this;
    }

    public CallQualityReport setJitter(int jitter){
        putInt(PARAM_RX_JITTER_AVG, jitter);
        return this;
    }

    public CallQualityReport setSentPackets(int packet){
        putInt(PARAM_TX_PKT_ALL, packet);
        return this;
    }

    public CallQualityReport setTxPktALoss(int packet){
        // Writes the send-side loss under "tx_pktloss", the partner of setSentPackets'
        // "tx_pktall".
        putInt(PARAM_TX_PKT_LOSS, packet);
        return this;
    }
}
