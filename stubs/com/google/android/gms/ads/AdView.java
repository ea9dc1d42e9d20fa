/*
 * 広告サービス (Google Mobile Ads) の代用品。このプロジェクトが呼ぶ部分だけを持つ。
 * 広告の代わりに、バナーの大きさの無地の枠を表示する。通信はしない。
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private AdSize adSize = AdSize.BANNER;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
		setTextColor(Color.rgb(0x44, 0x44, 0x44));
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	/**
	 * Reassigning is allowed here, while the Mobile Ads AdView throws IllegalStateException when
	 * the ad unit ID is set twice.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** 広告の代わりに枠と広告ユニット ID を表示する */
	public void loadAd(AdRequest request) {
		setText("広告 (" + adUnitId + ")");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(
			resolveSize((int) (adSize.widthDp * density), widthMeasureSpec),
			resolveSize((int) (adSize.heightDp * density), heightMeasureSpec));
	}
}
