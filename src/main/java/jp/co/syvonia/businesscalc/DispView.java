package jp.co.syvonia.businesscalc;

import android.widget.TextView;

/**
 * 画面表示用クラス
 *
 */
public class DispView {

	private TextView dispTextView = null;
	private String dispString = "";

	/**
	 * コンストラクタ
	 * カスタマイズされているかもしれない表示テキストを退避する
	 * @param obj
	 */
	public DispView(TextView obj) {
		dispTextView = obj;
		// Keeps the text the layout already shows as the starting buffer, so a customized initial
		// text survives.
		dispString = dispTextView.getText().toString();
	}

	/**
	 * 表示テキスト取得
	 * @return String
	 */
	public String getDispString() {
		return this.dispString;
	}

	/**
	 * 表示テキスト設定
	 * @param s
	 */
	public void setDispString(String s) {
		this.dispString = s;
	}

	/**
	 * 表示テキスト追加設定
	 * @param s
	 * @return Sring
	 */
	public String addDispString(String s) {
		dispString += s;
		return dispString;
	}

	/**
	 * 表示用値を設定
	 */
	public void display() {
		// This is the only method that pushes the buffer to the TextView. setDispString and
		// addDispString change nothing on screen until it runs.
		dispTextView.setText(dispString);
	}

	/**
	 * 表示文字サイズ設定
	 * @param size
	 */
	public void setTextSize(float size) {
		dispTextView.setTextSize(size);
	}

}
