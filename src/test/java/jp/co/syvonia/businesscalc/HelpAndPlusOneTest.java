/*
 * Opens the help and +1 screens through MainActivity's menu and checks what they show.
 */
package jp.co.syvonia.businesscalc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;

import jp.co.syvonia.bujinesscalc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpAndPlusOneTest {

	/** MainActivity のメニューから画面を開く */
	<T extends Activity> T open(int itemId, Class<T> screen) {
		MainActivityTest main = new MainActivityTest();
		// Needed because @Before runs only when JUnit drives MainActivityTest itself.
		main.setUp();
		return main.open(itemId, screen);
	}

	@Test
	public void helpShowsText() {
		HelpActivity help = open(R.id.help, HelpActivity.class);
		// The layout's root is the first child of android.R.id.content, and its first child holds
		// the help text.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		String text = ((TextView) scroll.getChildAt(0)).getText().toString();
		assertTrue(text.contains("税込") && text.contains("利益率") && text.contains("MRC"));
	}

	@Test
	public void plusOneShowsButtonAndCloses() {
		PlusOneActivity plusOne = open(R.id.plusOneApp, PlusOneActivity.class);
		assertTrue(((PlusOneButton) plusOne.findViewById(R.id.apiPlusOne_Dialog)).isShown());
		plusOne.findViewById(R.id.buttonClose).performClick();
		// Pressing close leaves the activity finishing, which the test reads as closed.
		assertTrue(plusOne.isFinishing());
	}
}
