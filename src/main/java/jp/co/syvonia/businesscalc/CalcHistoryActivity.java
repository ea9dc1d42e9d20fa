/*
 * Shows the saved calculation history as a list, newest first, read from the default shared
 * preferences. The history is stored there as a JSON array of strings under HISTORY_KEY.
 * loadCalcHistory rebuilds the list, the adapter and both item listeners each time it runs, which
 * is in onCreate and again in every onResume. Tapping a row copies its text to the clipboard, a
 * long press opens a dialog that tints the pressed row, and the options menu clears both the list
 * and the stored history. A banner ad is added below the list once, in onCreate.
 */
package jp.co.syvonia.businesscalc;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import jp.co.syvonia.bujinesscalc.R;

import org.json.JSONArray;
import org.json.JSONException;

public class CalcHistoryActivity extends Activity {

	/**
	 * Same key that MainActivity writes in onPause; the value is a JSON array string with the
	 * oldest entry first.
	 */
	private static final String HISTORY_KEY = "HISTORY_KEY";

	/** 計算履歴 */
	ArrayList<String> calcHistory;
	ArrayAdapter<String> adapter;

	/** リストビュー */
	ListView listView;

	/** AdMob Layout */
	LinearLayout adMobLayout;
	/** AdView instance */
	AdView mAdView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Clears the show-home bit of the action bar (mask DISPLAY_SHOW_HOME, value 0) on API 11
		// and later, where getActionBar exists.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_calc_history);

		/* リストビューにアクセス */
		listView = (ListView)findViewById(R.id.listView1);

		/* AdMob */
		adMobLayout = (LinearLayout)findViewById(R.id.adMobLayout);
		// Create an ad.
		mAdView = new AdView(this);
	    // The ad view must be sized and given its unit id before visibleAd adds it to the layout
	    // and loads a request.
	    mAdView.setAdSize(AdSize.BANNER);
	    mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id_02));

		loadCalcHistory();

		//ListViewにContextMenuを付加する
		registerForContextMenu(listView);

		/* バナー広告表示 */
		visibleAd();
	}
	@Override
	public void onResume() {
		super.onResume();
		loadCalcHistory();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.sub, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 選択したメニューアイテムで処理分岐
		switch (item.getItemId()) {
		case R.id.clearCalcHistory://計算履歴クリア
			// ArrayAdapter に対してクリアのメソッドを発行
			adapter.clear();
			// ListView に再セット
			listView.setAdapter(adapter);
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	        final SharedPreferences.Editor editor = pref.edit();

	        // 履歴をクリア
	        editor.putString(HISTORY_KEY, "");
	        editor.commit();
			break;
		default:
			break;
		}
		// Also reached after clearing, so the item is passed on to the superclass here as well.
		return super.onOptionsItemSelected(item);
	}

	/**********************************************************************************
	 *
	 * 計算履歴ロード
	 *
	 *********************************************************************************/
	private void loadCalcHistory(){

		// Local list, filled newest-first by walking the stored array backwards, so index 0 is the
		// most recent calculation.
		ArrayList<String> calcHistory = new ArrayList<String>();

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // A missing key gives "", which JSONArray rejects with a JSONException; the catch
            // below then leaves the list empty.
            JSONArray calcHistoryJsonArray = new JSONArray(pref.getString(HISTORY_KEY, ""));

            /* 計算履歴を新しい順に取得 */
            for(int i = calcHistoryJsonArray.length() - 1; i >= 0; --i) {
            	calcHistory.add(calcHistoryJsonArray.optString(i));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < calcHistory.size(); i++) {
        	/* 等号(=)があったら改行する */
        	StringBuilder str = new StringBuilder(calcHistory.get(i));
        	// Breaks the line just after the first '=' so the result sits on its own row, e.g.
        	// "12*3=36" becomes "12*3=" and "36"; text with no '=' or with '=' at index 0 is left
        	// as is.
        	if (str.indexOf("=") > 0) str.insert(str.indexOf("=") + 1, "\n");
        	calcHistory.set(i, str.toString());
		}

		/* テキストをリストビューで表示 */
		adapter =
			new ArrayAdapter<String>(this, R.layout.layout_listview_text, calcHistory);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(
			new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(
					AdapterView<?> parent, final View clickedView, int position, long id) {

					/* カスタムダイアログ作成 */
					LayoutInflater factory =
						(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    	// The dialog layout holds the color buttons, and they are looked up below on
			    	// this inflated view, not on the activity.
			    	View entryView = factory.inflate(R.layout.layout_color_change, (ViewGroup) findViewById(R.id.layout_color_change));

					new AlertDialog.Builder(CalcHistoryActivity.this)
						.setView(entryView)
						.setTitle(getString(R.string.titleColor))
						.setPositiveButton(getString(R.string.buttonClose),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}
						)
						.create()
						.show();

					/* ボタンをセットする */
					int[] buttonId = {
						R.id.buttonColorBlond,
						R.id.buttonColorSalmon,
						R.id.buttonColorOrange,
						R.id.buttonColorLawnGreen,
						R.id.buttonColorSkyBlue,
						R.id.buttonColorDefault
					};
					// Parallel to buttonId by index; the last entry 0 makes setBackgroundResource
					// remove the row's background.
					int[] selectorId = {
						R.drawable.selector_btn_blond,
						R.drawable.selector_btn_salmon,
						R.drawable.selector_btn_orange,
						R.drawable.selector_btn_lawngreen,
						R.drawable.selector_btn_skyblue,
						0
					};

					Button[] mButton = new Button[buttonId.length];

					for (int i = 0; i < buttonId.length; i++) {
						mButton[i] = (Button) entryView.findViewById(buttonId[i]);

						// Copied to a final local so each anonymous listener captures its own
						// selector.
						final int finalSel = selectorId[i];

						mButton[i].setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tints only the row view that was long-pressed; nothing is
								// written to preferences, so the color is not kept when the list
								// is rebuilt.
								clickedView.setBackgroundResource(finalSel);
							}
						});
					}

					// Returning true consumes the long press, so the item click listener does not
					// also fire.
					return true;
				}
			}
		);

		listView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// クリックされたアイテムを取得
					String item = (String) parent.getItemAtPosition(position);

					// クリップボードにコピー
					String str = item.replaceAll("\n", "");
					// The newline inserted by loadCalcHistory was stripped above, so "12*3=\n36"
					// is copied as "12*3=36".
					ClipData.Item clipItem = new ClipData.Item(str);
					String[] strMimetype = {ClipDescription.MIMETYPE_TEXT_PLAIN};
					// "calc_result" is only the clip label; the content is marked as plain text.
					ClipDescription cd = new ClipDescription("calc_result", strMimetype);
					ClipData cData = new ClipData(cd, clipItem);
					ClipboardManager cBoard =
							(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cBoard.setPrimaryClip(cData);

					// クリップボードにコピーを通知
					Toast.makeText(
							CalcHistoryActivity.this,
							getString(R.string.copiedToClipBoard),
							Toast.LENGTH_SHORT)
						.show();
				}
			}
		);

	}

	void visibleAd(){
		/* latest adview */
		adMobLayout.setVisibility(View.VISIBLE); // 一度表示させる
    	// addView throws if the view already has a parent, so this runs once per newly created
    	// AdView.
    	adMobLayout.addView(mAdView);
    	AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")//HTC J butterfly
		.addTestDevice("E67831E919B8C30D31FBE973E38080AE")//SCL21
		.addTestDevice("5FCC56C38104E13651A4B7AD6B2F3C82")//Sony Tablet S
		.addTestDevice("EE67585B3FB1AAFFAC5B5DA1E881ACEE")//HTC EVO 3D X515m
		.build();
    	// The request is sent asynchronously; the banner fills in when the response arrives.
    	mAdView.loadAd(adRequest);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
