/*
 * Shows the collector's folders (groups) from an SQLite database as a list and lets the user open,
 * add, rename or delete them. onCreate reads preferences, hands over to MainActivity when folder
 * mode is off, applies the language, builds the drawer and floating buttons, then settles where
 * the database lives, either from a stored setting or through the ShowSD dialog. create_base then
 * runs fillData off the UI thread and binds myAdapter. The parallel lists mId, mName and mFoto are
 * shared by the adapter, the click listeners and onActivityResult. Results from the editor
 * activities are written through SetGroup, AddGroup or DelGroup, each of which opens its own
 * helper and releases it with CloseDB.
 */
package an.osintsev.collector;

import android.app.Activity;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class GroupActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * sp is the default preference store for user settings (folder mode, language, edit mode,
     * sorting); mSettings is a private file holding the full-version flag and the chosen database
     * location.
     */
    private SharedPreferences sp;
    private SharedPreferences mSettings;
    /**
     * The helper and database handle are opened anew for each operation and set back to null by
     * CloseDB, so they hold nothing between operations.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    /**
     * Each entry is the folder's database _id plus one, which frees 0 for the synthetic "no
     * folder" entry; for example a group row with _id 4 is stored as 5. Indexes line up with mName
     * and mFoto.
     */
    private ArrayList<Integer> mId = new ArrayList<>();
    private ArrayList<String>  mName = new ArrayList<>();
    /**
     * Stays null until fillData first runs; an empty string for a folder means the default folder
     * icon is drawn.
     */
    private ArrayList<String>  mFoto;
    private myAdapter mAdapter;
    private ListView gridview;
    /**
     * Created only in the free version, so it stays null otherwise and callers check it before
     * use.
     */
    FloatingActionButton fabByi;
    boolean editemode=true;
    boolean sort=false;
    /**
     * Full-version flag; when false, adding folders is limited and the purchase button is shown.
     */
    boolean mozg=false;
    /**
     * When false, opening, adding and editing folders show the msg_original toast instead.
     */
    boolean b_list=true;
    /**
     * 0 selects the database in the app's own database directory, a positive value selects the
     * helper's three-argument constructor, and -1 means no location is settled yet, which opens
     * the ShowSD dialog.
     */
    private int path=-1; //путь к файлу базы
    private int ilang=-1; //установленный язык
    boolean checksd=true;      // проверять или нет наличие sd-карты
    boolean checkinternal=true;// проверять или нет наличие основной памяти
    /**
     * Index into the location dialog's lists; it is -1 when no location can be offered.
     */
    int  TypeSelectPath=0;     //тип выбранного пути
    /**
     * Snapshot of b_group taken before opening settings, so a change of folder mode can be
     * detected afterwards.
     */
    boolean cur_bgroup=false;  //текущие состояние режима вывода папок
    boolean b_group=false;     //текущие состояние режима вывода папок
    /**
     * Вызывается при создании Активити
     *
     * @param savedInstanceState сохраненные параметры активити
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs the base setup before any preference or view work below.
        super.onCreate(savedInstanceState);
        //определяем режим полной версии
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        // Read before the buttons are built because it decides whether the purchase button exists
        // and whether the folder limit applies.
        mozg= mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG),false);
        Log.e("MainActivity", "GroupActivity");
//определяем режим вывода папок
        //常用的偏好设置：读写XML的键值对
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Folder mode off means MainActivity handles the collection; the return after finish stops
        // the rest of setup, so no layout is ever set here.
        b_group=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWGROUP), false);
//индикация основного вида если вид группы
        if (!b_group) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
//определяем язык пользователя уровень 1
        ilang=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPELANG), "-1"));
//определяем язык пользователя уровень 2
        if (ilang==-1) {
            if (getResources().getString(R.string.ilang).equals("0"))
                ilang=0;
            else
                ilang=1;
        }
//установка локали
//根据哪种语言就改变相应的locale
        Configuration config= getResources().getConfiguration();
        // Any value other than 1 selects Russian; the configuration is updated before
        // setContentView so the layout's strings resolve in the chosen language.
        if (ilang!=1)
            config.locale = new Locale("ru");
        else
            config.locale = Locale.ENGLISH;
//更新locale
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics() );

//устанавливаем контентную вьюшку
        setContentView(R.layout.activity_main);
// выдвижное меню на кнопке
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's menu icon to the drawer; syncState after adding the listener makes
        // the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
//режим редактирования и сортировка
        editemode=sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITECHECK), true);
        // Read here and used by fillData to decide whether folders are ordered by name.
        sort=sp.getBoolean(getString(R.string.APP_PREFERENCES_SORTCHECK), false);

//основные данные
        setTitle(getResources().getString(R.string.app_name));

        // Declared as a list view; it gets its adapter and click listeners only when create_base
        // finishes.
        gridview = (ListView) findViewById(R.id.listCollection);
//кнопка добавления папки
        FloatingActionButton fabAdd = new FloatingActionButton.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.bfolder))
                .withButtonColor(Color.WHITE)
                .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                .withMargins(0, 0, 16, 16)
                .create();
        // Checks in order: edit mode, then b_list, then the free-version limit. The limit counts
        // mId, which includes the "no folder" entry when present; with three entries, 3 > 2, so
        // the toast is shown instead of opening the editor.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editemode) {
                    if (b_list) {
                    if (mId.size()>2 && !mozg) {
                        Toast.makeText(GroupActivity.this, R.string.msg_full_maincatalog, Toast.LENGTH_LONG).show();
                    } else {
                            // Empty name and photo, position -1 and code 1 ask GroupEdit for a new
                            // folder; its result code 12 is handled in onActivityResult, which
                            // calls AddGroup.
                            Intent intent = new Intent(GroupActivity.this, GroupEdit.class);
                            intent.putExtra("an.osintsev.collector.name","");
                            intent.putExtra("an.osintsev.collector.foto","");
                            intent.putExtra("an.osintsev.collector.position",-1);
                            intent.putExtra("an.osintsev.collector.code",1);
                            startActivityForResult(intent, MyCode.PICK_GroupAdd_REQUEST);
                        }
                    } else
                        Toast.makeText(GroupActivity.this, getResources().getString(R.string.msg_original), Toast.LENGTH_LONG).show();
                }else
                    Toast.makeText(GroupActivity.this, getResources().getString(R.string.msg_editemode), Toast.LENGTH_LONG).show();
            }
        });
//кнопка перехода на полную версию
        if (!mozg) {
            // The bottom margin of 86 against the add button's 16 stacks this button above it at
            // the same corner.
            fabByi = new FloatingActionButton.Builder(this)
                    .withDrawable(getResources().getDrawable(R.drawable.dollar))
                    .withButtonColor(Color.WHITE)
                    .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                    .withMargins(0, 0, 16, 86)
                    .create();
            fabByi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mozg is checked again because a purchase may have completed since the button
                    // was created; in that case the button is hidden instead.
                    if (!mozg) {
                        Intent intent = new Intent(GroupActivity.this, FullVersion.class);
                        startActivityForResult(intent, 4001);
                    } else
                        fabByi.setVisibility(View.GONE);
                }
            });
        }
//определяем путь к базе данных
        path= mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
        // Covers both unset (-1) and internal (0): the internal file is checked. Unset with an
        // existing file is stored as 0 so later launches skip this step; a missing file or any
        // exception sets -1 so the user is asked.
        if (path<1) {
            try {
                String destPath = getDatabasePath(getResources().getString(R.string.DB_NAME)).getParent();
                File dbfile = new File(destPath, getResources().getString(R.string.DB_NAME));
                if (dbfile.exists()) {   // проверяем существует ли файл базы
                    if (path==-1) {
                        path=0;
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), 0);
                        editor.commit();
                    }
                }else
                    path=-1;
            } catch (Throwable e) {
                path=-1;
            }
        }
        // On API 23 and above with mounted external storage, the internal option is dropped, so
        // the dialog offers only external storage.
        if (path==-1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String state= Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED))  { // есть флешка
                    checkinternal=false;                        // не спрашиваем об хранении на основной памяти
                }
            }
            // ShowSD starts create_base itself once a location is confirmed; when a location is
            // already known, loading starts directly.
            ShowSD();
        } else
// загружаем основные данные
        new create_base().execute();



    }
//показываем варианты размещения базы
    private void ShowSD() {
        // The labels in list and the path codes in sdlist share indexes, so a dialog position maps
        // straight to a path value.
        ArrayList<String> list = new ArrayList<String>();
        final ArrayList<Integer> sdlist = new ArrayList<Integer>();
        if (checkinternal) {
            list.add(getResources().getString(R.string.internal));
            sdlist.add(0);
        }
        if (checksd)
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  // есть флешка
                list.add(getResources().getString(R.string.external));
                sdlist.add(1);
            }
        String[] locations = list.toArray(new String[list.size()]);
        // Preselects the last option: with both offered it is external storage (index 1); with
        // none it is -1 and only a toast appears.
        TypeSelectPath=list.size()-1;
//если путей нет выводим сообщение об ошибке
        if (TypeSelectPath<0)
            Toast.makeText(GroupActivity.this, getResources().getString(R.string.msg_nopath), Toast.LENGTH_LONG).show();
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.base_path);
            builder.setCancelable(false);
            // Cancelling closes the activity, since nothing can be shown without a database.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The selected code is stored and applied to path; loading starts only when
                    // path is no longer -1.
                    if (TypeSelectPath>=0) {
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), sdlist.get(TypeSelectPath));
                        editor.commit();
                        path=sdlist.get(TypeSelectPath);
                    }
                    if (path!=-1)
// загружаем основные данные
                        new create_base().execute();
                }
            });
            // Every tap updates TypeSelectPath, which is read when the positive button is pressed.
            builder.setSingleChoiceItems(locations, TypeSelectPath, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TypeSelectPath=which;
                }
            });
            builder.create().show();
        }
    }

    /**
     * Обработка выдвижного меню
     *
     * @param item айтем из меню
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        //настройки
        if (id == R.id.set) {
            // Keeps the mode in force before settings so onActivityResult can tell whether folder
            // mode was toggled.
            cur_bgroup = b_group;
            startActivityForResult(new Intent(this, SettingActivity.class),MyCode.PICK_SETTING_REQUEST);
        } else
//табличный вид
            if (id == R.id.mycol) {
            startActivity(new Intent(this, TableActivity.class));
        } else
//поиск
            if (id == R.id.search) {
            startActivity(new Intent(this, FindActivity.class));
            } else
//справка/помощь
            if (id==R.id.mhelp){
                startActivity(new Intent(this, AboutActivity.class));
            } else
//сообщество по vk
            if (id==R.id.vkontakt) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.http_vk)));
                startActivity(i);
//готовые каталоги
        }else if(id==R.id.readycatalog){
            Intent intent = new Intent(this, LoadActivity.class);
            // Folder id 0 is passed to the catalog loader; a successful result with data reloads
            // the list in onActivityResult.
            intent.putExtra("an.osintsev.collector.id_group",0);
            startActivityForResult(intent, MyCode.LoadCatalog_REQUEST);
//вход через google
        }else if(id==R.id.google){
            startActivity(new Intent(this, GoogleSignInActivity.class));
            }
        // The drawer is closed after any item, and returning true marks the selection as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
//ввод данных в массивы для вывода постоянного в таблицу
    private void fillData() {
        // Called on a background thread from create_base and on the UI thread from
        // onActivityResult. path picks the helper constructor, and updateDataBase is called here
        // but not in the single-row write methods.
        try {
//устанавливаем соединение с БД
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
            dbOpenHelper.updateDataBase();
            database = dbOpenHelper.openDataBase();
//создаем массивы для группы коллекций
            mName = new ArrayList<String>();
            mId = new ArrayList<Integer>();
            mFoto = new ArrayList<String>();
//запрос получения данных
            String Query="select _id,[name],[foto] from [group]"+(sort?" order by [name] ASC":"");
            Cursor dbCursor = database.rawQuery(Query, null);
            while (dbCursor.moveToNext()) {
//добавляем данные в соответствующий массив
                int col=dbCursor.getColumnIndex("_id");
                // Stored as _id+1 so that 0 can mark the "no folder" entry; SetGroup and DelGroup
                // subtract 1 again.
                mId.add(dbCursor.getInt(col)+1);
                col=dbCursor.getColumnIndex("name");
                // A null name or photo becomes an empty string so the adapter's toString and
                // equals calls have a value.
                String str=dbCursor.getString(col)!=null?dbCursor.getString(col):"";
                mName.add(str);
                col=dbCursor.getColumnIndex("foto");
                str=dbCursor.getString(col)!=null?dbCursor.getString(col):"";
                mFoto.add(str);
            }
            dbCursor.close();
//определяем, если коллекция без группы
            int ncount=0;
            // Counts collections whose sort column is 0, meaning they belong to no folder.
            dbCursor = database.rawQuery("select count(_id) from [collections] where [sort]=0", null);
            while (dbCursor.moveToNext())
                ncount=dbCursor.getInt(0);
            dbCursor.close();
//если найдены коллекции без группы то добаляем под списки
            if (ncount>0){
                mId.add(0);
                mName.add(getResources().getString(R.string.nofolder));
                mFoto.add("");
            }
        } catch (final Throwable e) {
            // The toast is posted to the UI thread because this method may run in the background;
            // the lists keep whatever was added before the failure.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GroupActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        // Runs after both success and failure so the helper and database are released either way.
        CloseDB();
//добавляем бланк для нового элемента
        mName.add("");
    }
//после срабатывания вложенных активити или асинктасков
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request is checked in its own if block below; the mAdapter null checks skip reloads
        // when results arrive before create_base has bound the list.
        super.onActivityResult(requestCode, resultCode, data);
        // The collection screen reports changes with MainActivity2_Change, which triggers a full
        // reload.
        if (requestCode==MyCode.MainActivity2_REQUEST && resultCode==MyCode.MainActivity2_Change && mAdapter!=null) {
            fillData();    // Обновляем массивы
            mAdapter.notifyDataSetChanged();    // и даем знать адаптеру, что данные изменились
        }
        if (requestCode==MyCode.LoadCatalog_REQUEST && resultCode==Activity.RESULT_OK && data!=null && mAdapter!=null) {
            fillData();    // Обновляем массивы
            mAdapter.notifyDataSetChanged();    // и даем знать адаптеру, что данные изменились
        }
//срабатывание обратки настроек
        if (requestCode==MyCode.PICK_SETTING_REQUEST){
            // Settings can toggle folder mode; on a change the matching activity is started and
            // this one finishes.
            b_group=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWGROUP), false);
//индикация основного вида перезапуск активити перехода
            if (cur_bgroup!=b_group) {
                if (!b_group)
                    startActivity(new Intent(this, MainActivity.class));
                else {
                    startActivity(new Intent(this, GroupActivity.class));
                }
                finish();
            }
//остальной функционал по журналу
            editemode=sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITECHECK), true);
            // Edit mode and sorting may have changed, so the list is reloaded to apply the new
            // order.
            sort=sp.getBoolean(getString(R.string.APP_PREFERENCES_SORTCHECK), false);
            if (mAdapter!=null) {
                fillData();    // Обновляем массивы
                mAdapter.notifyDataSetChanged();    // и даем знать адаптеру, что данные изменились
            }
        }
//после перехода на полную версию
        if (requestCode==4001 || requestCode==4002) {
            // Both purchase request codes re-read the full-version flag and hide the purchase
            // button once it is set.
            mozg= mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG),false);
            if (mozg) {
                if (fabByi!=null)
                    fabByi.setVisibility(View.GONE);
            }
        }
//после редактирования папки
        if (requestCode == MyCode.PICK_GroupAdd_REQUEST && data!=null) {
            // Code 11 means an existing folder was edited: after the position is checked against
            // mId, the lists are updated in memory and SetGroup writes that single row, so no
            // reload is needed.
            if (resultCode==11) {
                int pos=data.getIntExtra("an.osintsev.collector.position", -1);
                if (pos>=0 && pos<mId.size()) {
                    mName.set(pos,data.getStringExtra("an.osintsev.collector.name"));
                    mFoto.set(pos,data.getStringExtra("an.osintsev.collector.foto"));
                    SetGroup(pos);
                    if (mAdapter!=null)
                        mAdapter.notifyDataSetChanged();    // даем знать, что данные изменились
                }
            }
            // Code 12 means a new folder: after the insert the whole list is reloaded, because the
            // new row's _id is known only to the database.
            if (resultCode==12) {
                AddGroup(data.getStringExtra("an.osintsev.collector.name"),data.getStringExtra("an.osintsev.collector.foto"));
                if (mAdapter!=null) {
                    fillData();    // Обновляем массивы
                    mAdapter.notifyDataSetChanged();    // и даем знать адаптеру, что данные изменились
                }
            }
        }
//после меню редактирования папки
        if (requestCode == MyCode.PICK_EditGroup_REQUEST && data!=null) {
//устанавливаем ответ
            int otvet=data.getIntExtra("an.osintsev.collector.edit", -1);
//позиция папки в списке
            final int pos=data.getIntExtra("an.osintsev.collector.position", -1);
//если ответ есть
            if (otvet!=-1 && pos>=0) {
                // The editing menu answers 1 for delete, which asks for confirmation first, and 0
                // for edit, which opens GroupEdit with the current values and code 0.
                if (otvet==1) {
//диалоговое окно удаления папки
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.delete) + ": " + mName.get(pos).toString())
                            .setMessage(getResources().getString(R.string.msg_del))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Passes the stored id (database _id+1); DelGroup does the
                                    // conversion itself.
                                    DelGroup(mId.get(pos));
                                    if (mAdapter!=null) {
                                        fillData();    // Обновляем массивы
                                        mAdapter.notifyDataSetChanged();    // и даем знать адаптеру, что данные изменились
                                    }
                                }
                            })
                            .create().show();
                }
                // Position is passed through so the result with code 11 can update the same list
                // entry.
                if (otvet==0) { //вызов редактор
                    Intent intent = new Intent(this, GroupEdit.class);
                    intent.putExtra("an.osintsev.collector.name",mName.get(pos).toString());
                    intent.putExtra("an.osintsev.collector.foto",mFoto.get(pos).toString());
                    intent.putExtra("an.osintsev.collector.position",pos);
                    intent.putExtra("an.osintsev.collector.code",0);
                    startActivityForResult(intent, MyCode.PICK_GroupAdd_REQUEST);
                }
                // Refreshes the list for any answer other than -1, including answers that change
                // nothing.
                if (mAdapter!=null)
                    mAdapter.notifyDataSetChanged();    // даем знать, что данные изменились
            }
        }
    }
//устанавливаем новые значения группы
    private void SetGroup(int position){
        // Updates the row whose _id is mId-1, for example stored 5 updates _id 4; name and photo
        // are bound as parameters.
        try{
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
            database = dbOpenHelper.openDataBase();
            String query ="update [group] set [name]=?,[foto]=?"+
                    " WHERE _id="+Integer.toString(mId.get(position)-1);
            database.execSQL(query, new Object[]{mName.get(position).toString(), mFoto.get(position).toString()});
        } catch (Throwable e) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }
//добавление новой записи
    private void AddGroup(String name,String foto){
        // Inserts a new group row; its _id is assigned by the database, which is why callers
        // reload afterwards.
        try{
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
            database = dbOpenHelper.openDataBase();
            String query ="INSERT INTO [group](name,foto) VALUES (?,?);";
            database.execSQL(query, new Object[]{name, foto});
        } catch (Throwable e) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }
//удаление папки
    private void DelGroup(int nid){
        // Takes the stored id. Collections whose sort equals it are moved to 0 (no folder) before
        // the group row _id nid-1 is deleted; for nid 5, collections with sort 5 become 0 and row
        // _id 4 is removed.
        try{
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
            database = dbOpenHelper.openDataBase();
            String query ="update [collections] set [sort]=0"+
                    " WHERE [sort]="+Integer.toString(nid);
            database.execSQL(query);
            query ="DELETE FROM [group]"+
                    " WHERE [_id]="+Integer.toString(nid-1);
            database.execSQL(query);
        } catch (Throwable e) {
            Toast.makeText(this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
        }
        CloseDB();
    }
//функция возврата к полному пути
    public String getRealPathFromURI(Uri contentUri) {
        // Reads the media DATA column for the given URI; loadInBackground runs the query
        // synchronously on the calling thread, and a null cursor gives a null result.
        String [] proj={MediaStore.Audio.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri,
                proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor!=null){
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            String result=cursor.getString(column_index);
            cursor.close();
            return result;
        }else
            return null;
    }
//функция закрытия БД
    public void CloseDB(){
        // Each handle is closed and set to null, so a second call does nothing.
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }


//адаптер
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
//количество данных
        @Override
        public int getCount() {
            // The row count follows mId; each position indexes mId, mName and mFoto alike.
            return mId.size();
        }
//сами данные
        @Override
        public Object getItem(int i) {
            // Returns the position itself, not a folder object; callers read the lists directly.
            return i;
        }
//возвращаем данные названия
        public String getString(int i){
            return mName.get(i).toString();
        }
//id
        @Override
        public long getItemId(int i) {
            return i;
        }
//уже вывод самого вида
        @Override
        public View getView(int i, View v, ViewGroup vg) {
            // The holder caches the child views on the recycled row so findViewById runs only when
            // a row is inflated.
            ViewHolderGroup holder;
//вывод изображения
            if (v == null) {
//привязка инфлейтора к файлу с макетом одной папки
                v = mLayoutInflater.inflate(R.layout.activity_group, null);
                holder = new ViewHolderGroup();
//заголовок
                holder.name = (TextView) v.findViewById(R.id.nameGroup);
//рисунок
                holder.iconcollections = (ImageView) v.findViewById(R.id.iconcollections);
                v.setTag(holder);
            } else {
                holder = (ViewHolderGroup) v.getTag();
            }
//заголовок 
            holder.name.setText(mName.get(i).toString());
            // A non-empty photo path is loaded by Glide; an empty one shows the default folder
            // drawable.
            if (!mFoto.get(i).toString().equals("")) {
                Glide.with(GroupActivity.this).load(mFoto.get(i)).into(holder.iconcollections);
            } else
                Glide.with(GroupActivity.this).load(R.drawable.addfolder).into(holder.iconcollections);
            // The "no folder" entry (id 0) gets its own icon, set after the earlier load so it
            // takes effect.
            if (mId.get(i)==0)
                Glide.with(GroupActivity.this).load(R.drawable.addnofolder).into(holder.iconcollections);
//возврат элемента
            return v;
        }
    }
//коллекция данных
    static class ViewHolderGroup {
//название
        TextView name;
//рисунок
        ImageView iconcollections;
    }

//первоначальное заполнение массива из БД
    private class create_base extends AsyncTask<Void, Void, Void> {
        /**
         * Indeterminate progress dialog shown while the background load runs and dismissed once it
         * finishes.
         */
        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {
            WaitingDialog = ProgressDialog.show(GroupActivity.this,
                    getResources().getString(R.string.createhead), getResources().getString(R.string.createbody), true);
        }
        @Override
        protected void onPostExecute(Void result) {
            WaitingDialog.dismiss();
// вывод самого вида
            mAdapter = new GroupActivity.myAdapter(GroupActivity.this);
            gridview.setAdapter(mAdapter);
            gridview.setOnItemClickListener(gridviewOnItemClickListener);
            gridview.setOnItemLongClickListener(gridviewOnItemLongClickListener);
        }
        @Override
        protected Void doInBackground(Void... params) {
// ввод данных в массив
            fillData();
            return null;
        }
    }
//клик по группе
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
//получаем информацию о коллекции из массива для дальнейшего использования
            if (!b_list) {
                Toast.makeText(GroupActivity.this, getResources().getString(R.string.msg_original), Toast.LENGTH_LONG).show();
            } else {
                Intent i=new Intent(GroupActivity.this,MainActivity2.class);
                i.putExtra("an.osintsev.collector.id_group",mId.get(position));
                i.putExtra("an.osintsev.collector.group_name",mName.get(position).toString());

                startActivityForResult(i,MyCode.MainActivity2_REQUEST);
            }
        }
    };

    private AdapterView.OnItemLongClickListener gridviewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            //редактор разрешен и коллекция с данной позицией
            if (editemode && mId.get(position)!=0) {
                if (!b_list)
//напоминаем пользователю, чтобы редактировал лишь оригинал
                    Toast.makeText(GroupActivity.this, getResources().getString(R.string.msg_original), Toast.LENGTH_LONG).show();
                else {
//вызов меню редактирования названия группы
                    Intent intent = new Intent(GroupActivity.this, EditeGroup.class);
                    intent.putExtra("an.osintsev.collector.name",mName.get(position).toString());
                    intent.putExtra("an.osintsev.collector.position",position);
//вызов редактора
                    startActivityForResult(intent, MyCode.PICK_EditGroup_REQUEST);
                }
            }
                // With edit mode off a reminder toast is shown; returning true consumes the long
                // click so no normal click follows.
                if (!editemode)
//напоминаем пользователю, включить режим редактирования
                    Toast.makeText(GroupActivity.this, getResources().getString(R.string.msg_editemode), Toast.LENGTH_LONG).show();
            return true;
        }
    };
//возврат, закрытие выдвижного меню
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
