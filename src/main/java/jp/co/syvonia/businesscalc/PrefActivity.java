/*
 * Provides the settings screen. On API 11 and later a SettingFragment replaces the content and
 * loads the preference XML; on older versions the activity loads it directly.
 * addPreferencesFromResource is overridden to send the XML to the fragment whenever mFragment is
 * set. While the fragment is resumed, every preference change re-runs reloadSummary, which fills
 * in defaults, shows each choice as its summary, normalizes the tax text and wires the feedback
 * and about entries.
 */
package jp.co.syvonia.businesscalc;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import jp.co.syvonia.bujinesscalc.R;

public class PrefActivity
	extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		super.onCreate(savedInstanceState);
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			// Assigned before commit so that, when the fragment's onCreate calls initPreference,
			// the overridden addPreferencesFromResource sends the XML to this fragment.
			mFragment=new SettingFragment();
			getFragmentManager().beginTransaction()
				.replace(android.R.id.content, mFragment)
				.commit();
		} else {
			initPreference();
		}
	}


	/*
	 * プリファレンスをセット
	 */
	private void initPreference() {
		addPreferencesFromResource(R.xml.preferences);
	}
	SettingFragment mFragment;

	public static class SettingFragment
		extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			((PrefActivity)getActivity()).initPreference();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Refreshes the summaries before the listener is registered, so values changed while
			// paused are shown too.
			reloadSummary();
			getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(listener);
		}

		@Override
		public void onPause() {
			super.onPause();
			// Removes the same listener instance that onResume registered.
			getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(listener);
		}

		/**
		 * Held in a field because shared preferences keep only weak references to their listeners.
		 */
		private SharedPreferences.OnSharedPreferenceChangeListener listener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {

				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
					String key) {
					reloadSummary();
				}
			};

		/*
		 * プリファレンス値のロード
		 */
		private void reloadSummary() {
			//プリフェレンス差異クラス生成
			ListPreference listDisp =
				returnLPInstance("dispKey",0);			//表示モード
			ListPreference listDecimal =
				returnLPInstance("decimalKey",19 - 6);	//小数点処理
			ListPreference listFraction =
				returnLPInstance("fracKey",0);			//端数処理
			ListPreference listLayout =
				returnLPInstance("layoutKey",0);		//レイアウト

			// 表示形式
			listDisp.setSummary(listDisp.getEntry());
			// 小数点表示桁数
			listDecimal.setSummary(listDecimal.getEntry());
			// 端数処理形式
			listFraction.setSummary(listFraction.getEntry());
			// レイアウト
			listLayout.setSummary(listLayout.getEntry());

			// Built from the current digit and rounding choices, so the tax text is formatted like
			// the calculator display.
			DecimalFormat	df_normal
								= StrFunc.makeDecimalFormat("normal",
									Integer.parseInt(listDecimal.getValue()), listFraction.getValue());
			DecimalFormat	df_index
								= StrFunc.makeDecimalFormat("index",
									Integer.parseInt(listDecimal.getValue()), listFraction.getValue());

			//消費税率
			EditTextPreference editTax =
				(EditTextPreference)getPreferenceScreen().findPreference("taxKey");
			// An unset rate becomes "8", a numeric one is rewritten through StrFunc.dispEpart with
			// up to 19 digits, and anything else is reset to "8".
			if(editTax.getText() == null) editTax.setText("8");
			else{
				if(StrFunc.isNumber(editTax.getText())) {
					editTax.setText(StrFunc.dispEpart(
							new BigDecimal(editTax.getText()),
							DIGIT_MAX,
							PrefActivity.FORMAT_DEF,
							listDisp.getValue(),
							df_normal,
							df_index));
				}else{
					editTax.setText("8");
				}
			}
			// The summary reads e.g. "8 %".
			editTax.setSummary(editTax.getText() + " %");

			//フィードバック
			PreferenceScreen screen = (PreferenceScreen) this
				.findPreference("feedback");
			//このアプリについて
			PreferenceScreen aboutThisApp = (PreferenceScreen) this
				.findPreference("aboutThis");

			// Set again on every reload; each call replaces the previous listener.
			screen.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" +
							getString(R.string.strPackageID)
						));
						startActivity(intent);
						return true;
					}
				}
			);

			aboutThisApp.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {

						Intent intent = new Intent(getActivity(), OptionsMenuActivity.class);
						startActivityForResult(intent, 0);
						return true;
					}
				}
			);
		}

		private ListPreference returnLPInstance(String key, int indexVal){
			//プリフェレンス差異クラス生成
			ListPreference listItm = (ListPreference)getPreferenceScreen().findPreference(key);
			// Only an unset value gets the default index; a stored choice is left alone.
			if(listItm.getValue() == null) listItm.setValueIndex(indexVal);
			return listItm;
		}
	}

	@Override
	public void addPreferencesFromResource(int res) {
		// While the fragment is creating, this sends the XML to it; with no fragment the call
		// falls through to PreferenceActivity.
		if(mFragment!=null) mFragment.addPreferencesFromResource(res);
		else super.addPreferencesFromResource(res);
	}

	/**
	 * Maximum digit count passed to dispEpart for the tax text.
	 */
	private static final int DIGIT_MAX = 19;
	private static final String FORMAT_DEF = "0.###################";	// 表示形式
	private static final String LAYOUT_ID = "LAYOUT_ID";
}
