/*
 * 広告サービス (Google Mobile Ads) の代用品。このプロジェクトが呼ぶ部分だけを持つ。
 * バナーの大きさ (dp) を表す。
 */
package com.google.android.gms.ads;

public final class AdSize {

	/** 標準バナー 320x50 dp */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
