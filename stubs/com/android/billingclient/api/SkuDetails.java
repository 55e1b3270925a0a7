/* Stand-in for Play Billing's SkuDetails (see BillingClient.java): a product the store offers. */
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;
	final String type;

	SkuDetails(String sku, String type) {
		this.sku = sku;
		this.type = type;
	}

	public String getSku() {
		return sku;
	}
}
