/*
 * Lets the user edit a price for one item and returns it only when the text is empty or parses as
 * a number. onCreate fills the field with the value from the Intent and titles the screen with the
 * item name. button_Click handles both the OK and the cancel button.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class EditePrice extends Activity{

  TextView t_edite;
  TextView t_info;
  private String text_edite;
  private String nametilt;

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.priceedite);

    // Keeps the keyboard hidden when the screen opens until the field is touched.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    t_edite = (TextView) findViewById(R.id.e_edite);
    text_edite = this.getIntent().getStringExtra("an.osintsev.collector.edite");
    nametilt = this.getIntent().getStringExtra("an.osintsev.collector.name_monet");

    t_info = (TextView) findViewById(R.id.textInfoEdite);

    t_info.setText(getResources().getString(R.string.editeprice));
    t_edite.setText(text_edite);

    setTitle(nametilt);
  }

  public void button_Click(View v) {
    // проверка на число и запись в итент
    Intent intent = new Intent();
    int id = v.getId();
    if (id == R.id.edite_ok) {
      try {
        // An empty field is accepted and returned as an empty string; otherwise Float.parseFloat
        // must succeed, e.g. "12.5" passes, while "12,5" throws and the toast is shown instead of
        // returning.
        if(!t_edite.getText().toString().equals("")) {
          Float.parseFloat(t_edite.getText().toString());
        }
        intent.putExtra("an.osintsev.collector.edite", t_edite.getText().toString());
        setResult(15, intent);
        finish();
      } catch (Throwable t) {
        Toast toast = Toast.makeText(this, 
            getResources().getString(R.string.msg_editeprice)+"(.)", Toast.LENGTH_LONG);
        toast.show();
      }
    } else if (id == R.id.edite_cancel) {
      // Finishing without setResult leaves the caller with the default cancelled result.
      finish();
    }
  }



}
