/*
 * +1 サービス (Google+) の代用品。このプロジェクトが呼ぶ部分だけを持つ。
 * "+1" と書いたボタンを表示し、initialize で対象の URL を受け取るまでは押せない。通信はしない。
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
		setEnabled(false);
	}

	/**
	 * requestCode is ignored here; the Play services button uses it as the request code when it
	 * starts the +1 activity for a result.
	 */
	public void initialize(String url, int requestCode) {
		setEnabled(url != null);
	}
}
