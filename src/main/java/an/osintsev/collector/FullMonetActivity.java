/*
 * Shows the full record of one coin. onCreate reads the row id from the launching Intent and the
 * database location flag from preferences, then calls fillData. fillData opens the database,
 * queries the monets row, loads the obverse and reverse pictures with Glide and flattens each
 * non-empty column into listdata as alternating label and value strings. The database is closed
 * before the list is bound, so myAdapter renders from listdata in memory, one row per string. The
 * picture paths and the name, year and mint kept during fillData feed the click handlers that open
 * a picture full screen or a purchase link.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FullMonetActivity extends Activity {
    /**
     * Alternating label/value strings: even indexes hold a label from resources or preferences,
     * odd indexes the column value. A coin with only a name and a year gives four entries.
     */
    private ArrayList<String> listdata;
    private SQLiteDatabase database;
	private ListView gridview;
	private int id_monet;
	private ExternalDbOpenHelper dbOpenHelper;
	/**
	 * Picture paths stay empty unless the column holds a non-empty path; the click handlers treat
	 * empty as nothing to open.
	 */
	private String pic_revers="";
	private String pic_avers="";
	/**
	 * Name, year and mint captured in fillData for ClickBuy; each stays empty when its column is
	 * null or empty.
	 */
	private String nmonet="";
	private String myear="";
	private String mdvor="";
	/**
	 * Database location flag from preferences: 0 selects the two-argument ExternalDbOpenHelper
	 * constructor, and any other value, including the -1 default for a missing preference, selects
	 * the three-argument one.
	 */
	private int path=-1;
	private SharedPreferences mSettings;
	private String nametilt;
	private SharedPreferences sp;

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullinfo);
		
		// Without this extra id_monet is -1, and the query then asks for _id=-1.
		id_monet = getIntent().getIntExtra("an.osintsev.collector.id_monet", -1);
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		//БД
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
		path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
		
		// fillData must run before setAdapter, because it creates listdata and the adapter's
		// getCount reads it as soon as the list is bound.
		fillData();//заполнить данными
		
	   	//данные
		gridview = (ListView) findViewById(R.id.GridMonet);
		gridview.setAdapter(new myAdapter(this));
	}
    
	@SuppressWarnings("unchecked")
	private void fillData() {
   		// A fresh list on each call, so a second run replaces earlier results instead of appending
   		// to them.
   		listdata = new ArrayList();
    		
   		Resources res = getResources();
   		Cursor cursor=null;
   	
       	ImageView target_avers = (ImageView) this.findViewById(R.id.iconavers);
       	ImageView target_revers = (ImageView) this.findViewById(R.id.iconrevers);

   		// Any Throwable while opening, querying or reading is caught below. Pairs added before the
   		// failure stay in listdata and are still shown.
   		try{
   			if (path==0){
   				dbOpenHelper=new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
   			}
   			else
   			{
   				dbOpenHelper=new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
   			}

   			database=dbOpenHelper.openDataBase();//БД

   			// Selects every column of the row whose _id equals id_monet. Columns are read by name
   			// below, so their order in the table does not matter.
   			String query ="select * " + 
   	       		" from monets where _id="+id_monet+
   	       		" ORDER BY _id ASC";
  			cursor =database.rawQuery(query, null);
       		
   			// Each returned row appends its own set of pairs. For an id with no row the body never
   			// runs, the list stays empty and the image views keep their layout visibility.
   			while (cursor.moveToNext()){
		        String s=cursor.getString(cursor.getColumnIndex("pic_revers"));
		   		// Reverse picture: null hides the view. An empty string shows the bundled
		   		// nofoto.gif placeholder while pic_revers stays empty, so a tap opens nothing. Any
		   		// other value is loaded from that path.
		   		if (s!=null) {
		   				target_revers.setVisibility(View.VISIBLE);
			   			pic_revers=s;
			   			if (!pic_revers.equals("")) {
			   				Glide.with(this).load(s).into(target_revers);
		   				}
			   			else {
			   				pic_revers="";
			   				Glide.with(this).load("file:///android_asset/nofoto.gif").into(target_revers);
			   			}
		   		}
			   	else {
		   			target_revers.setVisibility(View.GONE);
		   			pic_revers="";
			   	}
		   		
				//пути к файлу отображ фото
				s=cursor.getString(cursor.getColumnIndex("pic_avers"));
				// The obverse is handled differently: both null and empty hide the view, so no
				// placeholder is shown.
				if (s!=null) {
					pic_avers=s;
		   			target_avers.setVisibility(View.VISIBLE);
					if (!pic_avers.equals("")) {
		   				Glide.with(this).load(s).into(target_avers);
		   			}
		   			else {
		   				pic_avers="";
		   				target_avers.setVisibility(View.GONE);
		   			}
		   		}
		   		else {
		   			pic_avers="";
		   			target_avers.setVisibility(View.GONE);
		   		}
		   		
		   		String element_name="";
		   		
		   		//name
				element_name=(cursor.getString(cursor.getColumnIndex("name")));
				if (element_name!=null) {
					if (	!element_name.equals("")) {
						listdata.add(res.getString(R.string.monet_name));
						listdata.add(element_name);
		            	nmonet=element_name;
					}
				}
				//nominal
				float f=cursor.getFloat(cursor.getColumnIndex("nominal"));
				element_name=String.valueOf(f);
				if (element_name!=null) {
					if (!element_name.equals("0")) //nominal
						if (f>0)
							if (!element_name.equals("")) {
			        			listdata.add(res.getString(R.string.monet_nominal));
			        			listdata.add(element_name);
			        		}
					}
				//year
				element_name=(cursor.getString(cursor.getColumnIndex("year")));
				if (element_name!=null) {
					if (!element_name.equals("")) {
		    			listdata.add(res.getString(R.string.monet_year));
		    			listdata.add(element_name);
		    			myear=element_name;
					}
				}
				//dvor
				element_name=(cursor.getString(cursor.getColumnIndex("dvor")));
				if (element_name!=null) {
					if (!element_name.equals("")) {
	        			listdata.add(res.getString(R.string.monet_mint));
	        			listdata.add(element_name);
	        			mdvor=element_name;
					}
				}

				//tiraz
				element_name=(cursor.getString(cursor.getColumnIndex("tiraz")));
				if (element_name!=null) {
					if (!element_name.equals("")) {
						listdata.add(res.getString(R.string.monet_tiraz));
		    			listdata.add(element_name);
					}
				}

				//size
				element_name=(cursor.getString(cursor.getColumnIndex("size")));
				if (element_name!=null) {
					if (!element_name.equals("")){
						listdata.add(res.getString(R.string.monet_size));
		    			listdata.add(element_name);
					}
				}
				//massa
				element_name=(cursor.getString(cursor.getColumnIndex("massa")));
				if (element_name!=null) {
					if (!element_name.equals("")){
						listdata.add(res.getString(R.string.monet_massa));
		    			listdata.add(element_name);
					}
				}
				//diametr
				element_name=(cursor.getString(cursor.getColumnIndex("diametr")));
				if (element_name!=null) {
					if (!element_name.equals("")) {
						listdata.add(res.getString(R.string.monet_diametr));
		    			listdata.add(element_name);
					}
				}
				//tolshcina
				element_name=(cursor.getString(cursor.getColumnIndex("tolshcina")));
				if (element_name!=null) {
					if (!element_name.equals("")) {
						listdata.add(res.getString(R.string.monet_tolshcina));
		    			listdata.add(element_name);
					}
				}
				//gurt
				element_name=(cursor.getString(cursor.getColumnIndex("gurt")));
				if (element_name!=null) {
					if (!element_name.equals("")) {
						listdata.add(res.getString(R.string.monet_edge));
		    			listdata.add(element_name);
					}
				}
				//splav
				element_name=(cursor.getString(cursor.getColumnIndex("splav")));
				if (element_name!=null) {
					if (!element_name.equals(""))  {
						listdata.add(res.getString(R.string.monet_splav));
		    			listdata.add(element_name);
					}
				}
					
	 			//price
				element_name=(cursor.getString(cursor.getColumnIndex("price")));
				// Price is also skipped when it is exactly the string "0"; a value such as "0.00"
				// is still listed.
				if (element_name!=null) {
					if (!element_name.equals("0"))  //price
						if (!element_name.equals("")) {
							listdata.add(res.getString(R.string.monet_price));
							listdata.add(element_name);
						}
				}
				//myprice
				element_name=(cursor.getString(cursor.getColumnIndex("myprice")));
				// myprice uses only the non-empty test, so a "0" here is listed.
				if (element_name!=null && !element_name.equals("")) {
					listdata.add(res.getString(R.string.myprice));
					listdata.add(element_name);
				}
				//katalog
				element_name=(cursor.getString(cursor.getColumnIndex("katalog")));
				if (element_name!=null) {
					if (!element_name.equals("")) {
						listdata.add(res.getString(R.string.monet_katalog));
						listdata.add(element_name);
					}
				}
				
				//date of vipusk
				element_name=(cursor.getString(cursor.getColumnIndex("date_vipusk")));
				if (element_name!=null) {
					if (!element_name.equals("")) { 
		    			listdata.add(res.getString(R.string.monet_datevipusk));
		    			listdata.add(element_name);
					}
				}
				//revers
				element_name=(cursor.getString(cursor.getColumnIndex("revers")));
				if (element_name!=null) {
					if (!element_name.equals("")) {
		    			listdata.add(res.getString(R.string.monet_reverslegend));
		    			listdata.add(element_name);
					}
				}
				//avers
				element_name=(cursor.getString(cursor.getColumnIndex("avers")));
				if (element_name!=null) {
					if (!element_name.equals("")) {
	        			listdata.add(res.getString(R.string.monet_aversgend));
	        			listdata.add(element_name);
					}
				}
				//General information
				element_name=(cursor.getString(cursor.getColumnIndex("info")));
				if (element_name!=null) {
					if (!element_name.equals("")) {
	        			listdata.add(res.getString(R.string.monet_info));
	        			listdata.add(element_name);
					}
				}
				//Другие пометки
	        	
				//memo1////////////////
				element_name=(cursor.getString(cursor.getColumnIndex("memo1")));
				// Memo labels come from the default shared preferences, falling back to the
				// literal "memo1" or "memo2" when unset.
				if (element_name!=null){ 
		        	if (!element_name.equals("")) {
						String memo1=sp.getString(getString(R.string.APP_PREFERENCES_edit_monet_memo1), "memo1");
						listdata.add(memo1);
						listdata.add(element_name);
		        	}
				}
	        	//memo2////////////////
				element_name=(cursor.getString(cursor.getColumnIndex("memo2")));
				if (element_name!=null){ 
		        	if (!element_name.equals("")) {
		        		String memo2=sp.getString(getString(R.string.APP_PREFERENCES_edit_monet_memo2), "memo2");
		        		listdata.add(memo2);
		        		listdata.add(element_name);
		        	}
	        	}
           }
           // The cursor is closed here on the normal path and in the catch on failure. The
           // database itself is closed afterwards by CloseDB in both cases.
           cursor.close();
   		} catch (Throwable t) {
   			if (cursor != null) cursor.close();
   			// The toast appends the exception's toString to the errordb resource text.
   			Toast.makeText(
			this,
			getString(R.string.errordb)+t.toString(),
			Toast.LENGTH_LONG).show();
		}
   		// Runs whether or not reading failed, always after the cursor is closed.
   		CloseDB();
    }
    

    /**
     * The View-parameter signature matches what an android:onClick layout attribute requires. With
     * an empty path nothing happens.
     */
    public void onClickRevers(View view)
    {
    	if (!pic_revers.equals("")) {
			// FullImg receives the picture path under the an.osintsev.collector.img extra.
			Intent intent1 = new Intent(this, FullImg.class);
			intent1.putExtra("an.osintsev.collector.img", pic_revers);
			startActivity(intent1);
    	}
    }

    public void onClickAvers(View view)
    {
    	if (!pic_avers.equals("")) {
			Intent intent1 = new Intent(this, FullImg.class);
			intent1.putExtra("an.osintsev.collector.img", pic_avers);
			startActivity(intent1);
    	}
    }
	
	/**
	 * Setting both fields to null after closing makes repeated calls no-ops.
	 */
	public void CloseDB(){
		if (database!=null) {
			database.close();
			database = null;
		}
		if (dbOpenHelper!=null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}

    public void ClickClose(View view)
    {
    	this.finish();
    }

    /**
     * Adapter over the outer listdata: every string, label or value, becomes its own list row.
     */
    public class myAdapter extends BaseAdapter {
		   private LayoutInflater mLayoutInflater;
		   
		   public myAdapter(Context c)
		   {
		       mLayoutInflater = LayoutInflater.from(c);
		   }
		   
		   public int getCount()
		   {
		       return listdata.size();
		   }
		   
		   public Object getItem(int position)
		   {
			   	return position;
		   }
		   
		   /**
		    * Helper returning the raw string at a position, outside the BaseAdapter methods.
		    */
		   public String getString(int position)
		   {
				//получаем данные
			   	return listdata.get(position).toString();

		   }
		   
		   public long getItemId(int position)
		   {
		       return position;
		   }
		   
		   public View getView(int position, View convertView, ViewGroup parent)
		   {
			    View v = convertView;
			    // A recycled row view is reused; a new one is inflated only when the ListView
			    // supplies none.
			    if (v == null){
			        v = mLayoutInflater.inflate(R.layout.fullmonet_item, null);
			    }

				//получаем данные
			   	String viewString = listdata.get(position).toString();
				
				//вывод на экран ключ и значение
				TextView texttext = (TextView)v.findViewById(R.id.StrText);
				// Rows are shaded by index parity. Position 0, a label, gets light grey and
				// position 1, its value, gets white, so each label/value pair reads as a
				// grey/white band while pairs stay aligned.
				texttext.setText(viewString);

		       	//стили
				if ((position&1) == 1) v.setBackgroundColor(Color.WHITE);
				else v.setBackgroundColor(Color.LTGRAY);

			   	return v;
		   }
	}
    
    public void ClickBuy(View view)
    {
    	Intent intent1 = new Intent(Intent.ACTION_VIEW);
		// Appends name, year and mint, separated by spaces, to the buyhttp resource string, then a
		// fixed partner parameter. For example, name "1 ruble", year "1999" and an empty mint give
		// "1 ruble 1999 " before it. Uri.parse does not encode the spaces.
		intent1.setData(Uri.parse(getResources().getString(R.string.buyhttp)+nmonet.toString()+" "+myear.toString()+" "+mdvor.toString()+"&partner=YOUR_PARTNER_ID"));
		startActivity(intent1);
    }
    
}
