/*
 * Shows the page named by the "URL" extra in an embedded WebView, with back, forward, reload and
 * close buttons. onCreate configures the WebView and loads the page, then findViews wires the
 * buttons. HelloWebViewClient keeps link navigation inside the view, hides the progress bar when a
 * page finishes or fails, and answers HTTP authentication only for the host of the starting URL.
 * Closing through the close button or a back press with no history left returns RESULT_OK with
 * ORIGEN set to 8.
 */
package com.sytenex.mastve.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sytenex.mastve.R;
import com.sytenex.stats.StatsManage;

public class WebViewActivity extends Activity{

	private String TAG = "WebViewActivity";
	/**
	 * Kept so the inner WebViewClient can show its Toast with the activity as context.
	 */
	private final Context context = this;

	private WebView wv;
	private ImageButton btnBack;
	private ImageButton btnNext;
	private ImageButton btnRefresh;
	private ImageButton cerrar;

	private Intent mIntent; 
	private String url;

	public WebView getWv() {
		return wv;
	}

	public void setWv(WebView wv) {
		this.wv = wv;
	}


	public ProgressBar getProgressbar() {

		return progressbar;
	}


	public void setProgressbar(ProgressBar progressbar) {

		this.progressbar = progressbar;
	}


	/**
	 * Stays null until the first onPageFinished looks it up, so an auth request or error arriving
	 * earlier leaves the bar alone.
	 */
	private ProgressBar progressbar = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before super.onCreate and setContentView, since window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mIntent = getIntent();
		// The launching intent must carry extras with a "URL" entry; this line sits outside the
		// try, so missing extras are not caught there.
		url = mIntent.getExtras().getString("URL");
		try{

			wv = (WebView) findViewById(R.id.webView1);
			
			// JavaScript is also required by the reload button, which reloads through a
			// javascript: URL.
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setLoadWithOverviewMode(true);			
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			wv.setKeepScreenOn(true);

			wv.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
				}
			});

			wv.setWebViewClient(new HelloWebViewClient());
			wv.loadUrl(url);

		}catch(Exception e){

			AlertDialog ad = new AlertDialog.Builder(this).create(); 
			ad.setMessage(getString(R.string.error)); 
			ad.setButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				} 
			}); 
			ad.show();
		}
		// Runs even when WebView setup failed and the error dialog is up, so the buttons are still
		// wired.
		findViews();


	}


	@Override
	protected void onResume() {

		super.onResume();

		StatsManage.resumeActivity(this);

	}

	@Override
	protected void onPause() {

		super.onPause();

		StatsManage.pauseActivity();
	}


	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in this same view and returns true, keeping navigation inside the
			// activity.
			view.loadUrl(url);
			return true;
		}

		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Looked up here rather than in onCreate, which sets the field that the other
			// callbacks check.
			progressbar = (ProgressBar) findViewById(R.id.progressBar1);
			if(progressbar != null)
			{
				progressbar.setVisibility(View.INVISIBLE);				
			}
			wv.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			if(progressbar != null)
			{
				progressbar.setVisibility(View.INVISIBLE);				
			}
			// Credentials are sent only when the challenging host equals the start URL's host,
			// ignoring case; a challenge from any other host goes to the default handling.
			String startHost = WebViewActivity.this.url != null
					? Uri.parse(WebViewActivity.this.url).getHost() : null;
			if (host != null && host.equalsIgnoreCase(startHost)) {
				handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if(progressbar != null)
			{
				progressbar.setVisibility(View.INVISIBLE);				
			}
			Toast.makeText(context, "No hubo respuesta del servidor."+description, Toast.LENGTH_SHORT).show();
		}
	}


	private void findViews() {

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		cerrar = (ImageButton) findViewById(R.id.cerrar);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads through page script using the starting view's history entry, not by
				// reloading the original URL.
				wv.loadUrl("javascript:window.location.reload( true )");
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(wv.canGoBack() == true){
					wv.goBack();
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(wv.canGoForward() == true){
					wv.goForward();
				}
			}
		});

		cerrar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				try 
				{
					// Reports this screen as origin 8 to the caller, the same value the back key
					// sends.
					mIntent.putExtra("ORIGEN",8);
					setResult(RESULT_OK, mIntent);
					finish();

				} catch (Exception e) 
				{
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning child activity makes the view reload the starting URL, discarding
		// navigation done since.
		wv.loadUrl(url);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void pauseBrowser(){
		callHiddenWebViewMethod(wv, "onPause");
	}

	// Invokes a WebView method by name via reflection, ignoring any failure
	private void callHiddenWebViewMethod(WebView wv2, String name) {

		// Reflection lets the call reach WebView methods by name; any lookup or invocation failure
		// is ignored.
		if(wv != null) {
			try {
				java.lang.reflect.Method method = WebView.class.getMethod(name);
				method.invoke(wv);
			} catch (Exception e) {
			}
		}
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retValue = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: 
			// Back first walks the page history; only when there is none does it pause the page,
			// set the result and finish.
			if(wv != null && (keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()){
				wv.goBack();
				break;
			}
			pauseBrowser();
			mIntent.putExtra("ORIGEN",8);
			setResult(RESULT_OK, mIntent);
			finish();
		default:
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
