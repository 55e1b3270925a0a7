/*
 * Lets the user pick a file name and five column options for an .xls export, then hands the choice
 * back to the caller. The state of each checkbox is loaded from SharedPreferences on open and
 * saved again on every click, so the options carry over between visits. Confirming with a
 * non-empty name returns the folder path and file name under result code 23; cancelling just
 * closes.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SaveActivity extends Activity{
    EditText file;
    TextView textPath;
    CheckBox CDvor, CYear, CQuality, CCount, CComent;
    private String path;
    /**
     * Subfolder under the external storage root; the full path is shown in textPath and returned
     * from there.
     */
    final String DIR_SD = "Report";

    /**
     * Placeholders only; onCreate overwrites each flag with its stored preference.
     */
    boolean b_dvor = true,
            b_quality = true,
            b_year = true,
            b_count = true,
            b_coment = true;

    private SharedPreferences mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csv_save);
        // Keeps the soft keyboard closed until the user taps the file-name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);

        // A missing key reads as true, so on first use every column option starts checked.
        b_dvor = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELDVOR), true);
        b_quality = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELQUALITY), true);
        b_year = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELYEAR), true);
        b_count = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELCOUNT), true);
        b_coment = mSettings.getBoolean(getString(R.string.APP_PREFERENCES_EXCELCOMENT), true);

        CDvor = findViewById(R.id.excelDvor);
        CDvor.setChecked(b_dvor);

        CYear = findViewById(R.id.excelYear);
        CYear.setChecked(b_year);

        CQuality = findViewById(R.id.excelQuality);
        CQuality.setChecked(b_quality);

        CCount = findViewById(R.id.excelCount);
        CCount.setChecked(b_count);

        CComent = findViewById(R.id.excelComent);
        CComent.setChecked(b_coment);

        file = findViewById(R.id.e_file);
        textPath = findViewById(R.id.textPath);

        setTitle(getResources().getString(R.string.action_excel));
        textPath.setText(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + DIR_SD);

    }
    /**
     * Runs after the box has toggled, so isChecked() already holds the new state to store;
     * commit() writes it synchronously before returning.
     */
    public void onClickCheck(View view){
        switch (view.getId()){
            case R.id.excelDvor:
                SharedPreferences.Editor editordvor = mSettings.edit();
                editordvor.putBoolean(getString(R.string.APP_PREFERENCES_EXCELDVOR), CDvor.isChecked());
                editordvor.commit();
                break;
            case R.id.excelYear:
                SharedPreferences.Editor editoryear = mSettings.edit();
                editoryear.putBoolean(getString(R.string.APP_PREFERENCES_EXCELYEAR), CYear.isChecked());
                editoryear.commit();
                break;
            case R.id.excelQuality:
                SharedPreferences.Editor editorquality = mSettings.edit();
                editorquality.putBoolean(getString(R.string.APP_PREFERENCES_EXCELQUALITY), CQuality.isChecked());
                editorquality.commit();
                break;
            case R.id.excelCount:
                SharedPreferences.Editor editorcount = mSettings.edit();
                editorcount.putBoolean(getString(R.string.APP_PREFERENCES_EXCELCOUNT), CCount.isChecked());
                editorcount.commit();
                break;
            case R.id.excelComent:
                SharedPreferences.Editor editorcoment = mSettings.edit();
                editorcoment.putBoolean(getString(R.string.APP_PREFERENCES_EXCELCOMENT), CComent.isChecked());
                editorcoment.commit();
                break;
        }
    }

    public void button_Click(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.oksave:
                // An empty name shows a toast and keeps the screen open.
                if (!file.getText().toString().equals("")){
                    // The path comes from the label text, i.e. the external storage root plus
                    // "/Report".
                    intent.putExtra("an.osintsev.collector.path", textPath.getText().toString());
                    // The extension is appended here, so entering "coins" returns "coins.xls".
                    intent.putExtra("an.osintsev.collector.file", file.getText().toString()+".xls" );
                    // A custom result code rather than RESULT_OK, so the caller has to test for
                    // 23.
                    setResult(23, intent);
                    finish();
                }else{
                    Toast toastFilename = Toast.makeText(this, this.getResources().getString(R.string.msg_filename), Toast.LENGTH_LONG);
                    toastFilename.show();
                }
                break;
            case R.id.cancelsave:
                // Ends without setResult, so the caller receives RESULT_CANCELED and no extras.
                finish();
                break;
        }
    }
}
