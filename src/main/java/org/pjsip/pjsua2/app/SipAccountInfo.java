/*
 * Derives one account's registration settings from the values in SipConfigEditor and keeps a
 * rotating list of server hosts. The constructor splits the SIP URI into username, domain and
 * transport, and splits the semicolon-separated server string into hosts without their ports.
 * getIp returns the current host. updateIp moves to the next host round-robin and counts a retry,
 * and couldRetry stays true until the retry count reaches the number of hosts; resetRetry starts
 * the count again.
 */
package org.pjsip.pjsua2.app;

import android.text.TextUtils;

import com.synevan.sipsdk.config.SipConfigEditor;

import java.util.ArrayList;
import java.util.List;

public class SipAccountInfo {
    private List<String> ips;
    private String username;
    private String password;
    private String domain;
    private String displayName;
    private String transport;
    /**
     * Index of the current host in ips; it is only read while ips is non-empty.
     */
    private int ipIdx;
    /**
     * Counts updateIp advances since construction or the last resetRetry; it does not wrap.
     */
    private int retry;

    /**
     * Reads credentials and servers from SipConfigEditor; transport starts as "tls" when TLS is
     * asked for, else "tcp", and domain as the default until the URI supplies others.
     */
    public SipAccountInfo(boolean isUsingTLS) {
        ips = new ArrayList<String>();
        displayName = "";
        transport = isUsingTLS ? "tls" : "tcp";
        retry = 0;

        SipConfigEditor editor = SipConfigEditor.getInstance();
        displayName = editor.getCallerNumber();
        String sipUser = editor.getSipUri();
        String sipServer = editor.getSipIp();
        password = editor.getSipPassword();
        domain = SipConstant.SIP_DOMAIN_FREECALL;

        // Only a ';' after the first character counts as the start of URI parameters, and
        // everything from it on is removed from sipUser.
        int transportStartIndex = sipUser.indexOf(';');
        if (transportStartIndex > 0) {
            // the transport is taken from the last three characters of the URI
            transport = sipUser.substring(sipUser.length() - 3, sipUser.length());
            sipUser = sipUser.substring(0, transportStartIndex);
        }

        //Extract SIP username and domain from SIP URI, please see RFC 3261
        int usernameStartIndex = sipUser.indexOf(':') + 1;
        // For "sip:1001@host" the two indexes are 4 and 9, giving username "1001" and domain
        // "host"; when ':' or '@' is absent or at index 0, the whole string becomes the username
        // and the default domain stays.
        int domainStartIndex = sipUser.lastIndexOf('@') + 1;
        if (domainStartIndex > 1 && usernameStartIndex > 1) {
            username = sipUser.substring(usernameStartIndex, domainStartIndex - 1);
            domain = sipUser.substring(domainStartIndex, sipUser.length());
        } else {
            username = sipUser;
        }

        // With no server string, ips stays empty and getIp returns null.
        if (!TextUtils.isEmpty(sipServer)) {
            ips.clear();
            String[] serverArr = sipServer.split(";");
            for (int i = 0; i < serverArr.length; i++) {
                String ipAndPort = serverArr[i];
                if (!TextUtils.isEmpty(ipAndPort)) {
                    // For "hostA:5060;;hostB" the list becomes hostA and hostB: empty segments are
                    // skipped, and because lastIndexOf is used, only the final ":port" is removed.
                    int ipEnd = ipAndPort.lastIndexOf(':');
                    if (ipEnd > 0) {
                        ips.add(ipAndPort.substring(0, ipEnd));
                    } else {
                        ips.add(ipAndPort);
                    }
                }
            }
            ipIdx = 0;
        }
    }

    public String getIp() {
        return ips.size() > 0 ? ips.get(ipIdx) : null;
    }

    public String getDomain() {
        return domain;
    }

    public String getPwd() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public String getTransport() {
        return transport;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPort() {
        // Only a transport of exactly "tls" in lower case selects the TLS port.
        return "tls".equals(transport) ? SipConstant.SIP_TLS_PORT : SipConstant.SIP_PORT;
    }

    public int getRetry() {
        return retry;
    }

    public void resetRetry() {
        retry = 0;
    }

    public void updateIp() {
        //Designed for round robin.
        if (ips.size() <= 0) {
            return;
        }
        // With three hosts the index runs 0, 1, 2, 0, while retry keeps growing 1, 2, 3, 4.
        ipIdx = (ipIdx + 1) % ips.size();
        retry++;
    }

    public boolean couldRetry() {
        // With two hosts this is true at retry 0 and 1, and false after the second updateIp.
        return retry < ips.size();
    }
}
