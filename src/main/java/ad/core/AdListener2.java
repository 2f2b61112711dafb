/*
 * Receives an ad place's outcomes: subclasses must handle loads, while close, failure and shown
 * events default to doing nothing.
 */
package ad.core;

import ad.holder.AdCallback;

public abstract class AdListener2
{
    public abstract void onAdLoaded(final AdCallback adCallback);
    
    public void onAdClosed(final AdCallback adCallback) {
    }
    
    public void onAdFailed(final AdCallback adCallback, final int code, final String message) {
    }
    
    public void onAdShown(final AdCallback adCallback) {
    }
}
