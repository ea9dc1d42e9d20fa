/*
 * Checks MathFunc.sqrt on an exact root, a 40-digit irrational root and a negative argument.
 */
package jp.co.syvonia.businesscalc;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.MathContext;

import org.junit.Test;

public class MathFuncTest {

	@Test
	public void sqrt() {
		// assertEquals on BigDecimal compares scale too, so the exact root must come back as 3
		// with scale 0.
		assertEquals(new BigDecimal("3"), MathFunc.sqrt(new BigDecimal(9), 20));
		// 倍精度で割り切れない値はニュートン法で decimalDig 桁まで求める
		BigDecimal root2 = MathFunc.sqrt(new BigDecimal(2), 40);
		assertEquals(new BigDecimal(2).sqrt(new MathContext(38)), root2.round(new MathContext(38)));
	}

	@Test(expected = NumberFormatException.class)
	public void sqrtOfNegativeThrows() {
		MathFunc.sqrt(new BigDecimal(-9), 20);
	}
}
