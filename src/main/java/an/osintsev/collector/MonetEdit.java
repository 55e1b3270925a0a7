/*
 * Shows a form for adding or editing one coin record in the monets table, with the mode and row
 * ids taken from the launching intent. onCreate reads per-field visibility switches from the
 * default preferences and a base-path flag from a named preference file, hides the fields that are
 * switched off, and for modes 1 and 2 loads the row through fillData into the String fields before
 * copying them into the widgets. Save_Click copies the widgets back into those same fields, then
 * AddMonet inserts (modes 0 and 2) or UpdateMonet updates (mode 1). Each database method opens its
 * own helper, chosen by path, and releases it through CloseDB. Picture paths are picked in two
 * steps: the SetImage screen first, then the system document picker, both handled in
 * onActivityResult.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.IOException;

/**
 * Keeps both the form widgets and a String copy of every column; those String fields carry values
 * between the database read, the widgets and the SQL writes, so the read and the writes must stay
 * in step with them.
 */
public class MonetEdit extends Activity {
	

	/**
	 * When ticked during an add, a successful insert shows a confirmation toast and the activity
	 * stays open for the next coin instead of finishing; onCreate hides it in edit mode (code 1).
	 */
	private CheckBox checkedadd;
	
	/**
	 * Column values of the current record, each starting as an empty string; fillData turns SQL
	 * NULL into "" so the later setText calls and SQL bindings receive text.
	 */
	private String Name = "";
	private String Year = "";
	private String Dvor = "";	
	private String Price = "";
	private String Nominal = "";
	private String Pic_revers = "";
	private String Pic_avers = "";
	/**
	 * Spinner index into R.array.ListRar; it is used directly as the selection in onCreate and
	 * written as a number into the raritet column.
	 */
	private Integer Raritet = 0;
	private String Size = "";
	private String Massa="";
	private String Diametr="";
	private String Tolshcina="";
	private String Edge="";
	private String Splav="";
	private String Tiraz="";
	private String Katalog="";
	private String Datevipusk="";
	private String Reverslegend="";
	private String Aversgend="";
	private String Info="";	
	private String Memo1="";
	private String Memo2="";
	
	/**
	 * _id of the row that fillData reads and UpdateMonet changes; -1 when the intent extra is
	 * missing.
	 */
	private Integer idposition = -1;	
	/**
	 * Written as id_general of each row inserted by AddMonet.
	 */
	private int id_subgeneral=-1;
	
	/**
	 * Default preferences hold the per-field show/hide switches and the memo hints; mSettings
	 * below is a separate named file that only supplies path.
	 */
	private SharedPreferences sp;
	/**
	 * A true flag keeps the matching widget visible; onCreate overwrites every flag from
	 * preferences, where all default to true except the two memo flags, which default to false.
	 */
	boolean bName=true;
	boolean bYear=true;
	boolean bDvor=true;
	boolean bPrice=true;
	boolean bNominal=true;
	boolean bAvers=true;
	boolean bRar=true;
	boolean bSize=true;
	boolean bMassa=true;
	boolean bDiametr=true;
	boolean bTolshcina=true;
	boolean bEdge=true;
	boolean bSplav=true;
	boolean bTiraz=true;
	boolean bKatalog=true;
	boolean bDatevipusk=true;
	boolean bReverslegend=true;
	boolean bAversgend=true;
	boolean bInfo=true;
	boolean bMemo1=true;
	boolean bMemo2=true;
	
	
	private Button saveadd;
	Spinner		sRar;

	ImageView imagerevers;
	ImageView imageavers;
	
	private SharedPreferences mSettings;
	
	EditText eName;
	EditText eYear;
	EditText eDvor;
	EditText ePrice;
	EditText eNominal;
	
	EditText eRevers;
	EditText eAvers;
	
	
	EditText eSize;
	EditText eMassa;
	EditText eDiametr;
	EditText eTolshcina;
	EditText eEdge;
	EditText eSplav;
	EditText eTiraz;
	
	EditText eKatalog;
	EditText eDatevipusk;
	EditText eReverslegend;
	EditText eAversgend;
	EditText eInfo;	
	EditText eMemo1;
	EditText eMemo2;

	TextView eAdditional;
	TextView tAvers;

	
	/**
	 * Opened fresh inside fillData, AddMonet and UpdateMonet and released by CloseDB, so both are
	 * null between operations.
	 */
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
	/**
	 * 0 selects the two-argument ExternalDbOpenHelper constructor; any other value, including the
	 * default -1, selects the three-argument one.
	 */
	private int path=-1;
	
    /**
     * Runs in a fixed order: preferences, view lookup, visibility, then the intent-driven mode;
     * fillData must run after the views are found because its results are copied straight into
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_monet);
        
        // Keeps the soft keyboard closed when the form first opens, even though it contains many
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
        
		sp = PreferenceManager.getDefaultSharedPreferences(this);		
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
		path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);		

		bAvers = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEAVERS),true);
		bName = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITENAME),true);
		bYear = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEYEAR),true);
		bDvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEDVOR),true);
		bPrice = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEPRICE),true);
		bNominal = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITENOMINAL),true);			
		bRar = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITERAR),true);
		bSize = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITESIZE),true);
		bMassa = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEMASSA),true);
		bDiametr = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEDIAMETR),true);
		bTolshcina = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITETHICKNESS),true);
		bEdge = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEEDGE),true);
		bSplav = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITECOMPOSITION),true);
		bTiraz = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEMINTAGE),true);
		bKatalog = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEKATALOG),true);
		bDatevipusk = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEDATEVIPUSK),true);
		bReverslegend = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEREVERSLEGEND),true);
		bAversgend = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEAVERSLEGEND),true);
		bInfo = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEINFO),true);		
		// Unlike the other fields, the memo fields stay hidden unless their preference has been
		// turned on.
		bMemo1 = sp.getBoolean(getString(R.string.APP_PREFERENCES_monet_memo1),false);
		bMemo2 = sp.getBoolean(getString(R.string.APP_PREFERENCES_monet_memo2),false);
		
		
		imagerevers = (ImageView) findViewById(R.id.iconrevers);
		imageavers = (ImageView) findViewById(R.id.iconavers);		

		checkedadd =(CheckBox) findViewById(R.id.checkedAdd);

		tAvers = (TextView) findViewById(R.id.textAvers);
		eAvers = (EditText) findViewById(R.id.editAvers);
		eName = (EditText) findViewById(R.id.editName);
		eYear = (EditText) findViewById(R.id.editYear);
		eDvor = (EditText) findViewById(R.id.editMint);
		ePrice = (EditText) findViewById(R.id.editPrice);
		eNominal = (EditText) findViewById(R.id.editNominal);
		
		sRar = (Spinner) findViewById(R.id.spinRar);
		// Spinner entries come from R.array.ListRar; their positions are the rarity values stored
		// in the database.
		ArrayAdapter<CharSequence> adapterrar = ArrayAdapter.createFromResource(this, R.array.ListRar, android.R.layout.simple_spinner_item);
		adapterrar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sRar.setAdapter(adapterrar);	
		
		
		// Recolors the selected rarity text: positions 0 to 3 each get a color, and any later
		// position keeps size 16 with no color change; child 0 of the spinner is the view showing
		// the current choice.
		sRar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {				
				((TextView) parent.getChildAt(0)).setTextSize(16);
				if (position==0) {
					((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.Black));
				}
				if (position==1) {
					((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.BYellow));
				}
				if (position==2) {
					((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.raritet2));
				}
				if (position==3) {
					((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.raritet3));
				}
			}			
			@Override
			public void onNothingSelected(AdapterView<?> parent) { // nothing action			
			}
		});
		
		eRevers = (EditText) findViewById(R.id.editRevers);
		eSize = (EditText) findViewById(R.id.editSize2);
		eMassa = (EditText) findViewById(R.id.editMassa);
		eDiametr = (EditText) findViewById(R.id.editDiametr);
		eTolshcina = (EditText) findViewById(R.id.editTolshcina);
		eEdge = (EditText) findViewById(R.id.editEdge);
		eSplav = (EditText) findViewById(R.id.editSplav);
		eTiraz = (EditText) findViewById(R.id.editTiraz);		
		eKatalog = (EditText) findViewById(R.id.editKatalog);
		eDatevipusk = (EditText) findViewById(R.id.editDatevipusk);
		eReverslegend = (EditText) findViewById(R.id.editReverslegend);
		eAversgend = (EditText) findViewById(R.id.editAversgend);
		eInfo = (EditText) findViewById(R.id.editInfo);		
		eMemo1 = (EditText) findViewById(R.id.eMemo1);
		eMemo2 = (EditText) findViewById(R.id.eMemo2);
		eAdditional = (TextView) findViewById(R.id.eadditional); 
	
		// Memo hints come from preferences, falling back to "memo1" and "memo2" when no label has
		// been stored.
		eMemo1.setHint(sp.getString(getString(R.string.APP_PREFERENCES_edit_monet_memo1),"memo1"));
		eMemo2.setHint(sp.getString(getString(R.string.APP_PREFERENCES_edit_monet_memo2),"memo2"));
		
		// The avers switch hides its image, label and path field together; the revers picture has
		// no switch here and always stays visible.
		if (!bAvers) {
			imageavers.setVisibility(View.GONE);
			tAvers.setVisibility(View.GONE);
			eAvers.setVisibility(View.GONE);
		}
		
		if (!bName) eName.setVisibility(View.GONE);
		if (!bYear) eYear.setVisibility(View.GONE);
		if (!bDvor) eDvor.setVisibility(View.GONE);
		if (!bPrice) ePrice.setVisibility(View.GONE);
		if (!bNominal) eNominal.setVisibility(View.GONE);
		if (!bRar) sRar.setVisibility(View.GONE);
		if (!bSize) eSize.setVisibility(View.GONE);
		if (!bMassa) eMassa.setVisibility(View.GONE);
		if (!bDiametr) eDiametr.setVisibility(View.GONE);
		if (!bTolshcina) eTolshcina.setVisibility(View.GONE);
		if (!bEdge) eEdge.setVisibility(View.GONE);
		if (!bSplav) eSplav.setVisibility(View.GONE);
		if (!bTiraz) eTiraz.setVisibility(View.GONE);		
		if (!bKatalog) eKatalog.setVisibility(View.GONE);
		if (!bDatevipusk) eDatevipusk.setVisibility(View.GONE);
		if (!bReverslegend) eReverslegend.setVisibility(View.GONE);
		if (!bAversgend) eAversgend.setVisibility(View.GONE);
		if (!bInfo) eInfo.setVisibility(View.GONE);		
		if (!bMemo1) eMemo1.setVisibility(View.GONE);
		if (!bMemo2) eMemo2.setVisibility(View.GONE);
		// The additional-fields heading disappears only when both memo fields are hidden, so one
		// visible memo keeps it.
		if (!bMemo1&&!bMemo2) eAdditional.setVisibility(View.GONE);
		
		saveadd = (Button) findViewById(R.id.okcollection);		
		
		Intent intent = getIntent(); 
		idposition = intent.getIntExtra("an.osintsev.collector.position",-1);
		id_subgeneral = intent.getIntExtra("an.osintsev.collector.id_subgeneral",-1);
		// Mode from the caller: 0 adds a blank record, 1 edits row idposition, and 2 adds a new
		// record prefilled from row idposition; any other value, such as -1 when absent, leaves
		// the form unfilled and makes Save_Click do nothing.
		code = intent.getIntExtra("an.osintsev.collector.code", -1);
		
		if (code==0 || code==2) {
			setTitle(getResources().getString(R.string.addmonet));
		} else {
			setTitle(getResources().getString(R.string.editmonet));
		}
		

		
		// Modes 1 and 2 both load the source row; only mode 1 hides the keep-adding checkbox,
		// since an update always finishes.
		if (code == 1 || code ==2) {
			saveadd.setText(getResources().getString(R.string.save));
			fillData();
			if (code==1)
				checkedadd.setVisibility(View.GONE);
			eName.setText(Name);
			eYear.setText(Year);
			eDvor.setText(Dvor);
			ePrice.setText(Price);
			eNominal.setText(Nominal);
			sRar.setSelection(Raritet);
			eAvers.setText(Pic_avers);
			eRevers.setText(Pic_revers);
			eSize.setText(Size);
			eMassa.setText(Massa);
			eDiametr.setText(Diametr);
			eTolshcina.setText(Tolshcina);
			eEdge.setText(Edge);
			eSplav.setText(Splav);
			eTiraz.setText(Tiraz);
			eKatalog.setText(Katalog);
			eDatevipusk.setText(Datevipusk);
			eReverslegend.setText(Reverslegend);
			eAversgend.setText(Aversgend);
			eInfo.setText(Info);			
			eMemo1.setText(Memo1);
			eMemo2.setText(Memo2);


			// The placeholder background stays visible unless Glide draws a stored picture over
			// it; an empty path skips loading.
			imagerevers.setBackgroundResource(R.drawable.image1);
			imageavers.setBackgroundResource(R.drawable.image1);
			if (!Pic_revers.equals("")) {
					Glide.with(this).load(Pic_revers.toString()).into(imagerevers);
			}
			if (!Pic_avers.equals("")) {
					Glide.with(this).load(Pic_avers.toString()).into(imageavers);
			}
		}		
				
		// A blank add only sets the placeholders and button text; all fields keep their empty
		// defaults.
		if (code == 0) {
			imagerevers.setBackgroundResource(R.drawable.image1);
			imageavers.setBackgroundResource(R.drawable.image1);
			saveadd.setText(getResources().getString(R.string.add));				
		}
    }
    
    /**
     * Reads the row with _id = idposition into the String fields, turning NULL columns into empty
     * strings. Each row returned overwrites the fields, and when no row matches, the fields keep
     * their earlier values. Any error becomes a toast, and CloseDB runs afterwards in both cases.
     */
    private void fillData() {
    	String zSql = "";
    	Cursor cursor;
    	
	    try {
	    	// Same constructor choice as AddMonet and UpdateMonet, so reads and writes use the
	    	// same database location.
	    	if (path==0)
	    		dbOpenHelper = new ExternalDbOpenHelper(MonetEdit.this, getResources().getString(R.string.DB_NAME));
	    	else
	    		dbOpenHelper = new ExternalDbOpenHelper(MonetEdit.this, getResources().getString(R.string.DB_NAME),0);
			database = dbOpenHelper.openDataBase();		    		    	
	    	
			// idposition is an int, so it is inserted into the query text as a plain number.
			zSql="select name,year,dvor,price,raritet,nominal,pic_revers,pic_avers,size,massa,diametr,tolshcina,gurt,katalog,date_vipusk,revers,avers,info,splav,tiraz,memo1,memo2 from monets where _id="+idposition;
			cursor = database.rawQuery(zSql, null);						
	        while(cursor.moveToNext()){
	        	int Index = cursor.getColumnIndex("name");
	        	String nameStr = cursor.getString(Index);
	        	if (nameStr!=null) 
	        		Name =  nameStr;
	        	else Name = "";	
	        	
	        	Index = cursor.getColumnIndex("year");
	        	String yearStr = cursor.getString(Index);
	        	if (yearStr!=null) 
	        		Year =  yearStr;
	        	else Year = "";	
	        	
	        	Index = cursor.getColumnIndex("dvor");
	        	String sDvor = cursor.getString(Index);
	        	if (sDvor!=null) 
	        		Dvor =  sDvor;
	        	else Dvor = "";	        	
	        	
	        	Index = cursor.getColumnIndex("price");
	        	String sPrice = cursor.getString(Index);
	        	if (sPrice!=null) {
	        		Price =  sPrice;
	        	}
	        	else Price = "";
	        	
	        	// Raritet later becomes the spinner selection in onCreate, so the stored value
	        	// doubles as a list index.
	        	Index = cursor.getColumnIndex("raritet");
	        	Integer iRaritet = cursor.getInt(Index);
	        	if (iRaritet==null)
	        		Raritet = 0;	        		
	        	else Raritet = iRaritet;

	        	Index = cursor.getColumnIndex("nominal");
	        	// The nominal is read as a float, so 5 is shown as "5.0" and 0.5 as "0.5"; a value
	        	// of 0 or below shows an empty field instead.
	        	float fNominal = cursor.getFloat(Index);
	        	String sNominal = String.valueOf(fNominal);
	        	if (sNominal!=null&&fNominal>0)	        	
	        		Nominal = sNominal;
	        	else Nominal ="";
	        	
	        	Index = cursor.getColumnIndex("pic_revers");
	        	String sRevers = cursor.getString(Index);
	        	if (sRevers!=null)	        	
	        		Pic_revers = sRevers;
	        	else Pic_revers ="";
	        	
	        	Index = cursor.getColumnIndex("pic_avers");
	        	String sAvers = cursor.getString(Index);
	        	if (sAvers!=null)	        	
	        		Pic_avers = sAvers;
	        	else Pic_avers ="";	 
	        	
	        	Index = cursor.getColumnIndex("size");
	        	String sSize = cursor.getString(Index);
	        	if (sSize!=null)	        		
	        		Size = sSize;
	        	else 	
	        		Size = "";
	        	
	        	Index = cursor.getColumnIndex("massa");
	        	String sMassa = cursor.getString(Index);
	        	if (sMassa!=null)	        		
	        		Massa = sMassa;
	        	else 	
	        		Massa = "";	        	
	        	
	        	Index = cursor.getColumnIndex("diametr");
	        	String sDiametr = cursor.getString(Index);
	        	if (sDiametr!=null)	        		
	        		Diametr = sDiametr;
	        	else 	
	        		Diametr = "";
	        	
	        	Index = cursor.getColumnIndex("tolshcina");
	        	String sTolshcina = cursor.getString(Index);
	        	if (sTolshcina!=null)	        		
	        		Tolshcina = sTolshcina;
	        	else 	
	        		Tolshcina = "";
	        	
	        	Index = cursor.getColumnIndex("gurt");
	        	String sEdge = cursor.getString(Index);
	        	if (sEdge!=null)	        		
	        		Edge = sEdge;
	        	else 	
	        		Edge = "";
	        	
	        	Index = cursor.getColumnIndex("katalog");
	        	String sKatalog = cursor.getString(Index);
	        	if (sKatalog!=null)	        		
	        		Katalog = sKatalog;
	        	else 	
	        		Katalog = "";	
	        	
	        	Index = cursor.getColumnIndex("date_vipusk");
	        	String sDatevipusk = cursor.getString(Index);
	        	if (sDatevipusk!=null)	        		
	        		Datevipusk = sDatevipusk;
	        	else 	
	        		Datevipusk = "";		        	
	        	
	        	Index = cursor.getColumnIndex("revers");
	        	String sRlegend = cursor.getString(Index);
	        	if (sRlegend!=null)	        		
	        		Reverslegend = sRlegend;
	        	else 	
	        		Reverslegend = "";	
	        	
	        	Index = cursor.getColumnIndex("avers");
	        	String sAlegend = cursor.getString(Index);
	        	if (sAlegend!=null)	        		
	        		Aversgend = sAlegend;
	        	else 	
	        		Aversgend = "";		
	        	
	        	Index = cursor.getColumnIndex("info");
	        	String sInfo = cursor.getString(Index);
	        	if (sInfo!=null)	        		
	        		Info = sInfo;
	        	else 	
	        		Info = "";	        	
	        	
	        	Index = cursor.getColumnIndex("splav");
	        	String sSplav = cursor.getString(Index);
	        	if (sSplav!=null)	        		
	        		Splav = sSplav;
	        	else 	
	        		Splav = "";
	        	
	        	Index = cursor.getColumnIndex("tiraz");
	        	String sTiraz = cursor.getString(Index);
	        	if (sTiraz!=null)	        		
	        		Tiraz = sTiraz;
	        	else 	
	        		Tiraz = "";	     
	        	
	        	Index = cursor.getColumnIndex("memo1");
	        	String smemo1 = cursor.getString(Index);
	        	if (smemo1!=null)	        		
	        		Memo1 = smemo1;
	        	else 	
	        		Memo1 = "";	
	        	
	        	Index = cursor.getColumnIndex("memo2");
	        	String smemo2 = cursor.getString(Index);
	        	if (smemo2!=null)	        		
	        		Memo2 = smemo2;
	        	else 	
	        		Memo2 = "";	  	        	
	        	
	        }		
			cursor.close();
	    } catch (Throwable t) {
			Toast.makeText(this,getResources().getString(R.string.errordb) + t.toString(),
					Toast.LENGTH_LONG).show();
	    }
	    CloseDB();
    }
    
	/**
	 * Button handler that first checks that Price and Nominal parse as floats, because both are
	 * written into the SQL text as literal numbers. An empty field becomes "0" first, so "" is
	 * saved as 0, while text such as "12,5" throws and shows the msg_editeprice toast without
	 * saving. The widgets are then copied into the fields, and the add or update runs.
	 */
	public void Save_Click(View v) {
		
		if (code==0||code==2) {
				
	    	Intent returnIntent;	    	
	    	returnIntent = new Intent();
			try {
				// parse only to validate the numeric input
				if (!ePrice.getText().toString().equals(""))
					Float.parseFloat(ePrice.getText().toString());
				else 
					ePrice.setText("0");				
				if (!eNominal.getText().toString().equals(""))
					Float.parseFloat(eNominal.getText().toString());
				else 
					eNominal.setText("0");					
				
				Name = eName.getText().toString();
				Year = eYear.getText().toString();
				Dvor = eDvor.getText().toString();
				Price = ePrice.getText().toString();
				Nominal = eNominal.getText().toString();
				
				Pic_revers = eRevers.getText().toString();
				Pic_avers = eAvers.getText().toString();
				
				// getSelectedItemPosition returns -1 when nothing is selected; that case is stored
				// as rarity 0.
				if (sRar.getSelectedItemPosition()>=0) {
					Raritet = sRar.getSelectedItemPosition();
				}
				else {
					Raritet = 0;
				}
				
				Size = eSize.getText().toString();
				Massa = eMassa.getText().toString();
				Diametr = eDiametr.getText().toString();
				Tolshcina = eTolshcina.getText().toString();
				Edge = eEdge.getText().toString();
				Splav = eSplav.getText().toString();
				Tiraz = eTiraz.getText().toString();				
				Katalog = eKatalog.getText().toString();
				Datevipusk = eDatevipusk.getText().toString();
				Reverslegend = eReverslegend.getText().toString();
				Aversgend = eAversgend.getText().toString();
				Info = eInfo.getText().toString();
				Memo1 = eMemo1.getText().toString();
				Memo2 = eMemo2.getText().toString();
				
				// AddMonet has already shown its own error toast when it returns false, so in that
				// case no result is set and the form stays open for correction.
				if (AddMonet()) {
					setResult(11, returnIntent);

					// With the checkbox ticked the entered values stay in the widgets, so the next
					// coin starts from the previous one's data.
					if (!checkedadd.isChecked()) {
						finish();
					}
				}
		} catch (Throwable t) {
		      Toast.makeText(this, getResources().getString(R.string.msg_editeprice)+" .", Toast.LENGTH_LONG).show();
	    }
		}
		
		// The update path validates and copies exactly as the add path above; only the final call
		// and the unconditional finish differ.
		if (code == 1) {
			Intent returnIntent;
			returnIntent = new Intent();
			try {
				// parse only to validate the numeric input
				if (!ePrice.getText().toString().equals(""))
					Float.parseFloat(ePrice.getText().toString());
				else 
					ePrice.setText("0");				
				if (!eNominal.getText().toString().equals(""))
					Float.parseFloat(eNominal.getText().toString());
				else 
					eNominal.setText("0");							
				
				Name = eName.getText().toString();
				Year = eYear.getText().toString();
				Dvor = eDvor.getText().toString();
				Price = ePrice.getText().toString();
				Nominal = eNominal.getText().toString();
				
				Pic_revers = eRevers.getText().toString();
				Pic_avers = eAvers.getText().toString();
				
				if (sRar.getSelectedItemPosition()>=0) {
					Raritet = sRar.getSelectedItemPosition();
				}
				else {
					Raritet = 0;
				}
				
				Size = eSize.getText().toString();
				Massa = eMassa.getText().toString();
				Diametr = eDiametr.getText().toString();
				Tolshcina = eTolshcina.getText().toString();
				Edge = eEdge.getText().toString();
				Splav = eSplav.getText().toString();
				Tiraz = eTiraz.getText().toString();				
				Katalog = eKatalog.getText().toString();
				Datevipusk = eDatevipusk.getText().toString();
				Reverslegend = eReverslegend.getText().toString();
				Aversgend = eAversgend.getText().toString();
				Info = eInfo.getText().toString();
				Memo1 = eMemo1.getText().toString();
				Memo2 = eMemo2.getText().toString();				
				
				if (UpdateMonet()) {
					setResult(11, returnIntent);
					finish();
				}
			} catch (Throwable t) {
		      Toast.makeText(this, getResources().getString(R.string.msg_editeprice)+" .", Toast.LENGTH_LONG).show();
	        }
			
				
		}
		
	}

    /**
     * Finishes without setting a result, so the caller sees 11 if an earlier add with the checkbox
     * ticked already called setResult(11).
     */
    public void Cancel_Click(View v) {
        finish();
    }
    
    /**
     * Opens the system document picker for any image type; the chosen URI comes back to
     * onActivityResult under Picasso_REQUEST_REVERS.
     */
    public void folder_revers(){
 	    Intent i = new Intent();
 	    i.setAction(android.content.Intent.ACTION_OPEN_DOCUMENT);
 	    i.addCategory(Intent.CATEGORY_OPENABLE);
 	    i.setType("image/*");
 	    startActivityForResult(i, MyCode.Picasso_REQUEST_REVERS);
    } 
    
    /**
     * Same as folder_revers, but the result returns under Picasso_REQUEST_AVERS.
     */
    public void folder_avers(){
  	    Intent i = new Intent();
  	    i.setAction(Intent.ACTION_OPEN_DOCUMENT);
  	    i.addCategory(Intent.CATEGORY_OPENABLE);
  	    i.setType("image/*");
  	    startActivityForResult(i, MyCode.Picasso_REQUEST_AVERS);

     }
    
    /**
     * Clears the path text and shows the add-photo image; Pic_avers itself is not changed, but
     * Save_Click rereads eAvers, so the saved path becomes empty.
     */
    public void clean_avers(){
    	eAvers.setText("");
		imageavers.setImageResource(R.drawable.addfotoavers);
    }
    
    /**
     * Mirrors clean_avers for the reverse side.
     */
    public void clean_revers(){
    	eRevers.setText("");
		imagerevers.setImageResource(R.drawable.addfotorevers);
    }
    
    /**
     * Asks SetImage whether to pick or clear the reverse picture; its answer comes back in the
     * setimage extra.
     */
    public void onClickSet(View view) {
    	Intent i = new Intent(MonetEdit.this, SetImage.class);
        startActivityForResult(i, MyCode.IMAGE_REQUEST_REVERS);
	}        
    
    public void onClickSetAvers(View view) {
    	Intent i = new Intent(MonetEdit.this, SetImage.class);
        startActivityForResult(i, MyCode.IMAGE_REQUEST_AVERS);
	}   

    
	/**
	 * Handles a two-step chain for each side. A result from SetImage with SET_IMAGE_RESULT_OK and
	 * setimage 0 launches the picker, 1 clears the picture, and any other value does nothing. A
	 * picker result with RESULT_OK stores the path of the file returned by FileUtil.from, puts it
	 * in the text field and shows it. Results that carry no intent data are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		

	    if (requestCode == MyCode.IMAGE_REQUEST_REVERS&&data!=null) {
	        if (resultCode == MyCode.SET_IMAGE_RESULT_OK) {
	          int setimage=data.getIntExtra("an.osintsev.collector.setimage",-1);
	          
		      switch (setimage) {
		        case 0: folder_revers();
		          break;
		        case 1: clean_revers();
		          break;
		      }	          
	        }
	    }	    

        if (requestCode==MyCode.Picasso_REQUEST_REVERS&&data!=null) {
            if (resultCode == RESULT_OK) {
            	String realPath=null;
            	// On an IOException the toast appears and the method returns, so the earlier path
            	// and image remain.
            	try {
					realPath  = FileUtil.from(this, data.getData()).getPath();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
					return;
				}
                	// The field, text box and image are updated together, so Save_Click, which
                	// reads eRevers, saves this path.
                	Pic_revers=realPath;
                	eRevers.setText(realPath);
                	Glide.with(this).load(Pic_revers).into(imagerevers);
            }
        } 
        
        if (requestCode == MyCode.IMAGE_REQUEST_AVERS&&data!=null) {
	        if (resultCode == MyCode.SET_IMAGE_RESULT_OK) {
	          int setimage=data.getIntExtra("an.osintsev.collector.setimage",-1);
	          
		      switch (setimage) {
		        case 0: folder_avers();
		          break;
		        case 1: clean_avers();
		          break;
		      }	          
	        }
	    }	    

        if (requestCode==MyCode.Picasso_REQUEST_AVERS&&data!=null) {
            if (resultCode == RESULT_OK) {
            	String realPath="";
            	// Same conversion as the reverse branch; a failure leaves the previous avers
            	// picture in place.
            	try {
					realPath =FileUtil.from(this, data.getData()).getPath();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
					return;
				}
                	Pic_avers=realPath;
                	eAvers.setText(realPath);
                	Glide.with(this).load(Pic_avers).into(imageavers);
            }
        }        
    }    
	
	/**
	 * Looks up the MediaStore DATA column for the URI; loadInBackground is called directly, so the
	 * query runs on the calling thread. It returns null when the provider gives no cursor and
	 * otherwise reads the first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};

		CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		String result=null;
		if (cursor!=null) {
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		result = cursor.getString(column_index);
		} 
		return result;
	}	    
	
    /**
     * Set once in onCreate from the intent and read by Save_Click to choose between the add and
     * update paths.
     */
    int code=-1;
    /**
     * Inserts the current fields as a new row under id_subgeneral. Price, Raritet and Nominal go
     * into the SQL text as numbers, so Save_Click's float check must come first. The other values
     * are bound to the placeholders in the order of the column list, so any column added to the
     * list also needs its value at the same position in the array.
     */
    private boolean AddMonet()    {
	    String zSql = "";
	    
        try {
	    	if (path==0)
	    		dbOpenHelper = new ExternalDbOpenHelper(MonetEdit.this, getResources().getString(R.string.DB_NAME));
	    	else
	    		dbOpenHelper = new ExternalDbOpenHelper(MonetEdit.this, getResources().getString(R.string.DB_NAME),0);
			database = dbOpenHelper.openDataBase();			
			
			zSql = "INSERT INTO monets(id_general,name,year,dvor,price,raritet,nominal,pic_revers,pic_avers,size,massa,diametr,"
					   + "tolshcina,gurt,katalog,date_vipusk,revers,avers,info,memo1,memo2,splav,tiraz) VALUES ("
					   + Integer.toString(id_subgeneral)
					   + ",?,?,?,"+ Price					   
					   + ","+ Integer.toString(Raritet)
					   + ","+ Nominal					   					   
					   + ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";			
			
			// The insert runs inside a transaction; on SQLException the toast is posted, false is
			// returned, and the finally block still ends the transaction before the outer finally
			// closes the database.
			try
			{
			database.beginTransaction();	   	
	   	    database.execSQL(zSql, new Object[] {Name, Year, Dvor,
	   	    		Pic_revers, Pic_avers, Size, Massa, Diametr, Tolshcina, Edge, Katalog,
	   	    		Datevipusk, Reverslegend, Aversgend, Info, Memo1, Memo2, Splav, Tiraz});
	   	    database.setTransactionSuccessful();
			} catch (SQLException t) {	    		
		         runOnUiThread(new Runnable() {
		             public void run() {
		                 Toast.makeText(MonetEdit.this, t.toString(), Toast.LENGTH_LONG).show();
		             }
		         });
		         return false;
	    	}finally {
	    		database.endTransaction(); 
	    	}
			// The confirmation toast is shown only when the activity stays open; otherwise
			// Save_Click finishes right away.
			if (checkedadd.isChecked()) Toast.makeText(this, R.string.msg_addmonet, Toast.LENGTH_LONG).show();
			return true;
        } catch (Throwable t) {
			Toast.makeText(this,getResources().getString(R.string.errordb) + t.toString(),
					Toast.LENGTH_LONG).show();
			return false;
		}  finally {
			CloseDB();
		}    	  		    	     
    }   
    
    
    /**
     * Overwrites every column of row idposition with the current fields, without a transaction.
     * Price, Raritet and Nominal are written into the SQL text as numbers; the rest are bound in
     * column order. execSQL reports no row count, so true is returned even when no row has that
     * _id.
     */
    private boolean UpdateMonet()    {
	    String zSql = "";
	    

	    try {
	    	if (path==0)
	    		dbOpenHelper = new ExternalDbOpenHelper(MonetEdit.this, getResources().getString(R.string.DB_NAME));
	    	else
	    		dbOpenHelper = new ExternalDbOpenHelper(MonetEdit.this, getResources().getString(R.string.DB_NAME),0);
			database = dbOpenHelper.openDataBase();	    	
	    	
	    	zSql = "update monets set name=?"
					   + ",year=?"
					   + ",dvor=?"
					   + ",price="+ Price					   					   
					   + ",raritet="+ Integer.toString(Raritet)
					   + ",nominal="+ Nominal					   
					   					   
					   + ",pic_revers=?"
					   + ",pic_avers=?"
					   + ",size=?"
					   + ",massa=?"
					   + ",diametr=?"
					   + ",tolshcina=?"
					   + ",gurt=?"
					   + ",katalog=?"
					   + ",date_vipusk=?"
					   + ",revers=?"
					   + ",avers=?"
					   + ",info=?"
					   + ",memo1=?"
					   + ",memo2=?"
					   + ",splav=?"
					   + ",tiraz=? WHERE _id="+Integer.toString(idposition);


	   	 database.execSQL(zSql, new Object[] {Name, Year, Dvor,
	   			 Pic_revers, Pic_avers, Size, Massa, Diametr, Tolshcina, Edge, Katalog,
	   			 Datevipusk, Reverslegend, Aversgend, Info, Memo1, Memo2, Splav, Tiraz}); 
	   	 return true;
        } catch (Throwable t) {
			Toast.makeText(this,getResources().getString(R.string.errordb) + t.toString(),
					Toast.LENGTH_LONG).show();
			return false;
		} finally {
			CloseDB();
		}       	     
    }     
    
    /**
     * Closes the database before its helper and sets both to null, so a later call does nothing;
     * fillData, AddMonet and UpdateMonet each call it once they finish.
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
}
