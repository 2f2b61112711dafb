package me.freecall.callindia.purchase;

/**
 * One purchasable product. Server values are merged with Play price strings.
 */
public class ProductItem {
    // google product id
	public String productID = "";
    // credits of the product
	public int credits = 30000;
	
	// price string displayed on google play
	public String price = "";
	// original price. 	
	public String oriPrice = "";
    // hot
	public boolean isHot = false;
    // discount. no discount == 1
	public double discount = 1;
}
