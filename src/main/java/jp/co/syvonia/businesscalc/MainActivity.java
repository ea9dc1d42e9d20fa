/*
 * Runs the main calculator screen. readPreferences loads display mode, decimal digits, tax rate,
 * rounding and layout from the default shared preferences and builds the two DecimalFormats.
 * createLayout then builds the view tree and a fresh Calc, and it must run after readPreferences
 * because it picks the key layout from layoutMain. Every button press goes through onClick to
 * Calc.checkButton with the button's index in mbId plus the views and format settings. onPause
 * moves Calc's pending history into the stored JSON array, keeping at most 100 entries, and the
 * options menu opens the history, settings, help and +1 screens or the store page.
 */
package jp.co.syvonia.businesscalc;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Queue;

import jp.co.syvonia.bujinesscalc.R;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity
	extends Activity
	implements View.OnClickListener {

	/** ディスプレイ表示モード */
	String dispMode;

	/** ディスプレイ表示 Decimal Format */
	DecimalFormat df_normal;
	/**
	 * Built alongside df_normal by StrFunc.makeDecimalFormat in "index" mode; both are handed to
	 * Calc on each press.
	 */
	DecimalFormat df_index;

	/** 小数点表示桁数 */
	int decimalDig;
	/** 消費税率 */
	BigDecimal tax;
	/** 端数処理 */
	String fracProc;
	/** チェックされているLayout */
	String layoutMain;

	/** 計算用クラス */
	private Calc calc = null;

	/** 結果表示テキストビュー */
	TextView textViewRes;

	//	リソースへの参照を保存する変数。
	int mbId[] = {
		//テンキーと基本演算ボタン
		R.id.button0,
		R.id.button1,
		R.id.button2,
		R.id.button3,
		R.id.button4,
		R.id.button5,
		R.id.button6,
		R.id.button7,
		R.id.button8,
		R.id.button9,
		R.id.buttonDot,
		R.id.buttonPlus,
		R.id.buttonMinus,
		R.id.buttonMul,
		R.id.buttonDiv,
		R.id.buttonEqual,
		//特殊演算ボタン
		R.id.buttonPercent,
		R.id.buttonSqrt,
		R.id.buttonSign,
		//機能ボタン
		R.id.buttonClear,
		R.id.buttonBack,
		//Mrボタン
		R.id.buttonMrc,
		R.id.buttonMrMinus,
		R.id.buttonMrPlus,
		//業務用計算ボタン
		R.id.buttonCost,
		R.id.buttonSellPlice,
		R.id.buttonProfitRate,
		R.id.buttonNonTax,
		R.id.buttonTax
	};
	/**
	 * Filled in createLayout; mButton[i] is the button for mbId[i], and i is the index handed to
	 * Calc, so the order of mbId decides which action each button gets.
	 */
	Button mButton[];

	//	リソースへの参照を保存する変数。
	int tvoId[] = {
		//基本演算ボタン表示ラベル
		R.id.viewPlus,
		R.id.viewMinus,
		R.id.viewMul,
		R.id.viewDiv
	};
	//基本演算ボタン表示ラベル
	TextView textViewOpr[];

	//	リソースへの参照を保存する変数。
	int tvsId[] = {
		//特殊演算ボタン表示ラベル
		R.id.viewSqrt,
		//Mrボタン表示ラベル
		R.id.viewMemory,
		//業務用計算ボタン表示ラベル
		R.id.viewCost,
		R.id.viewSellPrice,
		R.id.viewProfitRate,
		R.id.viewPercent,
		R.id.viewTax,
		R.id.viewNonTax
	};
	//特殊演算ボタン表示ラベル
	TextView textViewSbl[];

	/** 計算履歴ヘッダ */
	TextView textViewHis;
	/**
	 * Wraps the history header view and is passed to Calc on every press.
	 */
	private DispView dispViewHis = null;

	/**
	 * Obtained in createLayout and used only when isVibrate is true.
	 */
	private Vibrator vib;
	Boolean isVibrate;
	Boolean isSleep;

	/**
	 * Shared with CalcHistoryActivity, which reads and clears the same entry.
	 */
	private static final String HISTORY_KEY = "HISTORY_KEY";

	private static final String LAYOUT_ID = "LAYOUT_ID";
	/** 保存する計算履歴の最大件数 */
	private static final int MAX_CALC_HISTORY = 100;

	/** AdMob Layout */
	LinearLayout adMobLayout;
	/** AdView instance */
	AdView mAdView;

	/**
	 * Runs in onCreate and in every onResume, so changes made in the settings screen take effect
	 * on returning.
	 */
	private void readPreferences() {
		/* プリフェレンス取得 */
		SharedPreferences sp =	PreferenceManager.getDefaultSharedPreferences(this);
		dispMode		= sp.getString("dispKey", "normal");
		// The list preferences store strings, so the digit count is parsed here; a non-numeric
		// value would throw NumberFormatException.
		decimalDig		= Integer.parseInt(sp.getString("decimalKey", "19"));
		// Converts the percent value to a rate: the default "8" gives 8 / 100 = 0.08.
		tax				= new BigDecimal(sp.getString("taxKey", "8")).divide(new BigDecimal(100));
		fracProc		= sp.getString("fracKey", "rounding");
		layoutMain		= sp.getString("layoutKey", "01");
		isVibrate		= sp.getBoolean("vibrate", false);
		isSleep			= sp.getBoolean("sleep", false);

		df_normal	= StrFunc.makeDecimalFormat("normal", decimalDig, fracProc);
		df_index	= StrFunc.makeDecimalFormat("index", decimalDig, fracProc);

		// Keeps the screen on while this window is shown when the sleep option is set, and removes
		// the flag otherwise so that turning the option off also takes effect.
		if(isSleep)	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		super.onCreate(savedInstanceState);

		// Must precede createLayout, which reads layoutMain.
		readPreferences();

		createLayout();
		// Records which layout was built so onResume can skip rebuilding while the preference is
		// unchanged.
		nowLayoutMain = layoutMain;
    }
	/**
	 * Static, so it holds the last built layout key across instances in the process; it starts as
	 * "" and is set after each createLayout.
	 */
	private static String nowLayoutMain	= "";
	@Override
	public void onResume() {
		super.onResume();

		readPreferences();

		// Rebuilds only when layoutMain differs from the key last built, e.g. after switching from
		// "01" to "02" in settings; the onResume right after onCreate finds them equal and does
		// nothing.
		if(nowLayoutMain.equals(layoutMain)) 	;
		else {
			//レイアウト変更時
			createLayout();
			nowLayoutMain = layoutMain;
		}
	}

	@Override
	public void onClick(View v) {

		//イベントのあったボタンに該当するボタンを探して処理
		for(int i = 0; i < mbId.length; i++){
			// Compares against every button; the index i of the match is what Calc receives.
			if(v.equals(mButton[i])){
				// Vibrates for 80 milliseconds.
				if(isVibrate) vib.vibrate(80);
				/* ボタンの種類毎に処理を実行 */
				calc.checkButton(getResources(), i, textViewRes, textViewOpr, textViewSbl, dispViewHis, dispMode, decimalDig, tax, fracProc, df_normal, df_index);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Holds the stored entries oldest first, followed by the new ones.
		final Queue<String> calcHistoryQueue = new LinkedList<String>();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = pref.edit();

        /* 既に入っている履歴を取得 */
        try {
            // An empty or missing value throws JSONException, and the queue then starts empty.
            JSONArray calcHistoryJsonArray =
            	new JSONArray(pref.getString(HISTORY_KEY, ""));

            for (int i = 0; i < calcHistoryJsonArray.length(); i++) {
            	calcHistoryQueue.offer(calcHistoryJsonArray.optString(i));
            }
        }
        catch (JSONException e) {
        	// 初回オープン時のエラーは握りつぶす
        }

        /* 追加分を、あらたに入れる */
        if (calcHistoryQueue.size() + calc.getTempCalcHistory().size() > MAX_CALC_HISTORY) {
	        // Over the limit, each new entry is appended and the oldest is dropped whenever the
	        // size exceeds 100; e.g. 98 stored plus 5 new ends with 100 entries, with the 3 oldest
	        // removed.
	        for (String object : calc.getTempCalcHistory()) {
	        	calcHistoryQueue.offer(object);
	        	if (calcHistoryQueue.size() > MAX_CALC_HISTORY) calcHistoryQueue.poll();
			}
        } else {
	        for (String object : calc.getTempCalcHistory()) {
	        	calcHistoryQueue.offer(object);
			}
        }
        // Empties Calc's pending list so the same entries are not appended again on the next
        // pause.
        calc.clearTempCalcHistory();

        // 履歴をセット
    	JSONArray calcHistoryJsonArray = new JSONArray(calcHistoryQueue);
        // Stored oldest first; CalcHistoryActivity reverses the order for display.
        editor.putString(HISTORY_KEY, calcHistoryJsonArray.toString());
        // commit writes synchronously, so the history is stored before the history screen opened
        // from the menu reads it.
        editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // 選択したメニューアイテムで処理分岐
	    int itemId = item.getItemId();
	    if (itemId == R.id.calc_history) {
	        // [計算履歴を見る]選択時の処理
	        Intent intent = new Intent(this, CalcHistoryActivity.class);
	        // Returning here goes through onResume, which rereads preferences and rebuilds the
	        // layout if needed.
	        startActivityForResult(intent, 0);
	        return true;
	    } else if (itemId == R.id.option) {
	        // [設定]選択時の処理
  			Intent intent = new Intent(this, PrefActivity.class);
  			startActivityForResult(intent, 0);

	        return true;
	    } else if (itemId == R.id.help) {
	        // [はじめに]選択時の処理
	    	Intent intent = new Intent(this, HelpActivity.class);
	    	startActivityForResult(intent, 0);
			return true;
	    } else if (itemId == R.id.plusOneApp) {
	        // [+1]選択時の処理
	    	Intent intent = new Intent(this, PlusOneActivity.class);
	    	startActivityForResult(intent, 0);
			return true;
	    } else if (itemId == R.id.feedback) {
	        // [バグ報告など]選択時の処理
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens this app's store page through the market: scheme, using the package id string
			// resource.
			intent.setData(Uri.parse("market://details?id=" +
				getString(R.string.strPackageID)
			));
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * レイアウト作成
	 */
	@SuppressLint("InflateParams")
	private void createLayout(){
		// Replaces the whole view tree, so every view reference below is looked up afresh and the
		// earlier ones are dropped.
		setContentView(R.layout.layout_main);

		/* レイアウト読み込み */
		FrameLayout totalLayout = (FrameLayout) findViewById(R.id.mainLayout);

		/* AdMob */
		adMobLayout = (LinearLayout)findViewById(R.id.adMobLayout);
		// Create an ad.
		mAdView = new AdView(this);
	    mAdView.setAdSize(AdSize.BANNER);
	    mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id_01));

		/* レイアウト追加 */
		if (layoutMain.equals("01")) {
			//原寸サイズ
			totalLayout.addView(getLayoutInflater().inflate(R.layout.layout_main_01, null));
		} else if (layoutMain.equals("02")) {
			//倍角サイズ
			totalLayout.addView(getLayoutInflater().inflate(R.layout.layout_main_02, null));
		}

		/* バナー広告表示 */
		visibleAd();

		/* ボタンレイアウトにアクセス */
		//結果表示レイアウトにアクセス
		textViewRes = (TextView)findViewById(R.id.viewResult);
		//履歴表示レイアウトにアクセス
		textViewHis = (TextView)findViewById(R.id.viewHistory);
		// buttonの動的割り当て
		mButton = new Button[mbId.length];
		// Every id in mbId must exist in the chosen layout; the click listener for every button is
		// this activity.
		for(int i = 0; i < mbId.length; i++){
			mButton[i] = (Button)findViewById(mbId[i]);
			//ボタンにリスナを付加。
			mButton[i].setOnClickListener(this);
		}
		//四則演算ボタンのインジケータをセットする。
		textViewOpr = new TextView[tvoId.length];
		for(int i = 0; i < tvoId.length; i++){
			textViewOpr[i] = (TextView)findViewById(tvoId[i]);
		}
		//特殊演算ボタンのインジケータをセットする。
		textViewSbl = new TextView[tvsId.length];
		for(int i = 0; i < tvsId.length; i++){
			textViewSbl[i] = (TextView)findViewById(tvsId[i]);
		}

		/* 画面表示の準備 */
		//テキストビューを計算結果表示ビューとして設定
		DispView dispViewRes = new DispView(textViewRes);
		// A new Calc is created next and replaces the old one, so any state it held is dropped;
		// its pending history was already saved and cleared by onPause before the settings screen
		// opened.
		dispViewHis = new DispView(textViewHis);

		//計算オブジェクト
		calc = new Calc(dispViewRes);

		vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	}
	void visibleAd(){
		/* latest adview */
		adMobLayout.setVisibility(View.VISIBLE); // 一度表示させる
    	// Each createLayout makes a new content view and a new AdView, so adding it here never
    	// meets an earlier parent.
    	adMobLayout.addView(mAdView);
    	AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")//HTC J butterfly
		.addTestDevice("E67831E919B8C30D31FBE973E38080AE")//SCL21
		.addTestDevice("5FCC56C38104E13651A4B7AD6B2F3C82")//Sony Tablet S
		.addTestDevice("EE67585B3FB1AAFFAC5B5DA1E881ACEE")//HTC EVO 3D X515m
		.build();
    	mAdView.loadAd(adRequest);
	}
}
