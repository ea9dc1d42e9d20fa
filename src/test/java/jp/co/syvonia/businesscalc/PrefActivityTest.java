/*
 * Opens the settings screen from MainActivity's menu and checks its preferences through the
 * screen's fragment: list defaults and summaries, how the tax rate is rewritten, and the two
 * preferences that start other screens.
 */
package jp.co.syvonia.businesscalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.syvonia.bujinesscalc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

	/**
	 * One MainActivityTest is shared, so main.activity stays the activity that opened settings and
	 * can serve as a context.
	 */
	MainActivityTest main = new MainActivityTest();

	/** MainActivity のメニューから設定画面を開く */
	PrefActivity open() {
		// Each call builds a new MainActivity, so preferences written beforehand are read by that
		// fresh one.
		main.setUp();
		return main.open(R.id.option, PrefActivity.class);
	}

	@Test
	public void listsTakeDefaultsAndShowEntries() {
		PrefActivity activity = open();
		String[][] defaults = {
			{ "dispKey", "normal", "通常表記" },
			{ "decimalKey", "19", "19" },
			{ "fracKey", "rounding", "四捨五入" },
			{ "layoutKey", "01", "原寸サイズ" },
		};
		for (String[] d : defaults) {
			// d holds the key, the stored value and the summary, which is the entry label for that
			// value.
			ListPreference list = (ListPreference) activity.mFragment.findPreference(d[0]);
			assertEquals(d[1], list.getValue());
			assertEquals(d[2], list.getSummary());
		}
		ListPreference disp = (ListPreference) activity.mFragment.findPreference("dispKey");
		disp.setValue("index");
		// The summary follows a value change right away.
		assertEquals("指数表記", disp.getSummary());
	}

	@Test
	public void taxRateRewrittenInDisplayForm() {
		// This first setUp only gives a context for writing the preference; open then builds
		// another MainActivity.
		main.setUp();
		PreferenceManager.getDefaultSharedPreferences(main.activity).edit()
			.putString("taxKey", "10.00000000000000000001").commit();
		PrefActivity activity = open();
		EditTextPreference tax = (EditTextPreference) activity.mFragment.findPreference("taxKey");
		assertEquals("10", tax.getText());
		// The stored rate is rewritten in short display form when the screen opens, and the
		// summary adds " %".
		assertEquals("10 %", tax.getSummary());

		tax.setText("abc");
		// Text that is not a decimal number resets the rate to 8.
		assertEquals("8", tax.getText());
		assertEquals("8 %", tax.getSummary());
		// double としては読めても小数でない値も 8 に戻す
		tax.setText("NaN");
		assertEquals("8", tax.getText());
	}

	@Test
	public void feedbackOpensMarket() {
		Preference feedback = open().mFragment.findPreference("feedback");
		feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
		// The market intent is looked up on the application, which is where this click's start is
		// recorded.
		Intent intent = shadowOf(main.activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=jp.co.syvonia.bujinesscalc", intent.getDataString());
	}

	@Test
	public void aboutThisShowsNameAndVersion() {
		PrefActivity activity = open();
		Preference about = activity.mFragment.findPreference("aboutThis");
		about.getOnPreferenceClickListener().onPreferenceClick(about);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OptionsMenuActivity.class.getName(), intent.getComponent().getClassName());

		OptionsMenuActivity options = Robolectric.buildActivity(OptionsMenuActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) options.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("業務用電卓", ((TextView) layout.getChildAt(0)).getText().toString());
		// The layout's first two text views hold the app name and the version.
		assertEquals("1.0", ((TextView) layout.getChildAt(1)).getText().toString());
	}
}
