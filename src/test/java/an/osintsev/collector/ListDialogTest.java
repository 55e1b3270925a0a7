package an.osintsev.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * EditeMain, the catalogue menu MainActivity opens on a long press (request 9021, extras name and
 * position). MainActivity's onActivityResult reads "edit" (0 edit, 1 delete, 3 save XML) and
 * "position"; EditeMain answers 9003 and shifts the rows: row 0 (Save XML) -> 3, row n -> n-1.
 */
@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    @Test
    public void oneListDialogReturnsTheRowPickedWithTheCodesItsCallerReads() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditeMain.class);
        start.putExtra("an.osintsev.collector.name", "Catalogue A");
        start.putExtra("an.osintsev.collector.position", 2);
        EditeMain activity = Robolectric.buildActivity(EditeMain.class, start).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.gvMain);
        String[] labels = activity.getResources().getStringArray(R.array.MainEdit);
        assertEquals(4, list.getAdapter().getCount());
        TextView row2 = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.qtext);
        assertEquals(labels[2], row2.getText().toString());

        // row 2 is "Delete": MainActivity deletes on edit == 1
        shadowOf(list).performItemClick(2);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(9003, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(1, result.getIntExtra("an.osintsev.collector.edit", -1));
        assertEquals(2, result.getIntExtra("an.osintsev.collector.position", -1));
    }
}
