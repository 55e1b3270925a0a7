/*
 * Checks how the catalogue database file is created and kept. open() follows the steps the screens
 * use: build the helper, call updateDataBase, then openDataBase, after closing any handles still
 * open. The first open copies the packaged catalogue, later opens keep the user's edits, and a
 * file whose stored version is 1 is rebuilt from the assets. assertSampleCatalogue pins the
 * packaged data: its row counts, two known names and version 2.
 */
package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The catalogue database as the screens open it: helper, updateDataBase, openDataBase. */
@RunWith(RobolectricTestRunner.class)
public class ExternalDbOpenHelperTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final String dbName = context.getString(R.string.DB_NAME);
  /**
   * The handles open at the moment, kept so close() can release them both between opens and after
   * each test.
   */
  private ExternalDbOpenHelper helper;
  private SQLiteDatabase database;

  /** Opens the database the way MainActivity.fillData does for the internal storage. */
  private SQLiteDatabase open() throws Exception {
    // Releases the earlier handles first, so a second open in one test reads the file fresh
    // through a new helper.
    close();
    helper = new ExternalDbOpenHelper(context, dbName);
    helper.updateDataBase();
    database = helper.openDataBase();
    return database;
  }

  @After
  public void close() {
    // The null checks let close run when open never did.
    if (database != null) database.close();
    if (helper != null) helper.close();
    database = null;
    helper = null;
  }

  /**
   * First column of the first row as text, so counts come back as strings such as "2".
   */
  private String one(String sql) {
    try (Cursor c = database.rawQuery(sql, null)) {
      c.moveToFirst();
      return c.getString(0);
    }
  }

  private void assertSampleCatalogue() {
    assertEquals("2", one("select count(_id) from collections"));
    assertEquals("5", one("select count(_id) from general"));
    assertEquals("16", one("select count(_id) from monets"));
    // group is an SQL keyword, hence the brackets around the table name.
    assertEquals("Современная Россия", one("select name from [group] where _id=1"));
    assertEquals("2", one("select count(_id) from collections where sort=2"));
    assertEquals("1 рубль", one("select name from monets where _id=3"));
    // The packaged catalogue is at schema version 2.
    assertEquals(2, database.getVersion());
  }

  @Test
  public void firstOpenCopiesTheAssetsAndLaterOpensKeepChanges() throws Exception {
    File file = context.getDatabasePath(dbName);
    // Each test starts with no database file, so the first open must create it.
    assertFalse(file.exists());

    open();
    assertSampleCatalogue();
    assertEquals("0", one("select value from monets where _id=3"));
    // Changes the copy; the next open must keep it rather than copy the assets again.
    database.execSQL("update monets set value=2 WHERE _id=3");

    open();
    assertEquals("2", one("select value from monets where _id=3"));
    assertEquals("16", one("select count(_id) from monets"));
  }

  @Test
  public void storedVersionOneIsRebuiltFromTheAssets() throws Exception {
    open();
    // Closed so the file can be opened directly and changed as an older install would have left
    // it.
    close();
    SQLiteDatabase old = SQLiteDatabase.openDatabase(
        context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    // Version 1 plus a renamed catalogue and deleted coins; after reopening, the name and all 16
    // coins are back, so the file was replaced, not patched.
    old.setVersion(1);
    old.execSQL("update collections set name='Старое имя' WHERE _id=1");
    old.execSQL("DELETE FROM monets WHERE id_general=1");
    old.close();

    open();
    assertSampleCatalogue();
    assertEquals("Монеты регулярного чекана 1997–2009", one("select name from collections where _id=1"));
  }
}
