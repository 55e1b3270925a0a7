/*
 * Lets the user edit a comment for a coin. The caller passes the current comment and the coin name
 * as extras, and OK returns the edited text under the same comment key with result code 22.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class AddCommentActivity extends Activity {
	private String nametilt;
	private String text_comment;
	TextView t_comment; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		// Starts with the soft keyboard hidden, even though the screen holds an editable field.
		this.getWindow().setSoftInputMode(
		          WindowManager.LayoutParams. SOFT_INPUT_STATE_HIDDEN );

		t_comment = (TextView)findViewById(R.id.e_comment);     
		
		text_comment = getIntent().getStringExtra("an.osintsev.collector.comment");
		nametilt = getIntent().getStringExtra("an.osintsev.collector.name_monet");
		t_comment.setText(text_comment);					
		setTitle(nametilt);		
	}	
	
	public void button_Click(View v) {	            
        Intent in = new Intent();
        switch(v.getId()) 
        {
                case R.id.com_ok:   
                	in.putExtra("an.osintsev.collector.comment", t_comment.getText().toString());
                	setResult(22, in);
                    finish();  // выходим из Activity
                    break;
                // Cancel sets no result, so the caller receives the default cancelled result; the
                // fall-through into default only breaks.
                case R.id.com_cancel:
                	finish();
                default:
                    break;
        } 
	}	
}
