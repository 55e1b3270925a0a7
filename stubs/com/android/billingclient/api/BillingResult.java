/* Stand-in for Play Billing's BillingResult (see BillingClient.java): the response code of an answer. */
package com.android.billingclient.api;

public final class BillingResult {
	private final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
