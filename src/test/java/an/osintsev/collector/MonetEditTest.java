/*
 * Exercises MonetEdit, the coin editor, against the sample catalogue and reads results back
 * through row, which opens its own ExternalDbOpenHelper. start sets the extras that choose the
 * mode: code 0 adds a coin to series 1, code 1 edits and code 2 copies the coin whose _id is
 * passed as position. A successful save is expected to set result code 11 and finish. A refused
 * price or a failed database write leaves the screen open with RESULT_CANCELED. One test also goes
 * through the picture chooser and checks the copy made of the picked image.
 */
package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MonetEdit started as MonetActivity and SearchActivity start it, against the sample catalogue. */
@RunWith(RobolectricTestRunner.class)
public class MonetEditTest {

  static {
    // Selection callbacks after layout, as on a device (MonetEdit's listener reads the shown item).
    System.setProperty("robolectric.useRealSpinnerSelection", "true");
  }

  /**
   * Application context used both by the activities under test and by row, so row reads the same
   * database file the screens write.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  // MonetActivity: code 0 with the series; codes 1 and 2 also with the coin's _id as "position".
  private MonetEdit start(int code, Integer coinId) {
    // The series is always 1; position is added only when a coin id is given, so code 0 starts
    // without it.
    Intent i = new Intent(context, MonetEdit.class);
    i.putExtra("an.osintsev.collector.code", code);
    i.putExtra("an.osintsev.collector.id_subgeneral", 1);
    if (coinId != null) i.putExtra("an.osintsev.collector.position", coinId);
    return Robolectric.buildActivity(MonetEdit.class, i).setup().get();
  }

  /**
   * Casts the found view; id must name an EditText, otherwise the cast throws.
   */
  private static EditText text(Activity a, int id) {
    return (EditText) a.findViewById(id);
  }

  /**
   * Runs sql and returns the first row's columns as strings, or null when no row matches; callers
   * index the result without checking, so their queries must match a row. Try-with-resources
   * closes the cursor before the finally block closes the helper.
   */
  private String[] row(String sql) {
    ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context, context.getString(R.string.DB_NAME), 0);
    try (Cursor c = helper.openDataBase().rawQuery(sql, null)) {
      if (!c.moveToFirst()) return null;
      String[] r = new String[c.getColumnCount()];
      for (int n = 0; n < r.length; n++) r[n] = c.getString(n);
      return r;
    } finally {
      helper.close();
    }
  }

  @Test
  public void savesNewEditedAndCopiedCoin() {
    // Code 0 with no coin id: the form adds a new coin to series 1.
    MonetEdit add = start(0, null);
    text(add, R.id.editName).setText("Test coin");
    text(add, R.id.editYear).setText("2024");
    text(add, R.id.editPrice).setText("12.5");
    add.findViewById(R.id.okcollection).performClick();
    assertEquals(11, shadowOf(add).getResultCode());
    assertTrue(add.isFinishing());
    // id_general of the new row equals the series sent as id_subgeneral; the price is parsed and
    // compared as a number, so the stored text form doesn't matter.
    String[] added = row("select _id,id_general,year,price,nominal from monets where name='Test coin'");
    assertEquals("1", added[1]);
    assertEquals("2024", added[2]);
    assertEquals(12.5, Double.parseDouble(added[3]), 0);
    int id = Integer.parseInt(added[0]);

    // In edit mode the stored year is loaded into the form and the checkedAdd box is hidden.
    MonetEdit edit = start(1, id);
    assertEquals("2024", text(edit, R.id.editYear).getText().toString());
    assertEquals(View.GONE, edit.findViewById(R.id.checkedAdd).getVisibility());
    text(edit, R.id.editYear).setText("2025");
    edit.findViewById(R.id.okcollection).performClick();
    assertEquals(11, shadowOf(edit).getResultCode());
    assertEquals("2025", row("select year from monets where _id=" + id)[0]);

    // Saving the copy unchanged adds a second row with the same name, year and series while the
    // edited coin stays, hence the count of 2.
    MonetEdit copy = start(2, id);
    copy.findViewById(R.id.okcollection).performClick();
    assertEquals(11, shadowOf(copy).getResultCode());
    assertEquals("2", row("select count(*) from monets where name='Test coin' and year='2025' and id_general=1")[0]);
  }

  @Test
  public void keepsHiddenFieldAndRefusesPriceThatIsNoNumber() {
    // With the edit-year preference false the year field is hidden; saving must still keep the
    // stored year rather than blank it.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean(context.getString(R.string.APP_PREFERENCES_EDITEYEAR), false).commit();
    // A sample coin of series 1 dated 1999; coin[2] is its stored price, used to show that the
    // refused save wrote nothing.
    String[] coin = row("select _id,year,price from monets where id_general=1 and year='1999'");
    int id = Integer.parseInt(coin[0]);

    MonetEdit edit = start(1, id);
    assertEquals(View.GONE, edit.findViewById(R.id.editYear).getVisibility());
    text(edit, R.id.editPrice).setText("12,5");
    edit.findViewById(R.id.okcollection).performClick();
    // A comma decimal is refused with the editeprice message followed by " .", and the form stays
    // open.
    assertEquals(context.getString(R.string.msg_editeprice) + " .", ShadowToast.getTextOfLatestToast());
    assertFalse(edit.isFinishing());
    assertEquals(coin[2], row("select price from monets where _id=" + id)[0]);

    text(edit, R.id.editPrice).setText("350");
    text(edit, R.id.editName).setText("Renamed");
    edit.findViewById(R.id.okcollection).performClick();
    assertTrue(edit.isFinishing());
    // The accepted save writes the new name and price and keeps 1999 although the year field was
    // hidden.
    assertEquals("Renamed|1999|350", String.join("|", row("select name,year,price from monets where _id=" + id)));
  }

  @Test
  public void saveTheDatabaseRefusesKeepsTheScreenOpen() {
    MonetEdit add = start(0, null);
    text(add, R.id.editName).setText("Test coin");
    text(add, R.id.editPrice).setText("Infinity");  // a number to Float.parseFloat, a column name to SQL
    add.findViewById(R.id.okcollection).performClick();
    // The price passes the number check but the database refuses the write, so the screen stays
    // open, the result stays RESULT_CANCELED and no row is added.
    assertFalse(add.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    assertEquals("0", row("select count(*) from monets where name='Test coin'")[0]);

    MonetEdit edit = start(1, 1);
    text(edit, R.id.editPrice).setText("Infinity");
    edit.findViewById(R.id.okcollection).performClick();
    assertFalse(edit.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    // For an edit, the refusal is also shown as a toast beginning with the errordb text.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.errordb)));
  }

  @Test
  public void storesLastingCopyOfPickedPicture() throws Exception {
    MonetEdit edit = start(1, 1);
    // The revers icon first starts SetImage; answering it with code 2000 and setimage 0 makes
    // MonetEdit start the document picker for images.
    edit.findViewById(R.id.iconrevers).performClick();
    Intent setImage = shadowOf(edit).getNextStartedActivity();
    assertEquals(SetImage.class.getName(), setImage.getComponent().getClassName());
    shadowOf(edit).receiveResult(setImage, 2000, new Intent().putExtra("an.osintsev.collector.setimage", 0));

    Intent picker = shadowOf(edit).getNextStartedActivity();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    assertEquals("image/*", picker.getType());
    Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
    // Arbitrary bytes served for the picked uri; the copy is compared with them byte for byte,
    // nothing is decoded.
    byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
    shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));

    // editRevers receives the path of a copy placed in getFilesDir and named after the uri's
    // document id, so the stored path no longer refers to the picker's uri.
    String path = text(edit, R.id.editRevers).getText().toString();
    File copy = new File(path);
    assertEquals(context.getFilesDir(), copy.getParentFile());
    assertEquals("image:42", copy.getName());
    assertTrue(java.util.Arrays.equals(png, Files.readAllBytes(copy.toPath())));
    // Saving writes that path to pic_revers of coin 1.
    edit.findViewById(R.id.okcollection).performClick();
    assertEquals(path, row("select pic_revers from monets where _id=1")[0]);
  }
}
