/*
 * Shows the collection's explanatory text: it sets the title and fills the single text view of the
 * shared aboutfull layout with the symbol-notations string resource.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutCollection extends Activity {
	TextView t_full;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutfull);
		
		t_full = (TextView) findViewById(R.id.textFULL);

		setTitle(getResources().getString(R.string.aboutcollection)); 
		
		t_full.setText(getResources().getString(R.string.symbolnotations));		
		
	}
}
