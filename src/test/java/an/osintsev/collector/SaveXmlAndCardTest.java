/*
 * Tests the XML export of a collection and the coin detail card. The export is driven through the
 * create-document picker and the output is parsed back, so every collection, series and coin
 * attribute can be compared with the database rows it came from. The card test gives a coin a
 * picture path and checks the label/value rows. It then checks that tapping the reverse image
 * opens the full-size viewer with that path. rows() is the shared way both tests read the
 * database.
 */
package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** SaveXML as MainActivity starts it, and the coin card as MonetActivity starts it, on the sample catalogue. */
@RunWith(RobolectricTestRunner.class)
public class SaveXmlAndCardTest {

  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Opens the app database, reads every row as strings, and closes the helper in finally even if
   * the query throws. Nulls become empty strings so they compare equal to the empty string
   * getAttribute returns.
   */
  private List<String[]> rows(String sql) {
    ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context, context.getString(R.string.DB_NAME), 0);
    List<String[]> list = new ArrayList<>();
    try (Cursor c = helper.openDataBase().rawQuery(sql, null)) {
      while (c.moveToNext()) {
        String[] r = new String[c.getColumnCount()];
        for (int n = 0; n < r.length; n++) r[n] = c.getString(n) == null ? "" : c.getString(n);
        list.add(r);
      }
    } finally {
      helper.close();
    }
    return list;
  }

  @Test
  public void exportsCollectionToPickedDocument() throws Exception {
    // Position 1 selects the collection that the checks below read as _id 1.
    Intent start = new Intent(context, SaveXML.class).putExtra("an.osintsev.collector.position", Integer.valueOf(1));
    SaveXML save = Robolectric.buildActivity(SaveXML.class, start).setup().get();
    ((EditText) save.findViewById(R.id.e_file)).setText("coins");
    save.findViewById(R.id.oksave).performClick();
    Intent create = shadowOf(save).getNextStartedActivity();
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
    assertEquals("coins.xml", create.getStringExtra(Intent.EXTRA_TITLE));

    // The picker answers with a new, empty document.
    Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Acoins.xml");
    // Collects whatever the export writes to the picked document.
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    shadowOf(context.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(new byte[0]));
    shadowOf(context.getContentResolver()).registerOutputStream(doc, written);
    shadowOf(save).receiveResult(create, Activity.RESULT_OK, new Intent().setData(doc));
    // After a successful write the activity finishes and shows exactly one toast.
    assertTrue(save.isFinishing());
    assertEquals(1, ShadowToast.shownToastCount());

    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(written.toByteArray())).getDocumentElement();
    assertEquals("collections", root.getTagName());
    // The collection's sort column is written as the sort_collection attribute.
    String[] col = rows("select name,autor,sort from collections where _id=1").get(0);
    assertEquals(col[0] + "|" + col[1] + "|" + col[2],
        root.getAttribute("name") + "|" + root.getAttribute("autor") + "|" + root.getAttribute("sort_collection"));
    List<String[]> series = rows("select _id,name,date,sort from general where id_collection=1");
    NodeList general = root.getElementsByTagName("general");
    assertEquals(series.size(), general.getLength());
    // n_series carries the number of series in the collection.
    assertEquals(Integer.toString(series.size()), root.getAttribute("n_series"));
    // Parallel to attrs: column i of monets is written as attribute i, so gurt appears as edge and
    // pic_revers as img_revers. Both arrays must stay the same length and order.
    String[] cols = {"name", "year", "nominal", "dvor", "price", "pic_revers", "pic_avers", "size", "massa", "diametr",
        "tolshcina", "gurt", "splav", "tiraz", "katalog", "date_vipusk", "revers", "avers", "info", "memo1", "memo2",
        "myprice", "raritet", "http"};
    String[] attrs = {"name", "year", "nominal", "dvor", "price", "img_revers", "img_avers", "size", "massa", "diametr",
        "tolshcina", "edge", "splav", "tiraz", "katalog", "datevipusk", "reverslegend", "aversgend", "info", "memo1",
        "memo2", "myprice", "raritet", "http"};
    // Series from the query are compared with general elements in document order, so both must
    // come out in the same order.
    for (int g = 0; g < series.size(); g++) {
      Element ser = (Element) general.item(g);
      assertEquals(series.get(g)[1] + "|" + series.get(g)[2] + "|" + series.get(g)[3],
          ser.getAttribute("name") + "|" + ser.getAttribute("date") + "|" + ser.getAttribute("sort"));
      List<String[]> coins = rows("select " + String.join(",", cols) + " from monets where id_general=" + series.get(g)[0]);
      NodeList monet = ser.getElementsByTagName("monet");
      assertEquals(coins.size(), monet.getLength());
      for (int j = 0; j < coins.size(); j++) {
        Element m = (Element) monet.item(j);
        for (int a = 0; a < attrs.length; a++) {
          // Every attribute must be present, even when its value is empty.
          assertTrue(attrs[a], m.hasAttribute(attrs[a]));
          assertEquals(attrs[a], coins.get(j)[a], m.getAttribute(attrs[a]));
        }
      }
    }

    // a document that can't be written: the error is shown, not the success
    save = Robolectric.buildActivity(SaveXML.class, start).setup().get();
    Uri full = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Afull.xml");
    shadowOf(context.getContentResolver()).registerInputStream(full, new ByteArrayInputStream(new byte[0]));
    // Fails on the first byte, as a full disk would.
    shadowOf(context.getContentResolver()).registerOutputStream(full, new OutputStream() {
      public void write(int b) throws IOException {
        throw new IOException("No space left on device");
      }
    });
    shadowOf(save).receiveResult(create, Activity.RESULT_OK, new Intent().setData(full));
    // The toast shows "Error: " followed by the exception's own text.
    assertEquals("Error: java.io.IOException: No space left on device", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void coinCardShowsFieldsAndOpensPictureFullSize() {
    // Opening the database through rows() creates it, so the update below has tables to work on.
    rows("select 1");  // builds the database
    ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context, context.getString(R.string.DB_NAME), 0);
    // Gives coin 3 a reverse picture path, so the tap below has a path to pass on.
    helper.openDataBase().execSQL("update monets set pic_revers='/pics/r.png' where _id=3");
    helper.close();
    Intent start = new Intent(context, FullMonetActivity.class).putExtra("an.osintsev.collector.id_monet", Integer.valueOf(3));
    FullMonetActivity card = Robolectric.buildActivity(FullMonetActivity.class, start).setup().get();

    // The card lists a label row followed by a value row for each field.
    ListAdapter list = ((ListView) card.findViewById(R.id.GridMonet)).getAdapter();
    List<String> shown = new ArrayList<>();
    for (int n = 0; n < list.getCount(); n++) {
      shown.add(((TextView) list.getView(n, null, null).findViewById(R.id.StrText)).getText().toString());
    }
    String[] coin = rows("select name,year,dvor,price,info from monets where _id=3").get(0);
    String text = String.join("|", shown);
    // Name, nominal, year and mint come first, in that order; the nominal shows as 1.0 for this
    // coin.
    assertTrue(text, text.startsWith(card.getString(R.string.monet_name) + "|" + coin[0] + "|"
        + card.getString(R.string.monet_nominal) + "|1.0|" + card.getString(R.string.monet_year) + "|" + coin[1] + "|"
        + card.getString(R.string.monet_mint) + "|" + coin[2] + "|"));
    assertTrue(text, text.contains(card.getString(R.string.monet_price) + "|" + coin[3] + "|"));
    // Info is the last field on the card.
    assertTrue(text, text.endsWith(card.getString(R.string.monet_info) + "|" + coin[4]));

    // Tapping the reverse image opens FullImg with the stored picture path.
    card.findViewById(R.id.iconrevers).performClick();
    Intent full = shadowOf(card).getNextStartedActivity();
    assertEquals(FullImg.class.getName(), full.getComponent().getClassName());
    assertEquals("/pics/r.png", full.getStringExtra("an.osintsev.collector.img"));
  }
}
