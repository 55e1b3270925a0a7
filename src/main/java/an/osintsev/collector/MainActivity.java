/*
 * Shows the list of collections stored in a local SQLite database and lets the user choose where
 * that database lives, then add, edit, delete, unlock, import and export collections through child
 * activities. onCreate reads preferences, applies the language, builds the drawer and floating
 * buttons, then either asks for a storage location in ShowSD or starts create_base, which runs
 * fillData off the UI thread and attaches myAdapter. fillData fills parallel lists (mId, mName,
 * mAutor, mFoto, madID, mReadonly, unID_col) that share one index, and show_list holds the indices
 * that match the search filter; the adapter and click listeners map list positions through
 * show_list. Each database helper builds its own ExternalDbOpenHelper for the current path, runs
 * its statements and ends with CloseDB. onActivityResult routes child results by request and
 * result code to these helpers, then reloads or refreshes the list.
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * When false, the add button and a long press only show msg_editemode. Read from the default
	 * preferences with true as default and reread after the settings screen returns.
	 */
	boolean editemode=true;
	/**
	 * When true, fillData appends "order by name ASC"; otherwise rows come back in the database's
	 * own order.
	 */
	boolean sort=false;
	/**
	 * Read from APP_PREFERENCES_TYPEMOZG. While false, adding is refused once maxcatalog exceeds
	 * 2, readonly rows cannot be unlocked, and the second floating button is created; it is reread
	 * after request codes 4001 and 4002.
	 */
	boolean mozg=false;
	/**
	 * When false, add, item click and long press all show msg_original instead of acting.
	 */
	boolean b_list=true;
	/**
	 * Indices into the parallel lists for the rows currently shown, in display order; UpdateShow
	 * rebuilds it.
	 */
	private ArrayList<Integer> show_list=new ArrayList<>();
	/**
	 * Set only after create_base has filled the lists and attached the adapter, so search input
	 * typed earlier is ignored.
	 */
	boolean load_base=false;
	/**
	 * Number of loaded rows whose unID is empty, recounted by each fillData. For example, with 3
	 * such rows and mozg false the add button refuses.
	 */
	private int maxcatalog=0;
	/**
	 * Index of the collection whose image is picked or cleared; image branches run only while it
	 * is at least 0.
	 */
	int cur_position=-1;
	/**
	 * Copy of b_group taken before opening settings, compared with the new value afterwards to
	 * detect a change.
	 */
	boolean cur_bgroup=false;
	boolean b_group=false;
	FloatingActionButton fabByi;
	/**
	 * Storage choice: -1 means no database chosen or found, 0 selects the two-argument
	 * ExternalDbOpenHelper constructor, any other value the three-argument one.
	 */
	private int path=-1;
	private SharedPreferences mSettings;
	private int        ilang = -1;
	private SharedPreferences sp;
	/**
	 * checksd and checkinternal decide which storage options ShowSD may offer.
	 */
	boolean checksd     =true;
	boolean checkinternal     =true;
	/**
	 * Index into ShowSD's option list of the option currently selected; starts at the last option.
	 */
	int TypeSelectPath = 0;
	/**
	 * Language and preferences are read before setContentView so the inflated layout and the title
	 * already use the chosen locale.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
		mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		b_group=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWGROUP), false);
		// The language is stored as a string preference; "-1" means unset, in which case the
		// R.string.ilang resource decides: "0" gives 0 and any other value gives 1.
		ilang = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPELANG), "-1"));
		if(ilang==-1){
			if(getResources().getString(R.string.ilang).equals("0"))
				ilang = 0;
			else
				ilang = 1;
		}
		Configuration configuration = getResources().getConfiguration();
		// Any value other than 1 selects the "ru" locale; 1 selects English.
		if(ilang!=1)
			configuration.locale = new Locale("ru");
		else
			configuration.locale = Locale.ENGLISH;
		getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.activity_main);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		 
			setSupportActionBar(toolbar);
		 
			DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			ActionBarDrawerToggle toggle =
					new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
							R.string.navigation_drawer_close);
			drawer.addDrawerListener(toggle);
			toggle.syncState();
			NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);

		// These two flags control editing and the row order used by the first fillData.
		editemode=sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITECHECK), true);
		sort     =sp.getBoolean(getString(R.string.APP_PREFERENCES_SORTCHECK), false);
		
		setTitle(getResources().getString(R.string.app_name));
		gridview=(ListView)findViewById(R.id.listCollection);


		// The add button opens EditeNew for PICK_CatalogAdd_REQUEST; the result is handled by the
		// NEW_RESULT_OK branch of onActivityResult.
		FloatingActionButton fabAdd = new FloatingActionButton.Builder(this)
				.withDrawable(getResources().getDrawable(R.drawable.bfloat))
				.withButtonColor(Color.WHITE)
				.withGravity(Gravity.BOTTOM | Gravity.RIGHT)
				.withMargins(0, 0, 0, 0)
				.create();

		fabAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(editemode) {
					if (b_list) {
						// Only the non-mozg mode has a limit: with maxcatalog 3 and mozg false the
						// toast shows; with maxcatalog 2, or with mozg true, EditeNew opens.
						if ((maxcatalog > 2) && (!mozg)) {
							Toast.makeText(MainActivity.this, R.string.msg_full_main, Toast.LENGTH_LONG).show();
						} else {
							Intent io = new Intent(MainActivity.this, EditeNew.class);
							startActivityForResult(io, MyCode.PICK_CatalogAdd_REQUEST);
						}

					} else
						Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_original), Toast.LENGTH_LONG).show();
				}
				else Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_editemode), Toast.LENGTH_LONG).show();


			}
		});
		// конец  FAB menu ДОБАВЛЕНИЕ 
		// Начало FAB menu ПОКУПКА 
		if (!mozg) {

			// Built only while mozg is false and raised 86 above the add button so the two do not
			// overlap.
			fabByi = new FloatingActionButton.Builder(this)
					.withDrawable(getResources().getDrawable(R.drawable.dollar))
					.withButtonColor(Color.WHITE)
					.withGravity(Gravity.BOTTOM | Gravity.RIGHT)
					.withMargins(0, 0, 0, 86)
					.create();

			fabByi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// mozg may have turned true since creation; then the click just hides the
					// button instead of opening FullVersion.
					if (!mozg) {
						Intent io = new Intent(MainActivity.this, FullVersion.class);
						startActivityForResult(io, 4001);
					} else fabByi.setVisibility(View.GONE);
				}
			});
		}
		// конец FAB menu ПОКУПКА 
			// проверяем есть ли база, если нет создаем 
			path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
			// A stored value below 1 (-1 or 0) is checked against the file in the app database
			// directory; a stored 0 whose file is gone becomes -1, an existing file with no stored
			// value is saved as 0, and any error also gives -1. Stored value 1 skips the check.
			if(path<1) {
				try {
					String targetPath = getDatabasePath(getResources().getString(R.string.DB_NAME)).getParent();
					File f = new File(targetPath, getResources().getString(R.string.DB_NAME));
					if (f.exists()) {
						if (path == -1) {
							path = 0;
							SharedPreferences.Editor e = mSettings.edit();
							e.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), path);
							e.commit();
						}
					} else
						path = -1; // нет базы
				} catch (Throwable e) {
					path = -1;
				}
			}
			if(path==-1){
				// On API 23 and above with external storage mounted, the internal option is
				// removed, so ShowSD offers only external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					checkinternal = false;
				ShowSD();
			}
			else
				new create_base().execute();  // наполняем данными ListView из базы

  }

	// ПОИСК В ListView
	private void UpdateShow(String filter) {
		// Rebuilds the index list from all names. A blank or all-space filter keeps every row;
		// otherwise matching ignores case, so filter "Ab" keeps "Cabinet" and drops "Box".
		show_list.clear();
		for(int i=0;i<mName.size();i++) {
			if (filter.trim().equals("")) show_list.add(i);
			else if (mName.get(i).toLowerCase().contains(filter.trim().toLowerCase())==true)
				show_list.add(i);
		}
		// The adapter is null until create_base finishes, so calls made before then only rebuild
		// the indices.
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}

	// создаем меню поиска 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.load_menu, menu);
		MenuItem item = menu.findItem(R.id.menu_search);
		SearchView sv = (SearchView) item.getActionView();
		sv.setQueryHint(getResources().getString(R.string.hint_mycollection));

		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String filter) {
				// Filtering before create_base finishes could read lists that are still being
				// filled, so changes are ignored until load_base is set.
				if(load_base)
					UpdateShow(filter);
				// Typing only filters; returning true on submit consumes the search action, so
				// nothing else handles it.
				return false;
	}
			@Override
			public boolean onQueryTextSubmit(String filter) {
				return true;
	}
		});		return true;
	}
		// выбор диска
		private void ShowSD() {
			// list holds the labels shown and sdlist the matching path codes at the same index; 0
			// is internal, 1 external.
			final ArrayList<String> list = new ArrayList<String>();
			final ArrayList<Integer> sdlist = new ArrayList<Integer>();
			if(checkinternal) {
				list.add(getResources().getString(R.string.internal));
				sdlist.add(0);
			}
			if(checksd) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					list.add(getResources().getString(R.string.external));
					sdlist.add(1);
				}
			}
			CharSequence items[] = list.toArray(new String[list.size()]);
			// Preselects the last option. When no option is available the value is -1, a toast
			// explains it and path stays -1, so no database is loaded.
			TypeSelectPath = list.size()-1;
			if(TypeSelectPath<0)
			{
				Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_nopath), Toast.LENGTH_LONG).show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.base_path);
			// Not cancelable, so the user must pick a location or press cancel, which closes the
			// activity.
			builder.setCancelable(false);
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}});
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(TypeSelectPath>=0) {
						SharedPreferences.Editor e;
						e = mSettings.edit();
						// The chosen code is saved before loading, so the next launch skips this
						// dialog unless the check in onCreate resets it.
						e.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), sdlist.get(TypeSelectPath));
						e.commit();
						path=sdlist.get(TypeSelectPath);
					}
					if(path!=-1)
						new create_base().execute();  // наполняем данными ListView из базы
				}
			});
			builder.setSingleChoiceItems(items, TypeSelectPath, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TypeSelectPath = which;
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}


		// обработка нажатий меню
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Each branch starts a screen. Settings and ready-made catalogues are started for a result
		// so the list can be refreshed when they return, and the drawer is closed whatever item
		// was chosen.
		int id = item.getItemId();
		if (id == R.id.set) {
			// Snapshot used by the settings branch of onActivityResult to see whether the group
			// view preference changed.
			cur_bgroup=b_group;
			Intent o = new Intent(MainActivity.this, SettingActivity.class);
			startActivityForResult(o, MyCode.PICK_SETTING_REQUEST);
		} else if (id == R.id.mycol) {
			Intent o = new Intent(MainActivity.this, TableActivity.class);
			startActivity(o);
		}
	else if (id == R.id.search) {
			Intent o = new Intent(MainActivity.this, FindActivity.class);
			startActivity(o);
		} else if (id == R.id.mhelp)
		{
			Intent o = new Intent(MainActivity.this, AboutActivity.class);
			startActivity(o);
		}
		else if (id == R.id.vkontakt)
		{
			// Opens the URL held in the http_vk string resource in whatever app handles
			// ACTION_VIEW.
			Intent Vkontakt = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.http_vk)));
			startActivity(Vkontakt);
		}
		else if (id == R.id.readycatalog)
		{
			Intent Ready = new Intent(MainActivity.this, LoadActivity.class);  // передаем ID группы коллекций
			// Group id 0 is passed here and in the NEW_RESULT_OK branch.
			Ready.putExtra("an.osintsev.collector.id_group", 0);
			startActivityForResult(Ready, MyCode.LoadCatalog_REQUEST);
		}
		else if (id == R.id.google)
		{
			Intent o = new Intent(MainActivity.this, GoogleSignInActivity.class);
			startActivity(o);
		}
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true; }


	// наполнение данными
	private void fillData() {
		 // Called from create_base's background thread and directly on the UI thread from
		 // onActivityResult and get_xml. updateDataBase runs only here, before the database is
		 // opened.
		 try {
			 if(path==0)
				 dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME));
			 else
				 dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME),0);
			 dbOpenHelper.updateDataBase();
			 database = dbOpenHelper.openDataBase();


				// Fresh lists replace the old ones, so the adapter, which reads the activity
				// fields, sees only the newly loaded rows.
				mName = new ArrayList<String>();
				mAutor = new ArrayList<String>();
				mId = new ArrayList<Integer>();
				mFoto= new ArrayList<String>();
				madID= new ArrayList<String>();
				unID_col= new ArrayList<String>();
				mReadonly= new ArrayList<Integer>();
				maxcatalog=0;
				// Column names are looked up by name, so this select list must keep every column
				// read below.
				String sql="select _id,name,autor,foto,adID,readonly,unID from collections";
				if(sort==true)
					sql=sql+" order by name ASC";
				Cursor mCursor= database.rawQuery(sql,null);
				while (mCursor.moveToNext()) {
					mId.add( mCursor.getInt(mCursor.getColumnIndex("_id")));
					mReadonly.add( mCursor.getInt(mCursor.getColumnIndex("readonly")));
				// Null columns become "", so later equals and toString calls on these lists never
				// meet null.
				String name=mCursor.getString(mCursor.getColumnIndex("name"))!=null ? mCursor.getString(mCursor.getColumnIndex("name")) : "";
				mName.add( name);
				String autor=mCursor.getString(mCursor.getColumnIndex("autor"))!=null ? mCursor.getString(mCursor.getColumnIndex("autor")) : "";
				mAutor.add(autor);
				String foto=mCursor.getString(mCursor.getColumnIndex("foto"))!=null ? mCursor.getString(mCursor.getColumnIndex("foto")) : "";
				mFoto.add(foto);
				String IdA=mCursor.getString(mCursor.getColumnIndex("adID"))!=null ? mCursor.getString(mCursor.getColumnIndex("adID")) : "";
				madID.add(IdA);
				String unID_colc=mCursor.getString(mCursor.getColumnIndex("unID"))!=null ? mCursor.getString(mCursor.getColumnIndex("unID")) : "";
			 unID_col.add(unID_colc);
				// A row counts toward the add limit only when its unID is empty; the adapter shows
				// the pen icon on the same condition.
				if(unID_colc.equals(""))
					maxcatalog++;
				}
						mCursor.close();

			  }
			 catch(final Throwable e) {
				 // The error toast is posted to the UI thread because this method may be running
				 // on create_base's worker thread.
				 runOnUiThread(new Runnable()
				 {
					 public void run()
					 {
						 Toast.makeText(MainActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
					 }
				 });
			 }
		 // Closes the connection after both success and failure.
		 CloseDB();
	 }

	/**
	 * Writes the name, author and photo held at index pos back to the row whose id is
	 * mId.get(pos); the caller must update the lists first. Runs on the UI thread, so the toast is
	 * shown directly.
	 */
	private void SetCollection(int pos) {
		try {
			if(path==0)
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME));
			else
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME),0);
			database = dbOpenHelper.openDataBase();
			String sql="update collections set name=?,autor=?,foto=? WHERE _id="+Integer.toString(mId.get(pos));
			database.execSQL(sql, new Object[]{mName.get(pos).toString(), mAutor.get(pos).toString(), mFoto.get(pos).toString()});
		}
		catch (Throwable e)
		{
			Toast.makeText(MainActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}

	/**
	 * Same as SetCollection but writes only the photo path, used after picking or clearing an
	 * image.
	 */
	private void Updatefoto(int pos) {
		try {
			if(path==0)
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME));
			else
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME),0);
			database = dbOpenHelper.openDataBase();
			String sql="update collections set foto=? WHERE _id="+Integer.toString(mId.get(pos));
			database.execSQL(sql, new Object[]{mFoto.get(pos).toString()});
		}
		catch (Throwable e)
		{
			Toast.makeText(MainActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}
	// загрузка XML
	private void LoadXML(Uri uri) {
		// Runs on get_xml's worker thread. Each collections tag inserts a collection, each general
		// tag inserts a group under the latest collection, and each monet tag queues a row for the
		// latest group. For collections, general, monet, monet, general, monet it creates one
		// collection and two groups; the first two queued rows get the first group's id and the
		// last row the second.
		InputStream mIn=null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			try {
				mIn = getContentResolver().openInputStream(uri);
				Reader reader = new InputStreamReader(mIn);
				xpp.setInput(reader);
			} catch (final IOException ex) {
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						ex.printStackTrace();

					}
				});

			}

			int idgn = -1;
			// One Monet object is reused; each tag copies its current field values into a new
			// array, so later tags do not change queued rows.
			Monet m=new Monet();
			int idcol = -1;
			ArrayList<Object[]> query=new ArrayList<>();
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					if(xpp.getName().equals("collections")){
						String autorxml=xpp.getAttributeValue(null, "autor");
						// sort_collection must be an integer; a missing or non-numeric value
						// throws, and the outer catch ends the import with rows inserted so far
						// kept and no queued monet rows written.
						idcol = ACollection(xpp.getAttributeValue(null, "name"), autorxml,xpp.getAttributeValue(null,"foto"),Integer.parseInt(xpp.getAttributeValue(null,"sort_collection")));
					}

					if(xpp.getName().equals("general")){
						String name =xpp.getAttributeValue(null, "name");
						String date		 =xpp.getAttributeValue(null,"date");
						String foto			 =xpp.getAttributeValue(null,"foto");
						int sort		 =Integer.parseInt(xpp.getAttributeValue(null,"sort"));
						// A general tag before any collection, or after a failed insert, is
						// skipped and idgn keeps its previous value.
						if(idcol>=0)
							idgn = AGeneral(idcol, name,date,foto,sort);
					}
					if(xpp.getName().equals("monet")){

						m.name =xpp.getAttributeValue(null, "name");
						m.year =xpp.getAttributeValue(null, "year");
						m.nominal =xpp.getAttributeValue(null, "nominal");
						m.dvor =xpp.getAttributeValue(null,"dvor");
						m.price =xpp.getAttributeValue(null,"price");
						m.img_revers =xpp.getAttributeValue(null,"img_revers");
						m.img_avers =xpp.getAttributeValue(null,"img_avers");
						m.size =xpp.getAttributeValue(null,"size");
						m.massa =xpp.getAttributeValue(null,"massa");
						m.diametr =xpp.getAttributeValue(null,"diametr");
						m.tolshcina =xpp.getAttributeValue(null,"tolshcina");
						m.edge =xpp.getAttributeValue(null,"edge");
						m.splav =xpp.getAttributeValue(null,"splav");
						m.tiraz =xpp.getAttributeValue(null,"tiraz");
						m.katalog =xpp.getAttributeValue(null,"katalog");
						m.datevipusk =xpp.getAttributeValue(null,"datevipusk");
						m.reverslegend =xpp.getAttributeValue(null,"reverslegend");
						m.aversgend =xpp.getAttributeValue(null,"aversgend");
						m.info =xpp.getAttributeValue(null,"info");
						m.memo1 =xpp.getAttributeValue(null,"memo1");
						m.memo2 =xpp.getAttributeValue(null,"memo2");
						m.myprice =xpp.getAttributeValue(null,"myprice");
						m.raritet =xpp.getAttributeValue(null,"raritet");
						// Missing or empty raritet and nominal default to "0"; the other
						// attributes may stay null.
						if(m.raritet==null || m.raritet.equals(""))
							m.raritet="0";
						if(m.nominal==null || m.nominal.equals(""))
							m.nominal="0";
						m.http =xpp.getAttributeValue(null,"http");

						// The array order must match the column order of the INSERT in AMonet, for
						// example edge goes to gurt and reverslegend to revers.
						query.add(new Object[]{idgn,m.name,m.year,m.dvor,m.price,m.nominal,m.img_revers,m.img_avers,m.size,m.massa,m.diametr,m.tolshcina,m.edge,m.katalog,m.datevipusk,m.reverslegend,m.aversgend,m.info,m.memo1,m.memo2,m.splav,m.tiraz,m.myprice,m.raritet,m.http});
					}}
				xpp.next();
			}
			// All monet rows are written in one AMonet call after the whole document has been
			// read.
			if(query.size()>0)
				AMonet(query);
		} catch (final Throwable e) {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(MainActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		// The stream is closed after both success and failure.
		try { if(mIn!=null) mIn.close(); } catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * Inserts one collection and returns its _id, or -1 on failure. last_insert_rowid is read on
	 * the same connection before CloseDB because each helper opens a new connection.
	 */
	private int ACollection(String name,String autor_name,String foto,int sort) {
		int id=-1;
		try {
			if(path==0)
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME));
			else
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME),0);
			database = dbOpenHelper.openDataBase();
			// sort is an int, so it is concatenated; the text values go through placeholders.
			String sql="INSERT INTO collections(name,autor,foto,sort) VALUES (?,?,?,"+Integer.toString(sort)+");";
			database.execSQL(sql, new Object[]{name, autor_name, foto});
			Cursor mCursor= database.rawQuery("SELECT _id FROM collections WHERE rowid=last_insert_rowid();",null);
			while (mCursor.moveToNext()) {
				id=mCursor.getInt(mCursor.getColumnIndex("_id"));
			}
			mCursor.close();
		}
		catch (final Throwable e) {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(MainActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		CloseDB();
		return id;
	}

	/**
	 * Inserts one group row linked to collection idcol and returns its _id the same way as
	 * ACollection, or -1 on failure.
	 */
	private int AGeneral(int idcol,String name,String date,String foto,int sort) {
		int id=-1;
		try {
			if(path==0)
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME));
			else
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME),0);
			database = dbOpenHelper.openDataBase();
			String sql="INSERT INTO general(id_collection,name,date,foto,sort) VALUES ("+Integer.toString(idcol)+",?,?,?,"+Integer.toString(sort)+");";
			database.execSQL(sql, new Object[]{name, date, foto});
			Cursor mCursor= database.rawQuery("SELECT _id FROM general WHERE rowid=last_insert_rowid();",null);
			while (mCursor.moveToNext()) {
				id=mCursor.getInt(mCursor.getColumnIndex("_id"));
			}
			mCursor.close();
		}
		catch (final Throwable e) {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(MainActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		CloseDB();
		return id;
	}

	/**
	 * Each array is one statement with 25 placeholders; if a row fails, the loop stops and rows
	 * before it stay in the table.
	 */
	private void AMonet(ArrayList<Object[]> in) {
		try {
			if(path==0)
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME));
			else
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME),0);
			database = dbOpenHelper.openDataBase();
			for(int i=0;i<in.size();i++) {
				database.execSQL("INSERT INTO monets(id_general,name,year,dvor,price,nominal,pic_revers,pic_avers,size,massa,diametr,tolshcina,gurt,katalog,date_vipusk,revers,avers,info,memo1,memo2,splav,tiraz,myprice,raritet,http) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", in.get(i));
			}
		}
		catch (final Throwable e) {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(MainActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		CloseDB();
	}

	/**
	 * Inserts a collection created in CollectionEdit; it is not given a sort value. Runs on the UI
	 * thread, so the toast is direct.
	 */
	private void AddCollection(String name,String autor_name,String foto) {
			try {
				if (path == 0)
					dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME));
				else
					dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME), 0);
				database = dbOpenHelper.openDataBase();
				String sql = "INSERT INTO collections(name,autor,foto) VALUES (?,?,?);";
				database.execSQL(sql, new Object[]{name, autor_name, foto});
			} catch (Throwable e) {
				Toast.makeText(MainActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
			}
			CloseDB();

	}

	/**
	 * Deletes the collection row with this database id (not a list index).
	 */
	private void DelCollection(int id) {
		try {
			if(path==0)
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME));
			else
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME),0);
			database = dbOpenHelper.openDataBase();
			String sql="DELETE FROM collections WHERE _id="+Integer.toString(id);
			database.execSQL(sql);
		}
		catch (Throwable e)
		{
			Toast.makeText(MainActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}

	/**
	 * Clears readonly and unID so the row becomes editable and counts toward maxcatalog at the
	 * next fillData; the caller updates the lists itself.
	 */
	private void ReadonlyCollection(int id) {
		try {
			if(path==0)
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME));
			else
				dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME),0);
			database = dbOpenHelper.openDataBase();
			String sql="update  collections set readonly=0, unID='' WHERE _id="+Integer.toString(id);
			database.execSQL(sql);
		}
		catch (Throwable e)
		{
			Toast.makeText(MainActivity.this, getResources().getString(R.string.errordb) + e.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}

	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id)
		{
			// The clicked position indexes show_list, which gives the index into the parallel
			// lists.
			final int pos=show_list.get(position);
			if(b_list) {
				Intent io = new Intent(MainActivity.this, SeriesActivity.class);  // передаем ID коллекции
				io.putExtra("an.osintsev.collector.id_collection", mId.get(pos));
				io.putExtra("an.osintsev.collector.readonly", mReadonly.get(pos));
				io.putExtra("an.osintsev.collector.inseries_name", mName.get(pos).toString());
				io.putExtra("an.osintsev.collector.adID", madID.get(pos).toString());
				startActivity(io);
			}
			else
				Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_original), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Sends the name and real list index to EditeMain; the PICK_EditCatalog_REQUEST branch reads
	 * back the index and an edit code.
	 */
	private AdapterView.OnItemLongClickListener gridviewOnItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		public boolean onItemLongClick(AdapterView<?> parent, View view,
									   int position, long id)
		{

			if(editemode) {
				if(b_list) {
					final int pos=show_list.get(position);
					Intent io = new Intent(MainActivity.this, EditeMain.class);
					io.putExtra("an.osintsev.collector.name", mName.get(pos).toString());
					io.putExtra("an.osintsev.collector.position", pos);
					startActivityForResult(io, MyCode.PICK_EditCatalog_REQUEST);}
				else
					Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_original), Toast.LENGTH_LONG).show();
			}
				// Shown only outside edit mode. Returning true consumes the long press so no item
				// click follows.
				if(!editemode)
					Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_editemode), Toast.LENGTH_LONG).show();
			return true; }
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The checks below are separate ifs, so one result can reach more than one branch, for
		// example LoadFile_REQUEST_CODE.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==MyCode.PICK_SETTING_REQUEST) {
			b_group = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWGROUP), false);
			// A changed group setting restarts into MainActivity or GroupActivity and finishes
			// this one; the lines after still run for this instance.
			if (cur_bgroup != b_group) {
				Intent i;
				if (!b_group)
					i = new Intent(MainActivity.this, MainActivity.class);
				else
					i = new Intent(MainActivity.this, GroupActivity.class);
				startActivity(i);
				finish();
			}
			editemode = sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITECHECK), true);
			sort = sp.getBoolean(getString(R.string.APP_PREFERENCES_SORTCHECK), false);
			fillData();
			UpdateShow("");
	}
		if((requestCode==MyCode.PICK_EditCatalog_REQUEST)&&(data!=null)){
			int edit=data.getIntExtra("an.osintsev.collector.edit",-1);
			final int pos=data.getIntExtra("an.osintsev.collector.position",-1);
			// Edit codes: 1 asks before deleting, 0 edits the header, 3 exports to XML. Both a
			// code and an index are required.
			if((edit!=-1)&&(pos>=0)) {
				// удаление
				if(edit==1) {
					AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
							.setTitle(getResources().getString(R.string.delete)+": "+mName.get(pos).toString())
							.setMessage(getResources().getString(R.string.msg_del))
							.setNegativeButton(android.R.string.no, null)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which)
								{
									// теперь удаляем в таблице 
									DelCollection(mId.get(pos));
									// Deleting reloads from the database and clears the filter, so
									// show_list matches the new list sizes.
									fillData();
									UpdateShow("");
								}})
							.create();
					dialog.show();
				}
				// редактирование шапки
				if(edit==0) {
					// Rows with readonly 0 open CollectionEdit in both modes; a readonly row only
					// shows a message while mozg is false, and with mozg true can be unlocked
					// after confirmation.
					if(!mozg) {
						if(mReadonly.get(pos)==0) {
							Intent io = new Intent(MainActivity.this, CollectionEdit.class);
							io.putExtra("an.osintsev.collector.name", mName.get(pos).toString());
							io.putExtra("an.osintsev.collector.description", mAutor.get(pos).toString());
							io.putExtra("an.osintsev.collector.foto", mFoto.get(pos).toString());
							io.putExtra("an.osintsev.collector.position", pos);
							io.putExtra("an.osintsev.collector.code",0);
							startActivityForResult(io, MyCode.PICK_CatalogAdd_REQUEST);
						}
						else
							Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG).show();
					}
					else
					{
						if(mReadonly.get(pos)==0) {
							Intent io = new Intent(MainActivity.this, CollectionEdit.class);
							io.putExtra("an.osintsev.collector.name", mName.get(pos).toString());
							io.putExtra("an.osintsev.collector.description", mAutor.get(pos).toString());
							io.putExtra("an.osintsev.collector.foto", mFoto.get(pos).toString());
							io.putExtra("an.osintsev.collector.position", pos);
							io.putExtra("an.osintsev.collector.code",0);
							startActivityForResult(io, MyCode.PICK_CatalogAdd_REQUEST);
						}
						else {
							AlertDialog d=new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.readonlydialog))
									.setMessage(getResources().getString(R.string.msg_readonlydialog))
									.setNegativeButton(android.R.string.no,null)
									.setPositiveButton(android.R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialogInterface,int which)
												{
													ReadonlyCollection(mId.get(pos));
													// Mirrors ReadonlyCollection's update in the lists
													// so the pen icon appears without a reload.
													mReadonly.set(pos,0);
													unID_col.set(pos,"");
													if(mAdapter!=null)
														mAdapter.notifyDataSetChanged();
												}
											})
									.create();
							d.show();

						}
					}}
				// Сохранение
				if(edit==3) {
					if (mReadonly.get(pos)==0) {
						Intent intf = new Intent(MainActivity.this, SaveXML.class);
						// The extra named position carries the database id here, not a list index.
						intf.putExtra("an.osintsev.collector.position", mId.get(pos));
						startActivity(intf);
					}
					else
						Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_readonly), Toast.LENGTH_LONG).show();
				}
				if(mAdapter!=null)
				mAdapter.notifyDataSetChanged();
			}
		}

		if((requestCode==MyCode.PICK_CatalogAdd_REQUEST)&&(data!=null)) {
			// CollectionEdit returns 11 after editing an existing row (with its index) and 12
			// after creating one.
			if(resultCode == 11) {
				int id_pos=data.getIntExtra("an.osintsev.collector.position", -1);
				String mname = data.getStringExtra("an.osintsev.collector.name");
				String autor =  data.getStringExtra("an.osintsev.collector.description");
				final String foto = data.getStringExtra("an.osintsev.collector.foto");
				if (id_pos >= 0) {
					// The index is checked against the list size before writing, since the lists
					// may have been reloaded while the editor was open.
					if(id_pos<mId.size()) {
						mName.set(id_pos, mname);
						mAutor.set(id_pos, autor);
						mFoto.set(id_pos, foto);
						SetCollection(id_pos);
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
					}
				}

			}
				// A new row has no list index yet, so it is inserted and the lists are reloaded.
				if(resultCode==12){
					AddCollection(data.getStringExtra("an.osintsev.collector.name"),data.getStringExtra("an.osintsev.collector.description"),data.getStringExtra("an.osintsev.collector.foto"));
					fillData();
					UpdateShow("");
				}
			}

			// добавление новых 
		if((requestCode==MyCode.PICK_CatalogAdd_REQUEST)&&(resultCode==MyCode.NEW_RESULT_OK)&&(data!=null)){
			int myresult =data.getIntExtra("an.osintsev.collector.newedit", -1);
			if(myresult==0) {
				Intent io = new Intent(MainActivity.this, CollectionEdit.class);
				io.putExtra("an.osintsev.collector.name","");
				io.putExtra("an.osintsev.collector.description","");
				io.putExtra("an.osintsev.collector.foto","");
				io.putExtra("an.osintsev.collector.position",-1);
				io.putExtra("an.osintsev.collector.code",1);
				startActivityForResult(io, MyCode.PICK_CatalogAdd_REQUEST);
			}
			if(myresult==1) {
				Intent choose = new Intent();
				choose.setAction(Intent.ACTION_OPEN_DOCUMENT);
				choose.addCategory(Intent.CATEGORY_OPENABLE);
				choose.setType("text/xml");

				startActivityForResult(choose, MyCode.LoadFile_REQUEST_CODE);
			}
			if(myresult==2) {
				// загрузка базы
				Intent Ready = new Intent(MainActivity.this, LoadActivity.class);  // передаем ID группы коллекций
				Ready.putExtra("an.osintsev.collector.id_group", 0);
				startActivityForResult(Ready, MyCode.LoadCatalog_REQUEST);
			}
		}

		// The picked XML is imported on get_xml's worker thread; the reload happens in its
		// onPostExecute.
		if((requestCode==MyCode.LoadFile_REQUEST_CODE)&&(resultCode==RESULT_OK)&&(data!=null)){
				try {
					new get_xml().execute(data.getData());
				}
				catch(Throwable e)
				{
					Toast.makeText(MainActivity.this, getResources().getString(R.string.errorloadxml)+e.toString(), Toast.LENGTH_LONG).show();
				}
			}

		// Rereads mozg after FullVersion returns and hides the second button once it is true.
		if((requestCode==4001)||(requestCode==4002)) {
			mozg=mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
			if(mozg) {
				if(fabByi!=null)
					fabByi.setVisibility(View.GONE);
			}
		}
			if((requestCode==MyCode.IMAGE_REQUEST_GROUP)&&(data!=null)&&(resultCode==MyCode.SET_IMAGE_RESULT_OK)){
				int setimage=data.getIntExtra("an.osintsev.collector.setimage",-1);
				// 0 picks a new image for cur_position, 1 clears it; other values do nothing.
				switch(setimage) {
					case 0: {
						folder_revers();
						break;
					}
					case 1:
					{

						clean_revers();
						break;
					}
				}
				}
		if((requestCode==MyCode.LoadCatalog_REQUEST)&&(resultCode==RESULT_OK)&&(data!=null)){
			fillData();
			UpdateShow("");
			}
			// Copies the picked document through FileUtil.from and stores the copy's path; if the
			// copy fails, an empty path is stored, which hides the image.
			if((requestCode==MyCode.LoadFile_REQUEST_CODE)&&(data!=null)&&(resultCode==RESULT_OK)&&(cur_position>=0)){
				String path_file="";
				try {
					File f = FileUtil.from(this, data.getData());
					path_file=f.getPath();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mFoto.set(cur_position,path_file);
				Updatefoto(cur_position);
				if(mAdapter!=null)
					mAdapter.notifyDataSetChanged();
			}


	}

		/**
		 * Starts the document picker for images; the result arrives in onActivityResult under
		 * LoadFile_REQUEST_CODE.
		 */
		public void folder_revers() {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, MyCode.LoadFile_REQUEST_CODE);
		}

	/**
	 * Empties the photo path of the current row, saves it and redraws, so the row's image is
	 * hidden.
	 */
	public void clean_revers() {
		if(cur_position>=0) {
			mFoto.set(cur_position,"");
			Updatefoto(cur_position);

			if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Created in create_base's onPostExecute; null before that, hence the null checks before each
	 * refresh.
	 */
	private myAdapter mAdapter;

	

	private ListView gridview;
	private SQLiteDatabase database;
	/**
	 * mName starts empty so UpdateShow can run before the first fillData; the other lists stay
	 * null until fillData creates them.
	 */
	private ArrayList<String> mName=new ArrayList<>();
	private ArrayList<String> mAutor;
	private ArrayList<Integer> mId;
	private ArrayList<Integer> mReadonly;
	private ArrayList<String> madID;
	private ArrayList<String> unID_col;

	private ArrayList<String> mFoto;

	private ExternalDbOpenHelper dbOpenHelper;

	/**
	 * Holds the row views found once at inflate time and reused through the view tag; year shows
	 * the author text.
	 */
	static class ViewHolderMain {
		TextView name;
		TextView year;
		ImageView iconcollections;
		ImageView iconpen;

	}

	/**
	 * Exposes only the rows listed in show_list; getItem and getItemId return the display position
	 * itself.
	 */
	public class myAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			this.mLayoutInflater = LayoutInflater.from(context);
		}

		//Return the size of the show_list list.
		public int getCount() {
			return MainActivity.this.show_list.size();
		}

		//Return the value at position.
		public Object getItem(int pos) {
			return pos;
		}

		/**
		 * Indexes mName directly, not through show_list.
		 */
		public String getString(int pos) {
			return mName.get(pos).toString();
		}

		//Return the id.
		public long getItemId(int pos) {
			return pos;
		}

		//Return the view.
		public View getView(int pos, View inView, ViewGroup parent) {
			View v = inView; // Reuse the view if v is not null
			MainActivity.ViewHolderMain holder;

			if (v == null) {
				// New row views are inflated and given a holder; a recycled view returns its
				// holder from the tag.
				v = mLayoutInflater.inflate(R.layout.activity_colection, null);
				holder = new MainActivity.ViewHolderMain();
			holder.name = (TextView) v.findViewById(R.id.nameTable);
			holder.year = (TextView) v.findViewById(R.id.yearTable);
				holder.iconcollections = (ImageView) v.findViewById(R.id.iconcollections);
				holder.iconpen = (ImageView) v.findViewById(R.id.iconpen);
				v.setTag(holder);
			}
			else {
				holder = (MainActivity.ViewHolderMain) v.getTag();
			}

			// Maps the display position to the index into the parallel lists.
			final int pos_i=MainActivity.this.show_list.get(pos);

			holder.name.setText(mName.get(pos_i).toString());
			holder.year.setText(mAutor.get(pos_i).toString());
			// An empty author hides its line so the row does not keep a blank gap.
			if(mAutor.get(pos_i).toString().equals(""))
				holder.year.setVisibility(View.GONE);
			else
				holder.year.setVisibility(View.VISIBLE);

			// A non-empty photo path or URI is loaded with Glide; an empty one hides the image
			// view.
			if(!mFoto.get(pos_i).toString().equals(""))
			{
				holder.iconcollections.setVisibility(View.VISIBLE);
				Glide.with(MainActivity.this)
						.load(mFoto.get(pos_i))
						.into(holder.iconcollections);
			}
			else
				holder.iconcollections.setVisibility(View.GONE);

			// The pen icon shows only for rows with an empty unID, the rows counted in maxcatalog.
			if(!unID_col.get(pos_i).toString().equals(""))
				holder.iconpen.setVisibility(View.GONE);
			else
				holder.iconpen.setVisibility(View.VISIBLE);

			return v;
		}
	}

		 // создаем базу
		private class create_base extends AsyncTask<Void, Void, Void> {
			/**
			 * Shown in onPreExecute and dismissed in onPostExecute. fillData runs in
			 * doInBackground, then onPostExecute attaches the adapter and listeners on the UI
			 * thread and sets load_base.
			 */
			ProgressDialog WaitingDialog;

			protected void onPreExecute() {
				WaitingDialog =ProgressDialog.show(MainActivity.this, getResources().getString(R.string.createhead),
						getResources().getString(R.string.createbody), true);
			}

			protected void onPostExecute(Void unused) {
				WaitingDialog.dismiss();
				mAdapter = new MainActivity.myAdapter(MainActivity.this);
				gridview.setAdapter(mAdapter);
				gridview.setOnItemClickListener(gridviewOnItemClickListener);

				gridview.setOnItemLongClickListener(gridviewOnItemLongClickListener);
				load_base=true;
				// Shows all rows, since no filter has been applied yet.
				UpdateShow("");

			}

			protected Void doInBackground(Void... params) {
				// создаем и заполняем таблицы ListView
				fillData();
				return null;
			}
		}

		/**
		 * Imports the XML document in doInBackground, then dismisses the dialog and reloads the
		 * list on the UI thread.
		 */
		private class get_xml extends AsyncTask<Uri, Void, Void> {
			ProgressDialog WaitingDialog;

			protected void onPreExecute() {
				WaitingDialog =ProgressDialog.show(MainActivity.this, getResources().getString(R.string.createhead),
						getResources().getString(R.string.xmlbody), true);
			}

			protected void onPostExecute(Void unused) {
				if(WaitingDialog!=null)
				{
					if(WaitingDialog.isShowing())
						WaitingDialog.dismiss();
				}
				fillData();
				UpdateShow("");
			}

			protected Void doInBackground(Uri... params) {
				Uri uri=null;
				// With no argument the uri stays null and LoadXML's error handling reports the
				// failure.
				if(params.length>0)
					uri = params[0];
				LoadXML(uri);
				return null;
			}
		}
		 /**
		  * Returns the DATA column of the first row of the content query, or null when the loader
		  * gives no cursor.
		  */
		 public String getRealPathFromURI(Uri contentUri)
		 {

			 String[] proj = {MediaStore.Images.Media.DATA};
			 CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
			 Cursor cursor = loader.loadInBackground();
			 String result = null;
			 if (null != cursor) {
				 int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				 cursor.moveToFirst();
				 result = cursor.getString(column_index);
			 }

			 return result;
		 }

	 /**
	  * Closes the connection, then the helper, and nulls both so the next helper call starts
	  * fresh; does nothing when both are already null.
	  */
	 public void CloseDB(){
		 if (this.database != null) {
			 this.database.close();
			 database = null;
		 }
		 if(dbOpenHelper!=null) {
			 dbOpenHelper.close();
			 dbOpenHelper = null;
				 }

		}

	/**
	 * Back first closes an open drawer; only with the drawer closed does it leave the activity.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}
}
