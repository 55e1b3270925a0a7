package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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

/** The series of a collection, started as MainActivity starts it, on the sample catalogue. */
@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {

  static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  @Before
  public void inlineTasks() {
    ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
  }

  /** The first column of the first row, or null. */
  static String one(String sql) {
    ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context(), context().getString(R.string.DB_NAME), 0);
    try (Cursor c = helper.openDataBase().rawQuery(sql, null)) {
      return c.moveToFirst() ? c.getString(0) : null;
    } finally {
      helper.close();
    }
  }

  static SeriesActivity series(int collection, int readonly) {
    Intent i = new Intent(context(), SeriesActivity.class);
    i.putExtra("an.osintsev.collector.id_collection", Integer.valueOf(collection));
    i.putExtra("an.osintsev.collector.readonly", Integer.valueOf(readonly));
    i.putExtra("an.osintsev.collector.inseries_name", "Collection");
    i.putExtra("an.osintsev.collector.adID", "");
    SeriesActivity a = Robolectric.buildActivity(SeriesActivity.class, i).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return a;
  }

  static String cell(ListView list, int row, int id) {
    return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
  }

  /** A folder where the database file should be; background tasks on a worker thread, as on a device. */
  static ExecutorService unopenableDatabaseOnAWorker() {
    new File(context().getExternalFilesDir(null), context().getString(R.string.DB_NAME)).mkdirs();
    ExecutorService worker = Executors.newSingleThreadExecutor();
    ShadowPausedAsyncTask.overrideExecutor(worker);
    return worker;
  }

  /** Waits for the worker, then runs what it posted to the screen; the latest toast must be the database error. */
  static void assertDatabaseErrorShown(ExecutorService worker) throws InterruptedException {
    worker.shutdown();
    assertTrue(worker.awaitTermination(20, TimeUnit.SECONDS));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context().getString(R.string.errordb)));
  }

  static Intent reply(int edit, int position) {
    return new Intent().putExtra("an.osintsev.collector.edit", edit).putExtra("an.osintsev.collector.position", position);
  }

  @Test
  public void listsSeriesWithHaveAndAllCounts() {
    ListView list = (ListView) series(1, 0).findViewById(R.id.listSeries);
    assertEquals(one("select count(_id) from general where id_collection=1"), "" + list.getAdapter().getCount());
    String id = one("select _id from general where id_collection=1 order by sort,name");
    assertEquals(one("select name from general where _id=" + id), cell(list, 0, R.id.nameseries));
    assertEquals(one("select count(_id) from monets where id_general=" + id + " and value>0") + "/"
        + one("select count(_id) from monets where id_general=" + id), cell(list, 0, R.id.nnmonN));
  }

  @Test
  public void addsEditsMovesAndDeletesSeries() {
    SeriesActivity a = series(1, 0);
    ListView list = (ListView) a.findViewById(R.id.listSeries);
    shadowOf(a).clickMenuItem(R.id.newcol);
    Intent add = shadowOf(a).getNextStartedActivity();
    assertEquals(CollectionEdit.class.getName(), add.getComponent().getClassName());
    assertEquals(3, add.getIntExtra("an.osintsev.collector.code", -1));
    shadowOf(a).receiveResult(add, 12, new Intent().putExtra("an.osintsev.collector.name", "New")
        .putExtra("an.osintsev.collector.description", "2024").putExtra("an.osintsev.collector.foto", "")
        .putExtra("an.osintsev.collector.sort", 0));
    assertEquals("1", one("select id_collection from general where name='New' and date='2024'"));
    assertEquals("New", cell(list, 0, R.id.nameseries));  // sort 0 comes first

    // long press -> EditeActivity: 0 edit (CollectionEdit code 2), 1 move, 2 delete
    list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
    Intent menu = shadowOf(a).getNextStartedActivity();
    assertEquals(EditeActivity.class.getName(), menu.getComponent().getClassName());
    shadowOf(a).receiveResult(menu, 10, reply(0, 0));
    Intent edit = shadowOf(a).getNextStartedActivity();
    assertEquals(2, edit.getIntExtra("an.osintsev.collector.code", -1));
    shadowOf(a).receiveResult(edit, 11, edit.putExtra("an.osintsev.collector.name", "Renamed").putExtra("an.osintsev.collector.sort", 9));
    String id = one("select _id from general where name='Renamed' and sort=9");
    assertEquals("Renamed", cell(list, list.getAdapter().getCount() - 1, R.id.nameseries));

    int last = list.getAdapter().getCount() - 1;
    shadowOf(a).receiveResult(menu, 10, reply(1, last));
    Intent move = shadowOf(a).getNextStartedActivity();
    assertEquals(MoveSeries.class.getName(), move.getComponent().getClassName());
    assertEquals(1, move.getIntExtra("an.osintsev.collector.idcollection", -1));
    assertEquals(id, "" + move.getIntExtra("an.osintsev.collector.mId", -1));

    shadowOf(a).receiveResult(menu, 10, reply(2, last));
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(one("select _id from general where _id=" + id));
    assertEquals(last, list.getAdapter().getCount());
  }

  @Test
  public void unopenableDatabaseShowsTheErrorAndAnEmptyList() throws Exception {
    ExecutorService worker = unopenableDatabaseOnAWorker();
    SeriesActivity a = series(1, 0);
    assertDatabaseErrorShown(worker);
    assertEquals(0, ((ListView) a.findViewById(R.id.listSeries)).getAdapter().getCount());
  }

  @Test
  public void readOnlyCollectionRefusesChanges() {
    SeriesActivity a = series(1, 1);
    shadowOf(a).clickMenuItem(R.id.newcol);
    assertNull(shadowOf(a).getNextStartedActivity());
    assertEquals(a.getString(R.string.msg_readonly), ShadowToast.getTextOfLatestToast());
  }
}
