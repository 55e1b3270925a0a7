/*
 * Shows the actions for one search result, taken from the SearchEdit string array, and returns the
 * tapped one. onCreate reads the title and the item's position in the caller's list from the
 * Intent and binds myAdapter to the list. A tap finishes with result code 10, the row index under
 * the edit key and the received position under the position key. These are the same code and keys
 * as EditeMonet, so the caller must read the index against the SearchEdit order.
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

public class EditeSearch extends Activity{

  private myAdapter mAdapter;
  private ListView gridview;
  private String nametilt;
  /**
   * Caller's list position of the item; -1 when the Intent lacks it, and only passed back in the
   * result.
   */
  private Integer idposition=-1;

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.book_edit);

    nametilt = this.getIntent().getStringExtra("an.osintsev.collector.name");
    idposition = this.getIntent().getIntExtra("an.osintsev.collector.position", -1);
    setTitle(nametilt);    
    gridview = (ListView) findViewById(R.id.gvMain);

    // создаем адаптер
    mAdapter = new myAdapter(this);

    // присваиваем адаптер списку
    gridview.setAdapter(mAdapter);
    // назначаем обработчик нажатия
    gridview.setOnItemClickListener(gridviewOnItemClickListener);

  }


  // нажатие: возвращаем выбранное действие и позицию
  private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (position >=0) {
        Intent intent = new Intent();
        intent.putExtra("an.osintsev.collector.edit", position);
        intent.putExtra("an.osintsev.collector.position", idposition);
        // The index is meaningful only with the SearchEdit order, so changing that array changes
        // which action the caller performs.
        setResult(10, intent);
        finish();
      }
    }
  };

  /**
   * Rows are the SearchEdit strings; item and id equal the row index.
   */
  public class myAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;

    public myAdapter(Context context) {
      mLayoutInflater = LayoutInflater.from(context);
    }

    public int getCountRazdel() {
      // Reads the array on each call, so the count tracks the resource length.
      return getResources().getStringArray(R.array.SearchEdit).length;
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

    public String getString(int position){
      return getResources().getStringArray(R.array.SearchEdit)[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;

      if (view == null) {
        // Inflates only when no recycled row is given; reused rows are refilled below.
        view = mLayoutInflater.inflate(R.layout.edit_item, null);
      }

      TextView textView = (TextView) view.findViewById(R.id.qtext);
      textView.setText(getResources().getStringArray(R.array.SearchEdit)[position]);

      ImageView imageView = (ImageView) view.findViewById(R.id.qicon);
      // Icons are bound to indexes 0 to 2, so the SearchEdit entries must keep this order for text
      // and icon to match.
      switch (position) {
      case 0:
        imageView.setImageResource(R.drawable.edit);
        break;
      case 1:
        imageView.setImageResource(R.drawable.delete);
        break;
      case 2:
        imageView.setImageResource(R.drawable.cancel);
        break;
      }

      return view;
    }
  }



}
