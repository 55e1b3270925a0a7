/*
 * Offers the catalog actions from the NewEdit string array and reports which one was tapped.
 * onCreate titles the screen with the catalog string and binds myAdapter to the list. Tapping a
 * row finishes with result code 3001 and the row index under the newedit key. Unlike the item
 * menus, no item position is read from the Intent or returned.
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

public class EditeNew extends Activity{

  private myAdapter mAdapter;
  private ListView gridview;

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.book_edit);

    setTitle(getResources().getString(R.string.catalog));
    gridview = (ListView) findViewById(R.id.gvMain);

    // создаем адаптер
    mAdapter = new myAdapter(this);

    // присваиваем адаптер списку
    gridview.setAdapter(mAdapter);
    // назначаем обработчик нажатия
    gridview.setOnItemClickListener(gridviewOnItemClickListener);

  }


  // нажатие: возвращаем выбранное действие
  private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (position >=0) {
        Intent intent = new Intent();
        intent.putExtra("an.osintsev.collector.newedit", position);
        // The caller tells this menu apart by code 3001 and reads the index against the NewEdit
        // order.
        setResult(MyCode.NEW_RESULT_OK, intent);
        finish();
      }
    }
  };

  /**
   * Same row scheme as the other menus: text from NewEdit by index, with item and id both equal to
   * the index.
   */
  public class myAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;

    public myAdapter(Context context) {
      mLayoutInflater = LayoutInflater.from(context);
    }

    public int getCountRazdel() {
      // Re-reads the array on every call, so the list length follows the resource.
      return getResources().getStringArray(R.array.NewEdit).length;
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
      return getResources().getStringArray(R.array.NewEdit)[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;

      if (view == null) {
        // Only rows without a recycled convertView are inflated; reused rows get new text and icon
        // below.
        view = mLayoutInflater.inflate(R.layout.edit_item, null);
      }

      TextView textView = (TextView) view.findViewById(R.id.qtext);
      textView.setText(getResources().getStringArray(R.array.NewEdit)[position]);

      ImageView imageView = (ImageView) view.findViewById(R.id.qicon);
      // Icons are picked by fixed index 0 to 2, so the NewEdit entries must keep this order for
      // each text to get the right icon.
      switch (position) {
      case 0:
        imageView.setImageResource(R.drawable.newcatalog);
        break;
      case 1:
        imageView.setImageResource(R.drawable.loadxml);
        break;
      case 2:
        imageView.setImageResource(R.drawable.loadhttp);
        break;
      }

      return view;
    }
  }



}
