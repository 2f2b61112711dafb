/*
 * Mutable record of one product: server fields plus store prices filled by BillingManager.
 */
package app.billing;

public class ProductInfo {
    public String productId = "";
    public int credits = 30000;
    public String price = "";
    public String formattedPrice = "";
    public boolean hot = false;
    public double discount = 1.0;
}
