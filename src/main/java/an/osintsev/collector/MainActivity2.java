/*
 * Lists the collections of one group and lets the user open, add, edit, move, delete, import or
 * re-picture them, keeping the rows in a local SQLite database. onCreate reads preferences and the
 * locale, then either asks where the database lives (ShowSD) or starts create_base. create_base
 * runs fillData off the UI thread to load the parallel lists mId, mName, mAutor, mReadonly, mFoto,
 * madID and unID_col, then attaches myAdapter and calls UpdateShow. UpdateShow fills show_list
 * with the list indices that match the search, and the adapter and click handlers go through it.
 * Results from child screens arrive in onActivityResult, whose database helpers each open a fresh
 * connection for path and close it with CloseDB.
 */
package an.osintsev.collector;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity2 extends AppCompatActivity {


    /**
     * ЛОКАЛЬНЫЕ ПЕРЕМЕННЫЕ
     */
    private SharedPreferences mSettings;
    /**
     * The collection list is a ListView, despite the field name; myAdapter feeds its rows.
     */
    private ListView gridview;
    /**
     * Created only in create_base.onPostExecute, so every notify call elsewhere first checks it
     * for null.
     */
    private myAdapter mAdapter;

    /**
     * When false, the add button and long click only show msg_editemode; it is reread from the
     * default preferences after the settings screen returns.
     */
    boolean editemode = true;//режим редактирования
    /**
     * When true, fillData appends "order by name ASC" to its query; otherwise rows come in the
     * database's own order.
     */
    boolean sort = false;//автосортировка
    /**
     * Read from APP_PREFERENCES_TYPEMOZG; when false, adding is limited once maxcatalog reaches
     * three and the extra dollar button is shown.
     */
    boolean mozg = false;//платная версия
    /**
     * The add, open and long-click handlers only proceed while this is true; otherwise they show
     * msg_original.
     */
    boolean b_list = true;//оригинальное наименование коллекции или нет


    //Фильтр показа
    private ArrayList<Integer> show_list = new ArrayList<Integer>();
    /**
     * Stays false until the first fillData has finished, so search text typed before then does not
     * rebuild show_list.
     */
    boolean load_base = false;
    //position для картинок
    int cur_position = -1;

    /**
     * Exists only when mozg was false in onCreate, so it can stay null; onActivityResult checks
     * for that before hiding it.
     */
    FloatingActionButton fabByi;

    //Параметры БД
    private int path = -1;
    /**
     * Group id from the intent extra id_group; fillData filters collections by sort = idsort, and
     * new collections are inserted with it.
     */
    private int idsort = 0;
    /**
     * Replaced by every database method: path 0 uses the two-argument ExternalDbOpenHelper
     * constructor and any other value uses the three-argument one. CloseDB nulls it afterwards.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Holds the open connection only between a method's openDataBase call and its CloseDB.
     */
    private SQLiteDatabase database;

    //директиве подключения и загрузки БД
    boolean checksd = true;
    /**
     * Cleared in onCreate on Android M and later when external storage is mounted, so ShowSD then
     * offers only the external option.
     */
    boolean checkinternal = true;

    //переменные для хранения данных таблиц и локальные переменны для программирования
    private ArrayList<Integer> mId;
    /**
     * Starts empty rather than null, so UpdateShow and the adapter have a list to read before
     * fillData replaces it.
     */
    private ArrayList<String> mName = new ArrayList<>();
    /**
     * Author text per row, at the same index as mName; an empty value hides the second line of the
     * row.
     */
    private ArrayList<String> mAutor;
    /**
     * Readonly flag per row; 0 allows CollectionEdit and the XML export, any other value blocks or
     * prompts.
     */
    private ArrayList<Integer> mReadonly;
    /**
     * adID string per row, passed on to SeriesActivity when a row is tapped.
     */
    private ArrayList<String> madID;

    //переменные для хранения данных таблицы Доп оглавление
    private ArrayList<String> unID_col;



    /**
     * Image path or URI per row; an empty string hides the row icon, and Updatefoto writes it back
     * to the database.
     */
    private ArrayList<String> mFoto;
    /**
     * Default preferences holding the edit, sort, group-view and language switches, separate from
     * mSettings.
     */
    private SharedPreferences sp;

    /**
     * Index of the storage option selected in the ShowSD dialog; it is also the dialog's
     * preselected item.
     */
    int TypeSelectPath = 0;
    /**
     * Compared with the refreshed b_group after the settings screen; a difference makes this
     * activity hand over to another screen and finish.
     */
    boolean cur_bgroup = false;
    /**
     * Whether the settings ask for the group view; read in onCreate and again after the settings
     * screen.
     */
    boolean b_group = false;

    //флаг изменений
    boolean b_change = false;

    //Число коллекций в Главной
    private int maxcatalog = 0;

    /**
     * Основные методы
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read first because the locale chosen from them must be applied before
        // setContentView inflates the layout.
        super.onCreate(savedInstanceState);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);//кнопка Выход
        //Параметры
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        // The mozg flag comes from the private APP_PREFERENCES file, not from the default
        // preferences used below.
        mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
        //Shared preferences
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Kept so that the settings result can tell whether the group-view switch changed.
        b_group = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWGROUP), false);
        //switch language
        int typelang = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPELANG), "-1"));
        // A stored value of -1 means no language was chosen; the ilang resource then decides: "0"
        // gives 0 and anything else gives 1.
        if (typelang == -1) {
            //если не задано, язык по ресурсу ilang
            typelang = getResources().getString(R.string.ilang).equals("0") ? 0 : 1;
        }
        Configuration config = getResources().getConfiguration();
        // Only typelang 1 selects English; 0 or any other number selects Russian. For example,
        // ilang "0" gives 0, so Russian.
        if (typelang != 1)
            config.locale = new Locale("ru");
        else config.locale = Locale.ENGLISH;
        // The base context's resources are updated in place so that setContentView and later
        // getString calls resolve in the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // The layout is inflated only after the locale switch, so its strings follow the chosen
        // language.
        setContentView(R.layout.activity_main2);
        //Параметры
        idsort = getIntent().getIntExtra("an.osintsev.collector.id_group", 0);
        // Edit mode defaults to on and auto-sort to off when the preferences hold no value.
        editemode = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITECHECK), true);//редактирование
        sort = sp.getBoolean(getString(R.string.APP_PREFERENCES_SORTCHECK), false);//сортировка
        //Параметры
        setTitle(getIntent().getStringExtra("an.osintsev.collector.group_name"));
        // получаем экземпляр элемента ListView
        gridview = (ListView) findViewById(R.id.listCollection);

        // The add button sits bottom-right with no margin; the dollar button is placed above it.
        FloatingActionButton fabAdd = new FloatingActionButton.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.bfloat))
                .withButtonColor(Color.WHITE).withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                .withMargins(0, 0, 0, 0).create();
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding needs edit mode, then b_list, then the count check; each failed check
                // shows its own toast.
                if (editemode) {
                    // maxcatalog counts rows with an empty unID. When mozg is false and the count
                    // is above 2 (three or more), the add screen is refused; with two such rows it
                    // still opens.
                    if (b_list) {//если не используется оригианльные данные
                        //Проход в Режиме Главной. Три свободно, далее только при платной версии.
                        if (maxcatalog > 2 && !mozg)
                            Toast.makeText(MainActivity2.this, R.string.msg_full_main, Toast.LENGTH_LONG).show();
                        else {
                            Intent IntentAdd = new Intent(MainActivity2.this, EditeNew.class);
                            // EditeNew answers with NEW_RESULT_OK and a newedit choice, which
                            // onActivityResult turns into manual entry, a file pick or
                            // LoadActivity.
                            startActivityForResult(IntentAdd, MyCode.PICK_CatalogAdd_REQUEST);
                        }
                    } else
                        Toast.makeText(MainActivity2.this, getResources().getString(R.string.msg_original), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity2.this, getResources().getString(R.string.msg_editemode), Toast.LENGTH_LONG).show();
                }


            }
        });

        // The dollar button is built only while mozg is false at start; later changes to mozg only
        // hide it.
        if (!mozg) {
            fabByi = new FloatingActionButton.Builder(this)
                    .withDrawable(getResources().getDrawable(R.drawable.dollar))
                    .withButtonColor(Color.WHITE).withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                    .withMargins(0, 0, 0, 86).create();

            // Opens FullVersion with request code 4001; onActivityResult rereads mozg for that
            // code.
            fabByi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mozg is checked again because it can turn true after creation; the button
                    // then just hides itself.
                    if (!mozg) {
                        //Проход на покупку
                        Intent intfull = new Intent(MainActivity2.this, FullVersion.class);
                        startActivityForResult(intfull, 4001);

                    } else
                        fabByi.setVisibility(View.GONE);


                }
            });

        }
        //проверка есть ли базы на диске
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        // path below 1 covers -1 (never chosen) and 0 (internal). Only then is the internal
        // database file checked; path 1 is trusted without a check.
        if (path < 1) {
            try {
                // The directory comes from getDatabasePath of DB_NAME, so the check looks at the
                // app's own database folder.
                String dir_path = getDatabasePath(getResources().getString(R.string.DB_NAME)).getParent();
                File f = new File(dir_path, getResources().getString(R.string.DB_NAME));
                // If the file exists and path was -1, path becomes 0 and is saved. If path was 0
                // and the file is gone, path returns to -1 so the user is asked again.
                if (f.exists()) {
                    if (path == -1) {
                        path = 0;
                        SharedPreferences.Editor editor = mSettings.edit();//Обработчик свойств
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), path);//добавляем
                        editor.commit();
                    }
                } else path = -1;
            } catch (Throwable tt) {
                // Any failure while checking the file is treated as having no database, which
                // leads to the storage dialog.
                path = -1;
            }
        }

        //проверка выбора типа базы
        if (path == -1) {
            //нет БД на диске выбор где создавать
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
                // With this cleared, ShowSD lists only external storage, and only if it is still
                // mounted.
                checkinternal = false;
            }
            // The dialog's confirm button starts create_base itself, so the load waits for the
            // user's choice here.
            ShowSD();
        } else {
            //создаем БД
            new create_base().execute();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search widget's listener drives UpdateShow on every keystroke once the data is
        // loaded.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.load_menu, menu);//меню
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.hint_mycollection));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, since filtering already happened while typing;
                // true marks the event as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the first load finishes, typing has no effect on the list.
                if (load_base) {
                    UpdateShow(newText);
                }
                // Returning false leaves the SearchView's default handling of the change in place.
                return false;
            }
        });
        return true;
    }


    /**
     * Rebuilds show_list as indices into the parallel lists, so the adapter can show a filtered
     * subset without copying rows.
     */
    private void UpdateShow(String txt) {
        show_list.clear();
        for (int i = 0; i < mName.size(); i++) {
            // Blank or whitespace-only text keeps every index. Otherwise the trimmed text is
            // matched case-insensitively as a substring of the name: "  Euro " keeps index 3 when
            // mName[3] is "euro coins".
            if (txt.trim().equals(""))
                show_list.add(i);
            else {
                if (mName.get(i).toLowerCase().contains(txt.trim().toLowerCase())) {
                    show_list.add(i);
                }
            }
        }
        // The adapter may not exist yet, for example when filtering is triggered before
        // create_base ends.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * При нажатии на кнопку выхода
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow goes through onBackPressed, so a pending change result is still set.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ПРИ ПЕРВД7МЫ ЗАПУСКЕ ВЫЗОВЕ МИНИ ФОРМЫ ВЫБОРА КУДА НАПРАВИТЬ БАЗУ
     */
    private void ShowSD() {

        // Maps each dialog item to a storage code, 0 for internal and 1 for external, because the
        // dialog may show one or both options.
        final ArrayList<Integer> sdlist = new ArrayList<Integer>();
        ArrayList<String> list = new ArrayList<String>();

        if (checkinternal) {
            list.add(getResources().getString(R.string.internal));
            sdlist.add(0);
        }
        // External storage is offered only while it is mounted at the moment the dialog is built.
        if ((checksd) && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
            list.add(getResources().getString(R.string.external));
            sdlist.add(1);
        }

        String[] items = list.toArray(new String[list.size()]);
        // The last listed option is preselected. With both shown it is index 1, so external. With
        // none shown the value is -1, only a toast appears and no database is loaded.
        TypeSelectPath = list.size() - 1;
        if (TypeSelectPath < 0) {
            Toast.makeText(this, getResources().getString(R.string.msg_nopath), Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.base_path);
            // The dialog cannot be dismissed by tapping outside; Cancel finishes the whole
            // activity instead.
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen storage code is saved under APP_PREFERENCES_BASE_PATH so onCreate
                    // skips this dialog next time.
                    if (TypeSelectPath >= 0) {
                        //Настройки выбора диска куда посылать
                        SharedPreferences.Editor editor = mSettings.edit();//Обработчик свойств
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), sdlist.get(TypeSelectPath));//добавляем
                        editor.commit();
                        //выбранный диск
                        path = sdlist.get(TypeSelectPath);
                    }
                    //вызов создания
                    if (path != -1) {
                        //вызов создания
                        new create_base().execute();
                    }
                }
            });
            // Selecting an item only records its index; nothing is saved until the confirm button.
            builder.setSingleChoiceItems(items, TypeSelectPath, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TypeSelectPath = which;
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Loads the data off the UI thread behind a non-cancellable progress dialog, then wires up the
     * list on the UI thread.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {

        ProgressDialog WaitingDialog;


        @Override
        protected void onPreExecute() {
            // The dialog is shown as indeterminate, so no progress values are reported.
            WaitingDialog = ProgressDialog.show(MainActivity2.this,
                    getResources().getString(R.string.createhead),
                    getResources().getString(R.string.createbody),
                    true);
        }

        @Override
        protected void onPostExecute(Void result) {
            WaitingDialog.dismiss();
            mAdapter = new myAdapter(MainActivity2.this);
            // The click listeners are attached only after loading, so taps cannot index into empty
            // lists.
            gridview.setAdapter(mAdapter);
            // обработчик нажатия на строку списка
            gridview.setOnItemClickListener(gridviewOnItemClickListener);
            // обработчик долгого нажатия на строку списка
            gridview.setOnItemLongClickListener(gridviewOnItemLongClickListener);
            // Setting load_base before UpdateShow lets later search text filter the freshly loaded
            // names.
            load_base = true;
            //Отображение
            UpdateShow("");
        }

        @Override
        protected Void doInBackground(Void... params) {
            //загружаем первый раз данные
            fillData();
            return null;
        }
    }


    /**
     * Reloads all collection rows of group idsort into fresh parallel lists. Each row adds one
     * entry to every list, so one index addresses the same row everywhere. If the query fails
     * midway, the lists keep only the rows read so far. The connection is always closed at the
     * end.
     */
    private void fillData() {
        try {
            // path 0 uses the two-argument helper constructor and any other path uses the
            // three-argument form; every database method below repeats this choice.
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            // New list objects replace the old ones, so the adapter sees the new data only after
            // UpdateShow rebuilds show_list and notifies it.
            mName = new ArrayList<String>();
            mAutor = new ArrayList<String>();
            mId = new ArrayList<Integer>();
            mReadonly = new ArrayList<>();
            mFoto = new ArrayList<>();
            madID = new ArrayList<>();

            unID_col = new ArrayList<>();

            // Reset here because it is recounted row by row below.
            maxcatalog = 0;


            String order = "";
            if (sort) order = " order by name ASC";
            // idsort is an int, so it is concatenated as digits; with sort on, for example: ...
            // where sort=5 order by name ASC.
            String sql = "select _id,name,autor,foto,adID,readonly,unID from collections where sort=" + Integer.toString(idsort) + order;

            Cursor c = database.rawQuery(sql, null);


            while (c.moveToNext()) {
                mId.add(c.getInt(c.getColumnIndex("_id")));
                mReadonly.add(c.getInt(c.getColumnIndex("readonly")));
                String tmp = c.getString(c.getColumnIndex("name"));
                // Null columns become empty strings so the adapter and editors can call equals and
                // toString on every entry.
                if (tmp == null) tmp = "";
                mName.add(tmp);
                tmp = c.getString(c.getColumnIndex("autor"));
                if (tmp == null) tmp = "";
                mAutor.add(tmp);
                tmp = c.getString(c.getColumnIndex("foto"));
                if (tmp == null) tmp = "";
                mFoto.add(tmp);
                tmp = c.getString(c.getColumnIndex("adID"));
                if (tmp == null) tmp = "";
                madID.add(tmp);

                tmp = c.getString(c.getColumnIndex("unID"));
                if (tmp == null) tmp = "";
                unID_col.add(tmp);

                // Only rows with an empty unID count toward maxcatalog, which the add button
                // compares with its limit of three.
                if (tmp.equals("")) maxcatalog++;

            }
            c.close();
        } catch (final Throwable t) {
            // The toast is posted to the UI thread because fillData normally runs inside
            // create_base's background work.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity2.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        // Runs whether or not the query failed, so the connection opened above is released.
        CloseDB();

    }

    /**
     * ОБРАБОТКА КНОПОК
     */

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // The request-code blocks below are separate ifs, so each one handled here has its own
        // conditions on resultCode and data.
        super.onActivityResult(requestCode, resultCode, data);
        //Управление завершение редактирования
        if (requestCode == MyCode.PICK_SETTING_REQUEST) {
            // If the group-view setting differs from cur_bgroup, the matching list screen is
            // started and this one finishes; the reload below still runs.
            b_group = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWGROUP), false);
            if (cur_bgroup != b_group) {
                if (!b_group) {
                    Intent intent = new Intent(MainActivity2.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity2.this, GroupActivity.class);
                    startActivity(intent);
                }
                finish();
            }
            //Параметры
            editemode = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITECHECK), true);//редактирование
            sort = sp.getBoolean(getString(R.string.APP_PREFERENCES_SORTCHECK), false);//сортировка
            fillData();
            //Отображение
            UpdateShow("");

        }
        // Result of the EditeMain2 action menu: edit 2 deletes, 0 moves, 1 edits and 4 exports.
        // pos is already an index into the parallel lists, not a visible position.
        if ((requestCode == MyCode.PICK_EditCatalog_REQUEST) && (data != null)) {
            //Остальные кноки
            b_change = true;
            int edit = data.getIntExtra("an.osintsev.collector.edit", -1);
            final int pos = data.getIntExtra("an.osintsev.collector.position", -1);

            // A missing action or position leaves the list untouched.
            if ((edit != -1) && (pos >= 0)) {
                if (edit == 2) {
                    //удаление
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this);
                    //ОТОБРАЖАЕМ ДИАЛОГОВОЕ ОКНО
                    builder.setTitle(getResources().getString(R.string.delete) + ": " + mName.get(pos).toString())
                            .setMessage(getResources().getString(R.string.msg_del))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface arg0, int arg1)
                                {
                                    // Deletes by database id, then reloads and clears the filter
                                    // so show_list matches the shorter lists.
                                    DelCollection(mId.get(pos));
                                    //Заполняем данные в список
                                    fillData();
                                    //Отображение
                                    UpdateShow("");
                                }}).create().show();
                }
                if (edit == 0) {
                    Intent intent_move = new Intent(this, MoveCatalog.class);
                    intent_move.putExtra("an.osintsev.collector.mId", mId.get(pos));
                    // MoveCatalog gets the database id; a MoveCatalog_RESULT_OK answer triggers a
                    // reload further down.
                    startActivityForResult(intent_move, MyCode.MoveCatalog_REQUEST);
                }
                if (edit == 1) {
                    //редактирование

                    if (!mozg) {
                        //бесплатная версия
                        if (mReadonly.get(pos) == 0) {
                            Intent IntentList = new Intent(this, CollectionEdit.class);
                            IntentList.putExtra("an.osintsev.collector.name", mName.get(pos).toString());
                            IntentList.putExtra("an.osintsev.collector.description", mAutor.get(pos).toString());
                            IntentList.putExtra("an.osintsev.collector.foto", mFoto.get(pos).toString());
                            IntentList.putExtra("an.osintsev.collector.position", pos);
                            // Code 0 tells CollectionEdit it is editing the row at position;
                            // manual entry further down uses code 1 with position -1.
                            IntentList.putExtra("an.osintsev.collector.code", 0);
                            startActivityForResult(IntentList, MyCode.PICK_CatalogAdd_REQUEST);
                        } else
                            Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG).show();
                    } else {
                        //платная версия

                        if (mReadonly.get(pos) == 0) {
                            Intent IntentList = new Intent(this, CollectionEdit.class);
                            IntentList.putExtra("an.osintsev.collector.name", mName.get(pos).toString());
                            IntentList.putExtra("an.osintsev.collector.description", mAutor.get(pos).toString());
                            IntentList.putExtra("an.osintsev.collector.foto", mFoto.get(pos).toString());
                            IntentList.putExtra("an.osintsev.collector.position", pos);
                            IntentList.putExtra("an.osintsev.collector.code", 0);
                            startActivityForResult(IntentList, MyCode.PICK_CatalogAdd_REQUEST);
                        } else {
                            //реалез завершен
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this);
                            //ОТОБРАЖАЕМ ДИАЛОГОВОЕ ОКНО
                            builder.setTitle(getResources().getString(R.string.readonlydialog))
                                    .setMessage(getResources().getString(R.string.msg_readonlydialog))
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface arg0, int arg1)
                                        {
                                            //обнуляем признак ReadOnly
                                            ReadonlyCollection(mId.get(pos));

                                            //Заполняем данные в список
                                            mReadonly.set(pos, 0);
                                            //IDOnline очищаем данные РЕАЛЕЙЗА
                                            unID_col.set(pos, "");
                                            if (mAdapter != null)
                                                mAdapter.notifyDataSetChanged();

                                        }
                                    }).create().show();
                        }


                    }
                }
                // Only rows with readonly 0 can be exported.
                if (edit == 4) {
                    //сохраняем в формате XML
                    if (mReadonly.get(pos) == 0) {
                        Intent intentSave = new Intent(this, SaveXML.class);
                        // SaveXML receives the database id under the "position" key, not the list
                        // index.
                        intentSave.putExtra("an.osintsev.collector.position", mId.get(pos));
                        startActivity(intentSave);
                    } else
                        Toast.makeText(this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG).show();

                }
                // Refreshes the rows after any action, including ones that only started another
                // screen.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        }
        //Реакция на редактирование
        if ((requestCode == MyCode.PICK_CatalogAdd_REQUEST) && (data != null)) {
            b_change = true;
            if (resultCode == 11) {
                final int i = data.getIntExtra("an.osintsev.collector.position", -1);
                // The returned index is bounds-checked because the lists may have been reloaded
                // while the editor was open.
                if ((i >= 0) && (i < mId.size())) {
                    mName.set(i, data.getStringExtra("an.osintsev.collector.name"));
                    mAutor.set(i, data.getStringExtra("an.osintsev.collector.description"));
                    mFoto.set(i, data.getStringExtra("an.osintsev.collector.foto"));
                    // Writes the three updated fields of that index back to its database row.
                    SetCollection(i);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            }
            if (resultCode == 12) {
                //добавление
                String name = data.getStringExtra("an.osintsev.collector.name");
                String description = data.getStringExtra("an.osintsev.collector.description");
                String foto = data.getStringExtra("an.osintsev.collector.foto");
                // The new row gets group idsort. A reload is needed because its _id and other
                // columns are known only from the database.
                AddCollection(name, description, foto);
                //Заполняем данные в список
                fillData();
                //Отображение
                UpdateShow("");
            }
        }
        // Handles the choice made in EditeNew: newedit 0 opens manual entry, 1 opens a document
        // picker for XML, and 2 opens LoadActivity for this group.
        if ((requestCode == MyCode.PICK_CatalogAdd_REQUEST) && (resultCode == MyCode.NEW_RESULT_OK) && (data != null)) {
            b_change = true;
            int myresult = data.getIntExtra("an.osintsev.collector.newedit", -1);
            if (myresult == 0) {
                //Ручной ввод
                Intent IntentAdd = new Intent(MainActivity2.this, CollectionEdit.class);
                IntentAdd.putExtra("an.osintsev.collector.name", "");
                IntentAdd.putExtra("an.osintsev.collector.description", "");
                IntentAdd.putExtra("an.osintsev.collector.foto", "");
                IntentAdd.putExtra("an.osintsev.collector.position", -1);
                IntentAdd.putExtra("an.osintsev.collector.code", 1);
                startActivityForResult(IntentAdd, MyCode.PICK_CatalogAdd_REQUEST);

            }
            if (myresult == 1) {
                //Загрузка файла на устройстве
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/xml");
                // The picked document's URI comes back as LoadFile_REQUEST_CODE and is handed to
                // get_xml.
                startActivityForResult(intent, MyCode.LoadFile_REQUEST_CODE);
            }
            if (myresult == 2) {
                Intent intentStart = new Intent(this, LoadActivity.class);
                intentStart.putExtra("an.osintsev.collector.id_group", idsort);
                startActivityForResult(intentStart, MyCode.LoadCatalog_REQUEST);
            }

        }
        // The import runs in get_xml; the catch only covers failures that happen while starting
        // the task.
        if ((requestCode == MyCode.LoadFile_REQUEST_CODE) && (resultCode == RESULT_OK) && (data != null)) {
            try {
                new get_xml().execute(data.getData());
            } catch (Throwable tt) {
                Toast.makeText(this, getResources().getString(R.string.errorloadxml) + tt.toString(), Toast.LENGTH_LONG).show();
            }

        }
        // After the purchase screens, mozg is reread and the dollar button is hidden once it is
        // true.
        if ((requestCode == 4001) || (requestCode == 4002)) {
            mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);

            if (mozg && fabByi != null) {
                fabByi.setVisibility(View.GONE);
            }

        }
        // LoadActivity reports success with RESULT_OK, after which the lists are reloaded and the
        // filter cleared.
        if ((requestCode == MyCode.LoadCatalog_REQUEST) && (resultCode == RESULT_OK) && (data != null)) {
            //Заполняем данные в список
            fillData();
            //Отображение
            UpdateShow("");
        }
        // The image action screen answers setimage 0 to pick from the gallery and 1 to remove the
        // picture, both for the row at cur_position.
        if ((requestCode == MyCode.IMAGE_REQUEST_GROUP) && (data != null) && (resultCode == MyCode.SET_IMAGE_RESULT_OK)) {
            //Картинка
            int setimage = data.getIntExtra("an.osintsev.collector.setimage", -1);
            if (setimage == 0) {
                //из галереи
                folder_revers();
            }
            if (setimage == 1) {
                //clean
                clean_revers();
            }
        }
        if ((requestCode == MyCode.PickImg_REQUEST_CODE) && (data != null) && (resultCode == RESULT_OK)) {
            //загрузка из галереи
            String path_file;
            try {
                // FileUtil turns the content URI into a File; an IOException falls back to an
                // empty path, which hides the icon.
                path_file = FileUtil.from(this, data.getData()).getPath();
            } catch (IOException e) {
                e.printStackTrace();
                path_file = "";
            }
            // The new path is stored in the list first because Updatefoto reads it from mFoto when
            // writing it back.
            mFoto.set(cur_position, path_file);

            Updatefoto(cur_position);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
        //Группа
        if ((requestCode == MyCode.MoveCatalog_REQUEST) && (resultCode == MyCode.MoveCatalog_RESULT_OK)) {
            b_change = true;
            //Заполняем данные в список
            fillData();
            //Отображение
            UpdateShow("");
        }
    }


    /**
     * Opens the system document picker for any image type; the choice returns as
     * PickImg_REQUEST_CODE.
     */
    public void folder_revers() {
        //загрузка из галлереи
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, MyCode.PickImg_REQUEST_CODE);

    }

    /**
     * Clears the picture of the row at cur_position in memory and in the database; with no valid
     * position nothing happens.
     */
    public void clean_revers() {
        //Очистить картинку
        if (cur_position >= 0) {
            mFoto.set(cur_position, "");
            Updatefoto(cur_position);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the name, author and photo of list index i to the row with id mId[i]. The three texts
     * are bound as arguments and the numeric id is concatenated.
     */
    private void SetCollection(int i) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();

            String sql = "update collections set name=?,autor=?,foto=? WHERE _id=" + Integer.toString(mId.get(i));
            // The values come from the lists, so the caller must update them before calling.
            database.execSQL(sql, new Object[]{mName.get(i).toString(), mAutor.get(i).toString(), mFoto.get(i).toString()});


        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Saves only the photo column of list index i, taking the value from mFoto.
     */
    private void Updatefoto(int i) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            String sql = "update collections set foto=? WHERE _id=" + Integer.toString(mId.get(i));
            database.execSQL(sql, new Object[]{mFoto.get(i).toString()});

        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Imports one XML file: each collections element creates a collection in group idsort, and
     * each general element creates a general row under the latest collection. Each monet element
     * queues an insert bound to the latest general id. Queued inserts run together after parsing,
     * while collections and generals are written as soon as they are met.
     */
    private void LoadXML(Uri uri) {
        InputStream inputStream = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            try {
                // An open failure is only logged, and parsing continues with whatever input the
                // parser has.
                inputStream = getContentResolver().openInputStream(uri);
                xpp.setInput(new InputStreamReader(inputStream));
            } catch (final IOException ex) {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        ex.printStackTrace();
                    }
                });
            }
            // One Monet object is reused for every element; this works because each element's
            // values are copied into a new argument array before the next element overwrites them.
            Monet m = new Monet();
            ArrayList<String> alsql = new ArrayList<String>();
            ArrayList<Object[]> alargs = new ArrayList<Object[]>();
            // Both ids start at -1. A general element before any collections element is skipped,
            // and monet elements before any general element get id_general -1.
            int idcol = -1;
            int idgn = -1;
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                //Создание коллекции
                if ((xpp.getEventType() == XmlPullParser.START_TAG) && (xpp.getName().equals("collections"))) {
                    //параметры коллекции
                    String name, autor, foto;

                    autor = xpp.getAttributeValue(null, "autor");
                    name = xpp.getAttributeValue(null, "name");
                    foto = xpp.getAttributeValue(null, "foto");
                    // ACollection returns the new row's _id, or -1 if the insert failed, which
                    // then blocks general rows until the next collections element.
                    idcol = ACollection(name, autor, foto, idsort);
                }

                //Создание группы
                if ((xpp.getEventType() == XmlPullParser.START_TAG) && (xpp.getName().equals("general"))) {
                    String name, date, foto;
                    int sort;
                    name = xpp.getAttributeValue(null, "name");
                    date = xpp.getAttributeValue(null, "date");
                    foto = xpp.getAttributeValue(null, "foto");
                    // A missing or non-numeric sort attribute throws, which ends the whole import
                    // in the outer catch. Rows inserted so far stay, and the queued monet inserts
                    // are never run.
                    sort = Integer.parseInt(xpp.getAttributeValue(null, "sort"));
                    if (idcol >= 0)
                        idgn = AGeneral(idcol, name, date, foto, sort);
                }
                //ПАРАМЕТР
                if ((xpp.getEventType() == XmlPullParser.START_TAG) && (xpp.getName().equals("monet"))) {
                    m.name = xpp.getAttributeValue(null, "name");
                    m.year = xpp.getAttributeValue(null, "year");
                    m.nominal = xpp.getAttributeValue(null, "nominal");
                    m.dvor = xpp.getAttributeValue(null, "dvor");
                    m.price = xpp.getAttributeValue(null, "price");
                    m.img_revers = xpp.getAttributeValue(null, "img_revers");
                    m.img_avers = xpp.getAttributeValue(null, "img_avers");
                    m.size = xpp.getAttributeValue(null, "size");
                    m.massa = xpp.getAttributeValue(null, "massa");
                    m.diametr = xpp.getAttributeValue(null, "diametr");
                    m.tolshcina = xpp.getAttributeValue(null, "tolshcina");
                    m.edge = xpp.getAttributeValue(null, "edge");
                    m.splav = xpp.getAttributeValue(null, "splav");
                    m.tiraz = xpp.getAttributeValue(null, "tiraz");
                    m.katalog = xpp.getAttributeValue(null, "katalog");
                    m.datevipusk = xpp.getAttributeValue(null, "datevipusk");
                    m.reverslegend = xpp.getAttributeValue(null, "reverslegend");
                    m.aversgend = xpp.getAttributeValue(null, "aversgend");
                    m.info = xpp.getAttributeValue(null, "info");
                    m.memo1 = xpp.getAttributeValue(null, "memo1");
                    m.memo2 = xpp.getAttributeValue(null, "memo2");
                    m.myprice = xpp.getAttributeValue(null, "myprice");
                    m.raritet = xpp.getAttributeValue(null, "raritet");
                    // Empty or missing raritet and nominal become "0"; the other attributes stay
                    // null when absent.
                    if (m.raritet == null || m.raritet.equals("")) m.raritet = "0";
                    if (m.nominal == null || m.nominal.equals("")) m.nominal = "0";
                    m.http = xpp.getAttributeValue(null, "http");
                    String sql = "INSERT INTO monets(id_general,name,year,dvor,price,nominal,pic_revers,pic_avers,size,massa,diametr,tolshcina," +
                            "gurt,katalog,date_vipusk,revers,avers,info,memo1,memo2,splav,tiraz,myprice,raritet,http) VALUES (" +
                            "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    // The statement text is the same for every monet; it is added once per element
                    // so that alsql and alargs stay the same length for AMonet.
                    alsql.add(sql);
                    alargs.add(new Object[]{idgn, m.name, m.year, m.dvor, m.price, m.nominal,
                            m.img_revers, m.img_avers, m.size, m.massa, m.diametr,
                            m.tolshcina, m.edge, m.katalog, m.datevipusk, m.reverslegend, m.aversgend, m.info,
                            m.memo1, m.memo2, m.splav, m.tiraz, m.myprice, m.raritet, m.http});

                }
                // Advances one parser event at a time; only START_TAG events of the three element
                // names do anything.
                xpp.next();

            }
            // All queued monet inserts run through one connection at the end; a failing insert
            // stops the ones after it.
            if (alsql.size() > 0) AMonet(alsql, alargs);

        } catch (final Throwable t) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity2.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        try {
            // The stream is closed after both success and failure, since the catch above does not
            // rethrow.
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs LoadXML for one URI behind a progress dialog, then reloads the list on the UI thread.
     */
    private class get_xml extends AsyncTask<Uri, Void, Void> {
        ProgressDialog WaitingDialog;


        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show(MainActivity2.this,
                    getResources().getString(R.string.createhead),
                    getResources().getString(R.string.xmlbody),
                    true);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed only if it is still showing, since the activity may have
            // been finishing while the import ran.
            if (WaitingDialog != null)
                if (WaitingDialog.isShowing()) {
                    WaitingDialog.dismiss();
                }
            //Заполняем данные в список
            fillData();
            //Отображение
            UpdateShow("");
        }

        @Override
        protected Void doInBackground(Uri... params) {
            Uri uri = null;
            // Only the first URI is used; with no arguments LoadXML receives null.
            if ((params.length > 0) && (params != null)) {
                uri = params[0];
            }
            LoadXML(uri);
            return null;
        }

    }

    /**
     * Inserts one collection into group sort and returns its _id, or -1 on failure. The _id is
     * read back with last_insert_rowid on the same connection, before CloseDB ends it.
     */
    private int ACollection(String name, String autor, String foto, int sort) {
        int id = -1;
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            // name, autor and foto are bound as arguments; the group number is an int concatenated
            // as digits.
            String sql = "INSERT INTO collections(name,autor,foto,sort) VALUES (?,?,?," + Integer.toString(sort) + ");";
            database.execSQL(sql, new Object[]{name, autor, foto});

            Cursor c = database.rawQuery("SELECT _id FROM collections WHERE rowid=last_insert_rowid();", null);

            // The query matches at most the one new row, so the loop keeps its _id; with no row,
            // id stays -1.
            while (c.moveToNext()) {
                id = c.getInt(c.getColumnIndex("_id"));
            }
            c.close();
        } catch (final Throwable t) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity2.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
        return id;

    }

    /**
     * Inserts one general row under collection idcol with the given sort order and returns its
     * _id, read back the same way as in ACollection; -1 on failure.
     */
    private int AGeneral(int idcol, String name, String date, String foto, int sort) {
        int id = -1;
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            String sql = "INSERT INTO general(id_collection,name,date,foto,sort) VALUES (" + Integer.toString(idcol) + ",?,?,?," + Integer.toString(sort) + ");";
            database.execSQL(sql, new Object[]{name, date, foto});

            Cursor c = database.rawQuery("SELECT _id FROM general WHERE rowid=last_insert_rowid();", null);

            while (c.moveToNext()) {
                id = c.getInt(c.getColumnIndex("_id"));
            }
            c.close();
        } catch (final Throwable t) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity2.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
        return id;

    }

    /**
     * Runs each statement text as it is, with no bound arguments, on one connection; the first
     * failure stops the rest and shows a toast.
     */
    private void AMonet(ArrayList<String> s) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            for (int i = 0; i < s.size(); i++)
                database.execSQL(s.get(i).toString());

        } catch (final Throwable t) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity2.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }

    /**
     * Runs statement s[i] with arguments args[i], so both lists must be the same length. A failure
     * stops the remaining statements, while those already run stay in the database.
     */
    private void AMonet(ArrayList<String> s, ArrayList<Object[]> args) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            for (int i = 0; i < s.size(); i++)
                database.execSQL(s.get(i), args.get(i));

        } catch (final Throwable t) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity2.this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        CloseDB();
    }


    /**
     * Inserts a collection into the current group with the given texts; unlike ACollection it does
     * not return the new id, so callers reload with fillData.
     */
    private void AddCollection(String name, String autor, String foto) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            String sql = "INSERT INTO collections(name,autor,foto,sort) VALUES (?,?,?," + Integer.toString(idsort) + ");";
            database.execSQL(sql, new Object[]{name, autor, foto});

        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Deletes the collections row with this database id; the id is an int, so it is concatenated
     * as digits.
     */
    private void DelCollection(int idCol) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            String sql = "DELETE FROM collections WHERE _id=" + Integer.toString(idCol);
            database.execSQL(sql);

        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }

    /**
     * Clears both readonly and unID for the row, which lets it be edited and shows its pen icon
     * after a reload.
     */
    private void ReadonlyCollection(int idCol) {
        try {
            if (path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            String sql = "update  collections set readonly=0, unID='' WHERE _id=" + Integer.toString(idCol);
            database.execSQL(sql);

        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }


    /**
     * Asks the content provider for the MediaStore DATA column of the URI. loadInBackground runs
     * on the calling thread here, and the result is null when no cursor is returned.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        String result = null;
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;

    }

    /**
     * Shows the rows listed in show_list; adapter position n displays the list index show_list[n].
     */
    public class myAdapter extends BaseAdapter
    {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override

        public int getCount() {
            // Counts only the filtered rows, not the full lists.
            return show_list.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the visible position itself; the click handlers map it through show_list.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            ViewHolderMain holder;
            View view = convertView;
            // Rows are inflated once and then recycled, with their views cached in a
            // ViewHolderMain tag.
            if (view == null) {
                // если view == null тогда инфлейтим view
                view = mLayoutInflater.inflate(R.layout.activity_colection, null);
                //Initialize a new ViewHolder
                holder = new ViewHolderMain();
                holder.name = (TextView) view.findViewById(R.id.nameTable);
                holder.year = (TextView) view.findViewById(R.id.yearTable);
                holder.iconcollections = (ImageView) view.findViewById(R.id.iconcollections);
                holder.iconpen = (ImageView) view.findViewById(R.id.iconpen);
                view.setTag(holder);
            } else {
                holder = (ViewHolderMain) view.getTag();
            }

            // Maps the visible position to the index in the parallel lists; every field below
            // reads that index.
            int pos_i = show_list.get(position);
            //Присвоение значений элементам строки
            holder.name.setText(mName.get(pos_i).toString());
            holder.year.setText(mAutor.get(pos_i).toString());

            // Both visibility branches are set because a recycled row may still carry the previous
            // row's state.
            if (mAutor.get(pos_i).toString().equals("")) {
                holder.year.setVisibility(View.GONE);
            } else {
                holder.year.setVisibility(View.VISIBLE);
            }

            //КАРТИНКА
            if (!mFoto.get(pos_i).toString().equals("")) {
                holder.iconcollections.setVisibility(View.VISIBLE);
                Glide
                        .with(MainActivity2.this)
                        .load(mFoto.get(pos_i))
                        .into(holder.iconcollections);
            } else {
                holder.iconcollections.setVisibility(View.GONE);
            }


            //РЕАЛИЗ
            if (!unID_col.get(pos_i).toString().equals("")) {
                holder.iconpen.setVisibility(View.GONE);
            } else {
                holder.iconpen.setVisibility(View.VISIBLE);
            }


            return view;
        }

    }

    /**
     * Caches the four row views so that getView does not search for them again when a row is
     * recycled.
     */
    static class ViewHolderMain {
        TextView name;
        /**
         * Shows the author text from mAutor, despite its name.
         */
        TextView year;
        ImageView iconcollections;
        ImageView iconpen;

    }

    /**
     * Closes the connection and then the helper, nulling both, so a second call finds nothing to
     * close.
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
     * Maps the tapped position through show_list and opens SeriesActivity with that collection's
     * id, readonly flag, name and adID.
     */
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            int i = show_list.get(position);
            if (b_list) {//если не используется оригианльные данные
                Intent IntentList = new Intent(MainActivity2.this, SeriesActivity.class);
                IntentList.putExtra("an.osintsev.collector.id_collection", mId.get(i));
                IntentList.putExtra("an.osintsev.collector.readonly", mReadonly.get(i));
                IntentList.putExtra("an.osintsev.collector.inseries_name", mName.get(i).toString());
                IntentList.putExtra("an.osintsev.collector.adID", madID.get(i).toString());
                startActivity(IntentList);
            } else
                Toast.makeText(MainActivity2.this, getResources().getString(R.string.msg_original), Toast.LENGTH_LONG).show();
        }
    };


    // обработчик долгого нажатия на строку списка
    private AdapterView.OnItemLongClickListener gridviewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        // In edit mode, passes the list index i to EditeMain2, so the returned position addresses
        // the parallel lists directly even while a filter is active.
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            if (editemode) {
                int i = show_list.get(position);
                if (b_list) {//если не используется оригианльные данные
                    Intent IntentList = new Intent(MainActivity2.this, EditeMain2.class);
                    IntentList.putExtra("an.osintsev.collector.name", mName.get(i).toString());
                    IntentList.putExtra("an.osintsev.collector.position", i);
                    startActivityForResult(IntentList, MyCode.PICK_EditCatalog_REQUEST);
                } else
                    Toast.makeText(MainActivity2.this, getResources().getString(R.string.msg_original), Toast.LENGTH_LONG).show();
            }
            if (!editemode)
                Toast.makeText(MainActivity2.this, getResources().getString(R.string.msg_editemode), Toast.LENGTH_LONG).show();
            // Returning true consumes the long press, so a normal click does not also fire.
            return true;
        }
    };

    /**
     * При нажатии на кнопку Назад
     */
    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity and sends
        // the result; MainActivity2_Change tells the caller something changed.
        if (b_change) setResult(MyCode.MainActivity2_Change, new Intent());
        super.onBackPressed();
        finish();
    }

}
