/*
 * Common base for the app's screens. onCreate enables the action bar's up arrow, opens the private
 * shared-preference file, gives each activity its own new CommunicationManager, keeps the soft
 * keyboard hidden on entry and installs an uncaught-exception handler for all threads. It also
 * records the platform SDK level and the installed version name in static fields, so every
 * activity sees the values written by the latest onCreate. The string constants are the preference
 * keys that subclasses read and write.
 */
package com.rennovio.android.main.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.rennovio.android.base.util.RampExceptionHandler;
import com.rennovio.android.server.util.CommunicationManager;

import java.util.HashMap;

public class BaseActivity extends Activity {
	protected String xmlResponse;
	protected String printerName;
	protected HashMap printerNames;
	protected CommunicationManager aCommunicationManager;
	SharedPreferences sharedPref;
	/**
	 * LoginActivity declares the same file name and keys, so changing a string here but not there
	 * makes the two classes read different entries.
	 */
	public static final String MyPREFERENCES = "sharedPref" ;
	public static final String Name = "cmpNameKey";
	public static final String Port = "portKey";
	public static final String Url = "cmpUrlKey";
	public static final String User = "appUserKey";
	public static final String Password = "userPasswordKey";
	public static final String RememberUser = "userKey";
	public static final String RememberPassword = "passKey";
	public static final String IsRemember = "rememberKey";
	public static int sdkVersion;
	public static String versionCode;
	
	public int jobStatus;
	public String responseMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		ActionBar ab = this.getActionBar();
		if (ab != null){
			ab.setDisplayHomeAsUpEnabled(true);
		}
		sharedPref=getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		this.aCommunicationManager=new CommunicationManager();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Each time any subclass is created, this replaces the default handler for every thread,
		// not only the UI thread.
		Thread.setDefaultUncaughtExceptionHandler(new RampExceptionHandler(BaseActivity.this,BaseActivity.class));
		setSdkVersion(Build.VERSION.SDK_INT);
		Context context = this.getApplicationContext();
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Uses a fixed version string when the package lookup fails or yields no name.
		if (versionName == null)
			versionName = "1.7.0";
		
		setVersionCode( versionName);
		
	}
	
	public static void hideKeyboard(Activity activity) {
		// Check if no view has focus:
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = new View(activity);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public BaseActivity(){
		
	}
	
	public int getSdkVersion() {
		return sdkVersion;
	}


	public void setSdkVersion(int sdkVersion) {
		// The static field is written through the instance, so the value is shared by all
		// activities.
		this.sdkVersion = sdkVersion;
	}


	public static String getVersionCode() {
		return versionCode;
	}



	public void setVersionCode( String versionCode) {
		this.versionCode = versionCode;
	}

}
