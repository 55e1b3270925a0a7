/*
 * Shows the URL passed in the "an.osintsev.collector.img" extra inside a WebView, with an
 * indeterminate progress dialog that the WebViewClient dismisses once the page finishes loading.
 * Pause, resume and destroy are forwarded to the WebView from the matching activity callbacks.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class ImageActivity extends Activity {
	
	ProgressDialog WaitingDialog;
	
    private WebView picView;
    String http = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rule);

		Intent intent = getIntent();
		http = intent.getStringExtra("an.osintsev.collector.img"); 

		WaitingDialog = ProgressDialog.show(this,getResources().getString(R.string.imagehead),getResources().getString(R.string.createbody),true);
		
		picView = (WebView) findViewById(R.id.picview);
		picView.setBackgroundColor(Color.TRANSPARENT);
	        
	    WebSettings webSettings = picView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true); 
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it is stale and goes to the network
        // only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        picView.getSettings().setBuiltInZoomControls(true);

        // The wide viewport together with the smallest initial scale makes the page open fully
        // zoomed out; the built-in zoom controls let the user zoom in.
        picView.getSettings().setUseWideViewPort(true);
        picView.setInitialScale(1);
        
        picView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(picView, url);
                // The check makes later onPageFinished calls, such as those after a redirect, do
                // nothing once the dialog is gone.
                if ((WaitingDialog!=null) && (WaitingDialog.isShowing())) WaitingDialog.dismiss();
            }
         });
        
        // Any throwable from loadUrl is caught and reported in a long toast.
        try {
        	picView.loadUrl(http);
	    } catch (final Throwable t) {
	    	runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	Toast.makeText(ImageActivity.this, "Error: "+ t.toString(), Toast.LENGTH_LONG).show();
	            }
	    	});
	    }
	}

    @Override
    public void onPause(){
        super.onPause();
        if (picView!=null) picView.onPause();
    }
    
    @Override
    public void onResume(){
        super.onResume();
        if (picView!=null) picView.onResume();
    }
    
    @Override
    public void onDestroy(){
    	// The WebView is destroyed before super.onDestroy while the activity still exists.
    	if (picView!=null) picView.destroy();
        super.onDestroy();
    }

    @Override
    public void finish(){
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
