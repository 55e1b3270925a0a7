/*
 * Shows the details of one catalog passed in Intent extras: picture, name, author and create and
 * update dates. The download and like controls are hidden on open. Buttons close the screen,
 * compose an e-mail to the catalog's address through a chooser, or open ChatActivity2 with the
 * catalog's name, e-mail and unID.
 */
package an.osintsev.collector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class CatalogInfo extends BaseActivity {

	private boolean mProcessLike;
	
	/**
	 * The empty-string defaults are replaced in onCreate by the Intent extras, which are null when
	 * a sender leaves one out.
	 */
	private String pic = "",name = "",autor="",datecreate="",dateupdate="",email="",unID="",user="";
	private ImageView i_download,i_like;
	private TextView t_download,t_like;
	
	private boolean blike = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cataloginfo);
		
		// Extra keys carry the package prefix and must match those used by the launching activity
		// exactly.
		pic = getIntent().getStringExtra("an.osintsev.collector.pic");
		name = getIntent().getStringExtra("an.osintsev.collector.name");
		autor = getIntent().getStringExtra("an.osintsev.collector.autor");
		datecreate = getIntent().getStringExtra("an.osintsev.collector.datecreate");
		dateupdate = getIntent().getStringExtra("an.osintsev.collector.dateupdate");
		unID = getIntent().getStringExtra("an.osintsev.collector.unID");
		email = getIntent().getStringExtra("an.osintsev.collector.email");
		
		ImageView mPicView = (ImageView) findViewById(R.id.iconcatalog);
		
		// Glide loads the picture asynchronously and ties the request to this activity's
		// lifecycle.
		Glide.with(this)
			.load(pic)
			.into(mPicView);
		
		TextView mNameView = (TextView) findViewById(R.id.namecatalog);
		mNameView.setText(name); 
		
		TextView mAutorView = (TextView) findViewById(R.id.nameautor);
		mAutorView.setText(autor); 
		
		TextView mDateCreateView = (TextView) findViewById(R.id.catalogdatecreate);
		mDateCreateView.setText(datecreate); 
		
		TextView mDateUpDateView = (TextView) findViewById(R.id.catalogdateupdate);
		mDateUpDateView.setText(dateupdate); 
	
	

	
	t_download = (TextView) findViewById(R.id.textdownload);
	i_download = (ImageView) findViewById(R.id.imgdownload);  
	
	// Download and like controls start hidden, and nothing in this class makes them visible again.
	t_download.setVisibility(View.INVISIBLE);
	i_download.setVisibility(View.INVISIBLE);

	t_like = (TextView) findViewById(R.id.textlike);
	i_like = (ImageView) findViewById(R.id.imglike);     
	
	t_like.setVisibility(View.INVISIBLE);
	i_like.setVisibility(View.INVISIBLE);
		
	}
	
	public void ClickClose(View sa) {
		finish();
	}
	public void ClickEmail(View sa) {
		
		// Builds a plain-text send intent addressed to the catalog's e-mail, with the catalog name
		// as subject and an empty body. The chooser is titled from the sendemail string.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/plain");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { email });

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, name);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendemail)));
		
	}
	
	public void ClickLike(View sa) {
		
		
		
	}
	
	public void ClickReport(View sa) {
		// Opens the chat for this catalog, passing unID as the chat name together with the catalog
		// name and e-mail.
		Intent intent = new Intent(this, ChatActivity2.class);
		intent.putExtra("an.osintsev.collector.namecatalog", name);
		intent.putExtra("an.osintsev.collector.email", email);
		intent.putExtra("an.osintsev.collector.chatname", unID);
		startActivity(intent);
	}
	
	
}
