/*
 * Shows the help layout, hiding the action bar's home icon first on Honeycomb and later.
 */
package jp.co.syvonia.businesscalc;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import jp.co.syvonia.bujinesscalc.R;

/**
 * 「はじめに」キーの使い方を表示するためのActivity
 *
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The mask limits the change to DISPLAY_SHOW_HOME, so other display options keep their
		// values.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
	}
}
