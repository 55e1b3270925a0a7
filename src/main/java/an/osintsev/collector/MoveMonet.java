/*
 * Lists the general rows whose id_collection equals the "an.osintsev.collector.idgeneral" extra,
 * showing each row's name and date sorted by name. Picking one sets id_general on the monets row
 * whose _id came in the "an.osintsev.collector.idpos" extra. As in the catalog move screen, a
 * fresh ExternalDbOpenHelper is opened for each query or update, its constructor chosen by the
 * base path preference, and CloseDB closes it afterwards. A successful update returns
 * MoveMonet_RESULT_OK and finishes.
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

public class MoveMonet extends Activity {
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
	private myAdapter mAdapter;
	/**
	 * mDate stays null until fillData creates it. If fillData fails earlier, mId stays empty, so
	 * getView never reads mDate.
	 */
	private ArrayList<String> mName = new ArrayList<>(), mDate;
	private ArrayList<Integer> mId = new ArrayList<>();
	private ListView gridview;
	/**
	 * Stays -1 when the extra is missing, and the query then filters on id_collection=-1.
	 */
	private Integer idgeneral=-1;
	private SharedPreferences mSettings;
	private Integer idpos = -1;
	private int path = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_edit);

		idgeneral = getIntent().getIntExtra("an.osintsev.collector.idgeneral", -1);
		idpos = getIntent().getIntExtra("an.osintsev.collector.idpos", -1);
		
		setTitle(getResources().getString(R.string.move));
		
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
		path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		
		gridview = (ListView) findViewById(R.id.gvMain);
		fillData();
		mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
	    gridview.setOnItemClickListener(gridviewOnItemClickListener);
	}
	
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	if (position >= 0) {
        		// Unlike the catalog move screen, there is no offset and no extra "no folder" row:
        		// the raw _id of the chosen row is written directly.
        		if (UpdateMonet(idpos,mId.get(position))==1){
  		    		Intent intent = new Intent();
  		    		setResult(MyCode.MoveMonet_RESULT_OK, intent);
  		    		finish();
  		    	}
        	}
		}
    };

    public class myAdapter extends BaseAdapter {
        public int getCountRazdel(){
        	return getResources().getStringArray(R.array.MonetEdit).length;
        }
        private LayoutInflater mLayoutInflater;
		public myAdapter(Context context){
            super();
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
        	// The count comes from mId rather than mName, so the trailing empty name added in
        	// fillData is never shown.
        	return mId.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        public String getString(int position) {
            return mName.get(position).toString();
        }

        @Override
        public long getItemId(int position) {
            return (position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // A recycled row view is reused, and both texts are overwritten.
                v = mLayoutInflater.inflate(R.layout.move_item, null);
            }
            TextView sname = (TextView) v.findViewById(R.id.nameseries);
            sname.setText(mName.get(position).toString());
            TextView sdate = (TextView) v.findViewById(R.id.descseries);
            // mDate is parallel to mId and mName, so the same index gives the date of the same
            // row.
            sdate.setText(mDate.get(position).toString());
            return v;
        }
    }
	private void fillData() { 
		try{ 
			if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME)); // контекст и имя БД
			else dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0); // контекст и имя БД
  		    
			database = dbOpenHelper.openDataBase();
			mName = new ArrayList<>();
			mDate = new ArrayList<>();
			mId = new ArrayList<>();
			// idgeneral is an int, so plain concatenation gives a numeric filter such as "WHERE
			// id_collection=3".
			String squery = "select _id,name,date from general WHERE id_collection="+Integer.toString(idgeneral)+" ORDER by name";
			Cursor mCursor = database.rawQuery(squery,null); 
			while (mCursor.moveToNext()){ 
				// Raw _id values are kept with no offset, since this list has no reserved entry.
				mId.add(mCursor.getInt(mCursor.getColumnIndex("_id")));
				String strName = "";
				if (mCursor.getString(mCursor.getColumnIndex("name"))!=null) strName = mCursor.getString(mCursor.getColumnIndex("name")); 
				mName.add(strName); 
				
				strName = "";
				// A null date is shown as an empty string, like a null name.
				if (mCursor.getString(mCursor.getColumnIndex("date"))!=null) strName = mCursor.getString(mCursor.getColumnIndex("date")); 
				mDate.add(strName); 
			}
			mCursor.close(); 
		}catch(Throwable t){ 
			Toast.makeText(this, getResources().getString(R.string.errordb)+ t.toString(), Toast.LENGTH_LONG).show(); 
		}
		
		// The helper is closed whether or not the query succeeded.
		CloseDB();
		mName.add("");
	}

	private int UpdateMonet(int sid_old, int sid_new){
		int result = 1;
		try{ 
			if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME)); // контекст и имя БД
			else dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0); // контекст и имя БД
  		    
			database = dbOpenHelper.openDataBase();
			// For example, moving row 12 under general row 5 runs "update monets set id_general=5
			// WHERE _id=12".
			String sqlRequest="update monets set id_general="+Integer.toString(sid_new)+"  WHERE _id="+Integer.toString(sid_old)+";";
		    database.execSQL(sqlRequest);
		}catch(Throwable t){ 
			Toast.makeText(this, getResources().getString(R.string.errordb)+ t.toString(), Toast.LENGTH_LONG).show();
			// A return value of 0 tells the click handler to keep the screen open.
			result = 0;
		}
		CloseDB();
		return result;
	}
    public void CloseDB(){
    	// Each field is nulled after closing, so a second call does nothing.
    	if (database!=null) {
    		database.close();
    		database=null;
    	}
    	if (dbOpenHelper!=null) {
    		dbOpenHelper.close();
    		dbOpenHelper=null;
    	}
    }
}
