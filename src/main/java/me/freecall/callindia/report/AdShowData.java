/*
 * Mutable record of one ad showing: ad type, origin, show and close times in milliseconds, and
 * whether it was clicked. AdShowReport reads two of these, the previous and the current showing.
 * Every field starts at 0 or false, and AdShowReport treats a close time of 0 as "never closed".
 */
package me.freecall.callindia.report;

public class AdShowData {

    protected int mShowAdType = 0;
    protected long mShowTimeMills = 0;
    protected long mCloseTimeMills = 0;
    protected int mShowOrigin = 0;
    protected boolean mClicked = false;

    public AdShowData(){

    }

    public void setOrigin(int origin){
        mShowOrigin = origin;
    }

    public void setShowAdType(int type){
        mShowAdType = type;
    }

    public void setShowTime(long millis){
        mShowTimeMills = millis;
    }

    public void setCloseTime(long millis){
        mCloseTimeMills = millis;
    }

    public void setClick(boolean click){
        mClicked = click;
    }

    public int getShowAdType(){
        return mShowAdType;
    }

    public int getShowOrigin(){
        return mShowOrigin;
    }

    public long getShowTimeMills(){
        return mShowTimeMills;
    }

    public long getCloseTimeMills(){
        return mCloseTimeMills;
    }

    public boolean getClick(){
        return mClicked;
    }
}
