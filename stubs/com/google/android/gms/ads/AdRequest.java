/*
 * 広告サービス (Google Mobile Ads) の代用品。このプロジェクトが呼ぶ部分だけを持つ。
 * 広告リクエスト。代用品の AdView は通信しないので、テスト端末の ID は受け取るだけ。
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
