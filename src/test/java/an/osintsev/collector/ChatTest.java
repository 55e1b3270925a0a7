/*
 * Drives the sign-in hub, the public chat, the contacts list and the private chat under
 * Robolectric, and checks both what the screens show and what they write to the Firebase database.
 * Each test signs in with a made-up Google account through the Chats helpers. It then builds each
 * next screen from the intent the previous screen started, so the clicks follow a user's own path.
 * Database values are read back with a single-value listener, which only completes once the main
 * looper has run. Screens and tests share the app's preferences file, and Picasso's provider is
 * set up before any activity loads a photo.
 */
package an.osintsev.collector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static an.osintsev.collector.Chats.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in hub, public chat, contacts and private chat, over the Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	/**
	 * The application all tests share: picture files go to its cache directory and the preferences
	 * are read through it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** the system makes the providers of the app's manifest as the process starts; Robolectric leaves that to the test */
	@Before
	public void providers() {
		// Picasso.get() takes its context from this provider, so the hub's photo load depends on
		// this setup.
		Robolectric.setupContentProvider(PicassoProvider.class);
	}

	/** a picture file of one colour, as a user picks it or as a Google account's photo */
	private File picture(String name, int color) throws Exception {
		// Eight by eight keeps the file tiny, and the photo test checks for width 8 to know the
		// loaded bitmap is this picture and not some other drawable.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(context.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless and ignores the quality argument, so the stored pixels equal the
			// colour exactly, as the pixel and byte comparisons need.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * Presses the positive button of the dialog shown last, then idles so the button's database
	 * writes and list refresh land before the next assert; a dialog must have just been shown.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The one-element array is a holder the anonymous listener can write into; it stays null if
	 * the listener never fires or the read is cancelled.
	 */
	private static DataSnapshot read(String path) {
		DataSnapshot[] got = new DataSnapshot[1];
		FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
			public void onDataChange(DataSnapshot snapshot) {
				got[0] = snapshot;
			}

			public void onCancelled(DatabaseError error) {
			}
		});
		// got[0] is only filled once the main looper has run the callback, so this idle must come
		// before the return.
		idle();
		return got[0];
	}

	/**
	 * Same file name the app takes from R.string.APP_PREFERENCES, so values written here are the
	 * ones the activities read.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences(context.getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
	}

	@Test
	public void signInShowsTheCardAndSignOutClearsIt() throws Exception {
		// A red 8×8 file given as the account's photo, by file URI.
		String photo = Uri.fromFile(picture("admin.png", Color.RED)).toString();
		GoogleSignInActivity hub = signIn(hub(), account("admin-id", "Admin", "collector.admin@example.com", photo));
		// The expected name has a leading space, so the hub's name field text starts with one.
		assertEquals(" Admin", text(hub.getWindow().getDecorView(), R.id.fio));
		assertEquals("collector.admin@example.com", text(hub.getWindow().getDecorView(), R.id.status));
		// After sign-in the button is hidden, and the author chat entry is shown for this account.
		assertEquals(View.GONE, hub.findViewById(R.id.sign_in_button).getVisibility());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.sign_autor_chat).getVisibility());
		// the account's photo, cut to a circle (Picasso loads it on its own threads)
		ImageView foto = hub.findViewById(R.id.foto);
		// Picasso decodes off the main thread, so this polls until the drawable is a bitmap of
		// width 8, the size of the picked file.
		waitFor(() -> foto.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth() == 8);
		Bitmap shown = ((BitmapDrawable) foto.getDrawable()).getBitmap();
		// A circle inscribed in 8×8 covers the centre (4,4), which keeps the red, but leaves the
		// corner (0,0) outside, which is transparent.
		assertEquals(Color.RED, shown.getPixel(4, 4));
		assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));

		// signOut waits until the sign-in button is back, because sign-out completes off the main
		// thread.
		signOut(hub);
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
		assertEquals(hub.getString(R.string.sign_out_status), text(hub.getWindow().getDecorView(), R.id.status));
		// Once signed out, the main chat entry is hidden as well.
		assertEquals(View.GONE, hub.findViewById(R.id.sign_main_chat).getVisibility());

		// a user who is no author or admin, on the same screen, does not keep the admin's role
		signIn(hub, account("alice-id", "Alice", "alice@example.com", photo));
		// Same hub instance as before: on this sign-in the hub must hide the author entry again,
		// not just leave it as the previous account set it.
		assertEquals(View.VISIBLE, hub.findViewById(R.id.sign_main_chat).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.sign_autor_chat).getVisibility());
	}

	@Test
	public void publicChatPostsTextAndPictureAndAnAdminDeletes() throws Exception {
		// The photo URI names a file this test never creates; only the chat is checked here.
		GoogleSignInActivity hub = signIn(hub(), account("admin-id", "Admin", "collector.admin@example.com", "file:///admin.png"));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.sign_autor_chat).getVisibility());
		hub.findViewById(R.id.sign_main_chat).performClick();
		// The chat is built from the intent the hub actually started, so any extras the hub put on
		// it carry over.
		ChatActivity chat = open(ChatActivity.class, shadowOf(hub).getNextStartedActivity());

		((EditText) chat.findViewById(R.id.input)).setText("Hello");
		// The button posts the input text; idle lets the write and the list's update run before
		// the rows are counted.
		chat.findViewById(R.id.fab).performClick();
		idle();
		assertEquals(1, rows(chat));
		View row = row(chat, 0);
		assertEquals("Hello", text(row, R.id.message_text));
		assertEquals("Admin", text(row, R.id.message_user));
		// Name and email on the row come from the signed-in account, not from anything typed.
		assertEquals("collector.admin@example.com", text(row, R.id.message_email));

		// Granted first so that the click below leads to the picker the next lines expect.
		shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		chat.findViewById(R.id.upfoto).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// 1111 is the request code the chat starts its picture picker with; the result below is
		// routed back under it.
		assertEquals(1111, pick.requestCode);
		File coin = picture("coin.png", Color.BLUE);
		// Hands back the blue picture as the picker's chosen file.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(coin)));
		idle();
		assertEquals(2, rows(chat));
		ChatMessage sent = (ChatMessage) ((ListView) chat.findViewById(R.id.list_of_messages)).getAdapter().getItem(1);
		// The picture message is the second item and carries type 1; its text holds the URI of the
		// stored file.
		assertEquals(1, sent.gettype());
		// The stored file must lie under the chat's filesDir and match the picked file byte for
		// byte, so the chat copies the picture into its own storage.
		File stored = new File(Uri.parse(sent.getMessageText()).getPath());
		assertTrue(stored.getPath().startsWith(chat.getFilesDir().getPath()));
		assertArrayEquals(Files.readAllBytes(coin.toPath()), Files.readAllBytes(stored.toPath()));
		// Only the picture row shows the fotourl view.
		assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.fotourl).getVisibility());

		// A long press on the first (text) row's poster image asks to delete it; the admin account
		// may, and after confirming only the type-1 row is left.
		row(chat, 0).findViewById(R.id.fotouser).performLongClick();
		confirm();
		assertEquals(1, rows(chat));
		assertEquals(1, ((ChatMessage) ((ListView) chat.findViewById(R.id.list_of_messages)).getAdapter().getItem(0)).gettype());

		// another picture of the same name leaves the first one's file as it was
		new File(context.getCacheDir(), "other").mkdir();
		// The first pick's intent is reused: receiveResult only needs it to route a second result
		// to the chat.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("other/coin.png", Color.GREEN))));
		idle();
		assertEquals(2, rows(chat));
		// The first picture's stored copy is unchanged, so storing a second picture of the same
		// name does not overwrite it.
		assertArrayEquals(Files.readAllBytes(coin.toPath()), Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void anAccountWithoutPhotoOpensTheCardsChatsAndReviews() throws Exception {
		// With a null photo the token has no picture claim and the account has no photo Uri.
		signIn(hub(), account("dave-id", "Dave", "dave@example.com", null));
		GoogleSignInActivity hub = hub(); // the next visit finds his record and fills its picture
		// The user's record keeps an empty string, not null, for the missing picture.
		assertEquals("", read("Certified/dave-id/img").getValue());
		hub.findViewById(R.id.foto).performClick();
		// Tapping the photo opens a profile for the signed-in user's uid, passed in the
		// "an.osintsev.collector.Uid" extra.
		assertEquals("dave-id", shadowOf(hub).getNextStartedActivity().getStringExtra("an.osintsev.collector.Uid"));

		// a message with no picture, then the chat
		FirebaseDatabase.getInstance().getReference().child("Chat").push().setValue(new ChatMessage("Hi", "Eve", "eve@example.com", null, 0, 0, "eve-id", 1));
		hub.findViewById(R.id.sign_main_chat).performClick();
		ChatActivity chat = open(ChatActivity.class, shadowOf(hub).getNextStartedActivity());
		// Tapping the poster's image opens that poster's profile, whatever account is signed in.
		row(chat, 0).findViewById(R.id.fotouser).performClick();
		assertEquals("eve-id", shadowOf(chat).getNextStartedActivity().getStringExtra("an.osintsev.collector.Uid"));

		// Saves a report on the other user without a picture; the report is written under
		// ReportUser/<reported uid>/<reporter uid>.
		open(AddReportActivity.class, new Intent(hub, AddReportActivity.class).putExtra("an.osintsev.collector.Uid", "eve-id"))
				.findViewById(R.id.butSave).performClick();
		idle();
		// The missing picture is stored as an empty string.
		assertEquals("", read("ReportUser/eve-id/dave-id/messageFoto").getValue());
	}

	@Test
	public void privateChatMarksTheReceiverAndIsDeletedOnOneSide() throws Exception {
		// The sender signs in first; the private chat is opened with the receiver's uid, name and
		// photo as extras.
		GoogleSignInActivity hub = signIn(hub(), account("alice-id", "Alice", "alice@example.com", "file:///alice.png"));
		// Alice writes to Bob, as Bob's profile starts the conversation
		PrivateChatActivity toBob = open(PrivateChatActivity.class, new Intent(hub, PrivateChatActivity.class)
				.putExtra("an.osintsev.collector.youUnId", "bob-id")
				.putExtra("an.osintsev.collector.youname", "Bob")
				.putExtra("an.osintsev.collector.youfoto", "file:///bob.png"));
		((EditText) toBob.findViewById(R.id.input)).setText("Hi Bob");
		toBob.findViewById(R.id.fab).performClick();
		// Idle lets the send, the receiver's contact entry and the list update all run.
		idle();
		assertEquals(1, rows(toBob));
		// The sender's own messages lean to END; masking keeps only the END bits, so any vertical
		// gravity in the same field doesn't matter.
		assertEquals(Gravity.END, ((LinearLayout) row(toBob, 0).findViewById(R.id.pmesline)).getGravity() & Gravity.END);

		// Bob signs in: his unread mark is lit; his contacts show Alice's message as new
		signOut(hub);
		// The receiver signs in on the same hub after the sender has signed out.
		signIn(hub, account("bob-id", "Bob", "bob@example.com", "file:///bob.png"));
		ImageView mark = hub.findViewById(R.id.sign_private_chat);
		// getCreatedFromResId tells which drawable resource the icon was made from; privatechaton
		// is the lit unread mark.
		assertEquals(R.drawable.privatechaton, shadowOf(mark.getDrawable()).getCreatedFromResId());
		mark.performClick();
		// The unread mark opens the contacts list.
		ContactActivity contacts = open(ContactActivity.class, shadowOf(hub).getNextStartedActivity());
		assertEquals(1, rows(contacts));
		View contact = row(contacts, 0);
		// In a contact row message_text holds the partner's name and message_user the last
		// message, the other way round from a chat row.
		assertEquals("Alice", text(contact, R.id.message_text));
		assertEquals("Hi Bob", text(contact, R.id.message_user));
		// The fotosend view is visible while the conversation has unread messages.
		assertEquals(View.VISIBLE, contact.findViewById(R.id.fotosend).getVisibility());

		// he reads it: the message is Alice's, and the conversation is no longer new
		contact.findViewById(R.id.line).performClick();
		// Clicking the row's line view opens the private chat with that contact.
		PrivateChatActivity toAlice = open(PrivateChatActivity.class, shadowOf(contacts).getNextStartedActivity());
		assertEquals("Hi Bob", text(row(toAlice, 0), R.id.message_text));
		// A received message leans to START, the opposite of the sender's view.
		assertEquals(Gravity.START, ((LinearLayout) row(toAlice, 0).findViewById(R.id.pmesline)).getGravity() & Gravity.START);
		// A fresh row view from the adapter reflects the read, with the unread view now hidden.
		assertEquals(View.GONE, row(contacts, 0).findViewById(R.id.fotosend).getVisibility());

		// Bob deletes the conversation on his side; Alice keeps hers
		row(contacts, 0).findViewById(R.id.line).performLongClick();
		// Confirms the deletion the long press asked about.
		confirm();
		assertEquals(0, rows(contacts));
		// The receiver's whole PrivateMessage node is gone, as this was his only conversation.
		assertNull(read("PrivateMessage/bob-id").getValue());
		// The sender keeps her one message under Message/<receiver uid>.
		assertEquals(1, read("PrivateMessage/alice-id/Message/bob-id").getChildrenCount());
		// Her contact entry for the receiver is left with status 2 after the other side deletes.
		assertEquals(2, (int) read("PrivateMessage/alice-id/Contact/bob-id/status").getValue(Integer.class));
	}

	@Test
	public void fullVersionGoesUpToTheServerAndComesBackOnAnotherDevice() throws Exception {
		String flag = context.getString(R.string.APP_PREFERENCES_TYPEMOZG);
		// fullmask gives a bit index and the server stores that single bit; if fullmask were 3 the
		// stored value would be 1 << 3 = 8.
		int bit = 1 << context.getResources().getInteger(R.integer.fullmask);
		// commit writes at once, so the hub started next reads the flag.
		prefs().edit().putBoolean(flag, true).commit();
		signIn(hub(), account("alice-id", "Alice", "alice@example.com", "file:///alice.png"));
		// Nothing is uploaded on the first visit: the user's record is only made during that
		// sign-in.
		assertNull(read("Certified/alice-id/fullversion").getValue());
		hub(); // the next visit finds the user's record (made on the first) and sends the flag up
		assertEquals(bit, (int) read("Certified/alice-id/fullversion").getValue(Integer.class));

		prefs().edit().putBoolean(flag, false).commit(); // another device of the same user
		// The local flag is off, but the server keeps the bit, so the hub turns the flag back on
		// and shows the msg_fullrest toast.
		hub();
		assertTrue(prefs().getBoolean(flag, false));
		assertEquals(context.getString(R.string.msg_fullrest), ShadowToast.getTextOfLatestToast());
	}
}
