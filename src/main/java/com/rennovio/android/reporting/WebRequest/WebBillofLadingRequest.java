/*
 * Shows a bill-of-lading report inside a WebView built in code. The report URL is built from the
 * server URL plus fixed query values, then encoded and handed to an embedded document viewer.
 */
package com.rennovio.android.reporting.WebRequest;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennovio.android.server.util.CommunicationManager;

public class WebBillofLadingRequest extends Activity {


	/**
	 * Built when the activity object is constructed, so the server URL is read once at that point;
	 * every query value is fixed.
	 */
	String reportUrl = CommunicationManager.getServerUrl() + "/enterprise/servlet/BillOfLadingServlet?UserName=SYSADMIN&Password=PASSWORD_PLACEHOLDER&WarehouseName=ZZ_TEST&FacilityName=F1&WarehouseBOLNumber=0000000001&CustomerName=ZZ_TEST";


	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		WebView webView = new WebView(this);

		webView.setWebViewClient(new Callback());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Show the PDF through the Google Docs embedded viewer
		String viewerUrl = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(reportUrl);


		// The whole report URL was encoded, so its own "?" and "&" stay inside the viewer's url
		// parameter instead of splitting it.
		webView.loadUrl(viewerUrl);

		setContentView(webView);



	}
	// Keeps link navigation inside this WebView
	private class Callback extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

	}


}
