/*
 * Numeric helpers: a BigDecimal square root refined by Newton steps, and conversions from a hex
 * string to bytes and from big-endian bytes to a long.
 */
package jp.co.syvonia.businesscalc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.ByteBuffer;

/**
 * 数値系関数群
 */
public class MathFunc {

	/**
	 * 引数の平方根を求める
	 * @param v
	 * @param decimalDig
	 * @return BigDecimal
	 */
	public static BigDecimal sqrt(BigDecimal v, int decimalDig) throws NumberFormatException {
		// The exact decimal expansion of the double root; a small scale marks a short root, e.g.
		// sqrt(4) gives scale 0 and z is returned unrefined. A negative v yields NaN, which
		// BigDecimal rejects with NumberFormatException.
		BigDecimal y = new BigDecimal(Math.sqrt(v.doubleValue()));
		BigDecimal z = new BigDecimal(Math.sqrt(v.doubleValue()), MathContext.DECIMAL64);
		if(y.scale()< 20)return(z);
		BigDecimal two = new BigDecimal(2);
		// Each Newton step roughly doubles the correct digits, so k doubles from 16; with
		// decimalDig 19 exactly one step runs.
		for(int k=16; k < decimalDig; k*=2)
			z = z.subtract(z.multiply(z).subtract(v).divide(z.multiply(two),decimalDig,BigDecimal.ROUND_HALF_EVEN));
		return(z);
	}

	/**
	 * HEX文字列を各２桁づつのbyte配列に
	 * @param str
	 * @return byte[]
	 */
	public static byte[] hex2bin(String str) {

		byte[] retval = new byte[str.length() / 2];

		for(int i =0 ; i < retval.length; i ++){

			// Two hex characters per byte; values above 127 wrap, so "ff" gives -1.
			retval[i] = (byte)Integer.parseInt(str.substring(2 * i, 2 * (i + 1)), 16);
		}

		return retval;
	}

	/**
	 * bigendianのbyte配列からlong値への変換
	 * @param bytes
	 * @return long
	 */
	public static long bin2long(byte[] bytes) {

		ByteBuffer buf = ByteBuffer.wrap(bytes);
		return buf.getLong();
	}
}
