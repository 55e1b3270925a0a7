/*
 * Displays a fixed description of what the full version offers, reusing the aboutfull layout and
 * setting a literal title and text rather than string resources.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutFull extends Activity {
	TextView t_full;
	private String text = "\tПреимущества полной версии:\n"+
			 "- Отсутствие рекламы.\n"+
			 "- Нет ограничения на 3 каталога.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutfull);

		setTitle("О полной версии"); 
		
		t_full = (TextView) findViewById(R.id.textFULL);
		t_full.setText(text);
	}
}
