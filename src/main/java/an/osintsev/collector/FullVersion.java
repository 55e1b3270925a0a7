/*
 * Sells a one-time in-app product that unlocks the full version, and records the unlock as a
 * boolean preference. onCreate wires the views and builds the billing client. Once the connection
 * succeeds, it shows the buy button, loads the product details into mSkuDetailsMap and checks
 * earlier purchases. A tap on the buy button calls checkfull first, then launchBilling, which
 * needs the map already filled by querySkuDetails. Purchase results go through the update listener
 * into handlePurchase, which acknowledges them; the unlocking paths end in ByiByi, which writes
 * the preference and closes the screen.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullVersion extends Activity {

	/**
	 * Name of the preferences file; ByiByi writes the unlock key in it and checkfull reads it.
	 */
	private final String APP_PREFERENCES = "mysettings";
	private final String APP_PREFERENCES_TYPEMOZG = "typemozg";

	private SharedPreferences mSettings;
	private Button butB;
	private TextView TBuy;
	private Button butB2;
	private TextView TBuy2;
	// about
	private Button Abut;
	private TextView Atext;
	
	/**
	 * Set by checkfull; true means the full version is already unlocked, so the click handlers
	 * skip buying.
	 */
	boolean mozg = false;
	
	private BillingClient mBillingClient;
	
	/**
	 * Product details keyed by product ID, filled asynchronously by querySkuDetails; it stays
	 * empty until that response arrives.
	 */
	private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullver);
		setTitle(getResources().getString(R.string.afull));

		// Запоминаем данные
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

		butB = findViewById(R.id.butByi);
		TBuy = findViewById(R.id.textByi);
		butB2 = findViewById(R.id.butByi2);
		TBuy2 = findViewById(R.id.textByi2);
		Abut = findViewById(R.id.aboutfull);
		Atext = findViewById(R.id.textaboutfull);
		// The second buy button and the about section stay visible only when the name string
		// resource equals name_ru.
		if (!getResources().getString(R.string.name).equals("name_ru")) {
			// не русская локализация - скрываем лишнее
			butB2.setVisibility(View.GONE);
			TBuy2.setVisibility(View.GONE);
			Abut.setVisibility(View.GONE);
			Atext.setVisibility(View.GONE);
		}

		try {
		// проверим, есть ли поддержка платежей с телефона
			PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
				public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
					// Accepts OK and already-owned results only when a purchase list came back.
					// Already owned unlocks at once, while OK passes each purchase of this product
					// to handlePurchase for acknowledgement.
					if ((result.getResponseCode() == BillingClient.BillingResponseCode.OK ||
							 result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) &&
								purchases !=null ) {
						if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) ByiByi();
						if ((result.getResponseCode() == BillingClient.BillingResponseCode.OK ))
							for (int l=0;l<purchases.size();l++)
								if (purchases.get(l).getSkus().contains(getResources().getString(R.string.mSkuId))) {
									// покупка прошла
									handlePurchase(purchases.get(l));
								}
					}
				}
			};

			// Pending purchases are enabled so that handlePurchase can see and report the PENDING
			// state.
			mBillingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

			// Setup is asynchronous, and a disconnect is ignored, so no reconnection is tried.
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						// Поддержка покупок есть !!!
						butB.setVisibility(View.VISIBLE);

						// Details are fetched here so launchBilling can find them later; a tap
						// before this response arrives finds no entry in the map.
						querySkuDetails();
						// проверить на предыдущие покупки
						mBillingClient.queryPurchasesAsync(
								QueryPurchasesParams.newBuilder()
												.setProductType(BillingClient.ProductType.INAPP)
												.build(),
												new PurchasesResponseListener() {
							@Override
							public void onQueryPurchasesResponse(
								BillingResult billingResult,
								List<Purchase> purchases) {
								// Restores an earlier purchase: a purchased item of this product
								// unlocks only if its token contains the trueId string; otherwise
								// an error dialog is shown.
								if (purchases != null)
								for (int g=0; g<purchases.size();g++)
									if (purchases.get(g).getSkus().contains(getResources().getString(R.string.mSkuId)))
										if (purchases.get(g).getPurchaseState() ==  Purchase.PurchaseState.PURCHASED){
										if (purchases.get(g).getPurchaseToken().contains(getResources().getString(R.string.trueId))) {
											ByiByi();
											Toast.makeText(FullVersion.this, getResources().getString(R.string.msg_fullrest), Toast.LENGTH_LONG).show();
										}
										else
											alert(getResources().getString(R.string.msg_errore_token));
								}
										}
						});


					}
				}

				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		}
		catch (Throwable t) {
			// Any failure while building or connecting the client hides the first buy button and
			// its text.
			butB.setVisibility(View.GONE);
			TBuy.setVisibility(View.GONE);
		}
	}

	/**
	 * Only purchased items not yet acknowledged get acknowledged, and the unlock happens in the
	 * callback on OK or already-owned. An already acknowledged purchase does nothing here, and a
	 * pending one only shows a message.
	 */
	public void handlePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						ByiByi();
					}
						else
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) ByiByi();
				}
			};
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();
				mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
			}
		}
		else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
			// покупка ожидает завершения - сообщим пользователю
			alert(getResources().getString(R.string.PENDING_purchased));
		}
	}

	/**
	 * Asks for details of the single product ID and stores each returned entry in mSkuDetailsMap;
	 * on a non-OK result the map is left unchanged.
	 */
	private void querySkuDetails() {
		SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
		List<String> sL = new ArrayList<>();

		sL.add( getResources().getString(R.string.mSkuId));

		skuDetailsParamsBuilder.setSkusList(sL).setType(BillingClient.ProductType.INAPP);
		mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
													 List<SkuDetails> skuDetailsList) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
// сделаем Map ключом которого будет ID а данными - детали, позже - по ключу будем вызывать
							for (SkuDetails skuDetails : skuDetailsList) {
								mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
							}
						}
					}
				});
	}

	/**
	 * Any error while building the params or launching the flow is caught and shown as a
	 * not-supported dialog instead of the purchase screen.
	 */
	public void launchBilling(String key) {
		try {
		BillingFlowParams flowParams = BillingFlowParams.newBuilder()
				.setSkuDetails(mSkuDetailsMap.get(key))
				.build();
		mBillingClient.launchBillingFlow(this, flowParams);}
		catch (Throwable t) {
			alert(getResources().getString(R.string.msg_no_support));
		}
	}

	// поставим полную коннфиг
	public void ByiByi() {
		// записать true в настроечный
		SharedPreferences.Editor editor = mSettings.edit();
		// commit writes synchronously, so the flag is stored before finish closes the activity.
		editor.putBoolean(APP_PREFERENCES_TYPEMOZG, true);
		editor.commit();
		finish();
	}

	/**
	 * checkfull may already close the screen; buying starts only while the flag is unset.
	 */
	public void onClickByi(View view) {
		checkfull();
		if (!mozg) launchBilling(getResources().getString(R.string.mSkuId));
	}

	/**
	 * Same check as onClickByi, but opens BuyActivity instead of the billing flow.
	 */
	public void onClickByi2(View view) {
		checkfull();
		if (!mozg) {
			Intent activ2new = new Intent(this, BuyActivity.class);
			startActivity(activ2new);
		}
	}

	/**
	 * Copies the stored unlock flag into mozg and finishes the activity when the flag is set.
	 */
	public void checkfull() {
		if (mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false)) {
			mozg = true;	finish();
		} else mozg =false;
	}

	public void onClickaboutfull(View view) {
		Intent activ2new = new Intent(this, AboutFull.class);
		startActivity(activ2new);
	}

	/**
	 * Shows msg in a dialog whose single OK button only dismisses it.
	 */
	void alert(String msg) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(msg);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
}
