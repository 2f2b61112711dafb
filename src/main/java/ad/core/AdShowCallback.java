package ad.core;

/**
 * Passed along with a load request; no ad event is reported to it.
 */
public interface AdShowCallback {
}
