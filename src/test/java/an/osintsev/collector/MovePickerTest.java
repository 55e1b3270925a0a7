package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * MoveMonet, the "move coin to another series" picker. MonetActivity starts it (request 5001) with
 * idgeneral = the collection id (int) and idpos = the coin's _id (an Integer from its id list, so it
 * goes in as a Serializable); MoveMonet itself runs the UPDATE and answers 5002, on which
 * MonetActivity only refreshes its list.
 */
@RunWith(RobolectricTestRunner.class)
public class MovePickerTest {

  private static final int COLLECTION = 1; // "Монеты регулярного чекана 1997–2009"
  private static final int COIN = 3;       // 1 рубль 1999 СПМД, in series 1 ("1 рубль")
  private static final int NEW_SERIES = 3; // "5 рублей", same collection

  private final Context context = RuntimeEnvironment.getApplication();

  /** The coin's series, read the way the screens open the database (no BASE_PATH pref: external). */
  private int seriesOfCoin() throws Exception {
    ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context, context.getString(R.string.DB_NAME), 0);
    helper.updateDataBase();
    SQLiteDatabase db = helper.openDataBase();
    try (Cursor c = db.rawQuery("select id_general from monets where _id=" + COIN, null)) {
      c.moveToFirst();
      return c.getInt(0);
    } finally {
      db.close();
      helper.close();
    }
  }

  @Test
  public void aMovePickerMovesACoinToTheSeriesPicked() throws Exception {
    assertEquals(1, seriesOfCoin());

    Intent start = new Intent(context, MoveMonet.class);
    start.putExtra("an.osintsev.collector.idgeneral", COLLECTION);
    start.putExtra("an.osintsev.collector.idpos", Integer.valueOf(COIN));
    MoveMonet activity = Robolectric.buildActivity(MoveMonet.class, start).setup().get();

    // the series of the same collection, by name
    ListView list = (ListView) activity.findViewById(R.id.gvMain);
    ListAdapter adapter = list.getAdapter();
    assertEquals(3, adapter.getCount());
    int picked = -1;
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, list);
      if ("5 рублей".equals(((TextView) row.findViewById(R.id.nameseries)).getText().toString())) {
        assertEquals("1997–2009", ((TextView) row.findViewById(R.id.descseries)).getText().toString());
        picked = i;
      }
    }
    assertEquals(2, picked);

    shadowOf(list).performItemClick(picked);

    ShadowActivity shadow = shadowOf(activity);
    assertTrue(activity.isFinishing());
    assertEquals(5002, shadow.getResultCode());
    assertEquals(NEW_SERIES, seriesOfCoin());
  }

  @Test
  public void movePickersOpenEmptyWhenTheDatabaseCannotBeOpened() throws Exception {
    // a folder where the database file should be (no BASE_PATH pref: external)
    assertTrue(new File(context.getExternalFilesDir(null), context.getString(R.string.DB_NAME)).mkdirs());
    for (Class<? extends Activity> picker : Arrays.asList(MoveCatalog.class, MoveSeries.class, MoveMonet.class)) {
      Activity activity = Robolectric.buildActivity(picker, new Intent(context, picker)).setup().get();
      assertEquals(0, ((ListView) activity.findViewById(R.id.gvMain)).getAdapter().getCount());
      assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.errordb)));
    }
  }
}
