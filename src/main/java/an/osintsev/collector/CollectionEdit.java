/*
 * Lets the user edit an existing entry or fill in a new one with a name, a description, an image
 * path and, in two of its modes, a sort number. onCreate reads these values and a mode code from
 * the launching intent and fills the form. Save_Click parses the sort text and returns the form's
 * text through setResult: code 11 with the caller's position in modes 0 and 2, and code 12 without
 * it in modes 1 and 3. Tapping the image starts SetImage, whose answer either opens the system
 * document picker or clears the image. A picked document becomes a local path, which is shown in
 * the field and loaded with Glide.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

public class CollectionEdit extends Activity {

    /**
     * Col holds the image path that Glide loads; it changes when an image is picked or cleared.
     */
    private String Subject, Description, Col;
    /**
     * idposition defaults to -1 when the caller sends no position, and it is only handed back in
     * the result.
     */
    private Integer idposition = -1, Sort = 0;
    private Button saveadd;
    EditText eSubject, eDescription, eCol, eSort;
    ImageView imageicon;
    /**
     * Mode code: 0 and 2 edit, 1 and 3 add, and only 2 and 3 show the sort field. With any other
     * value the title and button keep their layout text and Save_Click sets no result, so the
     * caller receives RESULT_CANCELED.
     */
    int code =-1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_colection);
        // Keeps the soft keyboard closed when the form first opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        eSubject = (EditText)findViewById(R.id.editName);
        eDescription = (EditText)findViewById(R.id.editDescription);
        eSort = (EditText)findViewById(R.id.editSort);
        eCol = (EditText)findViewById(R.id.editCol);
        imageicon = (ImageView)findViewById(R.id.iconcol);
        saveadd = findViewById(R.id.okcollection);

        Intent intent = getIntent();
        Subject = intent.getStringExtra("an.osintsev.collector.name");
        Description = intent.getStringExtra("an.osintsev.collector.description");
        Col = intent.getStringExtra("an.osintsev.collector.foto");
        idposition = intent.getIntExtra("an.osintsev.collector.position",-1);
        Sort = intent.getIntExtra("an.osintsev.collector.sort",0);
        code = intent.getIntExtra("an.osintsev.collector.code",-1);

        if (code == 0){
            setTitle(getResources().getString(R.string.editcol));
            saveadd.setText(getResources().getString(R.string.save));
            eSort.setVisibility(View.GONE);
        }
        if (code == 1){
            setTitle(getResources().getString(R.string.addcol));
            saveadd.setText(getResources().getString(R.string.add));
            eSort.setVisibility(View.GONE);
        }
        if (code == 2){
            setTitle(getResources().getString(R.string.editser));
            saveadd.setText(getResources().getString(R.string.save));
            eSort.setVisibility(View.VISIBLE);
        }
        if (code == 3){
            setTitle(getResources().getString(R.string.addser));
            saveadd.setText(getResources().getString(R.string.add));
            eSort.setVisibility(View.VISIBLE);
        }

        eSubject.setText(Subject);
        eDescription.setText(Description);
        eCol.setText(Col);
        // The sort text is filled even when the field is hidden, so in modes 0 and 1 Save_Click
        // parses the passed-in value (0 if none was sent).
        eSort.setText(Integer.toString(Sort));

        // An empty path leaves the layout's own image in place.
        if (!Col.equals("")) {
            Glide.with(this).load(Col).into(imageicon);
        }
    }


    public void Save_Click (View view){

        int sort = 0;
        // Empty text keeps sort at 0, and text such as "12" gives 12. Text such as "abc", or a
        // number beyond int range, throws; the catch shows a message and returns without
        // finishing, so the user can correct the value.
        if (!eSort.getText().toString().equals("")){
            try {
                sort = Integer.parseInt(eSort.getText().toString());
            } catch (Throwable t)
            {
                Toast.makeText(this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
                return;
            }
        }

        Log.e(this.getClass().toString(),"sort:" + Integer.toString(sort));

        // Edit modes send the caller's position back so it knows which entry to update.
        if(code ==0||code ==2) {
            Intent intentresponse = new Intent();
            intentresponse.putExtra("an.osintsev.collector.name", eSubject.getText().toString());
            intentresponse.putExtra("an.osintsev.collector.description", eDescription.getText().toString());
            intentresponse.putExtra("an.osintsev.collector.foto", eCol.getText().toString());
            intentresponse.putExtra("an.osintsev.collector.position", idposition);
            intentresponse.putExtra("an.osintsev.collector.sort", sort);
            setResult(11, intentresponse);
        }



        // Add modes carry no position, since the entry does not exist yet.
        if(code ==1||code ==3) {
            Intent intentresponse = new Intent();
            intentresponse.putExtra("an.osintsev.collector.name", eSubject.getText().toString());
            intentresponse.putExtra("an.osintsev.collector.description", eDescription.getText().toString());
            intentresponse.putExtra("an.osintsev.collector.foto", eCol.getText().toString());
            intentresponse.putExtra("an.osintsev.collector.sort", sort);
            setResult(12, intentresponse);
        }
        finish();
    }

    /**
     * The choice made in SetImage comes back to onActivityResult under IMAGE_REQUEST_GROUP.
     */
    public void onClickImgCol(View view) {
        startActivityForResult(new Intent(this, SetImage.class), MyCode.IMAGE_REQUEST_GROUP);}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SetImage answers with an int extra: 0 opens the picker and 1 clears the image. A missing
        // extra (-1), any other value, another result code or null data changes nothing.
        if (requestCode == MyCode.IMAGE_REQUEST_GROUP) {
            if (data != null) {
                if (resultCode == MyCode.SET_IMAGE_RESULT_OK)
                {
                    int result = data.getIntExtra("an.osintsev.collector.setimage", -1);
                    switch (result) {
                        case 0: folder_revers();
                        break;
                        case 1: clean_revers();
                            break;
                    }
                }
            }
        }

        // Reply from the document picker started by folder_revers.
        if (requestCode == MyCode.LoadFile_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK)
                {
                    String path= "";
                    Uri uri = data.getData();

                    File file = null;
                    try {
                        // On IOException a message is shown, and both Col and the field keep their
                        // earlier value.
                        file = FileUtil.from(this, uri);
                        path = file.getPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getResources().getString(R.string.errorloadimage), Toast.LENGTH_LONG).show();
                        return;
                    }

                    Col = path;
                    // The field is updated as well as Col because Save_Click returns the field's
                    // text, not Col.
                    eCol.setText(path);
                    Glide.with(this).load(Col).into(imageicon);

                }
            }
        }
    }


    /**
     * Asks the system picker for any openable image; the chosen URI comes back under
     * LoadFile_REQUEST_CODE.
     */
    public void folder_revers()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, MyCode.LoadFile_REQUEST_CODE);
    }

    public void clean_revers()
    {
        Col = "";
        eCol.setText(Col);
        // With Col and the field emptied, a later save returns an empty image path, and the
        // placeholder drawable is shown meanwhile.
        imageicon.setImageResource(R.drawable.addfoto);
    }


    /**
     * Finishing without setResult gives the caller RESULT_CANCELED, so nothing is returned.
     */
    public void Cancel_Click (View view){
        finish();
    }


    public String getRealPathFromURI(Uri contentUri) {

        String path = null;

        String[] projection = {MediaStore.Images.ImageColumns.DATA};
        CursorLoader cursorLoader = new CursorLoader(this, contentUri, projection, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        }
        return path;
    }

}
