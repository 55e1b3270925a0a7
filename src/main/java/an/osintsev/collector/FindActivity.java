/*
 * Builds a coin search form and turns its choices into a SQL WHERE and ORDER BY fragment, which it
 * passes to SearchActivity. onCreate opens the database, reads every collections row into two
 * parallel lists behind a leading "any" entry, closes the database, and fills the three spinners.
 * button_Click rebuilds the fragment from the current spinner positions and text fields, appends
 * the sort column chosen in preferences, and starts SearchActivity with it.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class FindActivity extends Activity{
Spinner sRazdel, sValue, sRaritet;
EditText eYear,eName,eComment;
 /**
  * Parallel to idRazdel: the name shown at spinner position i belongs to the id at
  * idRazdel.get(i).
  */
 private ArrayList<String> listRazdel;
 private ArrayList<Integer> idRazdel;
private SQLiteDatabase database; //объект БД
private ExternalDbOpenHelper dbOpenHelper; //помощник БД
String Query;
private SharedPreferences mSettings;
 SharedPreferences sp;
/**
 * A stored value of 0 selects the two-argument helper constructor; any other value, including the
 * default -1 when unset, selects the three-argument one.
 */
private int path=-1;
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
	setContentView(R.layout.find);
	 getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	 mSettings = getSharedPreferences	
 		      ((getResources().getString(R.string.APP_PREFERENCES)),Activity.MODE_PRIVATE);
	  sp = PreferenceManager.getDefaultSharedPreferences(this);
	sRazdel=(Spinner) findViewById(R.id.spinRazdel);
    sValue=(Spinner) findViewById(R.id.spinValue);
    sRaritet=(Spinner) findViewById(R.id.spinRaritet);
    eYear=(EditText) findViewById(R.id.editYear);
    eName=(EditText) findViewById(R.id.editNazvanie);
  
    eComment=(EditText) findViewById(R.id.editComment);
    listRazdel=new ArrayList<String>();
    idRazdel=new ArrayList<Integer>();
    listRazdel.clear();
    idRazdel.clear();
    // Position 0 is the "any" entry with id -1, which button_Click treats as no section filter.
    listRazdel.add(this.getResources().getString(R.string.any));
    idRazdel.add(-1);
	//открываем БД
			if(((path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1))==0)){
		      dbOpenHelper = new ExternalDbOpenHelper(this,
		    		  getResources().getString(R.string.DB_NAME));
			}
		    else{
			      dbOpenHelper = new ExternalDbOpenHelper(this,
			    		  this.getResources().getString(R.string.DB_NAME),0);
		    }
		     database = dbOpenHelper.openDataBase();
		    		     
		      Cursor cursor=database.rawQuery("select _id,name from collections", null);
		      String name;
				 while (cursor.moveToNext()) {
					// A null name is stored as "" so that both lists stay the same length; a
					// skipped row would shift every later position and pick the wrong id.
					idRazdel.add(cursor.getInt(cursor.getColumnIndex("_id")));
					name=cursor.getString(cursor.getColumnIndex("name"));
					if(name!=null){
						listRazdel.add(name);
					}
					else{
						listRazdel.add(""); //добавление в список разделов пустого названия
					}
		        }
				  cursor.close();
		      // The database is only needed to fill the section list, so it is closed here;
		      // button_Click builds text and never queries.
		      CloseDB();
    ArrayAdapter<CharSequence> adapterRaritet =ArrayAdapter.createFromResource(this,R.array.monet_raritet, 
				 		android.R.layout.simple_spinner_item); 
    ArrayAdapter<String> adapterRazdel =new ArrayAdapter<String>(this,
	 		android.R.layout.simple_spinner_item,listRazdel);
    adapterRaritet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    adapterRazdel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    ArrayAdapter<CharSequence> adapterValue =ArrayAdapter.createFromResource(this,R.array.monet_style, 
    		android.R.layout.simple_spinner_item); 
    adapterValue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    sRazdel.setAdapter(adapterRazdel);
    sValue.setAdapter(adapterValue);
    sRaritet.setAdapter(adapterRaritet);
    Query="";
	}
public void button_Click(View v) { 
	// Query restarts from " where " on each click, so filters from an earlier search never build
	// up.
	Query=" where ";
	   if(sRazdel.getSelectedItemPosition()>0){
		   // Picking position 2 uses idRazdel.get(2), the id of the second row read from
		   // collections.
		   Query+="collections._id="+Integer.toString(idRazdel.get(sRazdel.getSelectedItemPosition()))+"";
	  }
	   else{
		   // Gives the WHERE clause a first term, so every later condition can begin with " and ".
		   Query+="collections._id>-1";
	   }
	     // The cases assume the order of the monet_raritet array: position 0 adds nothing, and
	     // position 4 matches raritet 1 or 2.
	     if (sRaritet.getSelectedItemPosition()>0){
	    	     switch(sRaritet.getSelectedItemPosition()){ 
                 case 1:{ 
                	 Query+=" and monets.raritet=0";
                     break;
                 } 
                 case 2:{
                	 Query+=" and monets.raritet=1";
                     break;
                 } 
                 case 3:{ 
                	 Query+=" and monets.raritet=2";
                     break;
                 }
                 case 4:{ 
                	 Query+=" and ((monets.raritet>0 and monets.raritet<3))";
                     break;
                 } 
                 case 5:{ 
                 	 Query+=" and monets.raritet=3";
                      break;
                 } 
     }
	     }
	     
	     // Position 0 adds nothing; 1 gives value 0, 2 gives value above 0, and 3 gives value
	     // above 1.
	     if (sValue.getSelectedItemPosition()>0){
	    	     switch(sValue.getSelectedItemPosition()){ 
                 case 1:{ 
                	 Query+=" and monets.value=0";
                	 break;
                 } 
                 case 2:{ 
                 	 Query+=" and monets.value>0";
                 	 break;
                  } 
                 case 3:{ 
                 	 Query+=" and monets.value>1";
                 	 break;
                 } 
	    	     }
	     }
// апострофы в тексте удваиваются, чтобы не ломать SQL-строку
if (!eYear.getText().toString().equals("")){
	 Query+=" and monets.year='"+eYear.getText().toString().replace("'", "''")+"' ";
}
if (!eName.getText().toString().equals("")){
	String s="";
	// Builds s with the first letter upper case and the rest lower case, so "rUBLE" becomes
	// "Ruble".
	for (int i=0;i<eName.getText().toString().length();i++){
		if(i==0){
			s+=Character.toUpperCase(eName.getText().toString().charAt(i));
		}
		else{
			s+=Character.toLowerCase(eName.getText().toString().charAt(i));
		}
	}
    // Matches either the all-lowercase input or the capitalised form, so "rUBLE" searches
    // '%ruble%' or '%Ruble%'.
    Query+=" and (monets.name LIKE '%"+eName.getText().toString().toLowerCase().replace("'", "''")+"%' or monets.name LIKE '%"+s.replace("'", "''")+"%') ";
}
if (!eComment.getText().toString().equals("")){
    Query+=" and (monets.coment LIKE '%"+eComment.getText().toString().replace("'", "''")+"%') ";
}
// The sort choice is stored as a numeric string and indexes NameSortFull; "0" selects its first
// entry.
int sort=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
Query+=" ORDER BY "+getResources().getStringArray(R.array.NameSortFull)[sort];
	  
Intent intent=new Intent(this, SearchActivity.class);
// The fragment reaches SearchActivity only through this string extra, so the receiving side must
// read the same key.
intent.putExtra("an.osintsev.collector.sql_query", Query);
startActivity(intent);
}
/**
 * Each field is set to null after closing, so a second call does nothing.
 */
public void CloseDB() { //закрываем базу
	  if (database != null) {
	      database.close();
	      database = null;
	  }
	  if (dbOpenHelper != null) {
	      dbOpenHelper.close();
	      dbOpenHelper = null;
	  }
	}
}
