/*
 * Shows a fixed list of actions for one item, taken from the MonetEdit string array, and returns
 * the tapped action to the caller. onCreate reads the item's title and its position in the
 * caller's list from the Intent, then binds myAdapter to the list. The click listener finishes
 * with result code 10, putting the row index under the edit key and the received position,
 * unchanged, under the position key. The caller thus learns both the action and the item it
 * applies to; nothing is changed here.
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

public class EditeMonet extends Activity{

  private myAdapter mAdapter;
  private ListView gridview;
  private String nametilt;
  /**
   * Position of the item in the caller's list; it stays -1 when the Intent has no such extra, and
   * it is only echoed back in the result.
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
        // Code 10 plus the row index is what the caller decodes, and indexes follow the MonetEdit
        // array order, so reordering that array changes the meaning of each index.
        setResult(10, intent);
        finish();
      }
    }
  };

  /**
   * Rows are the MonetEdit strings; each row's item and id are just its index, which is all the
   * click handler needs.
   */
  public class myAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;

    public myAdapter(Context context) {
      mLayoutInflater = LayoutInflater.from(context);
    }

    public int getCountRazdel() {
      // The array is read from resources on every call, so the count always equals the current
      // array length.
      return getResources().getStringArray(R.array.MonetEdit).length;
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
      return getResources().getStringArray(R.array.MonetEdit)[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;

      if (view == null) {
        // A new row is inflated only when there is no recycled convertView; a reused row is
        // refilled in place below.
        view = mLayoutInflater.inflate(R.layout.edit_item, null);
      }

      TextView textView = (TextView) view.findViewById(R.id.qtext);
      textView.setText(getResources().getStringArray(R.array.MonetEdit)[position]);

      ImageView imageView = (ImageView) view.findViewById(R.id.qicon);
      // Icons are tied to fixed indexes 0 to 4, so they must stay in step with the order of the
      // MonetEdit entries for text and icon to match.
      switch (position) {
      case 0:
        imageView.setImageResource(R.drawable.edit);
        break;
      case 1:
        imageView.setImageResource(R.drawable.copy);
        break;
      case 2:
        imageView.setImageResource(R.drawable.move);
        break;
      case 3:
        imageView.setImageResource(R.drawable.delete);
        break;
      case 4:
        imageView.setImageResource(R.drawable.cancel);
        break;

      }

      return view;
    }
  }



}
