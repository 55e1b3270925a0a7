/* Stand-in for Play Billing's Purchase (see BillingClient.java): one product bought by the account. */
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

	public @interface PurchaseState {
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String sku;
	final String type;
	private final String token;
	boolean acknowledged;

	Purchase(String sku, String type, String token) {
		this.sku = sku;
		this.type = type;
		this.token = token;
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<>();
		skus.add(sku);
		return skus;
	}

	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public String getPurchaseToken() {
		return token;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}
}
