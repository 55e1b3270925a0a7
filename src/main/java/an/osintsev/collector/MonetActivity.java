/*
 * Lists the coins of one section from an SQLite database and lets the user filter them, change
 * count, quality, comment and own price, delete or move entries, and export the visible rows to an
 * .xls file. create_base loads every row into parallel lists on a background thread.
 * getCountRazdel then fills listRazdel, which maps each visible list position to an index in those
 * lists, and myAdapter draws every row through that map. The per-row child activities are started
 * with the row's data index as request code. onActivityResult uses that index to write their
 * results into the lists and the database, then rebuilds the filter and refreshes the adapter.
 * Every database method reopens the shared dbOpenHelper/database pair and releases it through
 * CloseDB.
 */
package an.osintsev.collector;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

@SuppressWarnings("ResultOfMethodCallIgnored")

public class MonetActivity extends AppCompatActivity {
    /**
     * Connection pair shared by all database methods. Each method creates it anew and CloseDB
     * closes and nulls it. Those methods are synchronized on the activity, so a background load
     * and a write from the UI thread cannot use the pair at the same time.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    /**
     * Section id from the intent, -1 if absent. It filters monets by their id_general column,
     * selects the title row in general by _id, and is passed on to MonetEdit.
     */
    private int id_subgeneral;
    /**
     * Read from the intent with a default of -1. It is only passed to MoveMonet, and a move is
     * offered only when it is zero or more.
     */
    private int id_general;
    /**
     * namelist through s_myprice are parallel lists: index k of each one describes the same
     * database row. fillData fills all of them in one pass, and text columns that are null in the
     * database are stored as "".
     */
    private ArrayList<String> namelist;
    private ArrayList<String> dvor;
    private ArrayList<String> year;
    private ArrayList<String> price;
    private ArrayList<String> img_revers;
    /**
     * Count of each coin from the value column. getCountRazdel filters on it, and the row's badge
     * and quality icon depend on it.
     */
    private ArrayList<Integer> nnmonet;
    private ArrayList<Integer> idlist;
    private ArrayList<Integer> raritet;
    /**
     * Quality stored as a bit set. The display and the export decode it through mask, and the
     * highest of the nine low bits that is set wins.
     */
    private ArrayList<Integer> nquality;
    /**
     * Visible position -> data index. It is rebuilt by getCountRazdel whenever the data or the
     * filter changes, and the adapter reports its size as the row count.
     */
    private ArrayList<Integer> listRazdel= new ArrayList<>();
    private ArrayList<String> s_comment;
    private ArrayList<String> s_myprice;
    /**
     * Filter mode 0..3 used by getCountRazdel. It is kept in the default preferences as a string,
     * which is why it is parsed with Integer.parseInt when read.
     */
    private int TypeSelectMoney;
    /**
     * Display toggles. onCreate overwrites each of them from the default preferences except mozg,
     * which comes from the app preferences, and b_typelist, which only has its initial value here.
     */
    boolean showprice=true;
    /**
     * When true, the banner setup in onCreate is skipped entirely.
     */
    boolean mozg=false;
    boolean b_quality=true;
    boolean b_nalichie=true;
    boolean b_dvor=true;
    boolean b_year=true;
    boolean b_comment=true;
    boolean b_priceedite=true;
    /**
     * Picks item_monet (true) or item_monet2 (false) as the row layout when a row view is
     * inflated.
     */
    boolean b_typelist=true;
    private ListView gridview;
    private myAdapter mAdapter;
    /**
     * Index into the NameSort string array, whose entry becomes the ORDER BY clause of the
     * fillData query.
     */
    int TypeSortMoney;
    /**
     * One bit per quality grade, from bit 0 to bit 8. A bit's position j gives grade number j+1.
     */
    private int[] mask={1,2,4,8,16,32,64,128,256};
    /**
     * Section name read by fillTilt and shown as the activity title after loading.
     */
    private String nametilt;
    private SharedPreferences sp;
    /**
     * Database location flag from the app preferences. A value of 0 selects the two-argument
     * ExternalDbOpenHelper constructor, and any other value selects the three-argument one.
     */
    private int path=-1;
    /**
     * Comes from the intent as a lookup key, then is replaced in onCreate by the ad unit id
     * actually used.
     */
    private String adID="";
    private SharedPreferences mSettings;
    /**
     * Read from the intent. Any nonzero value blocks adding, editing, deleting and moving entries
     * and shows msg_readonly instead.
     */
    private int readonly=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The layout must be set before the banner view is looked up below.
        setContentView(R.layout.monet);

        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Edit mode defaults to true. It gates the new-entry menu item, the long-click editor and
        // the edit/move results in onActivityResult.
        editemode = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITECHECK), true);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        adID=getIntent().getStringExtra("an.osintsev.collector.adID");
        readonly=getIntent().getIntExtra("an.osintsev.collector.readonly",0);

        // The banner is configured only when mozg is false.
        if (!mozg) {
            @SuppressLint("UseSparseArrays") HashMap<String, String> adUnits = new HashMap<>();
            adUnits.put(getResources().getString(R.string.kos44_86), getResources().getString(R.string.yandex_kos44_86));
            adUnits.put(getResources().getString(R.string.olegsr30), getResources().getString(R.string.yandex_olegsr30));
            adUnits.put(getResources().getString(R.string.nikolaev198612), getResources().getString(R.string.yandex_nikolaev198612));
            adUnits.put(getResources().getString(R.string.lepestkov84), getResources().getString(R.string.yandex_lepestkov84));
            adUnits.put(getResources().getString(R.string.ooodiskusnk), getResources().getString(R.string.yandex_ooodiskusnk));

            // The intent's adID is used as a key. A key with no entry, including a missing extra
            // (a null key in HashMap), falls back to the main banner unit.
            if (adUnits.get(adID) != null) {
                //noinspection ConstantConditions
                adID = adUnits.get(adID);
            } else {
                adID = getResources().getString(R.string.yandex_mainbaner);
            }
            Log.e("MonetActivity","adID="+adID);
            // Any Throwable during banner setup is swallowed, so a failed ad never keeps the list
            // from loading.
            try {
                BannerAdView mAdViewyandex = findViewById(R.id.banner_view);
                mAdViewyandex.setAdUnitId(adID);
                mAdViewyandex.setAdSize(getAdSize());

                final AdRequest adRequest = new AdRequest.Builder().build();
                mAdViewyandex.loadAd(adRequest);

                mAdViewyandex.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdViewyandex.setVisibility(View.VISIBLE);

                        // If the activity was already destroyed when the ad arrives, the banner
                        // view is destroyed too.
                        if (isDestroyed()) {
                            if (mAdViewyandex != null) {
                                mAdViewyandex.destroy();
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(final AdRequestError error) {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onLeftApplication() {
                    }

                    @Override
                    public void onReturnedToApplication() {
                    }

                    @Override
                    public void onImpression(@Nullable final ImpressionData impressionData) {
                    }
                });
            }catch (Throwable ignored){}
        }

        id_subgeneral=getIntent().getIntExtra("an.osintsev.collector.id_subgeneral",-1);
        id_general=getIntent().getIntExtra("an.osintsev.collector.id_general",-1);
        // Both values are stored as strings, so a stored text that is not a number would make
        // parseInt throw here.
        TypeSelectMoney=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
        TypeSortMoney=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        showprice = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEPRICE), true);
        b_comment = sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT), true);
        b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        b_nalichie = sp.getBoolean(getString(R.string.APP_PREFERENCES_NALICHIE), true);
        b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEDVOR), true);
        b_year = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEYEAR), true);
        b_priceedite = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE), false);

        // The load starts last, after path, TypeSortMoney, TypeSelectMoney and the display flags
        // are read, because fillData and getCountRazdel depend on them.
        new create_base().execute();
    }
    private BannerAdSize getAdSize() {
        // Banner: full screen width in dp, a fifth of the screen height in dp.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int dpHeight = Math.round(heightPixels / density);
        int dpWidth = Math.round(widthPixels / density);

        // Integer division. For example, 1080×2340 px at density 2.75 rounds to 393×851 dp, so the
        // banner is 393 dp wide and 851/5 = 170 dp high.
        dpHeight = dpHeight/5;
        return BannerAdSize.inlineSize(this, dpWidth, dpHeight);
    }
    /**
     * Edit-mode flag, read from the default preferences in onCreate before any menu or long-click
     * handler can use it.
     */
    boolean editemode =true;

    /**
     * Initial load task. It shows a progress dialog, reads all rows and the title off the UI
     * thread, then builds the adapter on the UI thread. Until its onPostExecute runs, mAdapter is
     * null, which is why the other refresh paths check for null.
     */
    @SuppressLint("StaticFieldLeak")
    private class create_base extends  AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {
            // Indeterminate progress dialog. onPostExecute dismisses it only if it is still
            // showing.
            WaitingDialog=ProgressDialog.show(MonetActivity.this,getResources().getString(R.string.mycollectionhead),
                    getResources().getString(R.string.createbody), true);
        }
        @Override
        protected void onPostExecute(Void v) {
            // The filter is built before the adapter is attached, so the first getCount already
            // sees the visible rows.
            getCountRazdel();
            gridview = findViewById(R.id.gvMonet);
            mAdapter = new myAdapter(MonetActivity.this);
            gridview.setAdapter(mAdapter);
            gridview.setOnItemLongClickListener(gridviewOnItemLongClickListener);
            setTitle(nametilt);
            if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Both methods are synchronized and each opens and closes its own connection, so they
            // run one after the other on the worker thread.
            fillData();
            fillTilt();
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_monet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Export asks the user for a target document. The file is written in onActivityResult when
        // SaveFile_REQUEST_CODE returns RESULT_OK.
        if (id == R.id.mexcel) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/x-excel");
            Calendar oCalendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence +1. Day and month are not zero-padded, so the
            // suggested name has the form day_month_year.xls.
            String mesyac = Integer.toString(oCalendar.get(Calendar.MONTH) + 1);
            String Nazvanie = oCalendar.get(Calendar.DATE) + "_" + mesyac + "_" + oCalendar.get(Calendar.YEAR);
            intent.putExtra(Intent.EXTRA_TITLE, Nazvanie + ".xls");
            startActivityForResult(intent, MyCode.SaveFile_REQUEST_CODE);
        }else if (id == R.id.mcount) {
            monet_show();
        }else if(id == R.id.newcol){
            // A new entry needs edit mode first and then a writable collection. MonetEdit receives
            // code 0 and request code 0, and its result is handled by resultCode in
            // onActivityResult.
            if (editemode) {
                if (readonly == 0) {
                    Intent i = new Intent(this, MonetEdit.class);
                    i.putExtra("an.osintsev.collector.code", 0);
                    i.putExtra("an.osintsev.collector.id_subgeneral", id_subgeneral);
                    startActivityForResult(i, 0);
                }else{
                    Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(this,getResources().getString(R.string.msg_editemode),Toast.LENGTH_LONG).show();
            }
        }else if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    /**
     * Filter chooser. Picking an item only changes TypeSelectMoney in memory, and Ok persists it
     * and rebuilds listRazdel from the already loaded lists without querying the database again.
     */
    private void monet_show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Nalichie);
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences.Editor mEditor = sp.edit();
                mEditor.putString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), Integer.toString(TypeSelectMoney));
                // commit() writes synchronously, so the dismiss listener, which re-reads the
                // preference right after Ok, gets the newly chosen value instead of the old one.
                mEditor.commit();
                if(mAdapter !=null){
                    getCountRazdel();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.monet_style), TypeSelectMoney,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        TypeSelectMoney = whichButton;
                    }
                }
        );
        // on Cancel or Back the choice is dropped: the filter is the saved one (Ok saves it before this)
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                TypeSelectMoney=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
            }
        });
        builder.create().show();
    }
    /**
     * Rebuilds every parallel list from the database. It runs on the create_base worker thread at
     * start-up and on the UI thread after a delete or an 11/move result. If the query fails, the
     * lists stay empty and a toast shows the error.
     */
    private synchronized void fillData() {
        try {
            namelist = new ArrayList<>();
            dvor = new ArrayList<>();
            year = new ArrayList<>();
            price = new ArrayList<>();
            img_revers=new ArrayList<>();
            idlist = new ArrayList<>();
            raritet = new ArrayList<>();
            nnmonet = new ArrayList<>();
            nquality = new ArrayList<>();
            s_comment=new ArrayList<>();
            s_myprice=new ArrayList<>();
            if(path==0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
            }
            database = dbOpenHelper.openDataBase();
            int id ;
            int value;
            String str;
            // The section filter matches monets.id_general against id_subgeneral, and the sort
            // clause is taken from the NameSort resource array. A TypeSortMoney outside that array
            // throws here and lands in the catch below.
            String querry = "select _id,name,raritet,price,year,value,dvor,quality,coment,myprice,pic_revers from monets" + " where id_general="+id_subgeneral+" ORDER BY "+
                    getResources().getStringArray(R.array.NameSort)[TypeSortMoney];
            Cursor cursor = database.rawQuery(querry, null);

                // Every list receives exactly one element per cursor row, in the same order, which
                // keeps index k aligned across all of them.
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    value=cursor.getInt(cursor.getColumnIndex("value"));
                    nnmonet.add(value);
                    idlist.add(id);
                    raritet.add(cursor.getInt(cursor.getColumnIndex("raritet")));
                    str = cursor.getString(cursor.getColumnIndex("name"));
                    if (str != null) {
                        namelist.add(str);
                    } else {
                        namelist.add("");
                    }
                    str = cursor.getString(cursor.getColumnIndex("dvor"));
                    if (str != null) {
                        dvor.add(str);
                    } else {
                        dvor.add("");
                    }
                    str = cursor.getString(cursor.getColumnIndex("price"));
                    if (str != null) {
                        price.add(str);
                    } else {
                        price.add("");
                    }
                    str = cursor.getString(cursor.getColumnIndex("year"));
                    if (str != null) {
                        year.add(str);
                    } else {
                        year.add("");
                    }
                    nquality.add(cursor.getInt(cursor.getColumnIndex("quality")));
                    str = cursor.getString(cursor.getColumnIndex("coment"));
                    if (str != null) {
                        s_comment.add(str);
                    } else {
                        s_comment.add("");
                    }
                    str = cursor.getString(cursor.getColumnIndex("myprice"));
                    if (str != null) {
                        s_myprice.add(str);
                    } else {
                        s_myprice.add("");
                    }
                    str = cursor.getString(cursor.getColumnIndex("pic_revers"));
                    if (str != null) {
                        img_revers.add(str);
                    } else {
                        img_revers.add("");
                    }
                }
                cursor.close();
            }
         catch (final Throwable exsql) {
            // This may run on the worker thread, so the toast is posted to the UI thread. When
            // called from the UI thread, runOnUiThread executes it at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb) + exsql.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        // Placed after the try so the connection is released on success and after a caught failure
        // alike.
        CloseDB();
    }
    /**
     * Reads the section name for the title. The loop keeps the last matching row. If nothing
     * matches, nametilt keeps its earlier value, which is null on the first load.
     */
    private synchronized void fillTilt() {
        try {
            if(path==0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
            }
            database = dbOpenHelper.openDataBase();

            String querry = "select name from general where _id="+id_subgeneral;
            Cursor cursor = database.rawQuery(querry, null);
                while (cursor.moveToNext()) {
                    nametilt = cursor.getString(cursor.getColumnIndex("name"));
                }
                 cursor.close();
        }catch (final Throwable exsql){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MonetActivity.this, getString(R.string.errordb) + exsql.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            CloseDB();
        }
    /**
     * Row adapter over the filtered view. Every accessor goes through listRazdel, so positions are
     * visible rows and never raw data indices.
     */
    public class myAdapter extends BaseAdapter {
        // Инфлейтер
        private LayoutInflater mLayoutInflater;
        public myAdapter(Context context) {
            // Кэш инфлейтера для кастомных View
            mLayoutInflater = LayoutInflater.from(context);
        }
        // Возвращает количество
        @Override
        public int getCount() {
            // Only the rows that pass the current filter are counted.
            return listRazdel.size();
        }

        // Возвращает элемент по положению
        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a data object. The index mapping is done by
            // callers through listRazdel.
            return position;
        }
        public String getString(int position) {
            // Name of the row at a visible position, taken through the listRazdel mapping.
            return namelist.get(listRazdel.get(position)).toString();
        }
        // Возвращает id элемента по положению
        @Override
        public long getItemId(int position) {
            return position;
        }
        // Возвращает View для отображения
        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Кэш для конкретного элемента
            final ViewHolderMoney holder;
            // Если объект не пришёл инициализируем
            if (convertView == null) {
                // Сразу задаём всё, что можно не привязываясь к элементам
                if(b_typelist){
                    // Views are inflated only when no recycled view is offered. The holder keeps
                    // the child lookups, so a reused row skips findViewById.
                    convertView=mLayoutInflater.inflate(R.layout.item_monet, null);
                }else{
                    convertView=mLayoutInflater.inflate(R.layout.item_monet2,null);
                }
                holder =new ViewHolderMoney();
                holder.ipen=convertView.findViewById(R.id.iconPensil);
                holder.image = convertView.findViewById(R.id.iconmonet);
                holder.iquality = convertView.findViewById(R.id.iconQuality);
                holder.icomment = convertView.findViewById(R.id.comment);
                holder.nmonet =convertView.findViewById(R.id.namemonet);
                holder.nmon =convertView.findViewById(R.id.nmonet);
                holder.myear = convertView.findViewById(R.id.myear);
                holder.mdvor =  convertView.findViewById(R.id.namedvor);
                holder.pri = convertView.findViewById(R.id.price);
                // Кэшируем
                convertView.setTag(holder);

            } else {
                // Снимаем кэш
            holder = (ViewHolderMoney) convertView.getTag();
        }
            // The pen icon is hidden entirely, taking no space, when price editing is off.
            if(!b_priceedite) {
                holder.ipen.setVisibility(View.GONE);
            }else{
                holder.ipen.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on every bind because a recycled view may now show another
            // position. The final position is captured for the click.
            holder.ipen.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onClick(View v) {
                    String string_getmyprice;
                    // The editor is prefilled with the own price if one exists, otherwise with the
                    // catalog price.
                    String string_price = price.get(listRazdel.get(position)).toString();
                    if (string_price==null){
                        string_price="";
                    }
                    if (!s_myprice.get(listRazdel.get(position)).equals("")) {
                        string_getmyprice = s_myprice.get(listRazdel.get(position)).toString();
                    } else {
                        string_getmyprice = string_price;
                    }
                    Intent i = new Intent(MonetActivity.this, EditePrice.class);
                    i.putExtra("an.osintsev.collector.edite", string_getmyprice);
                    i.putExtra("an.osintsev.collector.name_monet", namelist.get(listRazdel.get(position)).toString() + " " + year.get(listRazdel.get(position)).toString());
                    // The request code is the data index, and a result code of 15 writes the
                    // returned price back at that index.
                    startActivityForResult(i, listRazdel.get(position));
                }
            });
            // A filled notepad icon marks a row with a non-empty comment, and a blank one marks a
            // row without.
            if((s_comment.get(listRazdel.get(position))!=null) && (!s_comment.get(listRazdel.get(position)).toString().equals(""))) {
                holder.icomment.setImageResource(R.drawable.notepad);
            }else{
                holder.icomment.setImageResource(R.drawable.notepad_wb);
            }
            if(b_comment) {
                holder.icomment.setVisibility(View.VISIBLE);
                holder.icomment.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onClick(View v) {
                        String comment="";
                        if(s_comment.get(listRazdel.get(position))!=null) {
                            comment=s_comment.get(listRazdel.get(position)).toString();
                        }
                        Intent i=new Intent(MonetActivity.this,AddCommentActivity.class);
                        i.putExtra("an.osintsev.collector.comment",comment);
                        i.putExtra("an.osintsev.collector.name_monet",namelist.get(listRazdel.get(position)).toString()+" "+
                                year.get(listRazdel.get(position)).toString()+" "+dvor.get(listRazdel.get(position)).toString());
                        // Result code 22 stores the edited comment at the data index passed as
                        // request code.
                        startActivityForResult(i, listRazdel.get(position));
                    }
                });
            }else{
                holder.icomment.setVisibility(View.INVISIBLE);
            }
            int C_Nquality=0;
            for(int j=0;j<mask.length;j++) {
                // The last matching bit wins, so the highest grade set is shown. For example,
                // nquality 5 (bits 0 and 2) gives C_Nquality 3 and q_f, while 0, or only bits
                // above bit 8, gives the default q_zero.
                if ((nquality.get(listRazdel.get(position)) & mask[j]) == mask[j]) C_Nquality = j + 1;
            }

            switch (C_Nquality) {
                case 1:
                    holder.iquality.setImageResource(R.drawable.q_g);
                    break;
                case 2:
                    holder.iquality.setImageResource(R.drawable.q_vg);
                    break;
                case 3:
                    holder.iquality.setImageResource(R.drawable.q_f);
                    break;
                case 4:
                    holder.iquality.setImageResource(R.drawable.q_vf);
                    break;
                case 5:
                    holder.iquality.setImageResource(R.drawable.q_xf);
                    break;
                case 6:
                    holder.iquality.setImageResource(R.drawable.q_au);
                    break;
                case 7:
                    holder.iquality.setImageResource(R.drawable.q_unc);
                    break;
                case 8:
                    holder.iquality.setImageResource(R.drawable.q_bu);
                    break;
                case 9:
                    holder.iquality.setImageResource(R.drawable.q_proof);
                    break;
                default:
                    holder.iquality.setImageResource(R.drawable.q_zero);
                    break;
            }
            // The quality icon is shown only when quality display is on and either the coin is
            // owned (count > 0) or count display is off. For example, count 0 with b_nalichie true
            // hides it.
            if(b_quality && ((nnmonet.get(listRazdel.get(position))>0)||(!b_nalichie))) {
                holder.iquality.setVisibility(View.VISIBLE);
                holder.iquality.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onClick(View v) {
                        Intent i=new Intent(MonetActivity.this,AddQualityActivity.class);
                        i.putExtra("an.osintsev.collector.quality",nquality.get(listRazdel.get(position)));
                        i.putExtra("an.osintsev.collector.name_monet",namelist.get(listRazdel.get(position)).toString()+" "+
                                year.get(listRazdel.get(position)).toString()+" "+dvor.get(listRazdel.get(position)).toString());
                        // Result code 21 stores the new quality bit set at this data index.
                        startActivityForResult(i, listRazdel.get(position));
                    }
                });
            }else{
                holder.iquality.setVisibility(View.INVISIBLE);
            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(MonetActivity.this,FullMonetActivity.class);
                    i.putExtra("an.osintsev.collector.id_monet",idlist.get(listRazdel.get(position)));
                    // Opens the full view with the database _id, and the data index is passed as
                    // request code.
                    startActivityForResult(i, listRazdel.get(position));
                }
            });
            if(b_nalichie) {
                holder.nmon.setVisibility(View.VISIBLE);
                holder.nmon.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MonetActivity.this, AddMonetActivity.class);
                        // Result code 20 returns the new count, which is stored at this data
                        // index.
                        i.putExtra("an.osintsev.collector.kol_monet",nnmonet.get(listRazdel.get(position)));
                        i.putExtra("an.osintsev.collector.name_monet", namelist.get(listRazdel.get(position)).toString() + " " +
                                year.get(listRazdel.get(position)).toString() + " " + dvor.get(listRazdel.get(position)).toString());
                        startActivityForResult(i, listRazdel.get(position));
                    }
                });
            }else{
                holder.nmon.setVisibility(View.GONE);
            }
            holder.nmonet.setText(namelist.get(listRazdel.get(position)).toString());
            if(b_year) {
                holder.myear.setVisibility(View.VISIBLE);
                holder.myear.setText(year.get(listRazdel.get(position)).toString());
            }else{
                holder.myear.setVisibility(View.GONE);
            }
            if(b_dvor) {
                holder.mdvor.setVisibility(View.VISIBLE);
                if (dvor.get(listRazdel.get(position)) != null) {
                    holder.mdvor.setText(dvor.get(listRazdel.get(position)).toString());
                } else {
                    holder.mdvor.setText("");
                }
            }else{
                holder.mdvor.setVisibility(View.GONE);
            }
            // Exactly one background applies: count 0 (or negative) gives buttonedit2, exactly 1
            // gives buttonedit0, and 2 or more gives buttonedit1.
            holder.nmon.setText(nnmonet.get(listRazdel.get(position)).toString());
            if (nnmonet.get(listRazdel.get(position)) > 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            }
            if (nnmonet.get(listRazdel.get(position)) < 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            }
            if (nnmonet.get(listRazdel.get(position)) == 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            }
            // raritet selects the picture frame and the price colour. Values other than 1, 2 and 3
            // use the default frame and black text.
            switch (raritet.get(listRazdel.get(position))) {
                case 1:
                    holder.image.setBackgroundResource(R.drawable.image2);
                    holder.pri.setText(getResources().getString(R.string.price)+" "+GetPrice(price.get(listRazdel.get(position)).toString(),s_myprice.get(listRazdel.get(position)).toString()));
                    holder.pri.setTextColor(getResources().getColor(R.color.BYellow));
                    break;
                case 2:
                    holder.image.setBackgroundResource(R.drawable.image3);
                    // For raritet 2, price_rar replaces the price text only when the catalog price
                    // is "0" and there is no own price.
                    if(price.get(listRazdel.get(position)).equals("0") && (s_myprice.get(listRazdel.get(position)).equals(""))) {
                        holder.pri.setText(getResources().getString(R.string.price_rar));
                    }else{
                        holder.pri.setText(getResources().getString(R.string.price)+" "+GetPrice(price.get(listRazdel.get(position)).toString(),s_myprice.get(listRazdel.get(position)).toString()));
                    }
                    holder.pri.setTextColor(getResources().getColor(R.color.raritet2));
                    break;
                case 3:
                    holder.image.setBackgroundResource(R.drawable.image4);
                    holder.pri.setText(getResources().getString(R.string.price)+" "+GetPrice(price.get(listRazdel.get(position)).toString(),s_myprice.get(listRazdel.get(position)).toString()));
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
                default:
                    holder.image.setBackgroundResource(R.drawable.image1);
                    holder.pri.setText(getResources().getString(R.string.price)+" "+GetPrice(price.get(listRazdel.get(position)).toString(),s_myprice.get(listRazdel.get(position)).toString()));
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
            }
            // Glide loads the reverse image from the stored path. An empty path falls back to the
            // bundled nofoto.gif asset.
            if(!img_revers.get(listRazdel.get(position)).toString().equals("")) {
                Glide.with(MonetActivity.this).load(img_revers.get(listRazdel.get(position))).into(holder.image);
            }else{
                Glide.with(MonetActivity.this).load("file:///android_asset/nofoto.gif").into(holder.image);
            }
            // This runs after the raritet switch, so any own price turns the text green whatever
            // the rarity colour.
            if(!s_myprice.get(listRazdel.get(position)).equals("")) holder.pri.setTextColor(getResources().getColor(R.color.Green));
            // INVISIBLE keeps the price's space in the layout, so rows do not shift when prices
            // are hidden.
            if(showprice) {
                holder.pri.setVisibility(View.VISIBLE);
            }else{
                holder.pri.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
    /**
     * The own price wins when it is non-empty. Otherwise the catalog price is used, and "0" is
     * replaced by the nominal text. For example, ("150","200") gives "200", ("150","") gives
     * "150", and ("0","") gives the nominal string.
     */
    private String GetPrice(String string_price, String string_myprice){
        String strnominal,prc;
         if(string_price.equals("0") || (string_price==null)) {
            strnominal = getResources().getString(R.string.nominal);
           }else{
            strnominal=string_price;
         }
        if(!string_myprice.equals("")) {
            prc = string_myprice.toString();
        }else {
            prc = strnominal;
        }
        return  prc;
       }
    /**
     * Writes an own price off the UI thread. params[0] is a data index whose s_myprice entry the
     * caller has already updated, and the filter and list are refreshed once the write is done.
     */
    @SuppressLint("StaticFieldLeak")
    private class updateprice_base extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPostExecute(Void v) {
            if(mAdapter !=null){
                getCountRazdel();
                mAdapter.notifyDataSetChanged();
            }
        }
        @Override
        protected Void doInBackground(Integer... params) {
            SetMypriceMonet(idlist.get(params[0]), s_myprice.get(params[0]));
            return null;
        }
    }
    /**
     * Rebuilds the visible index list from nnmonet. For counts [0,2,1], mode 0 gives [0,1,2], mode
     * 1 gives [0], mode 2 gives [1,2], mode 3 gives [1], and any other mode gives an empty list.
     */
    private void getCountRazdel() {
        listRazdel.clear();
        switch (TypeSelectMoney) {
            case 0:
                for (int i = 0; i < nnmonet.size(); i++) {
                    listRazdel.add(i);
                }
                break;
            case 1:
                for (int i = 0; i < nnmonet.size(); i++) {
                    if (nnmonet.get(i) == 0) listRazdel.add(i);
                }
                break;
            case 2:
                for (int i = 0; i < nnmonet.size(); i++) {
                    if (nnmonet.get(i) > 0) listRazdel.add(i);
                }
                break;
            case 3:
                for (int i = 0; i < nnmonet.size(); i++) {
                    if (nnmonet.get(i) > 1) listRazdel.add(i);
                }
                break;
            default:
                break;

        }
    }
 /**
  * Dispatches on resultCode. For 15, 20, 21 and 22, requestCode is the data index that was passed
  * when the child activity started. The export branch is chosen by requestCode instead.
  */
 @SuppressLint("StaticFieldLeak")
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 carries an action code in edit and a data index in position. Each action
        // is allowed only when the index is zero or more.
        if ((resultCode == 10) &&(data !=null)) {
            int edit = -1;
            int position = -1;
            edit = data.getIntExtra("an.osintsev.collector.edit", -1);
            position = data.getIntExtra("an.osintsev.collector.position", -1);

            if ((edit != -1) && (position >= 0)) {
                // Action 3 deletes the entry after a confirmation. The index is copied to a final
                // local for the dialog callback.
                if (edit == 3) {
                    if (readonly == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.delete));
                        builder.setMessage(getResources().getString(R.string.msg_del));
                        builder.setNegativeButton(android.R.string.no, null);
                        final int position1 = position;
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The row is deleted by its database _id, then all lists are
                                // reloaded, because the remaining rows change their indices.
                                DelMonet(idlist.get(position1));
                                fillData();
                                if (mAdapter != null) {
                                    getCountRazdel();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        builder.create().show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG).show();
                    }
                }
                // Action 0 opens MonetEdit with code 1 and the row's database _id as position.
                if ((edit == 0) && (editemode)) {
                    if (readonly == 0) {
                        final Intent ii = new Intent(this, MonetEdit.class);
                        ii.putExtra("an.osintsev.collector.code", 1);
                        ii.putExtra("an.osintsev.collector.id_subgeneral", id_subgeneral);
                        ii.putExtra("an.osintsev.collector.position", idlist.get(position));
                        startActivityForResult(ii, 0);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG).show();
                    }
                }
                // Action 1 opens MonetEdit with code 2, otherwise with the same extras as action
                // 0.
                if ((edit == 1) && (editemode)) {
                    if (readonly == 0) {
                        final Intent i = new Intent(this, MonetEdit.class);
                        i.putExtra("an.osintsev.collector.code", 2);
                        i.putExtra("an.osintsev.collector.id_subgeneral", id_subgeneral);
                        i.putExtra("an.osintsev.collector.position", idlist.get(position));
                        startActivityForResult(i, 0);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG).show();
                    }
                }
                // Action 2 opens MoveMonet and also requires a known id_general.
                // MoveMonet_RESULT_OK is handled below by a full reload.
                if ((edit == 2) && (editemode) && (id_general >= 0)) {
                    if (readonly == 0) {
                        final Intent i = new Intent(this, MoveMonet.class);
                        i.putExtra("an.osintsev.collector.idgeneral", id_general);
                        i.putExtra("an.osintsev.collector.idpos", idlist.get(position));
                        startActivityForResult(i, MyCode.MoveMonet_REQUEST);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // These results trigger a full reload from the database instead of an update of a single
        // index.
        if((resultCode == 11) || (resultCode == MyCode.MoveMonet_RESULT_OK))
                   {
               fillData();
               if(mAdapter !=null){
               getCountRazdel();
               mAdapter.notifyDataSetChanged();
                 }
            }
        if((resultCode == 15) && (data!=null)){
            String stringEdite=data.getStringExtra("an.osintsev.collector.edite");
            // The list is updated first so that updateprice_base reads the new value from
            // s_myprice.
            s_myprice.set(requestCode,stringEdite);
             new updateprice_base().execute(requestCode);
        }
        if((resultCode == 20) && (data!=null)){
            int newcount=data.getIntExtra("an.osintsev.collector.kol.monet",-1);
            if(newcount!=-1){
                // The new count is saved. When it drops to 0, the quality is cleared as well, both
                // in memory and in the database.
                nnmonet.set(requestCode,newcount);
               SetCountMonet(idlist.get(requestCode), nnmonet.get(requestCode));
               if(nnmonet.get(requestCode)==0){
                   SetQualityMonet(idlist.get(requestCode), 0);
                   nquality.set(requestCode,0);
               }
               if(mAdapter !=null){
                getCountRazdel();
                mAdapter.notifyDataSetChanged();
               }
            }

        }
        if((resultCode == 21) && (data!=null)){
            int newquality=data.getIntExtra("an.osintsev.collector.quality",-1);
            if(newquality!=-1){
                // Memory and the database get the same value. These writes run on the UI thread,
                // so their error toasts are shown directly.
                nquality.set(requestCode,newquality);
                SetQualityMonet(idlist.get(requestCode),nquality.get(requestCode));
                if(mAdapter !=null){
                    getCountRazdel();
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
        if((resultCode == 22) && (data!=null)){
            String stringcomment=data.getStringExtra("an.osintsev.collector.comment");
            s_comment.set(requestCode,stringcomment);
            SetCommentMonet(idlist.get(requestCode),s_comment.get(requestCode));
            if(mAdapter !=null){
                getCountRazdel();
                mAdapter.notifyDataSetChanged();
            }
        }
    // Exports only the rows currently visible through listRazdel. It writes a workbook to a local
    // File derived from the chosen Uri, then copies its bytes into that Uri.
    if((requestCode == MyCode.SaveFile_REQUEST_CODE) && (resultCode == RESULT_OK) &&(data !=null)){
                File fileapp ;
        try {
            fileapp=FileUtil.from(this, data.getData());
            WritableWorkbook workbook = Workbook.createWorkbook(fileapp);
            WritableSheet sheet = workbook.createSheet("Page1", 0);
            Label label = new Label(0, 0, getResources().getString(R.string.monet_name));
            // ii is the column counter. It advances only after a successful addCell, so when a
            // cell fails, the next value takes its column.
            int ii=0;
            try{
            sheet.addCell(label);
            ii++;
            } catch (RowsExceededException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (WriteException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            label = new Label(ii, 0,getResources().getString(R.string.monet_mint));
            try{
                sheet.addCell(label);
                ii++;
            } catch (RowsExceededException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (WriteException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            label = new Label(ii, 0,getResources().getString(R.string.monet_year));
            try{
                sheet.addCell(label);
                ii++;
            } catch (RowsExceededException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (WriteException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            label = new Label(ii, 0,getResources().getString(R.string.Quality));
            try{
                sheet.addCell(label);
                ii++;
            } catch (RowsExceededException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (WriteException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            label = new Label(ii, 0,getResources().getString(R.string.Count));
            try{
                sheet.addCell(label);
                ii++;
            } catch (RowsExceededException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (WriteException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            label = new Label(ii, 0,getResources().getString(R.string.Comment));
            try{
                sheet.addCell(label);
            } catch (RowsExceededException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (WriteException e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            String strToWrite;
              // Data rows start at sheet row 1, below the header. Each row fills name, dvor, year,
              // quality grade, count and comment in the same column order as the header.
              for (int i=0;i<listRazdel.size();i++) {
                  ii=0;
                label= new Label(ii, i + 1, namelist.get(listRazdel.get(i)).toString());
                  try{
                      sheet.addCell(label);
                      ii++;
                  } catch (RowsExceededException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  } catch (WriteException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  }
                  String  dvorr="";
                if(dvor.get(listRazdel.get(i)) !=null){
                  dvorr=dvor.get(listRazdel.get(i)).toString();
                  }
                  label= new Label(ii, i + 1,dvorr);
                  try{
                      sheet.addCell(label);
                      ii++;
                  } catch (RowsExceededException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  } catch (WriteException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  }
                  label= new Label(ii, i + 1,year.get(listRazdel.get(i)).toString());
                  try{
                      sheet.addCell(label);
                      ii++;
                  } catch (RowsExceededException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  } catch (WriteException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  }
                  int C_Nquality=0;
                  for(int j=0;j<mask.length;j++) {
                      // Same highest-bit decoding as in getView. Grade 1..9 maps to G through
                      // Proof, and 0 gives an empty cell.
                      if ((nquality.get(listRazdel.get(i)) & mask[j]) == mask[j]) C_Nquality = j + 1;
                  }
                  switch (C_Nquality) {
                      case 1:
                          strToWrite = "G";
                          break;
                      case 2:
                          strToWrite = "VG";
                          break;
                      case 3:
                          strToWrite = "F";
                          break;
                      case 4:
                          strToWrite = "VF";
                          break;
                      case 5:
                          strToWrite = "XF";
                          break;
                      case 6:
                          strToWrite = "AU";
                          break;
                      case 7:
                          strToWrite = "UNC";
                          break;
                      case 8:
                          strToWrite = "BU";
                          break;
                      case 9:
                          strToWrite = "Proof";
                          break;
                      default:
                          strToWrite = "";
                          break;
                  }
                  label= new Label(ii, i + 1,strToWrite);
                  try{
                      sheet.addCell(label);
                      ii++;
                  } catch (RowsExceededException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  } catch (WriteException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  }
                  label= new Label(ii, i + 1,nnmonet.get(listRazdel.get(i)).toString());
                  try{
                      sheet.addCell(label);
                      ii++;
                  } catch (RowsExceededException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  } catch (WriteException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  }
                 String commentstr="";
                 if(s_comment.get(listRazdel.get(i)) !=null){
                     commentstr=s_comment.get(listRazdel.get(i)).toString();
                 }
                  label= new Label(ii, i + 1,commentstr);
                  try{
                      sheet.addCell(label);
                  } catch (RowsExceededException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  } catch (WriteException e) {
                      Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                  }
         }
            try {
                // close() in finally runs even when write() throws. An IOException from write
                // still reaches the outer catch.
                workbook.write();
            } finally {
                try {
                    workbook.close();
                } catch (WriteException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            // Copy the generated file into the document chosen by the user
            FileInputStream fin = null;
            OutputStream outv=null;
            try {
                // The finished file is streamed into the chosen document in chunks of up to 1024
                // bytes until read returns -1. Both streams are closed in finally.
                outv=getContentResolver().openOutputStream(data.getData());
                fin = new FileInputStream(fileapp);
                byte[] buffer = new byte[1024];
                int read;
                while (true) {
                    read = fin.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outv.write(buffer, 0, read);
                }
                Toast.makeText(this,getResources().getString(R.string.msg_excelsave),Toast.LENGTH_LONG).show();
            } catch (IOException ex) {
                Toast.makeText(this, "Error: " + ex.toString(), Toast.LENGTH_LONG).show();
            } finally {
                try {
                    if (outv != null) outv.close();
                    if (fin != null) fin.close();
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    }
    /**
     * Deletes one row by _id. It runs on the UI thread, so the error toast is shown directly, and
     * the connection is released afterwards in either case.
     */
    private synchronized void DelMonet (int iddelmoney){
    try {
        if(path==0) {
            dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
        }else{
            dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
        }
        database = dbOpenHelper.openDataBase();
        String sql="DELETE FROM monets WHERE _id="+Integer.toString(iddelmoney);
        database.execSQL(sql);

    }catch (Throwable exsql){
        Toast.makeText(this, getString(R.string.errordb) + exsql.toString(), Toast.LENGTH_LONG).show();
    }
    CloseDB();
}
/**
 * The comment is bound as a parameter, so any quotes in the text are stored as typed. Only the
 * integer id is concatenated into the SQL.
 */
private synchronized void SetCommentMonet (int id,String newcomment){
    try {
        if(path==0) {
            dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
        }else{
            dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
        }
        database = dbOpenHelper.openDataBase();
        String sql="update monets set coment=? WHERE _id=" + Integer.toString(id);
        database.execSQL(sql, new Object[]{newcomment});

    }catch (Throwable exsql){
        Toast.makeText(this, getString(R.string.errordb) + exsql.toString(), Toast.LENGTH_LONG).show();
    }
    CloseDB();
}
    /**
     * Writes the quality bit set. Both values are integers, so they are concatenated into the
     * statement.
     */
    private synchronized void SetQualityMonet(int id,int newquality){
        try {
            if(path==0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
            }
            database = dbOpenHelper.openDataBase();
            String sql="update monets set quality=" +Integer.toString(newquality)+ " WHERE _id=" + Integer.toString(id);
            database.execSQL(sql);

        }catch (Throwable exsql){
            Toast.makeText(this, getString(R.string.errordb) + exsql.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }
    /**
     * Writes the count to the value column, which fillData reads back into nnmonet.
     */
    private synchronized void SetCountMonet(int id,int numbermonet){
         try {
        if(path==0) {
            dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
        }else{
            dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
        }
        database = dbOpenHelper.openDataBase();
        String sql="update monets set value=" +Integer.toString(numbermonet)+ " WHERE _id=" + Integer.toString(id);
        database.execSQL(sql);

         }catch (Throwable exsql){
                Toast.makeText(this, getString(R.string.errordb) + exsql.toString(), Toast.LENGTH_LONG).show();
            }
            CloseDB();
        }

   /**
    * Both fields are nulled after closing, so a second call does nothing, and each database method
    * always opens a fresh pair.
    */
   public void CloseDB() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }
    /**
     * Runs on the updateprice_base worker thread, so its errors are posted to the UI thread. The
     * update is wrapped in a transaction.
     */
    private synchronized void SetMypriceMonet(int id,String newPrice ) {
        try {
            if(path==0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
            }
            database = dbOpenHelper.openDataBase();
            String sql="update monets set myprice=? WHERE _id=" + Integer.toString(id);
            try {
            database.beginTransaction();
            database.execSQL(sql, new Object[]{newPrice});
            database.setTransactionSuccessful();
            } catch (final SQLException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MonetActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached, so an
                // SQLException rolls the update back.
                database.endTransaction();
            }
        } catch (final Throwable exsql) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb) + exsql.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }
    /**
     * Long-click opens the EditeMonet chooser for the pressed row. Its request code is the row's
     * database _id, and the data index travels in position, which is later read back by the
     * result-code-10 branch.
     */
    private AdapterView.OnItemLongClickListener gridviewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View v, final int positionlongClick, long id) {
            if(editemode) {
                // List position -> index in the data lists
                int index = listRazdel.get(positionlongClick);
                Intent i = new Intent(MonetActivity.this, EditeMonet.class);
                // Передаём позицию которую хотим редактировать
                i.putExtra("an.osintsev.collector.name", namelist.get(index).toString());
                i.putExtra("an.osintsev.collector.position", index);
                // Ожидаем окончания редактирования
                startActivityForResult(i, idlist.get(index));
            }else{
                Toast.makeText(MonetActivity.this,getResources().getString(R.string.msg_editemode),Toast.LENGTH_LONG).show();
            }
            return true;
        }
    };
    /**
     * Cached child views of one row, attached to the row view as its tag so recycled rows skip the
     * lookups.
     */
    static class ViewHolderMoney {
        ImageView image;
        TextView  pri;
        ImageView iquality;
        ImageView icomment;
        ImageView ipen;
        TextView  nmonet;
        TextView  nmon;
        TextView  myear;
        TextView  mdvor;
    }

}
