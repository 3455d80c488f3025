package com.rennovio.android.base.screens;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.rennovio.android.main.main.BaseActivity;
import com.rennovio.wms.Android.R;

/**
 * Keeps previous, submit and next on the action bar, where the screens look them up by id and
 * set their own click handlers.
 */
public class ActionBarActivity extends BaseActivity {
	private boolean enterEnabled = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rf_activity_scroll, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem submit = menu.findItem(R.id.action_submit);
		if (submit != null)
			submit.setEnabled(enterEnabled);
		return super.onPrepareOptionsMenu(menu);
	}

	public void setEnterEnabled(boolean enabled) {
		enterEnabled = enabled;
		View submit = findViewById(R.id.action_submit);
		if (submit != null)
			submit.setEnabled(enabled);
	}
}
