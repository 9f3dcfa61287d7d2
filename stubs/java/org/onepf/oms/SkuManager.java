// Stand-in for OpenIAB's SKU manager: keeps the mapping of the app's SKUs to each store's SKUs.
package org.onepf.oms;

import java.util.HashMap;
import java.util.Map;

public class SkuManager {

	private static final SkuManager instance = new SkuManager();

	// store name -> (app SKU -> store SKU)
	private final Map<String, Map<String, String>> storeSkus = new HashMap<String, Map<String, String>>();

	private SkuManager() { }

	public static SkuManager getInstance() {
		return instance;
	}

	public synchronized void mapSku(String sku, String storeName, String storeSku) {
		Map<String, String> skus = storeSkus.get(storeName);
		if (skus == null) {
			skus = new HashMap<String, String>();
			storeSkus.put(storeName, skus);
		}
		skus.put(sku, storeSku);
	}

	/** The store's SKU mapped to sku, or "" when none is mapped. */
	public synchronized String getSku(String storeName, String sku) {
		Map<String, String> skus = storeSkus.get(storeName);
		String storeSku = (skus != null) ? skus.get(sku) : null;
		return (storeSku != null) ? storeSku : "";
	}
}
