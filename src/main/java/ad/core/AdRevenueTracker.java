/*
 * Keeps three persisted ad metrics (the show count, the highest single revenue and the summed
 * revenue) and, after each update, checks two rules that each send one report per install. init
 * must run before addLtv or addShowCount, because it creates the PrefStore and restores the saved
 * values and triggered flags. The second rule's thresholds come from remote configuration and are
 * reloaded whenever that configuration changes.
 */
package ad.core;

import android.content.Context;

import cloudconfig.RemoteConfig;
import cloudconfig.RemoteConfigManager;

import app.account.CallTipPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tracking.AdEventReporter;
import tracking.AdStatReport;

import app.device.DeviceInfo;
import app.device.PrefStore;
import app.device.StringUtil;

public class AdRevenueTracker
{
    /**
     * With a limit of 1, the first counted show can trigger rule one.
     */
    protected static int showCountLimit = 1;
    protected int adCount;
    protected Context context;
    private RemoteConfig eventConfig;
    private FrequencyRule frequencyRule;
    protected boolean initialized;
    protected float maxEcpm;
    protected boolean ruleOneTriggered;
    protected boolean ruleTwoTriggered;
    protected PrefStore store;
    protected float totalLtv;
    
    public AdRevenueTracker(final Context context) {
        this.initialized = false;
        this.frequencyRule = null;
        this.context = context;
    }
    
    private void onEventUpdated() {
        this.loadFrequencyRule();
    }
    
    public void addLtv(final float revenue) {
        // maxEcpm keeps the largest single revenue seen, not an average; totalLtv sums all of
        // them.
        if (this.maxEcpm < revenue) {
            this.maxEcpm = revenue;
            this.store.putFloat("mxepm", revenue);
        }
        this.totalLtv += revenue;
        this.store.putFloat("adltv", this.totalLtv).commit();
        this.checkLimits();
    }
    
    public void addShowCount() {
        ++this.adCount;
        this.store.putInt("adcnt", this.adCount).commit();
        this.checkLimits();
    }
    
    public void checkLimits() {
        // Rule one fires when enough shows happen within 48 hours (172800 s) of install. An
        // unknown install time (0) or a later show leaves the flag unset, so the check repeats on
        // every update but cannot fire once the window has passed.
        if (!this.ruleOneTriggered && this.adCount >= AdRevenueTracker.showCountLimit) {
            final long installTime = CallTipPreferences.getInstance().getInstallTime();
            final int elapsedSeconds = (int)((System.currentTimeMillis() - installTime) / 1000L);
            // only within 48 hours after install
            if (installTime > 0L && elapsedSeconds < 172800) {
                this.ruleOneTriggered = true;
                // The flag is persisted, and init restores it, so the report is not sent again
                // after a restart.
                this.store.putBoolean("adrs1", true).commit();
                new AdEventReporter().setType(4).send();
            }
        }
        // Rule two needs a loaded rule with all three thresholds met, each inclusive. Example:
        // time 24, showcount 5, maxecpm 0.5 and ltv 2 fire on an update within 86400 s of install
        // once there are 5 shows, a 0.5 peak and a 2.0 total.
        if (!this.ruleTwoTriggered && this.frequencyRule != null && this.adCount >= this.frequencyRule.minShowCount && this.maxEcpm >= this.frequencyRule.minEcpm && this.totalLtv >= this.frequencyRule.minLtv) {
            final long installTime = CallTipPreferences.getInstance().getInstallTime();
            final int elapsedSeconds = (int)((System.currentTimeMillis() - installTime) / 1000L);
            if (installTime > 0L && elapsedSeconds <= 3600 * this.frequencyRule.intervalHours) {
                this.ruleTwoTriggered = true;
                this.store.putBoolean("adrs2", true).commit();
                new AdStatReport().setShowCount(this.adCount).setMaxEcpm(this.maxEcpm).setTotalLtv(this.totalLtv).send();
            }
        }
    }
    
    public void init() {
        // Repeat calls return at once, so the config listener is registered only once.
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        this.store = new PrefStore(this.context, "adapi");
        this.adCount = this.store.getInt("adcnt", 0);
        this.maxEcpm = this.store.getFloat("mxepm", 0.0f);
        this.totalLtv = this.store.getFloat("adltv", 0.0f);
        this.ruleOneTriggered = this.store.getBoolean("adrs1", false);
        this.ruleTwoTriggered = this.store.getBoolean("adrs2", false);
        this.eventConfig = new RemoteConfig(this.context, RemoteConfigManager.ConfigKey.ID_AdEvent);
        this.loadFrequencyRule();
        // Configuration changes rerun loadFrequencyRule, so rule two follows the latest
        // thresholds.
        this.eventConfig.addListener(() -> this.onEventUpdated());
    }
    
    /**
     * Picks the first complete entry that matches the device country, ignoring case, or "*"; no
     * array, no country, or no match leaves the rule null, which turns rule two off.
     */
    protected void loadFrequencyRule() {
        final JSONArray array = this.eventConfig.getJSONArray("AdEventV2");
        final String countryCode = DeviceInfo.getCountryCode(this.context);
        FrequencyRule frequencyRule = null;
        if (array == null) {
            this.frequencyRule = null;
            return;
        }
        if (StringUtil.isEmpty(countryCode)) {
            this.frequencyRule = null;
            return;
        }
        for (int i = 0; i < array.length(); ++i) {
            try {
                // An entry missing any key throws here, is logged and skipped, and the loop moves
                // on; the first full match wins, so a "*" entry listed before the device's country
                // takes precedence.
                final JSONObject jsonObject = array.getJSONObject(i);
                final String country = jsonObject.getString("country");
                if (country.equalsIgnoreCase(countryCode) || country.equals("*")) {
                    final FrequencyRule rule = new FrequencyRule();
                    rule.intervalHours = jsonObject.getInt("time");
                    rule.minShowCount = jsonObject.getInt("showcount");
                    rule.minEcpm = (float)jsonObject.getDouble("maxecpm");
                    rule.minLtv = (float)jsonObject.getDouble("ltv");
                    frequencyRule = rule;
                    break;
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        this.frequencyRule = frequencyRule;
    }
    
    class FrequencyRule
    {
        public int intervalHours;
        public int minShowCount = 0;
        public float minEcpm = 0.0f;
        public float minLtv = 0.0f;
        
        /**
         * The time window starts at 24 hours; loadFrequencyRule sets it from the entry's "time".
         */
        FrequencyRule() {
            this.intervalHours = 24;
        }
    }
}
