/* Test-only: the one place that sets the Play Billing stand-in's switch (BillingClient.paid); it lives with the
 * tests, in the stand-in's package, so no app code can reach it. Each call starts a fresh account. */
package com.android.billingclient.api;

public final class TestBilling {
	public static void setPaid(boolean paid) {
		BillingClient.paid = paid;
		BillingClient.owned.clear();
	}
}
