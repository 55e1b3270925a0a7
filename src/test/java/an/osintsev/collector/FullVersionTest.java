/*
 * Drives the FullVersion and BuyActivity purchase screens against TestBilling, whose paid switch
 * decides whether the billing queries find a purchase. A full version is recorded as a boolean in
 * the app's preferences, which mozg reads the same way MainActivity does. open starts FullVersion
 * for a result from a plain activity and idles, because billing answers arrive on the main looper.
 * The @After turns the switch off again so a paid state set by one test does not carry into the
 * next.
 */
package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.TestBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ru qualifier makes strings such as msg_fullrest resolve to their Russian texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class FullVersionTest {

	@After
	public void unpaid() {
		// setPaid is static, so without this reset a paid test would leave later tests paid.
		TestBilling.setPaid(false);
	}

	/** the "$" button of MainActivity: FullVersion for request 4001; billing answers come on the main thread */
	private FullVersion open() {
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		main.startActivityForResult(new Intent(main, FullVersion.class), 4001);
		// FullVersion is built from the intent startActivityForResult recorded, the one the plain
		// activity really started.
		FullVersion fv = Robolectric.buildActivity(FullVersion.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// Billing's restore check on opening answers here, so a toast or finish can be seen
		// straight after open.
		idle();
		return fv;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the flag as MainActivity reads it on request 4001 */
	private static boolean mozg() {
		// Reads with false as the default, so a missing key counts as not bought.
		Context c = RuntimeEnvironment.getApplication();
		return c.getSharedPreferences(c.getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE)
				.getBoolean(c.getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
	}

	@Test
	public void unpaidRestoreFindsNothingAndBuyUnlocksNothing() {
		FullVersion fv = open();
		// Unpaid: the restore check on opening finds nothing, so no toast is shown.
		assertNull(ShadowToast.getLatestToast());
		View buy = fv.findViewById(R.id.butByi);
		assertEquals(View.VISIBLE, buy.getVisibility());
		// With nothing bought, pressing buy shows no dialog, keeps the screen open and leaves the
		// flag off.
		buy.performClick();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(fv.isFinishing());
		assertFalse(mozg());
	}

	@Test
	public void buyActivityShowsIdAndRefusesWrongCode() {
		FullVersion fv = open();
		fv.findViewById(R.id.butByi2).performClick();
		// The second buy button starts BuyActivity.
		Intent started = shadowOf(fv).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), started.getComponent().getClassName());
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, started).setup().get();
		// no Google account is picked: the ID comes from the device
		Intent picker = shadowOf(buy).getNextStartedActivityForResult().intent;
		// Cancelling the account picker makes the ID come from the device, shown after ": " as 8
		// lowercase hex characters.
		shadowOf(buy).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(((TextView) buy.findViewById(R.id.textID)).getText().toString().matches(".*: [0-9a-f]{8}"));
		((EditText) buy.findViewById(R.id.e_KOD)).setText("wrong");
		// A wrong code closes the screen without setting the flag.
		buy.findViewById(R.id.buy_ok).performClick();
		assertTrue(buy.isFinishing());
		assertFalse(mozg());
	}

	@Test
	public void paidPurchaseStoresFlagAndRestoresIt() {
		TestBilling.setPaid(true);
		FullVersion fv = open();
		// Paid: buying closes the screen and sets the flag.
		fv.findViewById(R.id.butByi).performClick();
		idle();
		assertTrue(fv.isFinishing());
		assertTrue(mozg());
		// the same account on a fresh install: the purchase is found again
		Context c = RuntimeEnvironment.getApplication();
		// Clearing the preferences plays a fresh install for the same account.
		c.getSharedPreferences(c.getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE).edit().clear().commit();
		// The restore check on opening finds the purchase, closes the screen at once, sets the
		// flag and shows msg_fullrest.
		assertTrue(open().isFinishing());
		assertTrue(mozg());
		assertEquals(c.getString(R.string.msg_fullrest), ShadowToast.getTextOfLatestToast());
	}
}
