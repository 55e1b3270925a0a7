/*
 * Walks the social screens in the Russian locale through the helpers statically imported from
 * Chats: accounts sign in and out on one GoogleSignInActivity hub, further screens are built from
 * the intents it and they start, and idle lets queued callbacks run. Data written under one
 * account, such as chat posts or reviews, is read back after signing in as another, so the steps
 * within each test depend on their order. The tests check the user card opened from the chat and
 * the contacts, reviews with the average rating and its colour, editing one's own name, city and
 * remark, and the colours and e-mail display in a catalogue's discussion.
 */
package an.osintsev.collector;

import static an.osintsev.collector.Chats.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Profiles, reviews, profile editing and a ready catalogue's discussion, over the Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * Before each test, registers Picasso's content provider so Picasso has an application context
	 * when a screen loads a picture with it.
	 */
	@Before
	public void providers() {
		Robolectric.setupContentProvider(PicassoProvider.class);
	}

	/**
	 * Reads a view's text anywhere in the activity's window by searching from the decor view.
	 */
	private static String shown(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** the reviews screen's button opens one's own review */
	private static AddReportActivity myReview(RaitingActivity reviews) {
		// fabRep is read as a field of RaitingActivity; its click starts AddReportActivity, which
		// open then builds from that intent.
		reviews.fabRep.performClick();
		return open(AddReportActivity.class, shadowOf(reviews).getNextStartedActivity());
	}

	/**
	 * Builds a fresh view for position in the review list, so reads reflect the adapter's current
	 * data.
	 */
	private static View review(RaitingActivity reviews, int position) {
		ListView list = reviews.findViewById(R.id.list_of_want);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Sets the stars and the text, saves, then idles so the write and the list refresh finish
	 * before the caller asserts.
	 */
	private static void save(AddReportActivity review, int stars, String text) {
		((RatingBar) review.findViewById(R.id.Myrating)).setRating(stars);
		type(review, R.id.text_report, text);
		review.findViewById(R.id.butSave).performClick();
		idle();
	}

	@Test
	public void profileOpensFromTheChatAndTheContacts() throws Exception {
		// Bob posts in the main chat and writes to Alice
		GoogleSignInActivity hub = signIn(hub(), account("bob-id", "Bob", "bob@example.com", "file:///bob.png"));
		// The main chat is opened from the hub; the message posted here becomes row 0 when the
		// other account opens the chat.
		hub.findViewById(R.id.sign_main_chat).performClick();
		ChatActivity chat = open(ChatActivity.class, shadowOf(hub).getNextStartedActivity());
		type(chat, R.id.input, "Hello");
		chat.findViewById(R.id.fab).performClick();
		// A private conversation is started directly with the recipient's id, name and photo
		// extras; the message sent gives the recipient's contacts list a row for the sender.
		PrivateChatActivity toAlice = open(PrivateChatActivity.class, new Intent(hub, PrivateChatActivity.class)
				.putExtra("an.osintsev.collector.youUnId", "alice-id").putExtra("an.osintsev.collector.youname", "Alice")
				.putExtra("an.osintsev.collector.youfoto", "file:///alice.png"));
		type(toAlice, R.id.input, "Hi Alice");
		toAlice.findViewById(R.id.fab).performClick();
		signOut(hub);
		signIn(hub, account("alice-id", "Alice", "alice@example.com", "file:///alice.png"));

		// from the chat: Bob's card, seen online just now
		hub.findViewById(R.id.sign_main_chat).performClick();
		chat = open(ChatActivity.class, shadowOf(hub).getNextStartedActivity());
		// The picture in a message row opens UserProfile for that message's author.
		row(chat, 0).findViewById(R.id.fotouser).performClick();
		UserProfile bob = open(UserProfile.class, shadowOf(chat).getNextStartedActivity());
		assertEquals("Bob", shown(bob, R.id.message_name_profile));
		assertEquals("online", shown(bob, R.id.message_time));

		// from the contacts: Bob's card, whose envelope goes back to the conversation with him
		hub.findViewById(R.id.sign_private_chat).performClick();
		ContactActivity contacts = open(ContactActivity.class, shadowOf(hub).getNextStartedActivity());
		row(contacts, 0).findViewById(R.id.fotouser).performClick();
		bob = open(UserProfile.class, shadowOf(contacts).getNextStartedActivity());
		// On another user's card the envelope starts PrivateChatActivity with that user's id; on
		// one's own card it is invisible, as the last profile test checks.
		bob.findViewById(R.id.iconemail).performClick();
		Intent talk = shadowOf(bob).getNextStartedActivity();
		assertEquals(PrivateChatActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("bob-id", talk.getStringExtra("an.osintsev.collector.youUnId"));
	}

	@Test
	public void ownReviewIsWrittenEditedAndDeletedAndTheAverageFollows() throws Exception {
		GoogleSignInActivity hub = signIn(hub(), account("carol-id", "Carol", "carol@example.com", "file:///carol.png"));
		// A third account leaves a 3-star review for bob-id by opening AddReportActivity directly
		// with the Uid extra, so the card later starts with one review averaging 3.0.
		save(open(AddReportActivity.class, new Intent(hub, AddReportActivity.class).putExtra("an.osintsev.collector.Uid", "bob-id")), 3, "Slow");
		signOut(hub);
		signIn(hub, account("alice-id", "Alice", "alice@example.com", "file:///alice.png"));

		// Bob's card, as the chat opens it, and his reviews
		UserProfile bob = open(UserProfile.class, new Intent(hub, UserProfile.class).putExtra("an.osintsev.collector.username", "Bob")
				.putExtra("an.osintsev.collector.foto", "file:///bob.png").putExtra("an.osintsev.collector.Uid", "bob-id"));
		// The report label is the report string followed by the review count in brackets; report2
		// shows the average with one decimal.
		assertEquals(bob.getString(R.string.report) + "(1)", shown(bob, R.id.report));
		assertEquals("3.0", shown(bob, R.id.report2));
		bob.findViewById(R.id.report).performClick();
		// The reviews screen is opened for a result with request code 1112; each later
		// receiveResult passes back whatever code it set, after which the card shows the new count
		// and average.
		ShadowActivity.IntentForResult toReviews = shadowOf(bob).getNextStartedActivityForResult();
		assertEquals(1112, toReviews.requestCode);
		RaitingActivity reviews = open(RaitingActivity.class, toReviews.intent);
		// Kept as a reference so the same TextView can be re-read after each returned result.
		TextView average = bob.findViewById(R.id.report2);

		AddReportActivity mine = myReview(reviews);
		// The signed-in account has no review of this user yet, so the delete button is hidden.
		assertEquals(View.GONE, mine.findViewById(R.id.butDel).getVisibility());
		save(mine, 5, "Fine");
		assertEquals("Fine", text(review(reviews, 0), R.id.message_text)); // newest first
		assertEquals(5f, ((RatingBar) review(reviews, 0).findViewById(R.id.ratingBar)).getRating(), 0f);
		shadowOf(bob).receiveResult(toReviews.intent, shadowOf(reviews).getResultCode(), null);
		idle();
		// Two reviews of 3 and 5 stars: (3+5)/2 = 4.0, shown in Green.
		assertEquals(bob.getString(R.string.report) + "(2)", shown(bob, R.id.report));
		assertEquals("4.0", average.getText().toString());
		assertEquals(bob.getColor(R.color.Green), average.getCurrentTextColor());

		// Opening one's own review again loads its stored text and rating into the form, so saving
		// edits it instead of adding another.
		mine = myReview(reviews);
		assertEquals("Fine", ((EditText) mine.findViewById(R.id.text_report)).getText().toString());
		assertEquals(5f, ((RatingBar) mine.findViewById(R.id.Myrating)).getRating(), 0f);
		save(mine, 1, "Rude");
		shadowOf(bob).receiveResult(toReviews.intent, shadowOf(reviews).getResultCode(), null);
		idle();
		// Editing replaces 5 with 1: (3+1)/2 = 2.0, shown in raritet2.
		assertEquals("2.0", average.getText().toString());
		assertEquals(bob.getColor(R.color.raritet2), average.getCurrentTextColor());

		// Deleting one's own review leaves only the 3-star one: one row, and an average of 3.0
		// shown in Zheltiy.
		myReview(reviews).findViewById(R.id.butDel).performClick();
		idle();
		assertEquals(1, ((ListView) reviews.findViewById(R.id.list_of_want)).getAdapter().getCount());
		shadowOf(bob).receiveResult(toReviews.intent, shadowOf(reviews).getResultCode(), null);
		idle();
		assertEquals("3.0", average.getText().toString());
		assertEquals(bob.getColor(R.color.Zheltiy), average.getCurrentTextColor());

		// a reviewer's picture opens the reviewer's card
		review(reviews, 0).findViewById(R.id.fotouser).performClick();
		UserProfile carol = open(UserProfile.class, shadowOf(reviews).getNextStartedActivity());
		assertEquals("Carol", shown(carol, R.id.message_name_profile));
		assertEquals(bob.getString(R.string.report) + "(0)", shown(carol, R.id.report));
	}

	@Test
	public void ownNameCityAndRemarkAreEditedAndShownOnTheCard() throws Exception {
		// signIn runs on a throwaway hub; the new hub built next reads the stored record.
		signIn(hub(), account("alice-id", "Alice", "alice@example.com", "file:///alice.png"));
		GoogleSignInActivity hub = hub(); // the next visit finds her record and offers the pencil
		hub.findViewById(R.id.changefio).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(hub).getNextStartedActivityForResult();
		// ChangeUser is opened for a result with request code 1110 and prefilled with the current
		// display name.
		assertEquals(1110, edit.requestCode);
		ChangeUser change = open(ChangeUser.class, edit.intent);
		assertEquals("Alice", ((EditText) change.findViewById(R.id.displayname)).getText().toString());
		// The name is typed with a trailing space; the hub is expected to show it with a leading
		// space instead, and the card with neither.
		type(change, R.id.displayname, "Alice K ");
		type(change, R.id.displaycity, "Tver");
		type(change, R.id.displayremark, "Soviet coins");
		// ClickSave is called directly with a null view; its result code and intent are then
		// handed back to the hub.
		change.ClickSave(null);
		shadowOf(hub).receiveResult(edit.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		idle();
		assertEquals(" Alice K", shown(hub, R.id.fio));

		// her own card, from her picture on the hub
		hub.findViewById(R.id.foto).performClick();
		UserProfile card = open(UserProfile.class, shadowOf(hub).getNextStartedActivity());
		assertEquals("Alice K", shown(card, R.id.message_name_profile));
		assertEquals("Tver", shown(card, R.id.cityuser));
		assertEquals("Soviet coins", shown(card, R.id.usercomment));
		assertEquals(View.INVISIBLE, card.findViewById(R.id.iconemail).getVisibility());
	}

	/** the catalogue's card, as the ready catalogues' list opens it, opens its discussion; the user posts there */
	private static ChatActivity2 post(String text) {
		// Opens CatalogInfo with an explicit component and the name, unID and email extras;
		// ClickReport with a null view is expected to start ChatActivity2 with chatname set to the
		// unID.
		CatalogInfo info = open(CatalogInfo.class, new Intent(Intent.ACTION_VIEW).setClassName("an.osintsev.collector", CatalogInfo.class.getName())
				.putExtra("an.osintsev.collector.name", "Памятные 10 рублей").putExtra("an.osintsev.collector.unID", "memorial")
				.putExtra("an.osintsev.collector.email", "author@example.org"));
		info.ClickReport(null);
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals("memorial", intent.getStringExtra("an.osintsev.collector.chatname"));
		// Each call builds a fresh discussion screen, so the one returned lists every post so far,
		// the new one included.
		ChatActivity2 talk = open(ChatActivity2.class, intent);
		type(talk, R.id.input, text);
		talk.findViewById(R.id.fab).performClick();
		idle();
		return talk;
	}

	/**
	 * Text colour of a row's author field, which marks the catalogue's author and admins.
	 */
	private static int colour(View row) {
		return ((TextView) row.findViewById(R.id.message_user)).getCurrentTextColor();
	}

	@Test
	public void catalogueDiscussionColoursTheAuthorAndAdminsAndShowsAdminsTheEmails() throws Exception {
		// This account's e-mail equals the catalogue's email extra, and its post is expected in
		// blue.
		GoogleSignInActivity hub = signIn(hub(), account("author-id", "Author", "author@example.org", "file:///author.png"));
		post("Version 2 is out");
		signOut(hub);
		signIn(hub, account("alice-id", "Alice", "alice@example.com", "file:///alice.png"));
		ChatActivity2 talk = post("Thanks");
		assertEquals("Памятные 10 рублей", talk.getTitle().toString());
		assertEquals(2, rows(talk));
		assertEquals("Version 2 is out", text(row(talk, 0), R.id.message_text));
		assertEquals("Author", text(row(talk, 0), R.id.message_user));
		assertEquals(Color.BLUE, colour(row(talk, 0)));
		// An ordinary user's name uses the UserColor resource.
		assertEquals(talk.getColor(R.color.UserColor), colour(row(talk, 1)));

		signOut(hub);
		// This account is expected to be treated as an admin: every author's name is followed by
		// the e-mail on a new line, and its own name is red.
		signIn(hub, account("admin-id", "Admin", "collector.admin@example.com", "file:///admin.png"));
		talk = post("Welcome");
		assertEquals("Alice\n(alice@example.com)", text(row(talk, 1), R.id.message_user));
		assertEquals("Admin\n(collector.admin@example.com)", text(row(talk, 2), R.id.message_user));
		assertEquals(Color.RED, colour(row(talk, 2)));
	}
}
