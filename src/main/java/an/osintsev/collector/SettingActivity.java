/*
 * The settings screen (R.xml.settings), opened from the drawer with request 8001. The framework's
 * preferences write the default SharedPreferences that the screens read; the callers re-read them
 * on return.
 */
package an.osintsev.collector;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingActivity extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getResources().getString(R.string.action_settings));
    addPreferencesFromResource(R.xml.settings);
  }
}
