/*
 * Edits how many copies of a coin are held. The count arrives as an extra and lives in kol_monet,
 * which the text field, the Enter key and the two arrow images all update. Each update also
 * recolours the field, with separate backgrounds for above one, below one and exactly one. OK
 * hands the count back with result code 20 when it is not negative.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class AddMonetActivity extends Activity implements TextWatcher{
	private int kol_monet;
	private String nametilt;
    EditText nmon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmonet);
		
        nmon = (EditText) findViewById(R.id.kolmonet);
		// Digits-only input means typed text cannot hold a minus sign, so typing alone yields
		// counts of zero or more.
		nmon.setKeyListener(DigitsKeyListener.getInstance());		
		nmon.addTextChangedListener(this);			
        
		// Defaults to -1 when the caller passes no count; that value is still shown and gets the
		// below-one background.
		kol_monet  = getIntent().getIntExtra("an.osintsev.collector.kol_monet", -1);
		nametilt = getIntent().getStringExtra("an.osintsev.collector.name_monet");
       	setTitle(nametilt);
		
                
        // The watcher is registered above, so this setText already runs afterTextChanged and
        // parses the initial value.
        nmon.setText(Integer.toString(kol_monet));				           	 
        
        nmon.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {				

			// Handles an Enter key-down, or key code 43 on either action, by re-parsing the field;
			// returning true consumes the key so its default handling does not run.
			if (((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) || (keyCode == 43)) {
				 if (!nmon.getText().toString().equals("")) {
      			try {
      				kol_monet = Integer.parseInt(nmon.getText().toString());
      				if (kol_monet > 1) nmon.setBackgroundResource(R.drawable.buttonedit1);
      				if (kol_monet < 1) nmon.setBackgroundResource(R.drawable.buttonedit2);
     				if (kol_monet == 1) nmon.setBackgroundResource(R.drawable.buttonedit0);

                 } catch (Throwable tr) {
					// A parse failure, such as a number too large for int, leaves kol_monet at its
					// previous value.
					Toast.makeText(AddMonetActivity.this,
							getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show(); 
               	}					 
                 } else {
                	 // An empty field counts as zero.
                	 kol_monet = 0;
       				nmon.setBackgroundResource(R.drawable.buttonedit2);
                 } 
				 return true;
			}				 
			return false;
			}
		});        
        
		ImageView leftTri = (ImageView)findViewById(R.id.left);
	    ImageView rightTri = (ImageView)findViewById(R.id.right);	   

  		if (kol_monet > 1) nmon.setBackgroundResource(R.drawable.buttonedit1);
  		if (kol_monet < 1) nmon.setBackgroundResource(R.drawable.buttonedit2);
 		if (kol_monet == 1) nmon.setBackgroundResource(R.drawable.buttonedit0);
 		
	    
	    rightTri.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				kol_monet++;
				// setText re-triggers afterTextChanged, which parses the same number back, so
				// kol_monet is set to the value it already has.
				nmon.setText(Integer.toString(kol_monet));
		  		if (kol_monet > 1) nmon.setBackgroundResource(R.drawable.buttonedit1);
		  		if (kol_monet < 1) nmon.setBackgroundResource(R.drawable.buttonedit2);
		 		if (kol_monet == 1) nmon.setBackgroundResource(R.drawable.buttonedit0);				
			}	    	
	    });
	    
	    leftTri.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The guard stops the left arrow at zero, e.g. 1 becomes 0 and further clicks do
				// nothing.
				if (kol_monet > 0) {
				kol_monet--;
				nmon.setText(Integer.toString(kol_monet));
		  		if (kol_monet > 1) nmon.setBackgroundResource(R.drawable.buttonedit1);
		  		if (kol_monet < 1) nmon.setBackgroundResource(R.drawable.buttonedit2);
		 		if (kol_monet == 1) nmon.setBackgroundResource(R.drawable.buttonedit0);				
			}}	    	
	    });
		}		
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
        if (!nmon.getText().toString().equals("")) {
        	try {
        	kol_monet = Integer.parseInt(nmon.getText().toString());
        	if (kol_monet > 1) nmon.setBackgroundResource(R.drawable.buttonedit1);
        	if (kol_monet < 1) nmon.setBackgroundResource(R.drawable.buttonedit2);
        	if (kol_monet == 1) nmon.setBackgroundResource(R.drawable.buttonedit0);
        	
		} catch (Throwable tr) {
			Toast.makeText(this, getResources().getString(R.string.msg_moneta) + " .", Toast.LENGTH_LONG).show(); 
		}}
		else {
		kol_monet = 0;
		nmon.setBackgroundResource(R.drawable.buttonedit2);
        }
	}	
	
	public void button_Click(View v) {	            
        Intent in = new Intent();
        switch(v.getId()) 
        {
                case R.id.ok:  
                	// A negative count, such as the -1 default left untouched, closes without
                	// setting a result.
                	if (kol_monet >= 0) {
                	// Returned under the kol.monet key, not the kol_monet key the count was read
                	// from.
                	in.putExtra("an.osintsev.collector.kol.monet", kol_monet);
                	setResult(20, in);
                	}
                    finish();  // выходим из Activity
                    break;
                case R.id.cancel:
                	finish();
                default:
                    break;
        } 
	}
	    
}
