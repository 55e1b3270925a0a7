/*
 * Tests for the ready-catalogue screens, run against a local catalogue server that is started
 * before each test and stopped after it. open() launches LoadActivity with a group id. It then
 * idles the main looper so the fetched list and any toast have reached the UI before the test
 * asserts. Tests cover the catalogue list, the long tap that opens a catalogue card, downloading a
 * catalogue into the local database, the message shown when the server is down, and the card's
 * fields and email intent. AsyncTask work runs inline on the calling thread, so each step's
 * outcome is ready once the looper is idle.
 */
package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import catalogserver.CatalogServer;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadyCataloguesTest {

    /**
     * Created in startServer and stopped in stopServer; noServerSaysNoInternet also stops it
     * before opening the activity.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Runs each AsyncTask's background work on the calling thread; results are still posted to
        // the paused main looper, which is why the tests idle it afterwards.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Must be running before any activity opens, because LoadActivity fetches its list as it
        // starts.
        server = CatalogServer.start(CatalogServer.FOLDER);
    }

    @After
    public void stopServer() {
        // Zero means no grace period for requests still in progress.
        server.stop(0);
    }

    // as the drawer item and EditeNew's third row start it, here from a folder (MainActivity2's idsort)
    private LoadActivity open(int idGroup) {
        // The group id decides where a downloaded catalogue is filed: opening with 3 makes the
        // stored collection's sort column read 3 in downloadAddsAReadOnlyCollectionOnce.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class)
                .putExtra("an.osintsev.collector.id_group", idGroup);
        // setup() drives the activity through create, start and resume, so the list request has
        // been sent by the time it returns.
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
        // Delivers the results that the inline task posted, so the adapter is filled when the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ListView list(Activity activity) {
        // Relies on the activity's layout root being the ListView itself; any other first child
        // makes this cast throw.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Returns column 0 of the first row; the query must return at least one row, and the price
     * check in the download test uses it to read a single value, not a count.
     */
    private int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void listsCataloguesAndLongTapOpensTheCard() {
        LoadActivity activity = open(0);
        ListView lv = list(activity);
        // The served catalogue folder lists two catalogues.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Coins of Russia 1997–2009", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.nameload)).getText().toString());

        // Long tap on position 1 with id 1; the listener is called directly with no row view, so
        // it must not need one.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        // getNextStartedActivity removes the intent from the queue, so a later call would not
        // return it again.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogInfo.class.getName(), card.getComponent().getClassName());
        assertEquals("memorial", card.getStringExtra("an.osintsev.collector.unID"));
        assertEquals("author@example.org", card.getStringExtra("an.osintsev.collector.email"));
    }

    @Test
    public void downloadAddsAReadOnlyCollectionOnce() {
        LoadActivity activity = open(3);
        ListView lv = list(activity);
        // A tap on position 0 starts the download; the following idle lets its toast and result
        // reach the activity.
        lv.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.msg_downloadcatalog), ShadowToast.getTextOfLatestToast());
        // The result lets the screen that opened the list know that a collection was added.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());

        // A second tap on the same catalogue must only report that it is already present; the
        // count of 1 below confirms no second row was written.
        lv.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.msg_alreadydownload), ShadowToast.getTextOfLatestToast());

        // Opens the app's own database file by its configured name to read what the download
        // stored.
        SQLiteDatabase db = new ExternalDbOpenHelper(activity, activity.getString(R.string.DB_NAME), 0).openDataBase();
        Cursor c = db.rawQuery("SELECT _id, name, readonly, adID, sort FROM collections WHERE unID='regular'", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The stored name comes from the downloaded data, not from the English title shown in the
        // list row.
        assertEquals("Монеты России 1997–2009", c.getString(1));
        assertEquals(1, c.getInt(2));
        assertEquals("sample", c.getString(3));
        assertEquals(3, c.getInt(4));
        int id = c.getInt(0);
        c.close();
        // Two series and three coins across them are copied for this collection.
        assertEquals(2, count(db, "SELECT count(*) FROM general WHERE id_collection=" + id));
        assertEquals(3, count(db, "SELECT count(*) FROM monets m JOIN general g ON m.id_general=g._id WHERE g.id_collection=" + id));
        assertEquals(1500, count(db, "SELECT price FROM monets m JOIN general g ON m.id_general=g._id WHERE g.id_collection=" + id + " AND m.name='2 рубля'"));
        db.close();
    }

    @Test
    public void noServerSaysNoInternet() {
        // Stopping the server before opening makes the list request fail, leaving the adapter
        // empty.
        server.stop(0);
        LoadActivity activity = open(0);
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.msg_nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardShowsTheFieldsAndWritesToTheAuthor() {
        // These extras mirror the ones a long tap on a list row passes; the picture address points
        // at the local test server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogInfo.class)
                .putExtra("an.osintsev.collector.pic", "http://127.0.0.1:18080/regular.png")
                .putExtra("an.osintsev.collector.name", "Coins of Russia")
                .putExtra("an.osintsev.collector.autor", "Sample author")
                .putExtra("an.osintsev.collector.datecreate", "01.02.2020")
                .putExtra("an.osintsev.collector.dateupdate", "15.03.2021")
                .putExtra("an.osintsev.collector.unID", "regular")
                .putExtra("an.osintsev.collector.email", "author@example.org");
        CatalogInfo activity = Robolectric.buildActivity(CatalogInfo.class, intent).setup().get();
        assertEquals("Coins of Russia", ((TextView) activity.findViewById(R.id.namecatalog)).getText().toString());
        assertEquals("Sample author", ((TextView) activity.findViewById(R.id.nameautor)).getText().toString());
        assertEquals("01.02.2020", ((TextView) activity.findViewById(R.id.catalogdatecreate)).getText().toString());
        assertEquals("15.03.2021", ((TextView) activity.findViewById(R.id.catalogdateupdate)).getText().toString());

        // ClickEmail ignores its view argument here, so null is enough.
        activity.ClickEmail(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent, which carries the recipient list and the
        // subject.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("author@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Coins of Russia", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
