/*
 * Holds one SIP account's user, domain, password, transport and an ordered list of proxies, all
 * parsed from the preference store when the object is built. The proxy list also serves as a
 * failover ring: nextProxy advances a wrapping index and counts an attempt, hasRetriesLeft allows
 * one attempt per proxy, and resetAttempts starts a new round.
 */
package sip;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import prefs.PreferenceStore;

public class AccountSettings {

	private List proxies = new ArrayList();
	private int proxyIndex;
	private String displayName = "";
	private String user;
	private String domain;
	private String transport = "tcp";
	private String password;
	private int attemptCount = 0;
	
	public AccountSettings(boolean fromPrefs) {
		
		PreferenceStore prefs = PreferenceStore.getInstance();

		displayName = prefs.getDisplayName();
		String sipUri = prefs.getSipUri();
		String proxiesRaw = prefs.getProxies();
		password = prefs.getPassword();		

		domain = "sipservice.example";
			int transportIndex = sipUri.indexOf(';');
			// The transport is taken as the URI's last three characters, so
			// "sip:alice@host;transport=tls" gives "tls", and only the part before ';' is parsed
			// further.
			if (transportIndex > 0) {
				// transport specified in sipUri
				transport = sipUri.substring(sipUri.length() - 3, sipUri.length());
				// get the string with only user and domain specified
				sipUri = sipUri.substring(0, transportIndex);
			}
			int passwordIndex = sipUri.indexOf(':');
			int domainIndex = sipUri.lastIndexOf('@');
			// The default domain is kept unless the URI has both a ':' and an '@':
			// "sip:alice@host" gives user "alice" and domain "host", while a bare "alice" becomes
			// the user with the default domain.
			if (domainIndex > 0 && passwordIndex > 0) {
				user = sipUri.substring(passwordIndex + 1, domainIndex);
				domain = sipUri.substring(domainIndex + 1, sipUri.length());
			} else {
				// sip user specified without domain after @
				user = sipUri;
			}

			// parse the proxies string, dropping the port of each entry
			if (!TextUtils.isEmpty(proxiesRaw)) {
				proxies.clear();
				// Empty entries are skipped and anything after an entry's last ':' is cut off, so
				// "p1:5060;;p2" yields p1 and p2.
				String[] entries = proxiesRaw.split(";");
				for (int i = 0; i < entries.length; i++) {
					String proxyEntry = entries[i];
					if (!TextUtils.isEmpty(proxyEntry)) {
						int portIndex = proxyEntry.lastIndexOf(':');
						if (portIndex > 0) {
							proxies.add(proxyEntry.substring(0, portIndex));
						} else {
							proxies.add(proxyEntry);
						}
					}
				}
				proxyIndex = 0;
			}
			
		
	}

    /**
     * With two proxies, two nextProxy calls use up the retries; with no proxies this is always
     * false.
     */
    public boolean hasRetriesLeft() {
    	return attemptCount < proxies.size();
    }

    public String getDisplayName() {
    	return displayName;
    }

    public String getDomain() {
    	return domain;
    }
    
    public String getCurrentProxy() {
        if (proxies.size() > 0) {
            return (String) proxies.get(proxyIndex);
        } else {
            return null;
        }
    }
    
	public int getPort() {
		return "tls".equals(transport) ? 5061 : 5060;
	}

	public String getPassword() {
		return this.password;		
	}

	public String getTransport() {		
		return transport;
	}

	public String getUser() {
		return user;
	}

	public void resetAttempts() {
    	attemptCount = 0;

	}

	public void nextProxy() {
    	
		if (proxies.size() <= 0) {
            return;
		}
        // Wrapping keeps the index valid for as long as the list is non-empty.
        proxyIndex = (proxyIndex + 1) % proxies.size();
        attemptCount++;
		
	}
	
}
