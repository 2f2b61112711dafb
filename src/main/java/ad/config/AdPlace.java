package ad.config;

import org.json.JSONObject;

/**
 * One ad place of the remote config AdPosCfg, e.g.
 * {"id":"SlotInter","sdk":"admob","type":2,"unit":"...","enable":1,"showcount":30,"interval":30}:
 * the ad network that serves it, the ad type (1 app-open, 2 interstitial, 4 native, 8 rewarded,
 * 16 rewarded interstitial), the ad unit id, and its limits: shows a day (0: no limit) and the
 * seconds that must pass after an ad of the place was last on screen.
 */
public class AdPlace {
    protected String sid;
    protected int type;
    protected String unitId;
    protected boolean enabled;
    protected int maxShows;
    protected int interval;

    /**
     * Missing keys fall back to "" or 0, so a place without "enable" is disabled and one without
     * "showcount" or "interval" has no limit.
     */
    AdPlace(JSONObject cfg) {
        this.sid = cfg.optString("sdk", "");
        this.type = cfg.optInt("type", 0);
        this.unitId = cfg.optString("unit", "");
        // Any nonzero "enable" value counts as enabled.
        this.enabled = cfg.optInt("enable", 0) != 0;
        this.maxShows = cfg.optInt("showcount", 0);
        this.interval = cfg.optInt("interval", 0);
    }

    /**
     * The ad network key ("admob") under which the place's loader runs.
     */
    public String getSid() {
        return sid;
    }

    public int getType() {
        return type;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
