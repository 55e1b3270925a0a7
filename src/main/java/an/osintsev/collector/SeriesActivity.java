/*
 * Shows the series rows of one collection from the general table and lets the user open, add,
 * edit, delete or move a series. Each row shows a name, a date, an optional photo and a count of
 * owned versus total monets. Data lives in parallel lists indexed by list position: fillData
 * builds ids, names, dates, photos and sort values, and fillallmonet and fillcountmonet then run
 * one count query per id, so they must run after it. Each database method opens its own helper
 * into the shared database and dbOpenHelper fields and ends with CloseDB. The first load runs in a
 * background task; later reloads run from onActivityResult, which also handles results from the
 * editor, action, move and monet screens.
 */
package an.osintsev.collector;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SeriesActivity extends AppCompatActivity {
    /**
     * Shared by every database method; CloseDB closes and nulls it, so each method opens it again
     * before use.
     */
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * mId, mName, mDate, mFoto, mSort, countmonet and allmonet hold one entry per series at the
     * same index, and that index is also the row position passed to and returned from other
     * screens.
     */
    private ArrayList<Integer> mId;
    private ArrayList<String> mName;
    private ArrayList<String> mDate;
    private ArrayList<String> mFoto;
    private ArrayList<Integer> countmonet;
    private ArrayList<Integer> allmonet;
    private ArrayList<Integer> mSort;
    private ListView gridview;
    private myAdapter mAdapter;
    private String nametilt;
    private SharedPreferences mSettings;
    boolean mozg = false;
    private SharedPreferences sp;
    /**
     * Gates long-click editing and the add menu item; defaults to true when the preference is
     * absent.
     */
    boolean editemode = true;
    /**
     * Nonzero blocks add, edit, delete and move, each showing a msg_readonly toast instead; also
     * passed on to MonetActivity.
     */
    private Integer readonly = 0;
    private String adID ="";
    /**
     * Stays -1 when the launching intent gives no collection id; the move action is only taken
     * when it is 0 or more.
     */
    private Integer idcollection = -1;
    /**
     * Chooses which ExternalDbOpenHelper constructor each database method uses: 0 picks the
     * two-argument form, any other value, including the default -1, picks the three-argument form.
     */
    private int path = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.series_main);

        // Title, ad id, read-only flag and collection id all come from the launching intent; the
        // collection id filters every series query.
        nametilt = getIntent().getStringExtra("an.osintsev.collector.inseries_name");
        adID = getIntent().getStringExtra("an.osintsev.collector.adID");
        readonly = getIntent().getIntExtra("an.osintsev.collector.readonly", 0);
        idcollection = getIntent().getIntExtra("an.osintsev.collector.id_collection", -1);
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        editemode = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITECHECK), true);
        setTitle(nametilt);
        // Loading runs off the main thread, and the adapter is only attached in onPostExecute, so
        // mAdapter stays null until then and onActivityResult checks for that.
        create_base task = new create_base();
        task.execute();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.series, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // There is no return here, so execution falls through the later checks to the final return
        // true.
        if (id == R.id.menu_search) {
            Intent i = new Intent(this, SearchActivity2.class);
            i.putExtra("an.osintsev.collector.id_general", idcollection);
            i.putExtra("an.osintsev.collector.adID" , adID);
            // No branch in onActivityResult checks request code 1007; a result from this screen is
            // handled only by its result code and the final adapter refresh.
            startActivityForResult(i, 1007);
        }

        if (id == R.id.newcol) {
            if (editemode) {
                if (readonly == 0) {
                    // Empty fields, position -1 and code 3 open the editor for a new series; a
                    // result code of 12 later inserts it through AddCollection.
                    Intent i = new Intent(this, CollectionEdit.class);
                    i.putExtra("an.osintsev.collector.name", "");
                    i.putExtra("an.osintsev.collector.description", "");
                    i.putExtra("an.osintsev.collector.foto", "");
                    i.putExtra("an.osintsev.collector.position", -1);
                    i.putExtra("an.osintsev.collector.code", 3);
                    startActivityForResult(i, 0);
                } else {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG);
                    toast.show();
                }

            } else {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_editemode), Toast.LENGTH_LONG);
                toast.show();
            }

        }
        return true;
    }
    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolderSeries {
        TextView name;
        TextView year;
        TextView monet;
        ImageView iconcollections;
    }
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) { //myAdapter constructor
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows mId, which is one shorter than mName.
            return mId.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, which indexes the parallel lists.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        public String getString(int position){
            return mName.get(position).toString();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderSeries holder;

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.series_colection, null);
                holder = new ViewHolderSeries();
                holder.name = (TextView) convertView.findViewById(R.id.nameseries);
                holder.year = (TextView) convertView.findViewById(R.id.descseries);
                holder.monet = (TextView) convertView.findViewById(R.id.nnmonN);
                holder.iconcollections = (ImageView) convertView.findViewById(R.id.iconseries);
                convertView.setTag(holder);
            }  else {
                holder = (ViewHolderSeries) convertView.getTag();
            }

            // Each visibility and background below is set in both branches because a recycled row
            // keeps the state of the series it showed before.
            holder.name.setText(mName.get(position).toString());
            holder.year.setText(mDate.get(position).toString());
            // Shows owned over total, for example 3/5, from the counts built by fillcountmonet and
            // fillallmonet.
            holder.monet.setText(countmonet.get(position).toString() +"/"+allmonet.get(position).toString());
            if (mDate.get(position).toString().equals("")) {
                holder.year.setVisibility(View.GONE);
            }
            else
            {
                holder.year.setVisibility(View.VISIBLE);
            }
            // Equal counts, such as 5/5 or 0/0, get buttonedit1, while 3/5 gets buttonedit2;
            // intValue is compared because == on two Integer objects compares references.
            if (countmonet.get(position).intValue() == allmonet.get(position).intValue()){
                holder.monet.setBackgroundResource(R.drawable.buttonedit1);
            }
            else {
                holder.monet.setBackgroundResource(R.drawable.buttonedit2);
            }
            // An empty foto string hides the icon; otherwise Glide loads the stored foto value
            // into the recycled ImageView.
            if (!mFoto.get(position).toString().equals("")) {
                holder.iconcollections.setVisibility(View.VISIBLE);
                Glide.with(SeriesActivity.this)
                        .load(mFoto.get(position))
                        .into(holder.iconcollections);
            }
            else
            {
                holder.iconcollections.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
    /**
     * Rebuilds the id, name, date, photo and sort lists from scratch for the current collection,
     * ordered by sort and then name. NULL text columns become empty strings, so the later toString
     * and equals calls always get a value. Errors are shown by a toast posted to the UI thread
     * because this method also runs inside the background task.
     */
    private void fillData() {

        try {
            mName = new ArrayList<String>();
            mDate = new ArrayList<String>();
            mFoto = new ArrayList<String>();
            mId = new ArrayList<Integer>();
            mSort = new ArrayList<Integer>();
            // The same helper choice appears in every database method: path 0 uses the
            // two-argument constructor.
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME));
            }
            else
            {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME), 0);
            }
            database = dbOpenHelper.openDataBase();

            String sort = "sort,name";

            // idcollection is joined straight into the SQL text, so with the default -1 the query
            // matches rows whose id_collection is -1.
            String sqlcmd = "select _id,name,date,foto,sort from general WHERE " +
                    "id_collection=" +
                    Integer.toString(idcollection) + " ORDER by " +
                    sort;

            Cursor cursor = database.rawQuery(sqlcmd, null);
            while (cursor.moveToNext()) {
                mId.add(cursor.getInt(cursor
                        .getColumnIndex("_id")));
                String str = "";
                if (cursor.getString(cursor
                        .getColumnIndex("name")) != null) {
                    str = cursor.getString(cursor
                            .getColumnIndex("name"));
                }
                mName.add(str);
                str = "";
                if (cursor.getString(cursor
                        .getColumnIndex("date")) != null) {
                    str = cursor.getString(cursor
                            .getColumnIndex("date"));
                }
                mDate.add(str);
                str = "";
                if (cursor.getString(cursor
                        .getColumnIndex("foto")) != null) {
                    str = cursor.getString(cursor
                            .getColumnIndex("foto"));
                }
                mFoto.add(str);
                mSort.add(cursor.getInt(cursor
                        .getColumnIndex("sort")));
            }
            // need to release the Cursor's resource
            cursor.close();

        } catch (final Throwable ex) {

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(SeriesActivity.this, getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }

        // CloseDB runs after the catch, so the connection is released on both success and failure.
        CloseDB();
        // Appended after the loop, so mName holds one more entry than mId; getCount uses mId, so
        // this entry is never shown as a row.
        mName.add("");
    }

    /**
     * For each series id, counts all monets rows whose id_general matches and adds one total per
     * series in mId order. An aggregate count without GROUP BY yields exactly one row, so allmonet
     * lines up index for index with mId.
     */
    private void fillallmonet(){
        allmonet = new ArrayList<>();
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME));
            }
            else
            {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME), 0);
            }
            database = dbOpenHelper.openDataBase();
            // Depends on fillData having filled mId; with no series the loop does nothing and
            // allmonet stays empty.
            for (int i = 0; i < mId.size(); i++) {

                String sqlcmd = "select count(_id)" +
                        "from monets where id_general=" + Integer.toString(mId.get(i));
                Cursor cursor = database.rawQuery(sqlcmd, null);
                while (cursor.moveToNext()) {
                    allmonet.add(cursor.getInt(0));

                }
                // need to release the Cursor's resource
                cursor.close();
            }
        } catch (final Throwable ex) {

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(SeriesActivity.this, getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
        CloseDB();
    }

    /**
     * Runs the same per-series count as fillallmonet but only over rows whose value is above 0,
     * filling countmonet in mId order.
     */
    private void fillcountmonet(){
        countmonet = new ArrayList<>();
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME));
            }
            else
            {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME), 0);
            }
            database = dbOpenHelper.openDataBase();
            for (int i = 0; i < mId.size(); i++) {

                String sqlcmd = "select count(_id)" +
                        "from monets where id_general=" + Integer.toString(mId.get(i)) +" and value>0";
                Cursor cursor = database.rawQuery(sqlcmd, null);
                while (cursor.moveToNext()) {
                    countmonet.add(cursor.getInt(0));
                }
                // need to release the Cursor's resource
                cursor.close();

            }
        } catch (final Throwable ex) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(SeriesActivity.this, getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
        CloseDB();

    }

    /**
     * Results 10, 11 and 12 are told apart by result code, not request code. Code 10 carries an
     * action choice and a position, 11 carries edited fields for an existing position, and 12
     * carries fields for a new series. A return from MonetActivity or a successful move reloads
     * everything, and the adapter is refreshed at the end in every case.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10) {
            if (data != null) {

                final int menuselect = data.getIntExtra("an.osintsev.collector.edit", -1);
                final int pos = data.getIntExtra("an.osintsev.collector.position", -1);
                // Both extras default to -1, so a result without them does nothing.
                if (menuselect != -1 && pos >= 0) {
                    // Action 2 deletes after confirmation, 0 opens the editor and 1 opens the move
                    // screen.
                    if (menuselect == 2) {
                        if (readonly == 0) {
                            new AlertDialog.Builder(this)
                                    .setTitle(getResources().getString(R.string.delete) + ": " + mName.get(pos).toString())
                                    .setMessage(getResources().getString(R.string.msg_del))
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        // Runs later, when the user taps yes, after
                                        // onActivityResult has returned, so it reloads on the main
                                        // thread and refreshes the adapter itself.
                                        public void onClick(DialogInterface dialog, int which) {
                                            DelCollection(mId.get(pos));
                                            fillData();
                                            fillallmonet();
                                            fillcountmonet();

                                            if (mAdapter != null) {
                                                mAdapter.notifyDataSetChanged();
                                            }

                                        }
                                    }).create().show();
                        }
                        else
                        {
                            Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG);
                            toast.show();

                        }
                    }
                    // Code 2 with the current values and position opens the editor for an existing
                    // series; a result code of 11 brings that position back.
                    if (menuselect == 0) {
                        if (readonly == 0) {
                            Intent i = new Intent(this, CollectionEdit.class);
                            i.putExtra("an.osintsev.collector.name", mName.get(pos).toString());
                            i.putExtra("an.osintsev.collector.description", mDate.get(pos).toString());
                            i.putExtra("an.osintsev.collector.foto", mFoto.get(pos).toString());
                            i.putExtra("an.osintsev.collector.position", pos);
                            i.putExtra("an.osintsev.collector.code", 2);
                            i.putExtra("an.osintsev.collector.sort", mSort.get(pos));
                            startActivityForResult(i, 0);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG);
                            toast.show();

                        }
                    }
                    // A move needs a real collection id, not the -1 default.
                    if (menuselect == 1 && idcollection >=0) {
                        if (readonly == 0) {
                            Intent i = new Intent(this, MoveSeries.class);
                            i.putExtra("an.osintsev.collector.idcollection", idcollection);
                            i.putExtra("an.osintsev.collector.mId", mId.get(pos));
                            startActivityForResult(i,MyCode.MoveSeries_REQUEST);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
            }
        }
        if (resultCode == 11) {
            if (data != null) {
                int pos = data.getIntExtra("an.osintsev.collector.position", -1);
                // The returned values go into the lists first because SetCollection reads them by
                // position; the reload follows because a changed sort value can reorder the rows.
                if (pos >= 0 && pos < mId.size()) {
                    mName.set(pos, data
                            .getStringExtra("an.osintsev.collector.name"));
                    mDate.set(pos, data
                            .getStringExtra("an.osintsev.collector.description"));

                    mFoto.set(pos,  data.getStringExtra("an.osintsev.collector.foto"));
                    mSort.set(pos, data.getIntExtra("an.osintsev.collector.sort", 0));
                    SetCollection(pos);
                    fillData();
                    fillallmonet();
                    fillcountmonet();
                }
            }
        }

        if (resultCode == 12) {
            if (data != null) {
                String name = data
                        .getStringExtra("an.osintsev.collector.name");
                String autor = data
                        .getStringExtra("an.osintsev.collector.description");

                String foto = data.getStringExtra("an.osintsev.collector.foto");
                int sort = data.getIntExtra("an.osintsev.collector.sort", 0);
                // The collection id comes from this activity, not from the result.
                AddCollection(name, autor, foto, sort);
                fillData();
                fillallmonet();
                fillcountmonet();
            }
        }

        // Any return from MonetActivity, whatever its result code, rebuilds the counts, as does a
        // successful move.
        if (requestCode == MyCode.SeriesActivity_REQUEST_MonetActivity ||  resultCode == MyCode.MoveSeries_RESULT_OK) {
            fillData();
            fillallmonet();
            fillcountmonet();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the name, date, photo and sort held at pos back to the row whose _id is mId.get(pos).
     * Text values are bound as arguments, while sort and id are joined into the SQL. This runs on
     * the main thread, so the toast is shown directly.
     */
    private void SetCollection(int pos){
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME));
            }
            else
            {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME), 0);
            }
            database = dbOpenHelper.openDataBase();


            String qw = "update general set " +
                    "name=?" +
                    ",date=?" +
                    ",foto=?" +

                    ",sort=" + Integer.toString(mSort.get(pos))+
                    " WHERE " +
                    "_id=" + Integer.toString(mId.get(pos));

            database.execSQL(qw, new Object[]{mName.get(pos).toString(),
                    mDate.get(pos).toString(), mFoto.get(pos).toString()});

        } catch (Throwable ex) {

            Toast toast = Toast.makeText(this, getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG);
            toast.show();
        }

        CloseDB();

    }

    /**
     * Inserts a new general row under the current collection; text is bound and sort is joined
     * into the SQL, and the row appears only after the next fillData.
     */
    private void AddCollection(String name, String autor, String foto, int sort){
        try {
            // Logs the sort value at error level on every call.
            Log.e(getClass().toString(),"AddCollection_sort:"+Integer.toString(sort));
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME));
            }
            else
            {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME), 0);
            }
            database = dbOpenHelper.openDataBase();
            String qw = "INSERT INTO general(" +
                    "id_collection," +
                    "name," +
                    "date," +
                    "foto," +
                    "sort) "+
                    "VALUES (" +
                    Integer.toString(idcollection)+ "," +
                    "?," +
                    "?," +
                    "?," +
                    Integer.toString(sort) +
                    ");";
            database.execSQL(qw, new Object[]{name, autor, foto});


        } catch (Throwable ex) {

            Toast toast = Toast.makeText(this, getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG);
            toast.show();
        }

        CloseDB();

    }

    /**
     * Deletes the general row with the given _id; the caller reloads all lists afterwards because
     * every position after it shifts.
     */
    private void DelCollection(int id){

        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME));
            }
            else
            {
                dbOpenHelper = new ExternalDbOpenHelper(
                        this, getResources().getString(R.string.DB_NAME), 0);
            }
            database = dbOpenHelper.openDataBase();
            String qw = "DELETE FROM general" +
                    " WHERE "+
                    "_id" +
                    "=" +
                    Integer.toString(id);
            database.execSQL(qw);

        } catch (Throwable ex) {

            Toast toast = Toast.makeText(this, getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG);
            toast.show();
        }
        CloseDB();

    }

    /**
     * Closes and nulls both fields, so a second call does nothing and the next database method
     * must open them again.
     */
    public void CloseDB(){
        if(database!=null) {
            database.close();
            database = null;
        }
        if(dbOpenHelper!=null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    /**
     * A tap opens MonetActivity for the series at that row, passing its id, the collection id, the
     * read-only flag and the ad id; the request code makes onActivityResult reload the counts on
     * return.
     */
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(SeriesActivity.this, MonetActivity.class);
                i.putExtra("an.osintsev.collector.id_subgeneral", mId.get(position));
                i.putExtra("an.osintsev.collector.id_general", idcollection);
                i.putExtra("an.osintsev.collector.readonly", readonly);
                i.putExtra("an.osintsev.collector.adID" , adID);
                startActivityForResult(i, MyCode.SeriesActivity_REQUEST_MonetActivity);
        }
    };
    private AdapterView.OnItemLongClickListener gridviewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the editemode preference is checked here; read-only is checked when the chosen
            // action comes back as result code 10.
            if (editemode) {
                    Intent i = new Intent(SeriesActivity.this, EditeActivity.class);
                    i.putExtra("an.osintsev.collector.name", mName.get(position).toString());
                    // The row position goes out and comes back in the result, so onActivityResult
                    // can index the parallel lists.
                    i.putExtra("an.osintsev.collector.position", position);
                    startActivityForResult(i, 0);
            } else
            {
                Toast toast = Toast.makeText(SeriesActivity.this, getResources().getString(R.string.msg_editemode), Toast.LENGTH_LONG);
                toast.show();
            }
            return true;
        }
    };
    /**
     * Shows a progress dialog and fills all three data sets on a worker thread. Then, on the main
     * thread, it builds the adapter, binds the list and its click listeners, and dismisses the
     * dialog.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show(SeriesActivity.this,
                    getResources().getString(R.string.mycollectionhead),
                    getResources().getString(R.string.createbody), true);
        }

        @Override
        protected void onPostExecute(Void result) {
            // create new MyAdapter
            mAdapter = new myAdapter(SeriesActivity.this);
            gridview = (ListView) findViewById(R.id.listSeries);
            // Listeners are attached only here, so taps cannot reach the lists before they are
            // filled.
            gridview.setAdapter(mAdapter);
            gridview.setOnItemClickListener(gridviewOnItemClickListener);
            gridview.setOnItemLongClickListener(gridviewOnItemLongClickListener);
            if (WaitingDialog != null) {
                if (WaitingDialog.isShowing())
                    WaitingDialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Order matters: both count methods iterate over the mId list that fillData builds.
            fillData();
            fillallmonet();
            fillcountmonet();
            return null;
        }
    };
}
