package com.rennovio.android.main.java.com.google.zxing.integration.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the Barcode Scanner app for a scan (its SCAN intent) and reads the answer. Each caller
 * may choose the request code under which the result comes back, so one screen can tell several
 * scanned fields apart.
 */
public class IntentIntegrator {
	public static final int REQUEST_CODE = 0x0000c0de;
	public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

	private final Activity activity;
	private final Map<String, Object> moreExtras = new HashMap<String, Object>();
	private int requestCode = REQUEST_CODE;

	public IntentIntegrator(Activity activity) {
		this.activity = activity;
	}

	public IntentIntegrator setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public IntentIntegrator addExtra(String key, Object value) {
		moreExtras.put(key, value);
		return this;
	}

	public boolean initiateScan() {
		return initiateScan(null);
	}

	public boolean initiateScan(Collection<String> desiredBarcodeFormats) {
		Intent intentScan = new Intent(SCAN_ACTION);
		intentScan.addCategory(Intent.CATEGORY_DEFAULT);
		if (desiredBarcodeFormats != null)
			intentScan.putExtra("SCAN_FORMATS", String.join(",", desiredBarcodeFormats));
		for (Map.Entry<String, Object> extra : moreExtras.entrySet())
			intentScan.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
		try {
			activity.startActivityForResult(intentScan, requestCode);
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "Barcode Scanner is not installed", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Reads the scanner's answer whatever request code it came back under; a cancelled scan gives
	 * a result with no contents.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode != Activity.RESULT_OK || intent == null)
			return new IntentResult(null);
		return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
	}
}
