/*
 * Builds a "slot_click" event with a random credit amount, whether credit was added and whether an
 * ad was loaded, and sends it through ReportBase. The map is the only thing that reaches report().
 */
package stats;

import com.google.firebase.analytics.FirebaseAnalytics;

import me.freecall.callindia.report.ReportBase;

public class CreditAnimationBuilder extends ReportBase{

    protected static final String EVENT_NAME_SLOT_CLICK = "slot_click";

    protected static final String PARAM_RAND_CREDIT = "rand_credit";
    protected static final String PARAM_ADD_CREDIT = "add_credit";
    protected static final String PARAM_AD_LOADED = "ad_loaded";

    protected FirebaseAnalytics mFireBase;
    public CreditAnimationBuilder(){
        init(EVENT_NAME_SLOT_CLICK);
    }

    public CreditAnimationBuilder setRandCredit(int randCredit){
        putInt(PARAM_RAND_CREDIT, randCredit);
        return this;
    }

    public CreditAnimationBuilder setAddCredit(boolean addCredit){
        // Both boolean setters reach the map as 1 or 0.
        putBoolean(PARAM_ADD_CREDIT, addCredit);
        return this;
    }

    public CreditAnimationBuilder setAdLoaded(boolean isLoaded){
        putBoolean(PARAM_AD_LOADED, isLoaded);
        return this;
    }
}
