/*
 * Drives MainActivity through its real buttons under Robolectric and checks the result and history
 * views, the indicator marks and the saved preferences. KEYS maps key labels to button ids, press
 * turns a spaced key string into clicks, and result, history and shown read the screen back. The
 * controller kept from setUp lets tests pause and resume, which is when history is saved and
 * settings are read. Other test classes create an instance, call setUp themselves and reuse press
 * and open.
 */
package jp.co.syvonia.businesscalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.syvonia.bujinesscalc.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final Map<String, Integer> KEYS = new HashMap<String, Integer>();
	static {
		// Index i holds the id of digit key i, so the loop maps "0" to button0 and so on.
		int[] digits = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
		for (int i = 0; i < 10; i++) KEYS.put(String.valueOf(i), digits[i]);
		KEYS.put(".", R.id.buttonDot);
		KEYS.put("+", R.id.buttonPlus);
		KEYS.put("-", R.id.buttonMinus);
		KEYS.put("×", R.id.buttonMul);
		KEYS.put("÷", R.id.buttonDiv);
		KEYS.put("=", R.id.buttonEqual);
		KEYS.put("%", R.id.buttonPercent);
		KEYS.put("√", R.id.buttonSqrt);
		KEYS.put("±", R.id.buttonSign);
		KEYS.put("C", R.id.buttonClear);
		KEYS.put("←", R.id.buttonBack);
		KEYS.put("MRC", R.id.buttonMrc);
		KEYS.put("M-", R.id.buttonMrMinus);
		KEYS.put("M+", R.id.buttonMrPlus);
		KEYS.put("原価", R.id.buttonCost);
		KEYS.put("売値", R.id.buttonSellPlice);
		KEYS.put("利益率", R.id.buttonProfitRate);
		KEYS.put("税抜", R.id.buttonNonTax);
		KEYS.put("税込", R.id.buttonTax);
	}

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() {
		// setup runs create, start and resume, so the activity is visible and has read its
		// settings before any key is pressed.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** "12 + 3 =" のように空白で区切ったキーを押す。数字の並びは一文字ずつ押す。 */
	void press(String keys) {
		// A whole token such as "MRC" or "原価" is looked up first; otherwise it is pressed
		// character by character, e.g. "12" clicks button1 then button2. A character with no key
		// makes KEYS.get return null, and the unboxing throws NullPointerException.
		for (String key : keys.split(" ")) {
			if (KEYS.containsKey(key)) {
				activity.findViewById(KEYS.get(key)).performClick();
			} else {
				for (char c : key.toCharArray()) activity.findViewById(KEYS.get(String.valueOf(c))).performClick();
			}
		}
	}

	/** メニューから画面を開く (開く前の onPause も通す) */
	<T extends Activity> T open(int itemId, Class<T> screen) {
		// The menu handler only starts an intent, which Robolectric records instead of launching.
		activity.onOptionsItemSelected(new RoboMenuItem(itemId));
		controller.pause();
		// The recorded intent is taken here and built into the started screen, brought up to
		// resumed.
		return Robolectric.buildActivity(screen, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	String result() {
		return ((TextView) activity.findViewById(R.id.viewResult)).getText().toString();
	}

	String history() {
		return ((TextView) activity.findViewById(R.id.viewHistory)).getText().toString();
	}

	boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void entry() {
		press("1234");
		assertEquals("1,234", result());
		press("←");
		assertEquals("123", result());
		press(". 5");
		assertEquals("123.5", result());
		press("±");
		assertEquals("-123.5", result());
		press("+ 7");
		assertEquals("-123.5+", history());
		press("C");
		assertEquals("0", result());
		// The first C clears only the entry and keeps the pending history; the second also clears
		// the history.
		assertEquals("-123.5+", history());
		press("C");
		assertEquals("0", result());
		assertEquals("", history());

		// ← で小数点が消えたら、小数点をもう一度入力できる
		press("1 . ← . 5");
		assertEquals("1.5", result());
		// 負の一桁を ← で消すと C と同じく 0 になる
		press("C 5 ± ←");
		assertEquals("0", result());
	}

	@Test
	public void chainArithmetic() {
		press("1 + 2 × 3 =");
		assertEquals("9", result());
		// Operators apply left to right as keyed, (1+2)×3 rather than 1+2×3, and the history shows
		// that grouping.
		assertEquals("(1+2)×3=9", history());

		press("5 + × 3 =");
		assertEquals("15", result());
		// An operator pressed straight after another replaces it, so 5 + × 3 is 5×3.
		assertEquals("5×3=15", history());

		press("5 ÷ 0 =");
		assertEquals("Err", result());
		press("7");
		// After Err, the next digit key leaves 0 rather than 7.
		assertEquals("0", result());
	}

	@Test
	public void percentAndSquareRoot() {
		press("200 × 5 %");
		// 200 × 5 % gives 200×5/100 = 10 without an equals key.
		assertEquals("10", result());
		assertEquals("200×5%=10", history());

		press("√ 9 =");
		assertEquals("3", result());
		// C (AC) は保留中の √ も取り消す
		press("√ C 9 =");
		assertEquals("9", result());
	}

	@Test
	public void memory() {
		press("5 M+ 3 M+ 2 M-");
		assertTrue(shown(R.id.viewMemory));
		press("MRC");
		// Memory is 5 + 3 − 2 = 6; the first MRC recalls it, the second clears it and hides the
		// memory mark, and afterwards MRC recalls 0.
		assertEquals("6", result());
		press("MRC");
		assertTrue(!shown(R.id.viewMemory));
		press("C MRC");
		assertEquals("0", result());
	}

	@Test
	public void taxAtTheRateInSettings() {
		press("1000 税込");
		// At the default 8 % rate, 1000 with tax is 1080.
		assertEquals("1,080", result());
		assertTrue(shown(R.id.viewTax));
		press("税込");
		// Pressing the tax key again shows only the tax, 1080 − 1000 = 80, labelled 税額.
		assertEquals("80", result());
		assertEquals("税額", ((TextView) activity.findViewById(R.id.viewTax)).getText().toString());

		press("C 1080 税抜");
		assertEquals("1,000", result());
		assertTrue(shown(R.id.viewNonTax));
		press("税抜");
		assertEquals("80", result());
	}

	@Test
	public void costSellingPriceProfitRate() {
		press("800 原価 1000 売値");
		// Profit rate is (1000 − 800) / 1000 = 20 %, shown with the percent mark.
		assertEquals("20", result());
		assertTrue(shown(R.id.viewPercent));
		assertTrue(shown(R.id.viewProfitRate));
		assertEquals("原価(800),売値(1,000),利益率(20%)", history());

		press("C C C 800 原価 20 利益率");
		// A cost of 800 at 20 % profit sells at 800 / (1 − 0.2) = 1000.
		assertEquals("1,000", result());
		assertTrue(shown(R.id.viewSellPrice));

		press("C C C 1000 売値 20 利益率");
		// A selling price of 1000 at 20 % profit costs 1000 × (1 − 0.2) = 800.
		assertEquals("800", result());
		assertTrue(shown(R.id.viewCost));
	}

	@Test
	public void historyKeptOnPause() throws Exception {
		JSONArray stored = new JSONArray();
		for (int i = 0; i < 98; i++) stored.put("old" + i);
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putString("HISTORY_KEY", stored.toString()).commit();
		for (int i = 1; i <= 5; i++) press(i + " + 1 =");

		controller.pause();

		JSONArray saved = new JSONArray(
			PreferenceManager.getDefaultSharedPreferences(activity).getString("HISTORY_KEY", ""));
		assertEquals(100, saved.length());
		assertEquals("old3", saved.getString(0));
		// 98 stored plus 5 new entries make 103, and only the newest 100 are kept, so old0 to old2
		// are dropped and 5+1=6 is last.
		assertEquals("5+1=6", saved.getString(99));

		controller.resume().pause();
		// A resume and pause with nothing new still leaves 100 entries, so the history loaded on
		// resume is not appended twice.
		assertEquals(100, new JSONArray(
			PreferenceManager.getDefaultSharedPreferences(activity).getString("HISTORY_KEY", "")).length());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsReadOnResume() {
		View oldResult = activity.findViewById(R.id.viewResult);
		// Settings are written while paused because they are read on resume.
		controller.pause();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putString("decimalKey", "2").putString("fracKey", "roundup").putString("taxKey", "10")
			.putBoolean("vibrate", true).putBoolean("sleep", true).putString("layoutKey", "02").commit();
		controller.resume();

		// A new result view means the layout was inflated again for layoutKey 02.
		assertNotSame(oldResult, activity.findViewById(R.id.viewResult));
		// 倍角サイズでも表示記号の列の最後 (税抜) が一行で列の中に収まる
		shadowOf(Looper.getMainLooper()).idle();
		TextView nonTax = activity.findViewById(R.id.viewNonTax);
		assertTrue(nonTax.getRight() <= ((View) nonTax.getParent()).getWidth());
		assertEquals(1, nonTax.getLineCount());
		assertTrue((activity.getWindow().getAttributes().flags
			& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		press("10 ÷ 3 =");
		// Two decimals rounded up: 10 ÷ 3 = 3.333… becomes 3.34.
		assertEquals("3.34", result());
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		press("C 1000 税込");
		assertEquals("1,100", result());

		controller.pause();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putString("dispKey", "index").putString("decimalKey", "19").commit();
		controller.resume();
		press("99999999 × 99999999 × 99999999 =");
		// 99999999³ = 999999970000000299999999 has 24 digits, so with index display it is shown as
		// an exponent.
		assertEquals("9.999999700000003E23", result());
	}

	@Test
	public void menuStartsScreens() {
		Object[][] items = {
			{ R.id.calc_history, CalcHistoryActivity.class },
			{ R.id.option, PrefActivity.class },
			{ R.id.help, HelpActivity.class },
			{ R.id.plusOneApp, PlusOneActivity.class },
		};
		for (Object[] item : items) {
			activity.onOptionsItemSelected(new RoboMenuItem((Integer) item[0]));
			// getNextStartedActivity also removes the intent it returns, so each check sees only
			// its own item's intent.
			assertEquals(((Class<?>) item[1]).getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.feedback));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Feedback opens the store page through an ACTION_VIEW intent, not an activity of this
		// app.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=jp.co.syvonia.bujinesscalc", intent.getDataString());
	}
}
