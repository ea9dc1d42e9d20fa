/*
 * Checks that ResizeTextView shrinks its text size when laid out too narrow for its text, never
 * below 10 px. NATIVE graphics gives real font measurement, which the width checks rely on.
 */
package jp.co.syvonia.businesscalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResizeTextViewTest {

	ResizeTextView laidOut(String text, int width, int height) {
		ResizeTextView view = new ResizeTextView(RuntimeEnvironment.getApplication());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
		view.setText(text);
		// The view is sized only by this layout call, with no parent measuring it first.
		view.layout(0, 0, width, height);
		return view;
	}

	@Test
	public void shrinksLongNumberToFit() {
		assertEquals(40f, laidOut("0", 300, 60).getTextSize(), 0);

		ResizeTextView view = laidOut("1,234,567,890,123", 300, 60);
		Paint paint = new Paint();
		paint.setTextSize(view.getTextSize());
		assertTrue(view.getTextSize() < 40);
		// The shrunk size is checked by measuring the same text with a Paint at that size.
		assertTrue(paint.measureText("1,234,567,890,123") <= 300);

		// 10px より小さくはしない
		assertEquals(10f, laidOut("1,234,567,890,123", 20, 60).getTextSize(), 0);
	}
}
