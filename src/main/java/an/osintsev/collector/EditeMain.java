/*
 * Shows the top-level action list, labelled from the MainEdit string array, with save, edit,
 * delete and cancel icons on rows 0 to 3. On a tap the row index is remapped before it is
 * returned, together with the caller's position, under PICK_MainEdit_RESULT_OK, and then the
 * screen closes. The adapter reads labels and count straight from resources each time.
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

public class EditeMain extends Activity {

    private String  nametilt;
    /**
     * Index of the item the caller asked about, or -1 if none was sent; it is only echoed back.
     */
    private Integer idposition = -1;
    private ListView gridview;

    private myAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_edit);
        Intent intent = getIntent();
        nametilt = intent.getStringExtra("an.osintsev.collector.name");
        idposition = intent.getIntExtra("an.osintsev.collector.position",-1);

        setTitle(nametilt);
        gridview = (ListView) findViewById(R.id.gvMain);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(gridviewOnItemClickListener);
    }
    private AdapterView.OnItemClickListener gridviewOnItemClickListener
            = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            if (position >= 0) {
                Intent intentresponse = new Intent();
                // Remaps rows so the first row goes last: row 0 (save icon) is sent as 3, and
                // every other row shifts down by one. For example, row 1 (edit) gives 0, row 2
                // gives 1 and row 3 gives 2. Indexes 0 to 2 thus follow the same edit, delete,
                // cancel icon order as the group screen.
                if (position>0){
                    intentresponse.putExtra("an.osintsev.collector.edit", position -1);}
                else{
                    intentresponse.putExtra("an.osintsev.collector.edit", 3);
                }
                intentresponse.putExtra("an.osintsev.collector.position", idposition);
                setResult(MyCode.PICK_MainEdit_RESULT_OK, intentresponse);
                finish();
            }
        }
    };





    /**
     * Each row is one entry of MainEdit, and both the item and its id are the row index.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public int getCountRazdel() {
            // Read from resources on every call, so the row count follows the array's length.
            return getResources().getStringArray(R.array.MainEdit).length;

        }

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return getCountRazdel();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public String getString(int position) {

            // Throws ArrayIndexOutOfBoundsException for a position outside the array.
            return getResources().getStringArray(R.array.MainEdit)[position];
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            // A recycled row is reused, so its text and icon are overwritten below.
            if (convertView == null) {
                // not recycled, inflate a new item
                view =  mLayoutInflater.inflate(R.layout.edit_item, null);
            } else {
                view = convertView;
            }

            TextView textView = (TextView) view.findViewById(R.id.qtext);
            textView.setText(getResources().getStringArray(R.array.MainEdit)[position]);
            ImageView img = (ImageView) view.findViewById(R.id.qicon);

            // Icons are matched by index, and this order is what the remap in the click listener
            // relies on. A row past 3 keeps whatever icon its view already had.
            switch (position)
            {
                case 0:
                    img.setImageResource(R.drawable.savexml);
                    break;
                case 1:
                    img.setImageResource(R.drawable.edit);
                    break;

                case 2:
                    img.setImageResource(R.drawable.delete);
                    break;
                case 3:
                    img.setImageResource(R.drawable.cancel);
                    break;

                default:
                    break;

            }
            return view;
        }

    }
}
