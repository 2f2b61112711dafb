/*
 * Collects timing and media quality figures for one SIP call. The constructor records the call id
 * and an account kind, and the delay setters store signalling delays. parseLog pulls response and
 * connect delays, peer address, codec, packet, byte, bitrate, loss, jitter and RTT figures out of
 * a text statistics dump. Each parseLog call overwrites fields in a fixed order and stops at the
 * first section it cannot find, so later fields keep their previous values. toString renders a
 * subset of the fields for logging.
 */
package sip;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallStats {
    private static final Pattern RES_CONN_PATTERN = Pattern.compile("res[^\\d]*(\\d+)[^\\d]+conn[^\\d]*(\\d+)");
    private static final Pattern PEER_PATTERN = Pattern.compile("peer=(.*)?");
    private static final Pattern TOTAL_PATTERN = Pattern.compile("total (.*)pkt\\s*(.*?)B.*@avg=(.*?)bps");
    private static final Pattern PKT_LOSS_PATTERN = Pattern.compile("pkt loss=(.*?) ");
    /**
     * Matches the word jitter followed by two decimal numbers, each with exactly three fractional
     * digits.
     */
    private static final Pattern JITTER_PATTERN = Pattern.compile("jitter([^0-9\\.]*([0-9]+\\.[0-9]{3})){2}");
    private static final Pattern RTT_PATTERN = Pattern.compile("RTT msec\\s*:\\s*([0-9\\.]+)\\s+([0-9\\.]+)\\s+([0-9\\.]+)");
    private static final Pattern AUDIO_PATTERN = Pattern.compile("audio (.*?) @");
    public int ringDelay;
    public int dialDelay;
    public int ackDelay;
    public int responseDelay;
    public int connDelay;
    public String codecName = "";
    public int rxPktAll;
    public int rxSize;
    public int rxBitRate;
    public int rxPktLoss;
    public int rxJitterAvg;
    public int txPktAll;
    public int txSize;
    public int txBitRate;
    public int txPktLoss;
    public int txJitterAvg;
    public int rttAvg;
    public int rttMin;
    public int rttMax;
    public String peerAddress = "";
    public int firstRttSample;
    /**
     * Set to 1 or 2 by the constructor, and left at 0 when the call was null or its info could not
     * be read.
     */
    public byte accountKind;
    public String callIdString = "";
    /**
     * Counts parseLog calls, failed ones included, so firstRttSample is a call ordinal rather than
     * a time.
     */
    private int parseCount = 0;

    public CallStats(SipCall call) {
        if (call == null)
            return;
        try {
            callIdString = call.getInfo().getCallIdString();
            // Kind 1 when "bwsip" appears past the first character of the local URI, otherwise 2;
            // a URI that starts with it yields 2.
            accountKind = call.getInfo().getLocalUri().lastIndexOf("bwsip") > 0 ?
                    (byte) 1 :
                    (byte) 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a number with an optional K or M suffix: "1.5K" gives 1500, "2M" gives 2000000, "42"
     * gives 42, and empty or null gives 0. Suffixed values are truncated toward zero.
     */
    private static int parseValue(String value) {
        if (TextUtils.isEmpty(value))
            return 0;
        if (value.endsWith("K")) {
            Float num = Float.valueOf(value.substring(0, value.length() - 1));
            return (int) (num * 1000f);
        }
        if (value.endsWith("M")) {
            Float num = Float.valueOf(value.substring(0, value.length() - 1));
            return (int) (num * 1000000f);
        }
        return Integer.valueOf(value);
    }

    /**
     * Synchronized so concurrent dumps do not interleave their field writes; any parse error is
     * swallowed, leaving whatever fields were already set.
     */
    public synchronized void parseLog(String log) {
        try {
            parseCount++;
            Matcher matcher = RES_CONN_PATTERN.matcher(log);
            if (!matcher.find())
                return;
            responseDelay = Integer.valueOf(matcher.group(1));
            connDelay = Integer.valueOf(matcher.group(2));

            matcher = PEER_PATTERN.matcher(log);
            if (!matcher.find())
                return;
            // An empty peer value ends parsing here, since the group may match nothing.
            String res = matcher.group(1);
            if (TextUtils.isEmpty(res))
                return;
            peerAddress = res;
            matcher = AUDIO_PATTERN.matcher(log);
            if (matcher.find()) {
                codecName = matcher.group(1);
            }
            matcher = TOTAL_PATTERN.matcher(log);
            // The first total line found is taken as receive and the second as transmit, so their
            // order in the dump matters.
            if (!matcher.find())
                return;
            rxPktAll = parseValue(matcher.group(1));
            rxSize = parseValue(matcher.group(2));
            rxBitRate = parseValue(matcher.group(3));
            if (!matcher.find())
                return;
            txPktAll = parseValue(matcher.group(1));
            txSize = parseValue(matcher.group(2));
            txBitRate = parseValue(matcher.group(3));
            matcher = PKT_LOSS_PATTERN.matcher(log);
            // Loss follows the same order: the first match is receive, the second transmit.
            if (!matcher.find())
                return;
            rxPktLoss = parseValue(matcher.group(1));
            if (!matcher.find())
                return;
            txPktLoss = parseValue(matcher.group(1));
            matcher = JITTER_PATTERN.matcher(log);
            if (!matcher.find())
                return;
            // Jitter is scaled by 1000, so 0.012 becomes 12.
            rxJitterAvg = (int)(Float.valueOf(matcher.group(1)) * 1000f);
            if (!matcher.find())
                return;
            txJitterAvg = (int)(Float.valueOf(matcher.group(1)) * 1000f);
            matcher = RTT_PATTERN.matcher(log);
            if (!matcher.find())
                return;
            // Multiplying by 1 and casting truncates, so 12.7 becomes 12.
            rttMin = (int)(Float.valueOf(matcher.group(1)) * 1f);
            rttAvg = (int)(Float.valueOf(matcher.group(2)) * 1f);
            // Remember the parse count at which the first non-zero RTT was seen
            if (rttAvg > 0 && firstRttSample == 0)
                firstRttSample = parseCount;
            rttMax = (int)(Float.valueOf(matcher.group(3)) * 1f);
        } catch (Exception ex) {
        }
    }

    public void setAckDelay(long l) {
        // Zero or negative input is stored as 0.
        ackDelay = l <= 0 ? 0 : (int)l;
    }

    public void setDialDelay(long l) {
        // Values above Integer.MAX_VALUE clamp to it, e.g. 3000000000 becomes 2147483647.
        dialDelay = l > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)l;
    }

    public void setRingDelay(long l) {
        ringDelay = l > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)l;
    }

    @Override
    public String toString() {
        String ret = "== Call info ==, mediaAddress: " + peerAddress + "\n";
        ret += "== Call info ==, ack_delay: " + ackDelay + ", conn_delay: " + connDelay + ", response_delay: " + responseDelay + "\n";
        ret += "== Call info ==, rxPktAll: " + rxPktAll + ", rxSize: " + rxSize + ", rxBitRate: " + rxBitRate + ", rxPktLoss: " + rxPktLoss + ", rxJitterAvg: " + rxJitterAvg + "\n";
        ret += "== Call info ==, txPktAll: " + txPktAll + ", txPktLoss: " + txPktLoss + ", txJitterAvg: " + txJitterAvg + "\n";
        ret += "== Call info ==, rttAvg: " + rttAvg + ", rttMin: " + rttMin + ", rttMax: " + rttMax + "\n";
        return ret;
    }
}
