/*
 * Shared steps for the chat and profile tests, imported statically by ChatTest. They run the main
 * looper and build the signed-in account the Google sign-in screen would hand back. They also
 * press the hub's sign-in and sign-out buttons, build activities from started intents, and read
 * rows of the list_of_messages list the chat screens share. Each step that starts or changes a
 * screen idles the main looper before returning, so callers can assert straight away.
 */
package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Sign-in through the hub and the chat screens' lists, for the tests of the chats and profiles. */
final class Chats {

	/**
	 * Only static helpers; no instances.
	 */
	private Chats() {
	}

	static void idle() {
		// Runs the tasks already due on the main looper without moving its clock, so work posted
		// with a delay needs waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main looper until work on other threads (Play services, Picasso) has come back */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds, each sleeping 10 ms of real time for other threads and moving the
		// looper clock 50 ms: about 5 s real and 25 s simulated before the check fails.
		for (int n = 0; n < 500 && !done.getAsBoolean(); n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Fails the test if the condition never held, rather than letting the caller go on.
		assertTrue(done.getAsBoolean());
	}

	/** a Google account as the sign-in screen hands it back: its ID token is a JWT naming the account (photo null: none) */
	static GoogleSignInAccount account(String id, String name, String email, String photo) {
		// Built by string joining with no escaping, so names and URIs must not contain quotes; the
		// picture claim is left out when the photo is null.
		String claims = "{\"sub\":\"" + id + "\",\"name\":\"" + name + "\",\"email\":\"" + email + "\""
				+ (photo == null ? "" : ",\"picture\":\"" + photo + "\"") + "}";
		// URL-safe Base64 without padding, the encoding JWT segments use.
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		// Header, claims and a constant third segment, joined with dots.
		String token = b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";
		// The id is passed twice, and the photo Uri is null when there is no photo; the scope set
		// is empty.
		return GoogleSignInAccount.zaa(id, token, email, name, null, null, photo == null ? null : Uri.parse(photo), 4102444800L, id, new HashSet<Scope>());
	}

	/** the drawer's item opens the hub */
	static GoogleSignInActivity hub() {
		// setup runs create, start and resume; idle then lets posted work such as database reads
		// finish.
		GoogleSignInActivity hub = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
		idle();
		return hub;
	}

	static GoogleSignInActivity signIn(GoogleSignInActivity hub, GoogleSignInAccount account) {
		hub.findViewById(R.id.sign_in_button).performClick();
		ShadowActivity.IntentForResult signIn = shadowOf(hub).getNextStartedActivityForResult();
		// Checks that the sign-in screen was started under 9111, so the result below goes to the
		// hub's sign-in handling.
		assertEquals(9111, signIn.requestCode);
		shadowOf(hub).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
		idle();
		return hub;
	}

	static void signOut(GoogleSignInActivity hub) throws InterruptedException {
		hub.findViewById(R.id.sign_out_button).performClick();
		// Sign-out finishes off the main thread; done once the sign-in button is visible again.
		waitFor(() -> hub.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static View row(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.list_of_messages);
		// Asks the adapter for a new row view, which needs no layout pass; each call makes a new
		// view, so state changed by a click is read from a later call.
		return list.getAdapter().getView(position, null, list);
	}

	static int rows(Activity activity) {
		// Counts adapter items, not views on screen.
		return ((ListView) activity.findViewById(R.id.list_of_messages)).getAdapter().getCount();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
