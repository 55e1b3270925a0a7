/*
 * Lets the user tick which of nine quality grades apply to a coin. The grades arrive as one int
 * bitmask and are unpacked into mBool. The list adapter shows each flag as a checkbox and writes
 * clicks back into mBool. Save packs the flags into a bitmask again and returns it with result
 * code 21, while Cancel returns nothing.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class AddQualityActivity extends Activity {
	private ListView gridview;
	private myAdapter mAdapter;
	private String nametilt;
	private int qulity = 0;	
    boolean[] mBool = new boolean[9];
    /**
     * Bit i stands for list row i, so mask[i] equals 1 << i.
     */
    private int[] mask = {0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_main);
		nametilt = getIntent().getStringExtra("an.osintsev.collector.name_monet");
		qulity = getIntent().getIntExtra("an.osintsev.collector.quality", 0);
				
        // Unpacks the incoming mask: e.g. 0x5 (binary 101) sets rows 0 and 2 and clears the rest.
        for (int i = 0; i < mask.length; i++) {
        	if ((qulity & mask[i]) == mask[i]) {
        		mBool[i] = true;
        		} else mBool[i] = false;
        }		
				
    	setTitle(nametilt);
    	    	
		gridview = (ListView)findViewById(R.id.gvMain);
		mAdapter = new myAdapter(this);
		gridview.setAdapter(mAdapter);	
		}	
	
	public void Save_Click(View view) {
		int result = 0;
		Intent in = new Intent();
        for (int i = 0; i < mask.length; i++) {
        	// Adding works like a bitwise OR because each mask is a distinct single bit; rows 0
        	// and 2 give 1 + 4 = 5.
        	if (mBool[i]) result = result + mask[i];
        }		
        in.putExtra("an.osintsev.collector.quality", result);
    	setResult(21, in);
		finish();
	}
	
	public void Cancel_Click(View view) {
		finish();
	}

/**
 * Inner adapter, so it can read the activity's resources and the shared mBool array; the checkbox
 * state lives in mBool, not in the row views, which the list recycles.
 */
public class myAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    

	/**
	 * Row count is the length of the ListQuality string array, which must not exceed nine, the
	 * size of mBool and mask.
	 */
	public int getCountRazdel() {
		String[] rods = getResources().getStringArray(R.array.ListQuality);		
		return rods.length;
	}
	
    public myAdapter (Context context) {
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
        String[] rod = getResources().getStringArray(R.array.ListQuality);
        return rod[position];
    }

	public View getView(final int position, View convertView, ViewGroup parent) {
     // Reuses a recycled row when given one, so every field below must be reset for this position.
     if (convertView == null)
         convertView = mLayoutInflater.inflate(R.layout.quality_item, null);
     
     ((TextView)convertView.findViewById(R.id.qtext))
     .setText(getResources().getStringArray(R.array.ListQuality)[position]);
     final CheckBox v = (CheckBox)convertView.findViewById(R.id.checkedTextView);
	  
     // Sets the tick from mBool on every bind, since a recycled row would otherwise show the tick
     // of its previous position.
     v.setChecked(mBool[position]);
     // A fresh listener per bind replaces the old one and captures this row's position.
     v.setOnClickListener(new View.OnClickListener() {
         public void onClick(View clicked) {
         	if (v.isChecked()) mBool[position] = true;
         	else mBool[position] = false;
         	
         }
     });

     // Picks each row's grade icon by position; a row past 8 would keep whatever icon the view
     // already had.
     switch (position) {
     case 0:
         ((ImageView)convertView.findViewById(R.id.qicon))
         .setImageResource(R.drawable.q_g);
         break;
     case 1:
         ((ImageView)convertView.findViewById(R.id.qicon))
         .setImageResource(R.drawable.q_vg);
         break;
     case 2:
         ((ImageView)convertView.findViewById(R.id.qicon))
         .setImageResource(R.drawable.q_f);
         break;
     case 3:
         ((ImageView)convertView.findViewById(R.id.qicon))
         .setImageResource(R.drawable.q_vf);
         break;
     case 4:
         ((ImageView)convertView.findViewById(R.id.qicon))
         .setImageResource(R.drawable.q_xf);
         break;
     case 5:
         ((ImageView)convertView.findViewById(R.id.qicon))
         .setImageResource(R.drawable.q_au);
         break;         
     case 6:
         ((ImageView)convertView.findViewById(R.id.qicon))
         .setImageResource(R.drawable.q_unc);
         break;          
     case 7:
         ((ImageView)convertView.findViewById(R.id.qicon))
         .setImageResource(R.drawable.q_bu);
         break;
     case 8:
         ((ImageView)convertView.findViewById(R.id.qicon))
         .setImageResource(R.drawable.q_proof);
         break;        
     }          

     
        return convertView;
    } 

	 
}  

}
