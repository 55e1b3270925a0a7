/*
 * Lets the user pick a target collection and moves one record of the general table into it.
 * onCreate reads the record id from the launching intent and a path flag from preferences.
 * fillData then loads every writable collection into three parallel lists that back the adapter. A
 * row click runs UpdateSeries with the chosen collection id, and the activity returns
 * MoveSeries_RESULT_OK and finishes only when that update reports success. Each database use opens
 * its own helper and closes it through CloseDB before returning.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MoveSeries extends Activity
{
    // Идентификатор коннектора DB
    private ExternalDbOpenHelper dbOpenHelper;
    // Идентификатор базы
    private SQLiteDatabase database;
    // Идентификатор Grid для входящих данных
    private ListView gridview;
    // Идентификатор класс grid
    private myAdapter mAdapter;
    // настройки программы
    private SharedPreferences mSettings;
    // массив коллекций
    private ArrayList<Integer> mId = new ArrayList<>();
    private ArrayList<String> mName = new ArrayList<>();
    /**
     * Stays null until fillData reaches its reset step; getCount uses mId, which starts empty, so
     * an early failure gives zero rows and this list is never read.
     */
    private ArrayList<String> mAutor;
    // Id монет
    private Integer idpos = -1;
    // Id каталога базы
    private Integer idgeneral=-1;
    // флаг пути базы
    private int path = -1;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_edit);
        Intent intent = getIntent();
        idgeneral = intent.getIntExtra("an.osintsev.collector.idcollection",-1);
        // Defaults to -1 when the extra is missing, and that value goes unchanged to UpdateSeries
        // on a click.
        idpos = intent.getIntExtra("an.osintsev.collector.mId",-1);
        setTitle(getResources().getString(R.string.move));
        gridview = (ListView) findViewById(R.id.gvMain);

        // настройки программы
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
        // A value of 0 selects the two-argument ExternalDbOpenHelper constructor; any other value,
        // including the default -1, selects the three-argument one. UpdateSeries makes the same
        // choice.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);

        // Must run before the adapter is attached, because the adapter reads the lists that
        // fillData builds.
        fillData(); // заполнить данными gridview

        // Построение таблицы
        mAdapter = new myAdapter(MoveSeries.this);
        gridview.setAdapter(mAdapter);

        gridview.setOnItemClickListener(gridviewOnItemClickListener);
    }

    // Наполняем экран данными
    private void fillData()
    {
        try
        {
            //открываем базу
            if(path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            // массив коллекций
            mName = new ArrayList<String>();
            mAutor= new ArrayList<String>();
            mId = new ArrayList<Integer>();
            // Выбор mName коллекций
            Cursor mCursor =database.rawQuery("select _id,name,autor from collections WHERE readonly=0 ORDER by name",null);
            // Only collections with readonly=0 are offered, sorted by name. Each row adds one
            // entry to each of the three lists, so index i means the same collection in all of
            // them.
            while(mCursor.moveToNext())
            {
                // поле 0
                mId.add(mCursor.getInt(mCursor.getColumnIndex("_id")));
                // поле 1
                String strName="";
                // A null name or autor becomes an empty string, so getView can call toString on
                // every entry.
                if (mCursor.getString(mCursor.getColumnIndex("name")) != null)
                    strName=mCursor.getString(mCursor.getColumnIndex("name"));
                mName.add(strName);
                // поле 2
                strName="";
                if (mCursor.getString(mCursor.getColumnIndex("autor")) != null)
                    strName=mCursor.getString(mCursor.getColumnIndex("autor"));
                mAutor.add(strName);
            }
            mCursor.close();
        }
        catch (Throwable t)
        {
            // After a failure the lists keep whatever rows were read before it, so the screen may
            // show fewer collections or none.
            Toast.makeText(this,  getResources().getString(R.string.errordb) + t.toString(),Toast.LENGTH_LONG).show();
        }
        CloseDB(); // Закрываем соединение с базой
        // From here on mName has one more entry than mId and mAutor. Rows are counted from mId, so
        // this empty name never becomes a row.
        mName.add("");

    }

    // Обновляем данные
    private int UpdateSeries(int idseries,int idcollection)
    {
        // The result is 1 when the statement ran without throwing and 0 otherwise, and the click
        // listener finishes only on 1.
        int flag=1;
        try
        {
            // Открываем базу
            if(path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            database = dbOpenHelper.openDataBase();
            // Собираем строку запроса
            String sql = "update general set id_collection="+Integer.toString(idcollection)+"  WHERE _id="+Integer.toString(idseries)+";";
            // Both ids are ints, so the SQL is digits only. For idseries 12 and idcollection 3 it
            // reads: update general set id_collection=3  WHERE _id=12;. execSQL reports no row
            // count, so an id that matches nothing still leaves the result at 1.
            database.execSQL(sql);
        }
        catch (Throwable t)
        {
            Toast.makeText(this,getResources().getString(R.string.errordb) + t.toString(),Toast.LENGTH_LONG).show();
            flag=0;
        }
        CloseDB(); // Закрываем соединение с базой
        return flag;
    }

    // Закрываем соединение с базой
    public void CloseDB()
    {
        // Each field is set to null after closing, so a second call does nothing. The database is
        // closed before its helper.
        if(database!=null){database.close();database=null;}
        if(dbOpenHelper!=null){dbOpenHelper.close();dbOpenHelper = null;}
    }

    // Клик на кнопку в GRID
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            // The position indexes mId directly, because the adapter counts rows from mId and uses
            // the position itself as the item and the id.
            if (position <0) return;
            // Обновляем данные
            int flag=UpdateSeries(idpos,mId.get(position));

            // Если все сохранилось, говорим об этом
            if (flag == 1)
            {
                // Возвращаем результат
                Intent intent = new Intent();
                // The result intent carries no extras. On failure the activity stays open with the
                // error toast, so the user can pick another collection.
                setResult(MyCode.MoveSeries_RESULT_OK, intent);
                finish();
            }
        }
    };

    // Класс Аддаптера Grid для коллекций
    public class myAdapter extends BaseAdapter
    {
        private LayoutInflater mLayoutInflater; // Для пунктов массива
        public int getCountRazdel() // Количество пунктов разде
        {
            return getResources().getStringArray(R.array.MonetEdit).length;
        }

        public myAdapter(Context context)
        {
            //Конструтор
            mLayoutInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount()
        {
            // Количество ячеек
            return mId.size();
        }

        @Override
        public Object getItem(int i)
        {
            //Значение ячейки
            return i;
        }


        public String getString(int i) {
            return mName.get(i).toString();
        }


        @Override
        public long getItemId(int i)
        {
            // id ячейки
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup arg2)
        {
            View v;
            // Reuses a recycled row when the list passes one and inflates move_item only for new
            // rows. Both text fields are set on every call, so a recycled row never shows old
            // text.
            if (view == null)
            {
                v = mLayoutInflater.inflate(R.layout.move_item, null);
            } else
            {
                v = view;
            }

            ((TextView) v.findViewById(R.id.nameseries)).setText(mName.get(i).toString());
            ((TextView) v.findViewById(R.id.descseries)).setText(mAutor.get(i).toString());

            return v;
        }
    }


}
