/*
 * Displays a remote PDF by loading the Google Docs viewer in a WebView, with the document's
 * address taken from the "url" extra and URL-encoded into the viewer's query string. The
 * WebViewClient intercepts navigations and reloads the same viewer address instead, keeping the
 * view on this one document.
 */
package com.rennovio.android.reporting.pdfviewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennovio.wms.Android.R;

public class PDFViewActivity extends Activity {

	private int ViewSize = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfview);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		Intent intent = getIntent();
		String pdfUrl = intent.getStringExtra("url");
		// Uri.encode escapes characters such as '&', '?' and '/', so the inner URL stays a single
		// query value and does not split the viewer's own query.
		final String src = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdfUrl);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(src);
				// Logs only the viewer address before '?', leaving out the encoded document URL.
				Log.i("Url:", src.split("\\?")[0]);
				return true;
			}

		});
		webView.loadUrl(src);

    }
}
