/*
 * Lists the rows of the group table by name, followed by a final "no folder" row, and stores the
 * user's choice in the sort column of the collections row whose _id came in the
 * "an.osintsev.collector.mId" extra. Each query or update opens a fresh ExternalDbOpenHelper,
 * picking the constructor from the base path preference, and CloseDB closes it right afterwards. A
 * successful update returns MoveCatalog_RESULT_OK and finishes; a failed one shows a toast and
 * leaves the list open.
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

public class MoveCatalog extends Activity {
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
	private myAdapter mAdapter;
	private ArrayList<String> mName = new ArrayList<>();
	private ArrayList<Integer> mId = new ArrayList<>();
	private ListView gridview;
	private SharedPreferences mSettings;
	/**
	 * Stays -1 when the preference is missing; only the value 0 selects the two-argument helper
	 * constructor.
	 */
	private int path = -1;
	private Integer idpos=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_edit);
		idpos = getIntent().getIntExtra("an.osintsev.collector.mId", -1);
		setTitle(getResources().getString(R.string.move));
		gridview = (ListView) findViewById(R.id.gvMain);
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
		path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		
		fillData();

		mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
	    gridview.setOnItemClickListener(gridviewOnItemClickListener);
	}

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	if (position >= 0) {
        		int i_group=-1; 
  		    	// The last displayed row is the "no folder" entry and maps to 0. Any other row
  		    	// uses its stored id, which fillData has already offset by one: a group with _id 4
  		    	// is written as 5.
  		    	if (mId.size()-1==position) i_group=0 ;else i_group=mId.get(position);
  		    	// Only a result of 1 closes the screen; after a failure the user can pick again.
  		    	if (UpdateCatalog(idpos,i_group)==1){
  		    		Intent intent = new Intent();
  		    		setResult(MyCode.MoveCatalog_RESULT_OK, intent);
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
        	// The count comes from mId rather than mName, so the extra empty name added at the end
        	// of fillData is never displayed.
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
            // A recycled row view is reused, and only its text is replaced.
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.move_groupitem, null);
            }
            TextView sname = (TextView) v.findViewById(R.id.nameseries);
            sname.setText(mName.get(position).toString());
            return v;
        }
    }

	private void fillData() { 
		try{ 
			if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME)); // контекст и имя БД
			else dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0); // контекст и имя БД
  		    
			database = dbOpenHelper.openDataBase();
			mName = new ArrayList<>();
			mId = new ArrayList<>();
			// Reloads both lists from scratch; mId and mName stay parallel, one entry per row in
			// the same order.
			Cursor mCursor = database.rawQuery("select [_id],[name] from [group] ORDER by [name]",null); 
			while (mCursor.moveToNext()){ 
				// Stored ids are shifted up by one so that 0 stays free for the "no folder"
				// choice.
				mId.add(mCursor.getInt(mCursor.getColumnIndex("_id"))+1);
				String strName = "";
				// A null name is shown as an empty string.
				if (mCursor.getString(mCursor.getColumnIndex("name"))!=null) strName = mCursor.getString(mCursor.getColumnIndex("name")); 
				mName.add(strName); 
			}
			mId.add(0);
			mName.add(getResources().getString(R.string.nofolder));
			mCursor.close(); 
		}catch(Throwable t){ 
			Toast.makeText(this, getResources().getString(R.string.errordb)+ t.toString(), Toast.LENGTH_LONG).show(); 
		}
		
		// The helper is closed whether or not the query succeeded.
		CloseDB();
		mName.add("");
	}
	
	private int UpdateCatalog(int sid_old, int sid_new){
		int result = 1;
		try{ 
			if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME)); // контекст и имя БД
			else dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0); // контекст и имя БД
  		    
			database = dbOpenHelper.openDataBase();
			// Both ids are ints, so the statement is built by plain concatenation; for example,
			// moving collection 7 to group _id 4 runs "update [collections] set sort=5 WHERE
			// _id=7".
			String sqlRequest="update [collections] set sort="+Integer.toString(sid_new)+"  WHERE _id="+Integer.toString(sid_old)+";";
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
