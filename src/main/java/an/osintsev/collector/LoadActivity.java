/*
 * Ready catalogues. Lists the catalogues named in the list file at httpload (listxmlru or listxmlen by the
 * app's language: one <catalog name autor pic datecreate dateupdate unID adID email/> each). A tap downloads
 * the catalogue httpload + unID + ".xml", written in SaveXML's format, and adds it as a read-only collection
 * with its unID and adID in the folder id_group, unless a collection with that unID is there already.
 * A long tap opens the catalogue's card (CatalogInfo).
 */
package an.osintsev.collector;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoadActivity extends AppCompatActivity {

    // attributes of SaveXML's <monet> and the monets columns they fill, in the same order
    private static final String[] MONET = {"name", "year", "nominal", "dvor", "price", "img_revers", "img_avers", "size",
            "massa", "diametr", "tolshcina", "edge", "splav", "tiraz", "katalog", "datevipusk", "reverslegend",
            "aversgend", "info", "memo1", "memo2", "myprice", "raritet", "http"};
    private static final String[] MONET_COL = {"name", "year", "nominal", "dvor", "price", "pic_revers", "pic_avers", "size",
            "massa", "diametr", "tolshcina", "gurt", "splav", "tiraz", "katalog", "date_vipusk", "revers",
            "avers", "info", "memo1", "memo2", "myprice", "raritet", "http"};

    private final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter adapter;
    private int idGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idGroup = getIntent().getIntExtra("an.osintsev.collector.id_group", 0);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new SimpleAdapter(this, list, R.layout.load_colection, new String[]{"name", "autor", "dateupdate", "pic"},
                new int[]{R.id.nameload, R.id.autorload, R.id.dateload, R.id.iconload});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String text) {
                if (!(view instanceof ImageView)) return false;
                Glide.with(LoadActivity.this).load(text).into((ImageView) view);
                return true;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                new Load(list.get(position)).execute();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(LoadActivity.this, CatalogInfo.class);
                for (String key : new String[]{"pic", "name", "autor", "datecreate", "dateupdate", "unID", "email"})
                    intent.putExtra("an.osintsev.collector." + key, list.get(position).get(key));
                startActivity(intent);
                return true;
            }
        });
        new Load(null).execute();
    }

    // Reads the list (row == null) or downloads the catalogue of the row; the result is the message to show, or 0
    private class Load extends AsyncTask<Void, Void, Integer> {
        private final HashMap<String, String> row;
        private final ArrayList<HashMap<String, String>> read = new ArrayList<HashMap<String, String>>();
        private ProgressDialog dialog;

        Load(HashMap<String, String> row) {
            this.row = row;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(LoadActivity.this, getString(row == null ? R.string.loadhead : R.string.downloadcatalog),
                    getString(row == null ? R.string.loadstr : R.string.progress_downloading), true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String http = getString(R.string.httpload);
            try {
                if (row != null) return download(http + row.get("unID") + ".xml", row.get("unID"), row.get("adID"));
                XmlPullParser xpp = parser(http + getString(getString(R.string.ilang).equals("0") ? R.string.listxmlru : R.string.listxmlen));
                for (; xpp.getEventType() != XmlPullParser.END_DOCUMENT; xpp.next()) {
                    if (xpp.getEventType() != XmlPullParser.START_TAG || !xpp.getName().equals("catalog")) continue;
                    HashMap<String, String> catalog = new HashMap<String, String>();
                    for (int i = 0; i < xpp.getAttributeCount(); i++)
                        catalog.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                    read.add(catalog);
                }
                return 0;
            } catch (IOException e) {
                return R.string.msg_nointernet;
            } catch (Exception e) {
                return R.string.download_failure;
            }
        }

        @Override
        protected void onPostExecute(Integer msg) {
            dialog.dismiss();
            list.addAll(read);
            adapter.notifyDataSetChanged();
            if (msg == R.string.msg_downloadcatalog) setResult(RESULT_OK, new Intent());
            if (msg != 0) Toast.makeText(LoadActivity.this, msg, Toast.LENGTH_LONG).show();
        }
    }

    private XmlPullParser parser(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
        xpp.setInput(in, null);
        return xpp;
    }

    // Adds the catalogue at url as one collection with its series and coins, all or nothing
    private int download(String url, String unID, String adID) throws Exception {
        int path = getSharedPreferences(getString(R.string.APP_PREFERENCES), MODE_PRIVATE).getInt(getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        ExternalDbOpenHelper helper = path == 0 ? new ExternalDbOpenHelper(this, getString(R.string.DB_NAME))
                : new ExternalDbOpenHelper(this, getString(R.string.DB_NAME), 0);
        SQLiteDatabase database = helper.openDataBase();
        try {
            Cursor c = database.rawQuery("SELECT _id FROM collections WHERE unID=?", new String[]{unID});
            boolean there = c.moveToFirst();
            c.close();
            if (there) return R.string.msg_alreadydownload;
            XmlPullParser xpp = parser(url);
            database.beginTransaction();
            long idcol = -1, idgn = -1;
            for (; xpp.getEventType() != XmlPullParser.END_DOCUMENT; xpp.next()) {
                if (xpp.getEventType() != XmlPullParser.START_TAG) continue;
                ContentValues cv = new ContentValues();
                if (xpp.getName().equals("collections")) {
                    put(cv, xpp, new String[]{"name", "autor", "foto"}, new String[]{"name", "autor", "foto"});
                    cv.put("unID", unID);
                    cv.put("adID", adID);
                    cv.put("readonly", 1);
                    cv.put("sort", idGroup);
                    idcol = database.insertOrThrow("collections", null, cv);
                } else if (xpp.getName().equals("general")) {
                    put(cv, xpp, new String[]{"name", "date", "foto", "sort"}, new String[]{"name", "date", "foto", "sort"});
                    cv.put("id_collection", idcol);
                    idgn = database.insertOrThrow("general", null, cv);
                } else if (xpp.getName().equals("monet")) {
                    put(cv, xpp, MONET, MONET_COL);
                    cv.put("id_general", idgn);
                    database.insertOrThrow("monets", null, cv);
                }
            }
            if (idcol < 0) return R.string.download_failure;
            database.setTransactionSuccessful();
            return R.string.msg_downloadcatalog;
        } finally {
            if (database.inTransaction()) database.endTransaction();
            helper.close();
        }
    }

    // Copies the non-empty attributes into their columns; an empty one keeps the column's default
    private static void put(ContentValues cv, XmlPullParser xpp, String[] attrs, String[] cols) {
        for (int i = 0; i < attrs.length; i++) {
            String value = xpp.getAttributeValue(null, attrs[i]);
            if (value != null && value.length() > 0) cv.put(cols[i], value);
        }
    }
}
