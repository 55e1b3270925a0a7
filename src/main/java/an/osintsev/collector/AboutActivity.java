/*
 * About the program, opened from the drawer: the version and the copyright, and a button to the
 * legend of symbols (AboutCollection).
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);
    setTitle(getResources().getString(R.string.action_about));
    ((TextView) findViewById(R.id.textVer)).setText(getResources().getString(R.string.Version) + BuildConfig.VERSION_NAME);
    ((TextView) findViewById(R.id.textCopyRight)).setText(getResources().getString(R.string.CopyRight));
  }

  public void AboutCollection_Click(View v) {
    startActivity(new Intent(this, AboutCollection.class));
  }
}
