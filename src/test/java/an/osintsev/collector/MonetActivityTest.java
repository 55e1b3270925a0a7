/*
 * Drives MonetActivity, the coin list of series 1 in collection 1, through Robolectric and checks
 * what it shows against SQL counts and rows fetched with SeriesActivityTest.one. Every test starts
 * the screen through coins, which first writes the list filter and the price-edit switch to the
 * default shared preferences, so both are in place before the activity reads them at setup.
 * AsyncTask work runs inline and the main looper is idled after each action, so list reloads and
 * database writes are finished when an assertion reads the adapter or the database. The tests
 * cover the filter dialog, the count and price editors, the spreadsheet export and a database that
 * can't be opened.
 */
package an.osintsev.collector;

import static an.osintsev.collector.SeriesActivityTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The coins of series 1, started as SeriesActivity starts MonetActivity. */
@RunWith(RobolectricTestRunner.class)
public class MonetActivityTest {

  /**
   * Before each test, every AsyncTask runs on the calling thread, so work the activity starts
   * completes within the click or setup that started it and assertions need not wait for a
   * background thread.
   */
  @Before
  public void inlineTasks() {
    ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
  }

  /**
   * Starts MonetActivity with the series, collection, readonly and adID extras and returns it once
   * the main looper is idle. filter is stored as the list filter preference before the build.
   * coins("2") starts with the value>0 filter, as the export test's row count shows. The
   * price-edit preference is set to true before every start.
   */
  private static MonetActivity coins(String filter) {
    Context context = RuntimeEnvironment.getApplication();
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString(context.getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), filter)
        .putBoolean(context.getString(R.string.APP_PREFERENCES_PRICEEDITE), true).commit();
    Intent i = new Intent(context, MonetActivity.class);
    i.putExtra("an.osintsev.collector.id_subgeneral", Integer.valueOf(1));
    i.putExtra("an.osintsev.collector.id_general", Integer.valueOf(1));
    i.putExtra("an.osintsev.collector.readonly", Integer.valueOf(0));
    i.putExtra("an.osintsev.collector.adID", "");
    MonetActivity a = Robolectric.buildActivity(MonetActivity.class, i).setup().get();
    // Idling runs whatever setup posted to the main thread, so the list adapter is filled before a
    // caller counts its rows.
    shadowOf(Looper.getMainLooper()).idle();
    return a;
  }

  /**
   * Row count of the coin list's adapter; callers compare it as a string with an SQL count.
   */
  private static int shown(MonetActivity a) {
    return ((ListView) a.findViewById(R.id.gvMonet)).getAdapter().getCount();
  }

  /**
   * Opens the filter dialog from the mcount menu item, selects choice item and presses button.
   * Only the latest alert dialog is used, so this works only right after the menu click has
   * created it. The idle afterwards lets the resulting reload finish.
   */
  private static void pickFilter(MonetActivity a, int item, int button) {
    shadowOf(a).clickMenuItem(R.id.mcount);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(dialog).clickOnItem(item);
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void filtersAllMissingHaveDuplicates() {
    MonetActivity a = coins("0");
    // Entry f is the SQL condition that dialog choice f is expected to add to the series query:
    // all coins, value=0, value>0 and value>1.
    String[] where = {"", " and value=0", " and value>0", " and value>1"};
    for (int f = 0; f < where.length; f++) {
      pickFilter(a, f, DialogInterface.BUTTON_POSITIVE);
      assertEquals(one("select count(_id) from monets where id_general=1" + where[f]), "" + shown(a));
    }
    pickFilter(a, 0, DialogInterface.BUTTON_NEGATIVE);  // a cancelled choice is not applied on the next reload
    shadowOf(a).clickMenuItem(R.id.newcol);  // MonetEdit answers 11: the list reloads
    shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 11, new Intent());
    // After the reload that result code 11 causes, the count still matches value>1, the last
    // confirmed choice of the loop.
    assertEquals(one("select count(_id) from monets where id_general=1 and value>1"), "" + shown(a));
  }

  @Test
  public void setsCountAndRefusesANonNumberPrice() {
    MonetActivity a = coins("0");
    ListView list = (ListView) a.findViewById(R.id.gvMonet);
    // getView builds a fresh row for position 0; clicking its count field is expected to start
    // AddMonetActivity.
    list.getAdapter().getView(0, null, list).findViewById(R.id.nmonet).performClick();
    Intent count = shadowOf(a).getNextStartedActivity();
    assertEquals(AddMonetActivity.class.getName(), count.getComponent().getClassName());
    // The answer carries result code 20 and a count extra of 0, which the activity writes as the
    // coin's new value.
    shadowOf(a).receiveResult(count, 20, new Intent().putExtra("an.osintsev.collector.kol.monet", 0));
    assertEquals("0|0", one("select value||'|'||quality from monets where _id=1"));  // none left: no quality

    // Row 1 belongs to coin _id 2, as the later myprice check shows. Its pencil starts EditePrice,
    // which is then built as a separate activity from that same intent.
    list.getAdapter().getView(1, null, list).findViewById(R.id.iconPensil).performClick();
    Intent edit = shadowOf(a).getNextStartedActivity();
    EditePrice price = Robolectric.buildActivity(EditePrice.class, edit).setup().get();
    ((EditText) price.findViewById(R.id.e_edite)).setText("12,5");
    price.findViewById(R.id.edite_ok).performClick();
    // A comma decimal is refused: EditePrice stays open and toasts its message followed by "(.)".
    assertFalse(price.isFinishing());
    assertEquals(price.getString(R.string.msg_editeprice) + "(.)", ShadowToast.getTextOfLatestToast());
    ((EditText) price.findViewById(R.id.e_edite)).setText("12.5");
    price.findViewById(R.id.edite_ok).performClick();
    // The accepted entry's result code and intent go back to MonetActivity; after the idle,
    // myprice of coin 2 holds 12.5.
    shadowOf(a).receiveResult(edit, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("12.5", one("select myprice from monets where _id=2"));
  }

  @Test
  public void exportsTheFilteredListToAPickedExcelFile() throws Exception {
    MonetActivity a = coins("2");
    shadowOf(a).clickMenuItem(R.id.mexcel);
    // The export first asks for a target document with ACTION_CREATE_DOCUMENT, and the test
    // answers that request itself.
    Intent create = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
    Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Acoins.xls");
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    shadowOf(a.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(new byte[0]));
    shadowOf(a.getContentResolver()).registerOutputStream(doc, written);
    shadowOf(a).receiveResult(create, Activity.RESULT_OK, new Intent().setData(doc));

    // The captured bytes are read back as an Excel workbook. Sheet "Page1" starts with a header
    // row, so its data rows number getRows() minus 1.
    Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(written.toByteArray())).getSheet("Page1");
    assertEquals(a.getString(R.string.monet_name), sheet.getCell(0, 0).getContents());
    assertEquals(a.getString(R.string.Comment), sheet.getCell(5, 0).getContents());
    assertEquals(one("select count(_id) from monets where id_general=1 and value>0"), "" + (sheet.getRows() - 1));
    String row = "";
    // Joins the first six cells of data row 1 with "|", matching the SQL concatenation below. In
    // that concatenation the grade column is the text XF, not the stored quality number.
    for (int c = 0; c < 6; c++) row += sheet.getCell(c, 1).getContents() + "|";
    assertEquals("16", one("select quality from monets where _id=1"));  // highest grade XF
    assertEquals(one("select name||'|'||dvor||'|'||year||'|XF|'||value||'|'||coment||'|' from monets where _id=1"), row);

    // a document that can't be opened for writing: the error is shown
    Uri denied = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Adenied.xls");
    // Only an input stream is registered for this document. The result still arrives as RESULT_OK,
    // and the failure to write is expected as a toast starting with "Error: ".
    shadowOf(a.getContentResolver()).registerInputStream(denied, new ByteArrayInputStream(new byte[0]));
    shadowOf(a).receiveResult(create, Activity.RESULT_OK, new Intent().setData(denied));
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
  }

  @Test
  public void unopenableDatabaseShowsTheErrorAndAnEmptyList() throws Exception {
    // The database is arranged to fail to open on a worker executor before the screen starts; the
    // error must then be shown and the list stays empty.
    ExecutorService worker = SeriesActivityTest.unopenableDatabaseOnAWorker();
    MonetActivity a = coins("0");
    SeriesActivityTest.assertDatabaseErrorShown(worker);
    assertEquals(0, shown(a));
  }
}
