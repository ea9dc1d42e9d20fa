/*
 * Checks StrFunc's number test, the DecimalFormat it builds for a display mode, digit count and
 * rounding setting, and dispEpart, which chooses between plain and exponent form.
 */
package jp.co.syvonia.businesscalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.junit.Test;

public class StrFuncTest {

	static final String FORMAT_EPART = "0.###############E00";

	String disp(String number, String mode) {
		// Every case uses a 15-digit limit and the exponent pattern above, so only the mode
		// differs.
		return StrFunc.dispEpart(new BigDecimal(number), 15, FORMAT_EPART, mode,
			StrFunc.makeDecimalFormat("normal", 19, "rounding"),
			StrFunc.makeDecimalFormat("index", 19, "rounding"));
	}

	@Test
	public void isNumber() {
		assertTrue(StrFunc.isNumber("10.5"));
		assertTrue(StrFunc.isNumber("-8"));
		assertFalse(StrFunc.isNumber("abc"));
		assertFalse(StrFunc.isNumber(""));
	}

	@Test
	public void makeDecimalFormatPatternAndRounding() {
		assertEquals("#,##0.##", StrFunc.makeDecimalFormat("normal", 2, "rounding").toPattern());
		assertEquals("#,##0", StrFunc.makeDecimalFormat("normal", 0, "rounding").toPattern());
		assertEquals("0.##E00", StrFunc.makeDecimalFormat("index", 5, "rounding").toPattern());

		BigDecimal value = new BigDecimal("2.345");
		// rounding is half-up: 2.345 becomes 2.35, where DecimalFormat's default half-even would
		// give 2.34.
		assertEquals("2.35", StrFunc.makeDecimalFormat("normal", 2, "rounding").format(value));
		// roundup rounds any remainder up, so even 2.341 gives 2.35.
		assertEquals("2.35", StrFunc.makeDecimalFormat("normal", 2, "roundup").format(new BigDecimal("2.341")));
		// rounddown drops the third decimal.
		assertEquals("2.34", StrFunc.makeDecimalFormat("normal", 2, "rounddown").format(value));
	}

	@Test
	public void dispEpartBranches() {
		// 桁数内は通常表記
		assertEquals("1,234.5", disp("1234.5", "normal"));
		// 小数部末尾の0は桁数に数えない
		assertEquals("20", disp("20.00000000000000000000", "normal"));
		// 桁数を超え、指数形式なら収まる
		assertEquals("1E20", disp("100000000000000000000", "normal"));
		// 指数形式でも収まらない: 指数表記指定なら指数、通常表記なら通常の形式
		assertEquals("9.999999700000003E23", disp("999999970000000299999999", "index"));
		assertEquals("999,999,970,000,000,299,999,999", disp("999999970000000299999999", "normal"));
	}
}
