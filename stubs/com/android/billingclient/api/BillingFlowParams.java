/* Stand-in for Play Billing's BillingFlowParams (see BillingClient.java): the product a purchase flow is for. */
package com.android.billingclient.api;

public class BillingFlowParams {
	final SkuDetails skuDetails;

	private BillingFlowParams(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private SkuDetails skuDetails;

		public Builder setSkuDetails(SkuDetails skuDetails) {
			this.skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			if (skuDetails == null) throw new IllegalArgumentException("Details of the products must be provided.");
			return new BillingFlowParams(skuDetails);
		}
	}
}
