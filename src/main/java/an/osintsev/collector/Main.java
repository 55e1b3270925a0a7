/*
 * Chooses the start screen from the showgroup boolean in the default shared preferences: true
 * opens GroupActivity, while false or an unset key opens MainActivity. The activity then finishes
 * so it does not stay in the back stack.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Main extends Activity{
	
	private SharedPreferences sp;
	boolean b_group = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		b_group=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWGROUP), false);
		if (!b_group) startActivity(new Intent(this, MainActivity.class));
		else startActivity(new Intent(this, GroupActivity.class));
		finish();
	}

}
