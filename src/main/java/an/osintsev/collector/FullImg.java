/*
 * Displays a single image in one ImageView, loaded by Glide from the location passed as the
 * intent's string extra.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class FullImg extends Activity{
ImageView image;

@Override
public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.fullimg);
	image=(ImageView) findViewById(R.id.imgfull);
	  Glide.with(this).load(getIntent().getStringExtra("an.osintsev.collector.img")).into(image);
}
}
