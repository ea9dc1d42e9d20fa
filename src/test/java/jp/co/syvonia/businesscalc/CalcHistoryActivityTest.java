/*
 * Checks the history screen by calculating in MainActivity, opening the history from its menu and
 * reading the ListView. Entries live in default SharedPreferences under HISTORY_KEY, so tests also
 * write that key directly and start a fresh CalcHistoryActivity to see what is read back.
 */
package jp.co.syvonia.businesscalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import jp.co.syvonia.bujinesscalc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalcHistoryActivityTest {

	/** MainActivity で計算し、メニューから履歴画面を開く */
	CalcHistoryActivity openAfter(String keys) {
		// setUp is called by hand because @Before only runs when JUnit itself drives
		// MainActivityTest.
		MainActivityTest main = new MainActivityTest();
		main.setUp();
		main.press(keys);
		// open pauses MainActivity before building the started screen, so the history typed by
		// press is saved before the history screen reads it.
		return main.open(R.id.calc_history, CalcHistoryActivity.class);
	}

	ListView list(CalcHistoryActivity activity) {
		ListView listView = (ListView) activity.findViewById(R.id.listView1);
		// populateItems turns the adapter's rows into child views, so getChildAt and
		// performItemClick have a row to act on.
		shadowOf(listView).populateItems();
		return listView;
	}

	@Test
	public void listsStoredHistoryNewestFirst() {
		ListView listView = list(openAfter("1 + 2 = 2 × 3 ="));
		assertEquals(2, listView.getCount());
		// Each item is the expression, a newline and the result; 1+2=3 is older, so it sits at
		// position 1.
		assertEquals("2×3=\n6", listView.getItemAtPosition(0));
		assertEquals("1+2=\n3", listView.getItemAtPosition(1));

		Context context = listView.getContext();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putString("HISTORY_KEY", "not json").commit();
		// A stored value that is not a JSON array gives an empty list and no exception.
		assertEquals(0, list(Robolectric.buildActivity(CalcHistoryActivity.class).setup().get()).getCount());
	}

	@Test
	public void tapCopiesEntry() {
		CalcHistoryActivity activity = openAfter("1 + 2 =");
		ListView listView = list(activity);
		listView.performItemClick(listView.getChildAt(0), 0, 0);

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text drops the item's newline, so "1+2=\n3" becomes "1+2=3".
		assertEquals("1+2=3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(activity.getString(R.string.copiedToClipBoard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressColoursRow() {
		ListView listView = list(openAfter("1 + 2 ="));
		View row = listView.getChildAt(0);
		listView.getOnItemLongClickListener().onItemLongClick(listView, row, 0, 0);

		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonColorSalmon).performClick();
		assertEquals(R.drawable.selector_btn_salmon, shadowOf(row.getBackground()).getCreatedFromResId());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonColorDefault).performClick();
		// The default colour removes the row background entirely instead of setting a drawable.
		assertNull(row.getBackground());
	}

	@Test
	public void menuClearsHistory() {
		CalcHistoryActivity activity = openAfter("1 + 2 =");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.clearCalcHistory));
		assertEquals(0, list(activity).getCount());
		// Clearing writes an empty string rather than removing the key, and a fresh screen reads
		// that as no entries.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("HISTORY_KEY", null));
		assertEquals(0, list(Robolectric.buildActivity(CalcHistoryActivity.class).setup().get()).getCount());
	}
}
