package ad.holder;

import ad.config.AdPlace;

import me.freecall.callindia.ad.AdBrowseDetail;

/**
 * The result of one ad for its listeners: which place, network and unit it came from, and how it
 * was seen (shown to closed time, click, reward) as AdBrowseDetail keeps it.
 */
public class AdCallback extends AdBrowseDetail {
    /**
     * Place id and platform read as "" until they are set.
     */
    protected String placeId = "";
    protected AdPlace place;
    protected String platform = "";
    /**
     * Adapter and response ids stay null until set; nothing shown here reads them.
     */
    protected String adapterName;
    protected String adapterId;
    protected String responseId;

    public AdCallback() {
        super(false);
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlacement() {
        return placeId;
    }

    /**
     * The place supplies the unit id and the ad type, so without it those read as "" and 0.
     */
    public void setPlace(AdPlace place) {
        this.place = place;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getNetwork() {
        return platform;
    }

    /**
     * The ad unit id of the place, or "" when the place is unknown.
     */
    public String getUnitId() {
        return place != null ? place.getUnitId() : "";
    }

    /**
     * The ad type of the place: 1 app-open, 2 interstitial, 4 native, 8 rewarded, 16 rewarded
     * interstitial; 0 when the place is unknown.
     */
    public int getAdType() {
        return place != null ? place.getType() : 0;
    }

    public void setAdapterName(String adapterName) {
        this.adapterName = adapterName;
    }

    public void setAdapterId(String adapterId) {
        this.adapterId = adapterId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    /**
     * Whether the ad was clicked.
     */
    public boolean isClicked() {
        return isAdClicked();
    }

    public boolean isRewarded() {
        return isAdRewarded();
    }

    /**
     * Milliseconds from show to close; while the ad is still open, up to now.
     */
    public long getDurationMs() {
        return getShowTime();
    }
}
