/*
 * Holds quality figures for one call and fills most of them by matching regular expressions
 * against a text dump of call statistics. parseDump reads in a fixed order (setup delays, peer
 * address, codec, packet totals, loss, jitter, round-trip time) and stops at the first required
 * pattern that fails, so later fields keep their previous values. For each repeated pattern, the
 * first match gives the receive figures and the second gives the transmit figures. Any exception
 * during parsing is dropped. Timings missing from the dump come in through setters that clamp
 * them. parseDump and copy are synchronized, so a copy never sees a dump half applied.
 */
package org.pjsip.pjsua2.app;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 通话的通信质量
 */
public class SipCallQuality {
    /**
     * The two values for sipType, chosen in the constructor from the local URI.
     */
    public static final byte TYPE_BANDWIDTH = 1;
    private static final byte TYPE_TEST_SIP_SERVER = 2;
    /**
     * Captures the rest of the line after "peer=".
     */
    private static final Pattern sPatternIp = Pattern.compile("peer=(.*)?");      //192.168.0.1
    /**
     * Captures the first number after "res" and the first after "conn": "res=120ms, conn=350ms"
     * gives 120 and 350.
     */
    private static final Pattern sPatternConn = Pattern.compile("res[^\\d]*(\\d+)[^\\d]+conn[^\\d]*(\\d+)");
    private static final Pattern sPatternPktTotal = Pattern.compile("total (.*)pkt\\s*(.*?)B.*@avg=(.*?)bps");
    /**
     * Captures the text between "pkt loss=" and the next space, e.g. "3".
     */
    private static final Pattern sPatternPktLoss = Pattern.compile("pkt loss=(.*?) ");
    /**
     * Three decimal numbers after "RTT msec :", read as min, avg and max.
     */
    private static final Pattern rttPattern = Pattern.compile("RTT msec\\s*:\\s*([0-9\\.]+)\\s+([0-9\\.]+)\\s+([0-9\\.]+)");
    /**
     * Needs two numbers with exactly three decimals after "jitter"; group 1 keeps only the last
     * repetition, which is the second number together with the non-digit text before it.
     */
    private static final Pattern sPatternJitter = Pattern.compile("jitter([^0-9\\.]*([0-9]+\\.[0-9]{3})){2}");
    /**
     * Codec text between "audio " and the first following " @".
     */
    private static final Pattern sAudioPattern = Pattern.compile("audio (.*?) @");
    /*
     * type = 1: client report
     * type = 2：testsipserver report
     */
    public byte sipType;
    public String callid = "";
    public String audioType = "";
    public String mediaAddress = "";

    public int ack_delay;//ack response delay
    public int callDuration;//ms
    public int response_delay;//response delay
    public int conn_delay;//connection time
    public int rxPktLoss;
    public int txPktLoss;
    public int rxPktAll;//rx packets
    public int txPktAll;//tx packets
    /**
     * Number of parseDump calls so far, including dumps that stop early.
     */
    private int count = 0;
    public int rxDelay;//the first rtp packet delay
    public int ringDelay;//the first ringing delay.
    public int rxSize;//B
    public int txSize;//B
    public int rxBitRate;//bps
    public int txBitRate;//bps
    public int rxJitterAvg;//ms
    public int txJitterAvg;//ms
    public int rttMin;//ms
    public int rttAvg;//ms
    public int rttMax;//ms

    /**
     * Turns "1.5K" into 1500, "2M" into 2000000 and plain digits into their value; an empty string
     * gives 0, and anything unparsable throws NumberFormatException, which parseDump's catch
     * absorbs.
     */
    private static int parsePackets(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return 0;
        }
        if (msg.endsWith("K")) {
            return (int) (Float.valueOf(msg.substring(0, msg.length() - 1)) * 1000);
        } else if (msg.endsWith("M")) {
            return (int) (Float.valueOf(msg.substring(0, msg.length() - 1)) * 1000000);
        }
        return Integer.valueOf(msg);
    }

    public synchronized void parseDump(String msg) {
        try {
            // Counted before any matching, so every call advances it.
            ++count;

            Matcher m = sPatternConn.matcher(msg);
            // Without the res/conn pair, no other field is read.
            if (!m.find()) {
                return;
            }
            response_delay = Integer.valueOf(m.group(1));       //响应（100/183）
            conn_delay = Integer.valueOf(m.group(2));           //连接（200）

            m = sPatternIp.matcher(msg);
            if (!m.find()) {
                return;
            }
            String ip = m.group(1);
            // An empty peer value stops parsing before the codec and packet fields.
            if (TextUtils.isEmpty(ip)) {
                return;
            }
            mediaAddress = ip;
            m = sAudioPattern.matcher(msg);
            if (m.find()) {
                audioType = m.group(1);
            }

            //packet
            m = sPatternPktTotal.matcher(msg);
            if (!m.find()) {
                return;
            }
            rxPktAll = parsePackets(m.group(1));
            rxSize = parsePackets(m.group(2));
            rxBitRate = parsePackets(m.group(3));

            // find() continues after the first match, so this second match supplies the transmit
            // figures.
            if (!m.find()) {
                return;
            }
            txPktAll = parsePackets(m.group(1));
            txSize = parsePackets(m.group(2));
            txBitRate = parsePackets(m.group(3));

            m = sPatternPktLoss.matcher(msg);
            if (!m.find()) {
                return;
            }
            rxPktLoss = parsePackets(m.group(1));
            if (!m.find()) {
                return;
            }
            txPktLoss = parsePackets(m.group(1));

            //jitter
            m = sPatternJitter.matcher(msg);
            if (!m.find()) {
                return;
            }
            // The captured value is scaled by 1000, so 0.012 becomes 12.
            rxJitterAvg = (int) (Float.valueOf(m.group(1)) * 1000);
            if (!m.find()) {
                return;
            }
            txJitterAvg = (int) (Float.valueOf(m.group(1)) * 1000);

            //rtt
            m = rttPattern.matcher(msg);
            if (!m.find()) {
                return;
            }
            // Multiplying by 1 only truncates toward zero: 35.5 becomes 35.
            rttMin = (int) (Float.valueOf(m.group(1)) * 1);
            rttAvg = (int) (Float.valueOf(m.group(2)) * 1);
            // rxDelay takes the dump count at the first dump with a positive average RTT and is
            // then fixed, because count is at least 1; if the third dump is the first such dump,
            // rxDelay becomes 3.
            if (rttAvg > 0 && rxDelay == 0) {
                rxDelay = count;
            }
            rttMax = (int) (Float.valueOf(m.group(3)) * 1);
        } catch (Exception e) {
        }
    }

    /**
     * With null, every field keeps its default, which copy relies on. If getInfo fails, sipType
     * stays 0, which matches neither constant.
     */
    public SipCallQuality(SipCall call) {
        if (call != null) {
            try {
                callid = call.getInfo().getCallIdString();
                //Get bandwidth to make a call, other call.
                final String uri = call.getInfo().getLocalUri();
                // A result above 0 means "bwsip" occurs somewhere after the first character of the
                // local URI.
                sipType = uri.lastIndexOf("bwsip") > 0 ? TYPE_BANDWIDTH : TYPE_TEST_SIP_SERVER;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies every stored figure except the private dump counter.
     */
    public synchronized SipCallQuality copy() {
        SipCallQuality dst = new SipCallQuality(null);
        dst.sipType = sipType;
        dst.callid = callid;
        dst.audioType = audioType;
        dst.mediaAddress = mediaAddress;

        dst.response_delay = response_delay;
        dst.conn_delay = conn_delay;
        dst.ack_delay = ack_delay;

        dst.callDuration = callDuration;

        dst.rxDelay = rxDelay;
        dst.rxSize = rxSize;
        dst.rxBitRate = rxBitRate;
        dst.rxPktAll = rxPktAll;
        dst.rxPktLoss = rxPktLoss;
        dst.rxJitterAvg = rxJitterAvg;

        dst.txSize = txSize;
        dst.txBitRate = txBitRate;
        dst.txPktAll = txPktAll;
        dst.txPktLoss = txPktLoss;
        dst.txJitterAvg = txJitterAvg;

        dst.rttAvg = rttAvg;
        dst.rttMin = rttMin;
        dst.rttMax = rttMax;

        dst.ringDelay = ringDelay;
        return dst;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("== Call info ==, ").append("mediaAddress: ").append(mediaAddress).append("\n");
        sb.append("== Call info ==, ").append("ack_delay: ").append(ack_delay).append(", ");
        sb.append("conn_delay: ").append(conn_delay).append(", ");
        sb.append("response_delay: ").append(response_delay).append("\n");

        sb.append("== Call info ==, ").append("rxPktAll: ").append(rxPktAll).append(", ");
        sb.append("rxSize: ").append(rxSize).append(", ");
        sb.append("rxBitRate: ").append(rxBitRate).append(", ");
        sb.append("rxPktLoss: ").append(rxPktLoss).append(", ");
        sb.append("rxJitterAvg: ").append(rxJitterAvg).append("\n");

        sb.append("== Call info ==, ").append("txPktAll: ").append(txPktAll).append(", ");
        sb.append("txPktLoss: ").append(txPktLoss).append(", ");
        sb.append("txJitterAvg: ").append(txJitterAvg).append("\n");

        sb.append("== Call info ==, ").append("rttAvg: ").append(rttAvg).append(", ");
        sb.append("rttMin: ").append(rttMin).append(", ");
        sb.append("rttMax: ").append(rttMax).append("\n");
        return sb.toString();
    }

    public void setRingDelay(long ringDelay) {
        // Values above Integer.MAX_VALUE are clamped to it; negative values pass through
        // unchanged.
        this.ringDelay = ringDelay > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) ringDelay;
    }

    public void setAckDelay(long ack_delay) {
        // Non-positive delays become 0: -5 stores 0, while 42 stores 42.
        this.ack_delay = ack_delay <= 0 ? 0 : (int) (ack_delay);
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) callDuration;
    }
}
