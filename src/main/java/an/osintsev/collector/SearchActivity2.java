/*
 * Quick search by coin name inside one collection, started by SeriesActivity's search item with the
 * collection's _id (an.osintsev.collector.id_general). Like FindActivity it builds only the " where ..."
 * tail of the query and hands it to SearchActivity, which lists the coins found with its per-coin actions.
 */
package an.osintsev.collector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class SearchActivity2 extends AppCompatActivity {
    private EditText eName;
    private int idcollection = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_seach);
        setTitle(R.string.fast_search);
        idcollection = getIntent().getIntExtra("an.osintsev.collector.id_general", -1);
        eName = (EditText) findViewById(R.id.editNazvanie);
    }

    public void button_Click(View v) {
        // as FindActivity: SQLite's LIKE ignores case for ASCII only, so the name is tried in lower case
        // and with a capital first letter; the coins found are handed on by their _id
        String name = eName.getText().toString().toLowerCase();
        String first = name.isEmpty() ? "" : name.substring(0, 1).toUpperCase() + name.substring(1);
        SharedPreferences mSettings = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        ExternalDbOpenHelper dbOpenHelper = mSettings.getInt(getString(R.string.APP_PREFERENCES_BASE_PATH), -1) == 0
                ? new ExternalDbOpenHelper(this, getString(R.string.DB_NAME))
                : new ExternalDbOpenHelper(this, getString(R.string.DB_NAME), 0);
        SQLiteDatabase database = dbOpenHelper.openDataBase();
        Cursor cursor = database.rawQuery("select monets._id from monets, general where monets.id_general=general._id"
                + " and general.id_collection=? and (monets.name LIKE ? or monets.name LIKE ?)",
                new String[]{String.valueOf(idcollection), "%" + name + "%", "%" + first + "%"});
        StringBuilder ids = new StringBuilder("-1");
        while (cursor.moveToNext()) ids.append(',').append(cursor.getInt(0));
        cursor.close();
        dbOpenHelper.close();
        int sort = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("an.osintsev.collector.sql_query", " where monets._id in (" + ids + ")"
                + " ORDER BY " + getResources().getStringArray(R.array.NameSortFull)[sort]);
        startActivity(intent);
    }
}
