package jp.co.syvonia.businesscalc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class StrFunc {

	/**
	 * 入力チェック
	 * @param val チェック対象の文字列
	 * @return boolean
	 */
	public static boolean isNumber(String val) {

		try {
			// Only what the BigDecimal constructor accepts passes, so "NaN", "1d" or " 1 " do not;
			// null throws rather than returning false.
			new BigDecimal(val);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	public static String dispEpart(BigDecimal inNumber, int limitLength, String scientificFormat, String dispMode, DecimalFormat normalFormat, DecimalFormat indexFormat) {

		String dispStr = "";

		// inNumberの整数部及び小数部の桁数が最大桁数を超えている場合 (小数部末尾の0は数えない)
		if (inNumber.setScale(Math.max(0, inNumber.stripTrailingZeros().scale())).precision() > limitLength) {
			DecimalFormat myFormat = new DecimalFormat(scientificFormat);
			dispStr = myFormat.format(inNumber);

			// Still too long: index mode switches to indexFormat, otherwise normalFormat, which
			// may exceed limitLength.
			if (dispStr.length() > limitLength) {
				// 指数表記指定の場合
				if (dispMode.equals("index")) {
					dispStr = indexFormat.format(inNumber);
				// 通常表記の場合
				} else {
					dispStr = normalFormat.format(inNumber);
				}
			}
		} else {
			dispStr = normalFormat.format(inNumber);
		}
		return dispStr;
	}

	/**
	 *  引数に応じたパターンのDecimalFormatオブジェクトを生成して返すメソッド
	 * @param dispMode 表記方法（"index"の場合は指数表記）
	 * @param decimal 小数部の桁数
	 * @param round 端数処理の指定
	 * @return DecimalFormat
	 */
	public static DecimalFormat makeDecimalFormat(String dispMode, int decimal, String round) {

		String patternStr = "#,##0";

		if (dispMode.equals("index") ) {
			patternStr = "0";
			// Index mode gets three fewer fraction digits; for example decimal 5 gives "0.##E00",
			// while normal mode with 2 gives "#,##0.##".
			decimal = decimal - 3;
		}

		for (int i = 0; i < decimal; i++) {
			if (i == 0) {
				patternStr = patternStr + ".";
			}
			patternStr = patternStr + "#";
		}

		// 科学的記数法指定の場合
		if (dispMode.equals("index")) {
			patternStr = patternStr + "E00";
		}

		DecimalFormat decimalFormat = new DecimalFormat(patternStr);

		// 端数の表示指定
		if (round.equals("rounding")) {
			// 四捨五入とする
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		} else if (round.equals("roundup")) {
			// 切り上げ
			decimalFormat.setRoundingMode(RoundingMode.UP);
		} else if (round.equals("rounddown")) {
			// 切り捨て
			decimalFormat.setRoundingMode(RoundingMode.DOWN);
		}
		return decimalFormat;
	}


}
