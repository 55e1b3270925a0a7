/*
 * Lets the user edit or add a group's name and image path, then hands both back to the calling
 * activity as a result. onCreate fills the fields from intent extras, where mode code 0 means edit
 * and 1 means add. Tapping the image opens SetImage, whose answer either launches the system image
 * picker or clears the image. A picked document is turned into a file path by FileUtil.from, shown
 * in the path field and previewed with Glide.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.IOException;

public class GroupEdit extends Activity {
	EditText eSubject, eCol;
	ImageView imageicon;
	private String Subject, Col;
	private Button saveadd;
	/**
	 * Both stay -1 when the extras are absent; a code of -1 matches neither title branch, and
	 * Save_Click then treats it as an add.
	 */
	private Integer idposition = -1;
	int code = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_group);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		eSubject = (EditText) findViewById(R.id.editName);
		eCol = (EditText) findViewById(R.id.editCol);
		imageicon = (ImageView) findViewById(R.id.iconcol);
		saveadd = (Button) findViewById(R.id.okcollection);

		Intent intent = getIntent();
		Subject = intent.getStringExtra("an.osintsev.collector.name");
		Col = intent.getStringExtra("an.osintsev.collector.foto");
		idposition = intent.getIntExtra("an.osintsev.collector.position", -1);
		code = getIntent().getIntExtra("an.osintsev.collector.code", -1);

		if (code==0){
			setTitle(getResources().getString(R.string.editgroup));
			saveadd.setText(getResources().getString(R.string.save));
		}

		if (code==1){
			setTitle(getResources().getString(R.string.addgroup));
			saveadd.setText(getResources().getString(R.string.add));
		}
		
		// The fields start with the received values, and Save_Click reads them back, so an
		// unchanged form returns the same name and path.
		eSubject.setText(Subject);
		eCol.setText(Col);
		
		// The image is loaded only for a non-empty path; an empty path leaves the ImageView as the
		// layout inflated it.
		if (!Col.equals(""))
			Glide.with(this).load(Col).into(imageicon);
	}

	/**
	 * Returns whatever text the fields hold now, so a path typed by hand is returned too. Edit
	 * mode (code 0) uses result 11 and adds the position so the caller knows which row changed;
	 * every other code uses 12 without a position.
	 */
	public void Save_Click(View view) {
	    if (code==0){
			Intent returnIntent = new Intent();
			returnIntent.putExtra("an.osintsev.collector.name", eSubject.getText().toString());
			returnIntent.putExtra("an.osintsev.collector.foto", eCol.getText().toString());
			returnIntent.putExtra("an.osintsev.collector.position", idposition);
			setResult(11, returnIntent);
		}else{
			Intent returnIntent = new Intent();
			returnIntent.putExtra("an.osintsev.collector.name", eSubject.getText().toString());
			returnIntent.putExtra("an.osintsev.collector.foto", eCol.getText().toString());
			setResult(12, returnIntent);
		}
		finish();
	}

	public void onClickImgCol(View v){
		Intent intent = new Intent(this, SetImage.class);
		startActivityForResult(intent, MyCode.IMAGE_REQUEST_GROUP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles two request codes. The SetImage reply value 0 opens the picker and 1 clears the
		// image; any other value is ignored.
		if (requestCode==MyCode.IMAGE_REQUEST_GROUP && data!=null && resultCode==MyCode.SET_IMAGE_RESULT_OK) {
			int result = data.getIntExtra("an.osintsev.collector.setimage",-1);
			if (result==0) folder_revers();
			if (result==1) clean_revers();
		}

		// On an IOException the toast shows and the method returns, so the previous path and
		// preview stay.
		if (requestCode==MyCode.LoadFile_REQUEST_CODE && data!=null && resultCode==Activity.RESULT_OK){
			String path = "";
			try {
				path=FileUtil.from(this,data.getData()).getPath();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.errorloadimage), Toast.LENGTH_LONG).show();
				return;
			}
			Col=path;
			eCol.setText(path);
			Glide.with(this).load(Col).into(imageicon);
		}
	}

	public void folder_revers(){
		Intent intent = new Intent();
		// ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE and an image type limits the picker to image
		// documents that can be opened as streams; the answer arrives in onActivityResult under
		// LoadFile_REQUEST_CODE.
		intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, MyCode.LoadFile_REQUEST_CODE);
	}

	public void clean_revers(){
		// Resets the path to empty and shows the addfoto drawable, so a later save returns an
		// empty path.
		Col="";
		eCol.setText("");
		imageicon.setImageResource(R.drawable.addfoto);
	}

	
	public void Cancel_Click(View view) {
		finish();
	}
	
	/**
	 * loadInBackground runs the MediaStore query on the calling thread and reads the DATA column
	 * of the first row; a null cursor gives a null result.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String result;
		String[] proj = {android.provider.MediaStore.Images.ImageColumns.DATA};
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.ImageColumns.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
			cursor.close();
		} else {
			result = null;
		}
		return result;
	}
}
