package an.osintsev.collector;

import static an.osintsev.collector.SeriesActivityTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ExecutorService;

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

/** FindActivity's form and SearchActivity2's quick search, both listing through SearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

  private static final String JOIN = " from monets join general on monets.id_general=general._id where general.id_collection=";

  @Before
  public void inlineTasks() {
    ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
  }

  private static ListView results(Intent started) {
    assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
    SearchActivity a = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ListView list = (ListView) a.findViewById(R.id.gvMonet);
    assertEquals(a.getString(R.string.searchresult) + " " + list.getAdapter().getCount(), a.getTitle().toString());
    return list;
  }

  @Test
  public void formSearchListsCoinsAndLongPressEditsOrDeletesThem() {
    FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
    ((Spinner) find.findViewById(R.id.spinRazdel)).setSelection(1);  // the first collection
    ((Spinner) find.findViewById(R.id.spinValue)).setSelection(2);   // have
    ((EditText) find.findViewById(R.id.editNazvanie)).setText("РУБЛЬ");
    ((EditText) find.findViewById(R.id.editYear)).setText("1997");
    find.button_Click(null);
    ListView list = results(shadowOf(find).getNextStartedActivity());
    String id = one("select min(_id) from collections");
    assertEquals(one("select count(monets._id)" + JOIN + id + " and value>0 and year='1997' and monets.name like '%рубль%'"),
        "" + list.getAdapter().getCount());
    SearchActivity a = (SearchActivity) list.getContext();

    // long press -> EditeSearch: 0 edit (MonetEdit code 1), 1 delete
    list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
    Intent menu = shadowOf(a).getNextStartedActivity();
    EditeSearch choose = Robolectric.buildActivity(EditeSearch.class, menu).setup().get();
    shadowOf((ListView) choose.findViewById(R.id.gvMain)).performItemClick(0);
    shadowOf(a).receiveResult(menu, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    Intent edit = shadowOf(a).getNextStartedActivity();
    assertEquals(MonetEdit.class.getName(), edit.getComponent().getClassName());
    assertEquals(1, edit.getIntExtra("an.osintsev.collector.code", -1));
    int coin = edit.getIntExtra("an.osintsev.collector.position", -1);
    assertEquals(one("select id_general from monets where _id=" + coin), "" + edit.getIntExtra("an.osintsev.collector.id_subgeneral", -1));

    int before = list.getAdapter().getCount();
    shadowOf(a).receiveResult(menu, 10, new Intent().putExtra("an.osintsev.collector.edit", 1).putExtra("an.osintsev.collector.position", 0));
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(one("select _id from monets where _id=" + coin));
    assertEquals(before - 1, list.getAdapter().getCount());
  }

  private static Intent allCoins() {
    return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("an.osintsev.collector.sql_query", "");
  }

  @Test
  public void unopenableDatabaseShowsTheErrorAndNoResults() throws Exception {
    ExecutorService worker = SeriesActivityTest.unopenableDatabaseOnAWorker();
    SearchActivity a = Robolectric.buildActivity(SearchActivity.class, allCoins()).setup().get();
    SeriesActivityTest.assertDatabaseErrorShown(worker);
    assertEquals(a.getString(R.string.searchresult) + " 0", a.getTitle().toString());
  }

  @Test
  public void exportToADocumentThatCannotBeOpenedShowsTheError() {
    SearchActivity a = (SearchActivity) results(allCoins()).getContext();
    shadowOf(a).clickMenuItem(R.id.mexcel);
    Uri denied = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Adenied.xls");
    shadowOf(a.getContentResolver()).registerInputStream(denied, new ByteArrayInputStream(new byte[0]));
    shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(denied));
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
  }

  @Test
  public void quickSearchInsideTheCollection() {
    String id = one("select max(_id) from collections");
    SeriesActivity series = SeriesActivityTest.series(Integer.parseInt(id), 0);
    shadowOf(series).clickMenuItem(R.id.menu_search);
    Intent start = shadowOf(series).getNextStartedActivity();
    assertEquals(Integer.parseInt(id), start.getIntExtra("an.osintsev.collector.id_general", -1));
    SearchActivity2 quick = Robolectric.buildActivity(SearchActivity2.class, start).setup().get();
    String name = one("select monets.name" + JOIN + id + " order by monets._id");  // a capitalised Cyrillic name
    ((EditText) quick.findViewById(R.id.editNazvanie)).setText(name.toLowerCase());
    quick.button_Click(null);
    ListView list = results(shadowOf(quick).getNextStartedActivity());
    assertEquals(one("select count(monets._id)" + JOIN + id + " and monets.name='" + name + "'"), "" + list.getAdapter().getCount());

    // back in the series list the counts are read again
    String s = one("select _id from general where id_collection=" + id + " order by sort,name");
    one("update monets set value=1 where id_general=" + s);  // rawQuery runs it on moveToFirst
    shadowOf(series).receiveResult(start, 0, null);
    ListView rows = (ListView) series.findViewById(R.id.listSeries);
    assertEquals(one("select count(_id)||'/'||count(_id) from monets where id_general=" + s),
        SeriesActivityTest.cell(rows, 0, R.id.nnmonN));
  }
}
