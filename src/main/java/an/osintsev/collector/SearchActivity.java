/*
 * Shows the coins matched by a search as a list read from a local SQLite database, and lets the
 * user change each coin's count, quality, comment and own price, delete or edit a coin, and export
 * the list to an .xls file. onCreate reads the settings and starts create_base, which runs
 * fillData on a worker thread to fill a set of parallel lists, then builds myAdapter over those
 * lists. Row controls open other activities with startActivityForResult, using the row position as
 * the request code. onActivityResult branches on the result code, updates the matching list entry
 * and the database, and refreshes the adapter. Each database method creates its own helper in the
 * shared dbOpenHelper/database fields and ends with CloseDB. The methods are synchronized on the
 * activity, so one cannot close a connection another is still using.
 */
package an.osintsev.collector;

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

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class SearchActivity extends AppCompatActivity {
	/**
	 * Tail of the SELECT statement, taken from the launching Intent and appended as is to
	 * R.string.Query in fillData.
	 */
	String sql_query;
	/**
	 * Shared by every database method: each one assigns a new helper and connection here, and
	 * CloseDB resets both to null afterwards.
	 */
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
	private myAdapter mAdapter;
	/**
	 * The lists from here to s_myprice run in parallel: index i in each of them describes list row
	 * i. fillData adds exactly one entry per cursor row to each list, and the adapter's position
	 * is that index.
	 */
	private ArrayList<String> namelist;
	private ArrayList<String> dvor;
	private ArrayList<String> year;
	private ArrayList<String> price;
	private ArrayList<String> img_revers;
	/**
	 * Database _id of each row, used as the key in the UPDATE and DELETE statements.
	 */
	private ArrayList<Integer> idlist;
	/**
	 * Per-row id_general value, passed on to MonetEdit when a record is edited.
	 */
	private ArrayList<Integer> id_generallist;
	/**
	 * Coin count per row, from the "value" column; it picks the count button background and
	 * whether the quality icon is shown.
	 */
	private ArrayList<Integer> nnmonet;
	/**
	 * Rarity code per row: 1, 2 and 3 select their own background and price colour, and any other
	 * value uses the default.
	 */
	private ArrayList<Integer> raritet;
	/**
	 * Quality per row as a bit field; the row's quality level comes from the highest bit set that
	 * is listed in mask.
	 */
	private ArrayList<Integer> nquality;
	private ArrayList<String> s_comment;
	private ArrayList<String> s_myprice;
	/**
	 * Nine single-bit masks; mask[a] stands for quality level a+1. For example, quality 0x0005 has
	 * bits 0 and 2 set, so the loops over mask end with level 3.
	 */
	private int[] mask = {0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080, 0x0100}; 	
	/**
	 * Read again from the default preferences in onCreate; this value only covers the time before
	 * that.
	 */
	boolean editemode = true; //Включить или отключить возможность редактировать монеты
	boolean showprice = true;
	/**
	 * When true, onCreate skips loading the banner ad.
	 */
	boolean mozg = false;
	boolean b_quality = true;
	boolean b_nalichie = true;
	boolean b_dvor = true;
	boolean b_year = true;
	boolean b_comment = true;
	boolean b_priceedite = true;
	/**
	 * Chooses the row layout in getView: true inflates item_monet, false inflates item_monet2.
	 */
	boolean b_typelist = true;
	private SharedPreferences mSettings;
	/**
	 * Database location switch read from the app preferences: 0 selects the two-argument
	 * ExternalDbOpenHelper constructor, and any other value (including the default -1) selects the
	 * three-argument one.
	 */
	private int path = -1;
	/**
	 * Default preferences that hold the display toggles; mSettings holds the app-level
	 * preferences.
	 */
	private SharedPreferences sp;

	//Создание внтреннего класса для адаптера
	public class myAdapter extends BaseAdapter {
		/**
		 * The adapter reads the activity's parallel lists directly, so swapping or changing them
		 * followed by notifyDataSetChanged is enough to redraw.
		 */
		private LayoutInflater mLayoutInflater;
		// конструктор
		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		//Вернуть кол-во позиций в списке
		public int getCountRazdel() {
			// All lists have the same length, so idlist's size is the row count; it is 0 when the
			// query returned nothing or fillData failed.
			return idlist.size();
		}

		public int getCount() {
			return getCountRazdel();
		}
		public Object getItem(int position) {
			// The position itself is the item, since row data is looked up by index in the lists.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		//Возврат имени
		public String getString(int i) {
			return namelist.get(i).toString();
		}


		/**
		 * Recycled views keep the state of the row they last showed, so every visibility, image,
		 * text and listener below is set on every call, not just when the view is inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			final ViewHolderSearch holder;
			// A new view is inflated only when the list has no recycled one to offer; its child
			// views are looked up once and cached in the holder.
			if (view == null) {
				if(b_typelist) {
					view = mLayoutInflater.inflate(R.layout.item_monet, null);
				}
				else{
					view = mLayoutInflater.inflate(R.layout.item_monet2, null);
				}
				holder = new ViewHolderSearch();

				holder.ipen = (ImageView) view.findViewById(R.id.iconPensil);
				holder.image = (ImageView) view.findViewById(R.id.iconmonet);
				holder.iquality =(ImageView) view.findViewById(R.id.iconQuality);
				holder.icomment = (ImageView) view.findViewById(R.id.comment);
				holder.nmonet = (TextView) view.findViewById(R.id.namemonet);
				holder.nmon = (TextView) view.findViewById(R.id.nmonet);
				holder.myear = (TextView) view.findViewById(R.id.myear);
				holder.mdvor = (TextView) view.findViewById(R.id.namedvor);
				holder.pri = (TextView) view.findViewById(R.id.price);
				// Keeping the holder in the view's tag lets a reused view skip findViewById.
				view.setTag(holder);
			} else {
				holder = (ViewHolderSearch) view.getTag();
			}
			// если указано что редактировать цены отключено, убирать ее
			if(!b_priceedite) {
				holder.ipen.setVisibility(View.GONE);
			}
			else{
				holder.ipen.setVisibility(View.VISIBLE);
			}
			// Opens EditePrice with the own price if one is set, otherwise the catalogue price.
			// The request code is the row position, so the result (code 15) can update s_myprice
			// at that index.
			holder.ipen.setOnClickListener(new View.OnClickListener()  {
				@Override
				public void onClick(View v) {
					//Редактировать цену
					String string_getmyprice="";
					String string_price="";
					// fillData stores "" instead of null, so the price string here is at least
					// empty.
					if(price.get(position).toString()!=null){string_price=price.get(position).toString();} else {string_price="";}
					// Example: own price "" and catalogue price "150" sends "150"; own price "200"
					// sends "200".
					if(!s_myprice.get(position).equals("")){string_getmyprice=s_myprice.get(position).toString();} else {string_getmyprice=string_price;}
					Intent i = new Intent(SearchActivity.this, EditePrice.class);
					// Помещаем цену в интент
					i.putExtra("an.osintsev.collector.edite", string_getmyprice);
					// The coin description shown by the editor is the name followed by the year.
					i.putExtra("an.osintsev.collector.name_monet", namelist.get(position).toString()+" "+year.get(position).toString());//Описание монеты
					// запускаем EditePrice
					startActivityForResult(i, position);
				

				}
			});
			
			//Комментарий
			if(s_comment.get(position)!=null) {
				// A filled notepad marks a non-empty comment; an empty or null comment gets the
				// blank icon.
				if (!s_comment.get(position).toString().equals("")) {
					holder.icomment.setImageResource(R.drawable.notepad);
				} else {
					holder.icomment.setImageResource(R.drawable.notepad_wb);
				}
			}
			else{
				holder.icomment.setImageResource(R.drawable.notepad_wb);
			}
			// When comments are disabled the icon is only made INVISIBLE, so it still takes its
			// space in the row.
			if(b_comment) {
				holder.icomment.setVisibility(View.VISIBLE);
				holder.icomment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String comment;
						//редактировать_комент
						if (s_comment.get(position) != null) {
							comment = s_comment.get(position).toString();
						} else {
							comment = "";
						}
						// создаем объяект Intent для запуска AddCommentActivity
						Intent i = new Intent(SearchActivity.this, AddCommentActivity.class);
						// Помещаем комментарий в интент
						i.putExtra("an.osintsev.collector.comment", comment);
						// Result code 22 comes back with the position as request code and replaces
						// s_comment at that index.
						i.putExtra("an.osintsev.collector.name_monet", namelist.get(position).toString()+" "+year.get(position).toString()+" "+dvor.get(position).toString());//Опсание монеты
						// запускаем AddCommentActivity
						startActivityForResult(i, position);


					}
				});
			}
			else{
				holder.icomment.setVisibility(View.INVISIBLE);
			}
			//Качество
			int C_Nquality=0;
			// Keeps overwriting C_Nquality, so the highest matching bit wins; quality 0 leaves it
			// at 0, which falls to the q_zero image.
			for(int a=0; a<mask.length; a++) {
				if((nquality.get(position)&mask[a])==mask[a]) {
					C_Nquality=(a+1);
				}
			}
			switch (C_Nquality){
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
			//Если кол-во больше 0, тогда можно изменить значение, если 0 тогда выбитие критерия. Если качество убкрыто настройками, тогда тоже
			if((b_quality)&&((nnmonet.get(position)>0)||(!b_nalichie))) {
				holder.iquality.setVisibility(View.VISIBLE);
				holder.iquality.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//Добавить качество
						Intent i;
						// создаем объяект Intent для запуска AddQualityActivity
						i = new Intent(SearchActivity.this, AddQualityActivity.class);
						// Помещаем значение в интент
						i.putExtra("an.osintsev.collector.quality", nquality.get(position));
						// The quality dialog gets the raw bit field, and its result (code 21) is
						// stored back unchanged.
						i.putExtra("an.osintsev.collector.name_monet", namelist.get(position).toString() + " " + year.get(position).toString() + " " + dvor.get(position).toString());//Опсание монеты
						// запускаем AddQualityActivity
						startActivityForResult(i, position);

					}
				});
			}
			else{
				holder.iquality.setVisibility(View.INVISIBLE);
			}
			// Opens the full card for this database id; result code 11 or MoveMonet_RESULT_OK from
			// it reloads the whole list.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Просмотр монеты полностью
					// создаем объяект Intent для запуска FullMonetActivity
					Intent i = new Intent(SearchActivity.this, FullMonetActivity.class);
					// Помещаем id монеты в интент
					i.putExtra("an.osintsev.collector.id_monet", idlist.get(position));
					// запускаем FullMonetActivity
					startActivityForResult(i, position);

				}
			});
			//Управление кол-вом монет
			if(b_nalichie){
				// The count button opens AddMonetActivity; its result code 20 returns the new
				// count for this position.
				holder.nmon.setVisibility(View.VISIBLE);
				holder.nmon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//Количеcтво. Диалоговое окно
						Intent i;

						// создаем объяект Intent для запуска AddMonetActivity
						i = new Intent(SearchActivity.this, AddMonetActivity.class);

						// Помещаем количество монеты в интент
						i.putExtra("an.osintsev.collector.kol_monet", nnmonet.get(position));
						i.putExtra("an.osintsev.collector.name_monet", namelist.get(position).toString()+" "+year.get(position).toString()+" "+dvor.get(position).toString());//Опсание монеты
						// запускаем AddMonetActivity
						startActivityForResult(i, position);


					}
				});
			}
			else{
				// GONE takes the count button out of the layout entirely, unlike the INVISIBLE
				// used for the other icons.
				holder.nmon.setVisibility(View.GONE);
			}
			holder.nmonet.setText(namelist.get(position).toString());
			if(b_year){
				holder.myear.setVisibility(View.VISIBLE);
				holder.myear.setText(year.get(position).toString());
			}
			else{
				holder.myear.setVisibility(View.GONE);
			}
			if(b_dvor){
				holder.mdvor.setVisibility(View.VISIBLE);
				if(dvor.get(position)!=null) {
					holder.mdvor.setText(dvor.get(position).toString());
				}
				else{
					holder.mdvor.setText("");
				}
			}
			else{
				holder.mdvor.setVisibility(View.GONE);
			}
			// The three checks below cover all values of the count, so exactly one background is
			// set: above 1, below 1, or exactly 1.
			holder.nmon.setText(nnmonet.get(position).toString());
			if(nnmonet.get(position)>1) {
				holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
			}
			if(nnmonet.get(position)<1) {
				holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
			}
			if(nnmonet.get(position)==1) {
				holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
			}
			// Rarity sets the image background and the price text and colour; the colour may be
			// overridden further down by the own-price check.
			switch(raritet.get(position)){
				case 1:
					holder.image.setBackgroundResource(R.drawable.image2);
					holder.pri.setText(getResources().getString(R.string.price)+" "+GetPrice(price.get(position).toString(),s_myprice.get(position).toString()));
					holder.pri.setTextColor(getResources().getColor(R.color.BYellow));
					break;
				case 2:
					holder.image.setBackgroundResource(R.drawable.image3);
					//Если цена равна 0 и своя цена не задана, тогда выводить цену раритета
					if((price.get(position).equals("0"))&&(s_myprice.get(position).equals(""))){
						// Rarity 2 with catalogue price "0" and no own price shows the rarity
						// price text instead of a number.
						holder.pri.setText(getResources().getString(R.string.price_rar));
					}
					else{
						holder.pri.setText(getResources().getString(R.string.price)+" "+GetPrice(price.get(position).toString(),s_myprice.get(position).toString()));
					}
					holder.pri.setTextColor(getResources().getColor(R.color.raritet2));

					break;
				case 3:
					holder.image.setBackgroundResource(R.drawable.image4);
					holder.pri.setText(getResources().getString(R.string.price)+" "+GetPrice(price.get(position).toString(),s_myprice.get(position).toString()));
					holder.pri.setTextColor(getResources().getColor(R.color.Black));

					break;
				default:
					holder.image.setBackgroundResource(R.drawable.image1);
					holder.pri.setText(getResources().getString(R.string.price) + " " + GetPrice(price.get(position).toString(),s_myprice.get(position).toString()));
					holder.pri.setTextColor(getResources().getColor(R.color.Black));
					break;
			}


			//Установка картинки. Если ее нет тогда записывается пустая литка
			if(!img_revers.get(position).toString().equals("")){
				//Установка фото.с помощью библиотеки Glide
				Glide.with(SearchActivity.this).load(img_revers.get(position)).into(holder.image);

			}
			else{
				//Устанавливаем картинку нофото
				Glide.with(SearchActivity.this).load("file:///android_asset/nofoto.gif").into(holder.image);

			}

			//Установка цвета если изменена цена
			if(!s_myprice.get(position).equals("")){
				// Runs after the rarity switch so that an own price always turns the price green,
				// whatever colour was set above.
				holder.pri.setTextColor(getResources().getColor(R.color.Green));
			}
			//Управление показом цен
			if(showprice){
				// INVISIBLE keeps the row height the same whether or not prices are shown.
				holder.pri.setVisibility(View.VISIBLE);
			}
			else{
				holder.pri.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// получаем ActionBar

		ActionBar actionBar = this.getSupportActionBar();
		// Enables the Up arrow, which onOptionsItemSelected handles as android.R.id.home by
		// finishing.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The layout has to be set before the banner lookup below and before create_base looks up
		// the list view.
		setContentView(R.layout.monet);

		//получаем сохраненные настройки
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
		// Ad display switch from the app preferences; false (the default) loads the banner.
		mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG),false);
		// Read before create_base starts, because every database method picks its helper
		// constructor from path.
		path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		//Определение возможности редактировать монеты
		editemode=sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITECHECK), true);
		//Получить сформированный запрос из списка поиск
		sql_query = this.getIntent().getStringExtra("an.osintsev.collector.sql_query");
		//Публикация рекламы
		if(!mozg) {
			// Any failure while setting up the banner is caught and ignored, so the search results
			// still load.
			try {
				final BannerAdView mAdViewyandex = (BannerAdView) this.findViewById(R.id.banner_view);
				mAdViewyandex.setAdUnitId(getResources().getString(R.string.yandex_mainbaner));
				// Size comes from getAdSize, which scales with the screen.
				mAdViewyandex.setAdSize(getAdSize());
				// Создание объекта запроса рекламы
				AdRequest adRequest = new AdRequest.Builder()

						.build();
				// Загрузка запроса баннера
				mAdViewyandex.loadAd(adRequest);
				// The banner is made visible once an ad arrives; if the activity has already been
				// destroyed by then, the ad view is destroyed instead.
				mAdViewyandex.setBannerAdEventListener(new BannerAdEventListener() {
					@Override
					public void onAdLoaded() {
						mAdViewyandex.setVisibility(View.VISIBLE);
						if (isDestroyed()) {
							// Destroy the ad.
							if (mAdViewyandex != null) {
								mAdViewyandex.destroy();
							}
						}
					}

					@Override
					public void onAdFailedToLoad(AdRequestError error) {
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
					public void onImpression(ImpressionData impressionData) {
					}


				});

			} catch (Throwable t) {

			}
		}

		//Определение возможности редактировать цены
		showprice=sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEPRICE), true);

		// Every display toggle except price editing defaults to true; b_priceedite defaults to
		// false, so the pen icon is hidden unless it is turned on.
		b_comment=sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT), true);
		b_quality=sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
		b_nalichie = sp.getBoolean(getString(R.string.APP_PREFERENCES_NALICHIE), true);
		b_dvor=sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEDVOR), true);
		b_year=sp.getBoolean(getString(R.string.APP_PREFERENCES_EDITEYEAR), true);
		b_priceedite = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE), false);
		//Создание БД
		new create_base().execute();

	}
	/**
	 * Converts the screen size from pixels to dp and asks for an inline banner of full width and
	 * one fifth of the height. Example: 1080×2340 px at density 3 gives 360×780 dp, so
	 * inlineSize(this, 360, 156).
	 */
	private BannerAdSize getAdSize() {
		// Определите ширину экрана в пикселях.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		int adWidthPixels = displayMetrics.widthPixels;


		// Получить адаптивный размер рекламы
		int adWidth = Math.round(adWidthPixels / density);
		int  height =  Math.round (displayMetrics.heightPixels / density);

		return BannerAdSize.inlineSize(this, adWidth, height/5);
	}
	// Классы ViewHolder(для хранения данных) для адаптеров
	static class ViewHolderSearch{
		/**
		 * Cached row views for myAdapter.getView; a holder is created once per inflated view.
		 */
		ImageView ipen;
		ImageView image;
		ImageView iquality;
		ImageView icomment;
		TextView nmonet;
		TextView nmon;
		TextView pri;
		TextView mdvor;
		TextView myear;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Обработка нажатий на кнопки панели прилоежния
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.mexcel:
				//Сохранение списка монет в формат xls excel
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("application/x-excel");
				// Получение текущей даты
				Calendar c = Calendar.getInstance();
				// Calendar.MONTH counts from 0, hence the +1. Example: day 5 of month index 2
				// gives the title "5_3_<year>.xls".
				String mes = Integer.toString(c.get(Calendar.MONTH) + 1);
				String date = c.get(Calendar.DAY_OF_MONTH)+"_"+mes+"_"+c.get(Calendar.YEAR)+".xls";
				intent.putExtra(Intent.EXTRA_TITLE, date);
				startActivityForResult(intent, MyCode.SaveFile_REQUEST_CODE);
				break;
		}

		return true;
	}
	//Формирование переменных массивов, заполнение данными и вывод их на экран
	private synchronized void fillData() {
		// Инициализация класса dbHelper
		try{
			//Инициализаци списка
			namelist= new ArrayList<String> ();
			// Fresh lists are assigned on every call instead of clearing the old ones, so a reload
			// replaces every row; the adapter picks them up because it reads the fields directly.
			dvor= new ArrayList<String> ();
			year= new ArrayList<String> ();
			price= new ArrayList<String> ();
			img_revers=new ArrayList<String> ();
			idlist = new ArrayList<Integer> ();
			id_generallist = new ArrayList<Integer> ();
			raritet = new ArrayList<Integer> ();
			nnmonet=new ArrayList<Integer> ();
			nquality=new ArrayList<Integer> ();
			s_comment=new ArrayList<String> ();
			s_myprice=new ArrayList<String> ();
			// Same helper choice as in every database method: path 0 selects the two-argument
			// constructor.
			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}
			else{
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}
			//Открытие соединения
			database = dbOpenHelper.openDataBase();



			// The statement is R.string.Query with the search tail from the Intent appended
			// directly.
			Cursor allDataCursor = database.rawQuery(getResources().getString(R.string.Query)+sql_query, null);
			// получаем значение name из Cursor
			while (allDataCursor.moveToNext()) {
				int _id = allDataCursor.getInt(allDataCursor.getColumnIndex("_id"));
				//Количество монет
				int value = allDataCursor.getInt(allDataCursor.getColumnIndex("value"));
				// Each column below is read by name and added to its list in the same loop pass,
				// so index i stays aligned across all lists. Null text columns become "", so later
				// code can call equals on them.
				nnmonet.add(value);

				idlist.add(_id);
				int id_general = allDataCursor.getInt(allDataCursor.getColumnIndex("id_general"));
				id_generallist.add(id_general);
				//Раритет
				raritet.add(allDataCursor.getInt(allDataCursor.getColumnIndex("raritet")));

				//Название
				String name = allDataCursor.getString(allDataCursor.getColumnIndex("name"));
				// Услоие если поле содержит NULL
				if (name != null)
					namelist.add(name);
				else
					namelist.add("");
				//Область выпуска (двор)
				String dvor1 = allDataCursor.getString(allDataCursor.getColumnIndex("dvor"));
				// Услоие если поле содержит NULL
				if (dvor1 != null)
					dvor.add(dvor1);
				else
					dvor.add("");
				//Цена
				String price1 = allDataCursor.getString(allDataCursor.getColumnIndex("price"));
				// Услоие если поле содержит NULL
				if (price1 != null)
					price.add(price1);
				else
					price.add("");
				//Год выпуска
				String year1 = allDataCursor.getString(allDataCursor.getColumnIndex("year"));
				// Услоие если поле содержит NULL
				if (year1 != null)
					year.add(year1);
				else
					year.add("");
				//Качество
				int nlquality= allDataCursor.getInt(allDataCursor.getColumnIndex("quality"));
				// The quality bit field is stored as read; getView and the export decode it
				// through mask.
				nquality.add(nlquality);
				//Комментарий
				String comment= allDataCursor.getString(allDataCursor.getColumnIndex("coment"));
				// Услоие если поле содержит NULL
				if (comment != null)
					s_comment.add(comment);
				else
					s_comment.add("");
				//Моя цена
				String myprice= allDataCursor.getString(allDataCursor.getColumnIndex("myprice"));
				// Услоие если поле содержит NULL
				if (myprice != null)
					s_myprice.add(myprice);
				else
					s_myprice.add("");

				//Путь до картинки
				String v_pic_revers = allDataCursor.getString(allDataCursor.getColumnIndex("pic_revers"));
				// Услоие если поле содержит NULL
				if(v_pic_revers!=null)
					img_revers.add(v_pic_revers);
				else
					img_revers.add("");
			}
			// The cursor is closed before CloseDB shuts the connection.
			allDataCursor.close();

		}
		catch (final Throwable t){
			// fillData runs on the AsyncTask worker thread during the first load, so the error
			// Toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SearchActivity.this, getResources().getString(R.string.errordb) +t.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		// Runs after both the normal path and the catch, so the connection is released either way.
		CloseDB();
	}

	//Установка количества монеты
	private synchronized void SetCountMonet(int id, int count) {
		// Called from onActivityResult on the UI thread, so the Toast in the catch is shown
		// directly.
		try{
			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}
			else{
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}
			//Открытие соединения
			database = dbOpenHelper.openDataBase();
			//Количество
			String set="update monets set value="+Integer.toString(count)+" WHERE _id="+Integer.toString(id);
			// Both values are ints turned into digits, so the statement needs no quoting or
			// parameters.
			database.execSQL(set);
		}
		catch(Throwable t){
			Toast.makeText(this, getResources().getString(R.string.errordb) +t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}
	//Установка качества монеты
	private synchronized void SetQualityMonet(int id, int quality) {
		try{
			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}
			else{
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}
			//Открытие соединения
			database = dbOpenHelper.openDataBase();
			//Биты качества
			String set="update monets set quality="+Integer.toString(quality)+" WHERE _id="+Integer.toString(id);
			// Also used with 0 to clear every quality bit when the count drops to zero.
			database.execSQL(set);
		}
		catch(Throwable t){
			Toast.makeText(this, getResources().getString(R.string.errordb) +t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}
	//Формирование строки цены
	private String GetPrice(String prices,String mypr){
		// Picks the text for the price label. Example: prices "0" with mypr "" gives the nominal
		// string; prices "150" with mypr "" gives "150"; any non-empty mypr, such as "200",
		// replaces both.
		String rez="";
		//Услоие если цена равна 0 или NULL
		if((prices.equals("0"))||(prices==null)){rez=getResources().getString(R.string.nominal);}
		else{rez=prices;}
		//Если цена изменена пользователем то выводить эту цену
		if(!mypr.equals("")){rez=mypr.toString();}
		return rez;
	}
	//Добавить комент к монете
	private synchronized void SetCommentMonet(int id, String coment) {
		// The comment is free text, so it is bound as a parameter; only the integer id is
		// concatenated.
		try{
			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}
			else{
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}
			//Открытие соединения
			database = dbOpenHelper.openDataBase();
			//Комент
			String set="update monets set coment=? WHERE _id="+Integer.toString(id);

			database.execSQL(set, new Object[]{coment});
		}
		catch(Throwable t){
			Toast.makeText(this, getResources().getString(R.string.errordb) +t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}
	//Обработка ответов от активити
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by resultCode. For codes 15, 20, 21 and 22 the requestCode is the
		// list index used when the child was launched. Any Throwable is rethrown unchanged through
		// sneakyThrow.
		try{
			super.onActivityResult(requestCode, resultCode, data);

			//Удаление или редактирование записи
			if (resultCode == 10) {
				// Result code 10 carries an action (0 edit, 1 delete) and a list position in its
				// extras; -1 means the extra was missing.
				if (data != null) {
					//Код,результат(0 редактировать 1 удалить),позиция
					final int edit = data.getIntExtra("an.osintsev.collector.edit", -1);
					final int pos = data.getIntExtra("an.osintsev.collector.position", -1);
					if (edit != -1&&pos >= 0) {
						//Удаление записи
						if (edit == 1) {
							// подготовка к отображению диалогового окна
							AlertDialog.Builder adb = new AlertDialog.Builder(this);
							// заголовок
							adb.setTitle(getResources().getString(R.string.delete));
							// сообщение для вывода в диалоговом окне
							adb.setMessage(getResources().getString(R.string.msg_del));
							// кнопка отрицательного ответа
							adb.setNegativeButton(android.R.string.no, null);
							// кнопка положительнного ответа
							adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// After confirmation the row is deleted by its database id and
									// the whole list is reloaded on the UI thread before the
									// adapter refreshes.
									DelMonet(idlist.get(pos));
									fillData();
									if (mAdapter!= null) {
										mAdapter.notifyDataSetChanged();
									}

								}

							});
							//Создание диалога
							AlertDialog dialog = adb.create();
							//Показ диалога
							dialog.show();
						}
						//Редактный режим
						if (edit == 0&&editemode) {
							// Editing needs edit mode; MonetEdit is started with request code 0
							// and gets the record's general id and database id.
							Intent i = new Intent(this, MonetEdit.class);
							// передаем в MonetEdit тип редактирования:
							// 1 — редактируем существующую запись
							i.putExtra("an.osintsev.collector.code", 1);
							// передаем в MonetEdit subgeneral записи
							i.putExtra("an.osintsev.collector.id_subgeneral", id_generallist.get(pos));
							// передаем в MonetEdit id записи
							i.putExtra("an.osintsev.collector.position", idlist.get(pos));
							// запускаем MonetEdit
							startActivityForResult(i, 0);
						}

					}
				}
			}
			//Если получен результат из активити,тогда обновить базу
			if((resultCode == 11)||(resultCode==MyCode.MoveMonet_RESULT_OK)) {
				// Reloads everything from the database, because the child activity may have
				// changed or moved any record.
				fillData();
				//Если адаптер проинициализирован тогда обновить список, если нет значит поиск проинициализировался, а обновления не было
				if(mAdapter!=null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			//Сохранени нового значения монеты
			if ((resultCode == 15)&&(data != null)) {
				// s_myprice is updated before the task starts, because updateprice_base reads the
				// value to write from s_myprice at that index.
				String myprice = data.getStringExtra("an.osintsev.collector.edite");
				s_myprice.set(requestCode,myprice);
				new updateprice_base().execute(requestCode);
			}
			if ((resultCode == 20)&&(data != null)) {
				//Количество. Сохрание результата
				int kol_monet = data.getIntExtra("an.osintsev.collector.kol.monet",-1);
				//В БД меняется количество, если 0 тогда обнуляются все биты из поля качества
				if(kol_monet!=-1) {
					// The new count is kept in memory and written to the database. A count of 0
					// also clears the quality bits in both places, so the quality icon is hidden
					// for that row.
					nnmonet.set(requestCode, kol_monet);
					SetCountMonet(idlist.get(requestCode), nnmonet.get(requestCode));
					if (nnmonet.get(requestCode) == 0) {
						SetQualityMonet(idlist.get(requestCode), 0);
						nquality.set(requestCode, 0);
					}

					mAdapter.notifyDataSetChanged();
				}
			}

			if ((resultCode == 21)&&(data != null)) {
				//Качество. Сохрание результата
				int newquality = data.getIntExtra("an.osintsev.collector.quality",-1);
				if(newquality!=-1) {
					// The new bit field replaces the old one in memory and is then written with
					// the row's database id.
					nquality.set(requestCode, newquality);
					SetQualityMonet(idlist.get(requestCode), nquality.get(requestCode));
					if(mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			//Коментарий. Сохранение результата
			if ((resultCode == 22)&&(data != null)) {
				//Извлекаем содержимое комментария
				String comment_monet = data.getStringExtra("an.osintsev.collector.comment");
				// The list entry is set first, and then that same entry is written to the
				// database.
				s_comment.set(requestCode,comment_monet);
				SetCommentMonet(idlist.get(requestCode), s_comment.get(requestCode));

				if(mAdapter!=null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			//Сохранить в файл excel
			if (requestCode == MyCode.SaveFile_REQUEST_CODE && resultCode == RESULT_OK) {
				if (data != null) {

					try {
						// create a new workbook
						File output=FileUtil.from(this, data.getData());
						//Создание рабочей кники

						WritableWorkbook book = Workbook.createWorkbook(output);
						// create a new sheet
						WritableSheet sheet = book.createSheet("Page1", 0);
						// создание ячеек рабочей страницы
						int c=0;

						//Название монеты
						Label excelSheetName = new Label(c, 0,getResources().getString(R.string.monet_name));
						// Header row 0 holds name, mint, year, quality, count and comment in
						// columns 0–5. c advances only after a successful add, so a failed header
						// cell shifts the later headers one column left.
						try {
							sheet.addCell(excelSheetName);
							c++;
						} catch (RowsExceededException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						//Двор
						Label excelSheetDvor = new Label(c, 0,getResources().getString(R.string.monet_mint));
						try {
							sheet.addCell(excelSheetDvor);
							c++;
						} catch (RowsExceededException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						//Год выпуска
						Label excelSheetYear = new Label(c, 0, getResources().getString(R.string.monet_year));
						try {
							sheet.addCell(excelSheetYear);
							c++;
						} catch (RowsExceededException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						//Качество
						Label excelSheetQuality = new Label(c, 0, getResources().getString(R.string.Quality));
						try {
							sheet.addCell(excelSheetQuality);
							c++;
						} catch (RowsExceededException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						//Количество
						Label excelSheetCount = new Label(c, 0, getResources().getString(R.string.Count));
						try {
							sheet.addCell(excelSheetCount);
							c++;
						} catch (RowsExceededException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						//Комментарий
						Label excelSheetComment = new Label(c, 0, getResources().getString(R.string.Comment));
						try {
							sheet.addCell(excelSheetComment);
						} catch (RowsExceededException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						//Цикл записи всех монет в таблицу excel
						for (int i = 0; i < (idlist.size()); i++) {
							int r=i+1;
							Label excelSheetName1 = new Label(0, r,namelist.get(i).toString());

							int par=0;
							//Название монеты
							try {
								sheet.addCell(excelSheetName1);
								par++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
							String dvorr="";
							// A null mint is written as an empty cell.
							if(dvor.get(i)!=null){dvorr=dvor.get(i).toString();}
							Label excelSheetDvor1 = new Label(par, r, dvorr);
							//Двор
							try {
								sheet.addCell(excelSheetDvor1);
								par++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
							//Год
							Label excelSheetYear1 = new Label(par, r, year.get(i).toString());
							try {
								sheet.addCell(excelSheetYear1);
								par++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
							//Качество
							int C_Nquality=0;
							// Same highest-bit decoding as getView; a row with no bit set leaves
							// quality_str empty, and the cell is written blank.
							for(int a=0; a<mask.length; a++) {
								if((nquality.get(i)&mask[a])==mask[a]) {
									C_Nquality=(a+1);
								}
							}
							String quality_str="";
							switch(C_Nquality){
								case 1: quality_str="G";break;
								case 2: quality_str="VG";break;
								case 3: quality_str="F";break;
								case 4: quality_str="VF";break;
								case 5: quality_str="XF";break;
								case 6: quality_str="AU";break;
								case 7: quality_str="UNC";break;
								case 8: quality_str="BU";break;
								case 9: quality_str="Proof";break;

							}
							Label excelSheetQuality1= new Label(par, r, quality_str);
							try {
								sheet.addCell(excelSheetQuality1);
								par++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
							//Количество монет

							Label excelSheetCount1 = new Label(par, r, nnmonet.get(i).toString());
							try {
								sheet.addCell(excelSheetCount1);
								par++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
							String coment="";
							if(s_comment.get(i)!=null){coment=s_comment.get(i).toString();}
							Label excelSheetComment1 = new Label(par, r, coment);
							try {
								sheet.addCell(excelSheetComment1);
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}

						}
						// close runs even if write throws, releasing the workbook file before the
						// copy below reads it.
						try {
							book.write();
						} finally {
							try {
								book.close();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
						//Копирование excel файла в выбранный документ
						FileInputStream inStream;
						inStream = null;

						// Copies the finished file into the picked document in 1024-byte chunks,
						// until read returns -1.
						OutputStream outStream = null;
						try { // open the file for writing
							outStream = getContentResolver().openOutputStream(data.getData());

							inStream = new FileInputStream(output);

							// Copy the bits from instream to outstream
							byte[] buffer = new byte[1024];
							int length;
							while ((length = inStream.read(buffer)) != -1) {
								outStream.write(buffer, 0, length);
							}
							// The success message is shown only after the last chunk has been
							// written.
							Toast.makeText(this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						} finally {
							try {
								// Each stream is closed on its own, so a failure closing one still
								// lets the other be closed.
								if (outStream != null) outStream.close();

							} catch (IOException e) {
							}
							try {
								if (inStream != null) inStream.close();

							} catch (IOException e) {
							}
						}

					} catch (IOException e) {
						Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}


				}
			}
		} catch(Throwable t){
			// Passing T as RuntimeException lets the original Throwable, checked or not, leave
			// onActivityResult without being wrapped.
			throw SearchActivity.<RuntimeException>sneakyThrow(t);
		}
	}
	//Пробросить исключение дальше без обёртки
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to T is erased at run time, so t itself is thrown; the declared return value is
		// never produced.
		throw (T) t;
	}
	//Удаление монеты из БД
	private synchronized void DelMonet(int iddelmoney)
	{
		// Removes the row by database id; the caller reloads the list afterwards, so the parallel
		// lists are rebuilt and not spliced.
		try{
			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}
			else{
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}
			//Открытие соединения
			database = dbOpenHelper.openDataBase();
			//Исключить запись из базы
			String del="DELETE FROM monets WHERE _id="+Integer.toString(iddelmoney);
			database.execSQL(del);
		}
		catch(Throwable t){
			Toast.makeText(this, getResources().getString(R.string.errordb)+t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}
	// Подключение к базе данных в отдельном потоке
	private class create_base extends AsyncTask <Void, Void, Void> {
		/**
		 * First-load task: shows a blocking progress dialog, runs fillData off the UI thread, then
		 * attaches the adapter.
		 */
		ProgressDialog WaitingDialog;

		@Override
		protected void onPreExecute (){
			WaitingDialog = ProgressDialog.show(SearchActivity.this, getResources().getString(R.string.searchhead),
					getResources().getString(R.string.createbody), true);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// fillData touches only data and the database here; views are set up in onPostExecute
			// on the UI thread.
			fillData();

			return null;
		}
		@Override
		protected void onPostExecute(Void result){
			// The list view and adapter are created only here, so mAdapter and gridview stay null
			// until the first load finishes.
			gridview = (ListView) findViewById(R.id.gvMonet);

			mAdapter = new myAdapter(SearchActivity.this);


			gridview.setAdapter(mAdapter);
			gridview.setOnItemLongClickListener(gridviewOnItemLongClickListener);
			// The title shows how many coins were found, e.g. "<searchresult> 12".
			setTitle(getResources().getString(R.string.searchresult)+" "+Integer.toString(idlist.size()));
			// The dialog is dismissed only if it still exists and is showing.
			if(WaitingDialog!= null && WaitingDialog.isShowing())
			{
				WaitingDialog.dismiss();
			}

		}



	}
	//Закрыть БД для повторного подключения
	public void CloseDB(){
		// Закрытие соединения с базой данных
		if (database != null) {
			// Setting the fields to null lets the next database method, or a repeated CloseDB, see
			// that nothing is open.
			database.close();
			database = null;
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}
	// Подключение к базе данных для обновления моей закупочной цены
	private class updateprice_base extends AsyncTask <Integer, Void, Void> {
		/**
		 * Takes a list index, writes that row's own price on a worker thread, then refreshes the
		 * list on the UI thread.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			// The database id and price are looked up by index when the task runs, not when it was
			// started.
			SetMypriceMonet(idlist.get(params[0]),s_myprice.get(params[0]));
			return null;
		}
		@Override
		protected void onPostExecute(Void result){
			if(mAdapter!= null) {
				mAdapter.notifyDataSetChanged();
			}
		}

	}
	//Сохранить мою цену монеты
	private synchronized void SetMypriceMonet(int id, String myprice) {
		// Only the integer id is concatenated; the price text is bound as a parameter.
		String update = "update monets set myprice=? WHERE _id="+Integer.toString(id);
		try{
			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}
			else{
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}
			//Открытие соединения
			database = dbOpenHelper.openDataBase();
			try {
				//Старт транзакции
				database.beginTransaction();
				//Обновление цены
				database.execSQL(update, new Object[]{myprice});
				// Marking the transaction successful before endTransaction commits it; if execSQL
				// throws, this line is skipped and endTransaction rolls the change back.
				database.setTransactionSuccessful();
			} catch (SQLException ex) {
				// если исключение, транзакция не помечается успешной и откатывается
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the updateprice_base worker thread, so errors are shown through
						// runOnUiThread.
						Toast.makeText(SearchActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
					}
				});
			} finally {
				// Always ends the transaction, with a commit or a rollback, before the outer
				// finally closes the connection.
				database.endTransaction();
			}
		}
		catch(final Throwable t){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SearchActivity.this, getResources().getString(R.string.errordb) +t.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		finally {
			// в любом случае закрыть соединение

			CloseDB();
		}


	}


		
		/**
		 * Assigned in create_base.onPostExecute, together with the adapter and this long-click
		 * listener.
		 */
		private ListView gridview;
		/**
		 * Long click opens EditeSearch with the coin's name and list position, using the database
		 * id as the request code. Its result code 10 is handled from the position extra, not from
		 * the request code.
		 */
		private AdapterView.OnItemLongClickListener gridviewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
			//Для обычного списска(только редактирование)
				//Интент для редактирования
				if (editemode) {
					Intent i;
					// создаем объяект Intent для запуска EditeSearch
					i = new Intent(SearchActivity.this, EditeSearch.class);
					//Помещаем в интент имя монеты
					i.putExtra("an.osintsev.collector.name", namelist.get(position).toString());
					//помещаем в интент позицию
					i.putExtra("an.osintsev.collector.position", position);
					// запускаем EditeSearch с id записи в качестве кода запроса
					startActivityForResult(i, idlist.get(position));
				}
				else{
					// With edit mode off, only a message is shown and no activity is started.
					Toast.makeText(SearchActivity.this, getResources().getString(R.string.msg_editemode), Toast.LENGTH_LONG).show();
				}
			// Returning true consumes the long press.
			return true;
		}
    };
}
