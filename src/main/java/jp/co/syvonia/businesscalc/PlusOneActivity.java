/*
 * Shows a +1 button and a close button that finishes the activity. The +1 button is initialized
 * with the store URL in onResume, so this repeats each time the screen comes back.
 */
package jp.co.syvonia.businesscalc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.plus.PlusOneButton;

import jp.co.syvonia.bujinesscalc.R;

/**
 * 「+1」ボタンを表示するためのActivity
 *
 */
public class PlusOneActivity extends Activity {

	PlusOneButton buttonPlusOne;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plusone_dialog);

		/* +1ボタンを表示 */
		buttonPlusOne = (PlusOneButton)findViewById(R.id.apiPlusOne_Dialog);

		/* 閉じるボタン表示 */
		Button closeButton= (Button)findViewById(R.id.buttonClose);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	@Override
	public void onResume(){
		super.onResume();
		buttonPlusOne.initialize(getString(R.string.urlGooglePlay), 1);
	}
}
