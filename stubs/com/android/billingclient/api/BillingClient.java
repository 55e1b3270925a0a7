/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 5.x-7.x), which this
 * build does not have. Only the members the app calls. It plays a Play account that has paid for nothing:
 * the connection succeeds, the products asked for are found, queries find no purchase, and a launched
 * purchase flow ends without one (USER_CANCELED, no purchases). Every answer comes back through the
 * listener, later, on the main thread, as the real library calls back.
 *
 * TEST-ONLY SWITCH: the package-private static field `paid`. It is set by test code alone (a helper in this
 * package under src/test); the app lives in another package and cannot reach it, and nothing in the app, its
 * settings or its start sets it. While it is true the account pays: a launched flow ends with a purchase of
 * the product it was launched for, and that purchase is owned (queries find it) until the switch is set again.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BillingClient {

	public @interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface ProductType {
		String INAPP = "inapp";
	}

	/** TEST-ONLY: set by test code alone (see the top of this file). */
	static boolean paid = false;
	/** the purchases the account owns; made only while paid */
	static final List<Purchase> owned = new ArrayList<>();

	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Random random = new Random();

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;
		private boolean pending;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			pending = true;
			return this;
		}

		public BillingClient build() {
			if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
			if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			if (!pending) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
			return new BillingClient(listener);
		}
	}

	public void startConnection(final BillingClientStateListener l) {
		main.post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
	}

	public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener l) {
		final List<SkuDetails> found = new ArrayList<>();
		for (String sku : params.skus) found.add(new SkuDetails(sku, params.type));
		main.post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
	}

	public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener l) {
		final List<Purchase> found = new ArrayList<>();
		if (paid)
			for (Purchase p : owned) if (p.type.equals(params.productType)) found.add(p);
		main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final SkuDetails d = params.skuDetails;
		main.post(() -> {
			if (!paid) {
				listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
				return;
			}
			for (Purchase p : owned)
				if (p.getSkus().contains(d.getSku())) {
					listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
					return;
				}
			Purchase p = new Purchase(d.getSku(), d.type, token());
			owned.add(p);
			List<Purchase> bought = new ArrayList<>();
			bought.add(p);
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
		});
		return new BillingResult(BillingResponseCode.OK);
	}

	public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
		int code = BillingResponseCode.ITEM_NOT_OWNED;
		if (paid)
			for (Purchase p : owned)
				if (p.getPurchaseToken().equals(params.purchaseToken)) {
					p.acknowledged = true;
					code = BillingResponseCode.OK;
				}
		final BillingResult result = new BillingResult(code);
		main.post(() -> l.onAcknowledgePurchaseResponse(result));
	}

	/** a purchase token shaped as Play's: 24 letters, ".AO-J1O", then opaque characters */
	private String token() {
		String abc = "abcdefghijklmnopqrstuvwxyz", more = abc + abc.toUpperCase() + "0123456789-_";
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < 24; i++) t.append(abc.charAt(random.nextInt(abc.length())));
		t.append(".AO-J1O");
		for (int i = 0; i < 60; i++) t.append(more.charAt(random.nextInt(more.length())));
		return t.toString();
	}
}
