package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** TableActivity as the drawer item mycol starts it, and its Excel export through SaveActivity. */
@RunWith(RobolectricTestRunner.class)
public class TableActivityTest {

  private final Context context = RuntimeEnvironment.getApplication();

  private String row(TableLayout table, int n) {
    TableRow r = (TableRow) table.getChildAt(n);
    String s = "";
    for (int i = 0; i < r.getChildCount(); i++) s += ((TextView) r.getChildAt(i)).getText() + "|";
    return s;
  }

  @Test
  public void showsOwnedCoinsOfSampleCatalogue() {
    TableActivity table = Robolectric.buildActivity(TableActivity.class, new Intent(context, TableActivity.class)).setup().get();
    assertEquals(String.join("|", context.getResources().getStringArray(R.array.TableList)) + "|",
        row((TableLayout) table.findViewById(R.id.table_header), 0));
    TableLayout main = table.findViewById(R.id.table_main);
    // the sample catalogue has 6 coins with value > 0; its first is the 1997 MMD rouble, 2 held, XF
    assertEquals(6, main.getChildCount());
    assertEquals("1 рубль|ММД|1997|XF|2|из обращения|", row(main, 0));
    assertEquals("Дербент|СПМД|2002|XF|1|из обращения|", row(main, 5));
  }

  @Test
  @Config(qualifiers = "w320dp-h480dp")
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void headerColumnsStandOverBodyColumnsAndScrollSideways() {
    ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context, context.getString(R.string.DB_NAME), 0);
    helper.openDataBase().execSQL("update monets set name=? where name=?", new Object[] {"Дербент, 2000 лет основания города", "Дербент"});
    helper.close();
    TableActivity table = Robolectric.buildActivity(TableActivity.class, new Intent(context, TableActivity.class)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    TableRow head = (TableRow) ((TableLayout) table.findViewById(R.id.table_header)).getChildAt(0);
    TableLayout main = table.findViewById(R.id.table_main);
    for (int i = 0; i < head.getChildCount(); i++) {
      assertEquals(head.getChildAt(i).getLeft(), ((TableRow) main.getChildAt(5)).getChildAt(i).getLeft());
      assertEquals(head.getChildAt(i).getWidth(), ((TableRow) main.getChildAt(0)).getChildAt(i).getWidth());
    }
    // the six columns are wider than the screen: header and body move sideways together
    HorizontalScrollView sideways = (HorizontalScrollView) table.findViewById(R.id.scrolltable).getParent().getParent();
    assertTrue(head.getRight() > sideways.getWidth());
    sideways.scrollTo(head.getRight(), 0);
    assertTrue(sideways.getScrollX() > 0);
  }

  @Test
  public void savesTableWithoutSwitchedOffColumn() throws Exception {
    TableActivity table = Robolectric.buildActivity(TableActivity.class, new Intent(context, TableActivity.class)).setup().get();
    shadowOf(table).clickMenuItem(R.id.save_to_excel);
    Intent start = shadowOf(table).getNextStartedActivity();
    SaveActivity save = Robolectric.buildActivity(SaveActivity.class, start).setup().get();

    save.findViewById(R.id.oksave).performClick();  // no file name yet
    assertFalse(save.isFinishing());
    assertEquals(context.getString(R.string.msg_filename), ShadowToast.getTextOfLatestToast());

    save.findViewById(R.id.excelYear).performClick();  // year off
    ((EditText) save.findViewById(R.id.e_file)).setText("mine");
    save.findViewById(R.id.oksave).performClick();
    assertEquals(23, shadowOf(save).getResultCode());
    Intent result = shadowOf(save).getResultIntent();
    shadowOf(table).receiveResult(start, 23, result);

    File xls = new File(result.getStringExtra("an.osintsev.collector.path"), "mine.xls");
    Sheet sheet = Workbook.getWorkbook(xls).getSheet("Page1");
    String[] head = context.getResources().getStringArray(R.array.TableList);
    assertEquals(7, sheet.getRows());
    assertEquals(5, sheet.getColumns());
    String[] got = new String[5];
    for (int i = 0; i < 5; i++) got[i] = sheet.getCell(i, 0).getContents();
    assertEquals(Arrays.asList(head[0], head[1], head[3], head[4], head[5]), Arrays.asList(got));
    assertEquals("1 рубль|ММД|XF|2|из обращения", String.join("|", sheet.getCell(0, 1).getContents(),
        sheet.getCell(1, 1).getContents(), sheet.getCell(2, 1).getContents(), sheet.getCell(3, 1).getContents(),
        sheet.getCell(4, 1).getContents()));
  }
}
