// Stand-in for OpenIAB's purchase record: SKU, purchase state and developer payload. The billing stand-in makes none.
package org.onepf.oms.appstore.googleUtils;

public class Purchase {

	private final String sku;
	private final int purchaseState;
	private final String developerPayload;

	public Purchase(String sku, int purchaseState, String developerPayload) {
		this.sku = sku;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku + " (state " + purchaseState + ")";
	}
}
