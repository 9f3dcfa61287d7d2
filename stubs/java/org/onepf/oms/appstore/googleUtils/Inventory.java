// Stand-in for OpenIAB's inventory: the purchases and SKU details by SKU. The billing stand-in always gives an empty
// one (nothing owned, no prices); only test code fills one, through the adders.
package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	public Inventory() { }

	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	/** The purchase of sku, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	/** The details of sku, or null when the store gave none. */
	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}
}
