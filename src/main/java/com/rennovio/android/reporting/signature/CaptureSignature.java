/*
 * Lets a driver draw a signature on a custom view and post it to the server. On Save it checks
 * that a driver name and a stroke are present, builds the upload URL from the stored session
 * values and the intent extras, and posts the pad as a PNG off the main thread. The TYPE extra
 * chooses between the master and the plain bill-of-lading URL. The screen closes only after the
 * server answers HTTP 200. Any other code, an exception, or a URL that cannot be built leaves the
 * screen open with a failure toast so the driver can retry.
 */
package com.rennovio.android.reporting.signature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.wms.Android.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A driver signs a bill of lading (TYPE "BOL") or a master bill of lading ("MBOL") on the pad;
 * Save sends the signature as a PNG with the driver's name to the signature servlet.
 */
public class CaptureSignature extends Activity {
	private SignaturePad signaturePad;
	private EditText driverNameInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capturesignature);
		driverNameInput = (EditText) findViewById(R.id.driverNameInput);
		// The pad is built in code and added to the layout's frame, which it fills.
		signaturePad = new SignaturePad(this);
		((FrameLayout) findViewById(R.id.signaturePad)).addView(signaturePad,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		findViewById(R.id.clearSignature).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signaturePad.clear();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.saveSignature).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Trimming makes a name of only spaces count as missing.
		String driverName = driverNameInput.getText().toString().trim();
		if (driverName.length() == 0) {
			Toast.makeText(this, "Error: Driver Name is Missing", Toast.LENGTH_LONG).show();
			return;
		}
		if (signaturePad.isEmpty()) {
			Toast.makeText(this, "Error: Signature is Missing", Toast.LENGTH_LONG).show();
			return;
		}
		String url;
		try {
			ServerUrl serverUrl = new ServerUrl();
			String bol = getIntent().getStringExtra("bol");
			String facility = getIntent().getStringExtra("facility");
			// Any TYPE other than exactly "MBOL", including none, takes the plain URL, which
			// carries the customer; the master URL passes null in that place.
			if ("MBOL".equals(getIntent().getStringExtra("TYPE")))
				url = serverUrl.getMasterBillofLadingSignatureUrl(CommunicationManager.getServerUrl(),
						CommunicationManager.getUserName(), CommunicationManager.getPassword(),
						CommunicationManager.getWarehouseName(), facility, bol, null, driverName);
			else
				url = serverUrl.getBillofLadingSignatureUrl(CommunicationManager.getServerUrl(),
						CommunicationManager.getUserName(), CommunicationManager.getPassword(),
						CommunicationManager.getWarehouseName(), facility, bol, getIntent().getStringExtra("customer"),
						driverName);
		} catch (Exception e) {
			// A failure while building the URL becomes null, so both cases end in the same toast
			// below.
			url = null;
		}
		if (url == null) {
			Toast.makeText(this, "Signature Upload Failed: Check Data and Retry", Toast.LENGTH_LONG).show();
			return;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The pad is rendered at its current on-screen size; PNG is lossless, so the quality
		// argument has no effect.
		signaturePad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
		new UploadTask(url).execute(png.toByteArray());
	}

	private class UploadTask extends AsyncTask<byte[], Void, Integer> {
		private final String url;

		UploadTask(String url) {
			this.url = url;
		}

		@Override
		protected Integer doInBackground(byte[]... png) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream os = conn.getOutputStream();
				// Only the first array is sent; save passes exactly one.
				os.write(png[0]);
				os.close();
				int code = conn.getResponseCode();
				conn.disconnect();
				return code;
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer code) {
			// Runs back on the main thread. Only 200 counts as saved, so codes such as 201 or 204
			// show the failure toast.
			if (code == HttpURLConnection.HTTP_OK) {
				Toast.makeText(CaptureSignature.this, "Signature Saved", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(CaptureSignature.this, "Signature Upload Failed: Check Data and Retry", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** A white pad that draws the finger's path in black. */
	private static class SignaturePad extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean empty = true;

		SignaturePad(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A down event starts a new subpath at the finger, so separate strokes are not joined;
			// every other action, including up and cancel, extends the current subpath with a
			// line.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				path.moveTo(event.getX(), event.getY());
			else
				path.lineTo(event.getX(), event.getY());
			// Any touch, even a tap without movement, marks the pad as signed.
			empty = false;
			invalidate();
			return true;
		}

		boolean isEmpty() {
			return empty;
		}

		void clear() {
			// Clearing resets the flag as well as the path, so Save again reports a missing
			// signature.
			path.reset();
			empty = true;
			invalidate();
		}

		Bitmap getBitmap() {
			// Each size is at least 1 because createBitmap rejects a zero size, as before layout.
			// Drawing the whole view includes the white background, so the PNG has no transparent
			// area.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			return bitmap;
		}
	}
}
