/*
 * Offers a list of image actions taken from the ListSetImage string array and returns the tapped
 * position to the caller. The adapter sizes itself from that array and gives the first three rows
 * fixed icons. The click listener sends the position back with SET_IMAGE_RESULT_OK and closes the
 * screen.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class SetImage extends Activity {

	private myAdapter mAdapter;
	private ListView gridview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_edit);
		setTitle(getResources().getString(R.string.setimage));
		gridview = (ListView) findViewById(R.id.gvMain);
		mAdapter = new myAdapter(SetImage.this);

		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(gridviewOnItemClickListener);

	}

	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public int getCountRazdel() {
			// Reads the string array on every call; the array's length sets the row count.
			return getResources().getStringArray(R.array.ListSetImage).length;
		}

		public myAdapter(Context context) { // myAdapter constructor
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return getCountRazdel();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		public String getString(int position) {
			return getResources().getStringArray(R.array.ListSetImage)[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Reused rows skip inflation but still get their text and icon set below.
				view = mLayoutInflater.inflate(R.layout.edit_item, null);
			}

			// text for razdel
			TextView tv = (TextView) view.findViewById(R.id.qtext);
			tv.setText(getResources().getStringArray(R.array.ListSetImage)[position]);

			ImageView img = (ImageView) view.findViewById(R.id.qicon);
			// Only positions 0 to 2 set an icon; a recycled row at a higher position keeps the
			// icon from its earlier use.
			switch (position) {
				case 0:
					img.setImageResource(R.drawable.folder);
					break;
				case 1:
					img.setImageResource(R.drawable.clean);
					break;
				case 2:
					img.setImageResource(R.drawable.cancel);
					break;

			}
			return view;
		}
	}

	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent();
			// The caller receives the row position, for example 1 for the second entry, under the
			// setimage extra.
			intent.putExtra("an.osintsev.collector.setimage", position);
			setResult(MyCode.SET_IMAGE_RESULT_OK, intent);
			finish();
		}
	};

}
