/*
 * Hands a link to another app and closes at once. The link comes from a deep-link URI's "link"
 * query parameter, or from the "WEB_URL" extra when the activity was started without data. It is
 * passed to an ACTION_VIEW intent, and finish() runs whether or not that start succeeds. The
 * nested WebViewClient sends refdownload and market links to viewer apps through startActivity and
 * callApp, and it toggles the progress bar when a page starts and finishes.
 */
package com.brametro.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brametro.R;
import com.crashlytics.android.Crashlytics;

public class ActivityWebpage extends CActionBarActivity {

	/** tag webpage */
	private String TAG = "webpage";

	private WebView mWebView = null;
	private ProgressBar mProgressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webpage);

		mWebView = (WebView)findViewById(R.id.mywebview);
		mProgressBar = (ProgressBar)findViewById(R.id.myprogressbar);

		Intent intent = null;
		Uri data = getIntent().getData();
		String url = "";
		String title = "";
		boolean isTitle = true;

		if (data == null)
		{
			intent = getIntent();

			url = intent.getStringExtra("WEB_URL");
			isTitle = intent.getBooleanExtra("isTitle", true);
		}
		else
		{
			url = data.getQueryParameter("link");
			title = data.getQueryParameter("title");
		}

		// A missing link or no app to open it is logged as in callApp, and the screen still closes.
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// For deep-linked input the intent is limited to browsable targets, and any explicit
			// component or selector is cleared, so only apps that accept browsable VIEW links can
			// receive it.
			if (data != null)
			{
				it.addCategory(Intent.CATEGORY_BROWSABLE);
				it.setComponent(null);
				it.setSelector(null);
			}
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		finish();
	}

	//////////////////////////////
	// Option Menu Section
	//////////////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including home, closes the screen.
		finish();

		return super.onOptionsItemSelected(item);
	}

	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A refdownload link has its scheme prefix and the pdfUrl= marker stripped, and the
			// remaining address is opened by an external viewer. Returning true keeps the WebView
			// from loading it.
			if(url.contains("refdownload://"))
			{
				try
				{
					url = url.replace("refdownload://", "").replace("pdfUrl=","");
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
				mProgressBar.setVisibility(View.INVISIBLE);
				return true;
			}else if(url.contains("market://")){
				callApp(url);
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns false only when no app can handle the URI; other exceptions from parsing or starting
	 * are not caught here.
	 */
	public boolean callApp(String url) {

		try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

	private class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			return super.onJsAlert(view, url, message, result);
		}
	}
}
