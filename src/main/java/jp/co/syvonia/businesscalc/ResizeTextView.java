/*
 * Shrinks the text size after every layout pass until the text fits the view. It measures the
 * current text with a separate Paint, using height from the font's top to its descent and width
 * from measureText, then lowers the size one pixel at a time. The size never goes below 10 pixels,
 * and a size that already fits is left unchanged.
 */
package jp.co.syvonia.businesscalc;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class ResizeTextView extends TextView {

	// onLayoutイベントが発生した場合に呼び出されるメソッドをオーバーライドします。
	@Override
	protected void onLayout(boolean changed, int cleft, int ctop, int cright, int cbottom) {

	    // 親のonLayoutイベントを発生させます。
	    super.onLayout(changed, cleft, ctop, cright, cbottom);

	    // テキストの大きさを変更します。
	    this.resize();
	}

	private void resize() {

		// TextViewの高さと幅を取得します。
		int baseHeight = this.getHeight();
		// These are the whole view's dimensions, padding included.
		int baseWidth = this.getWidth();

		// 現在のテキストサイズを設定したPaintオブジェクトを生成します。
		float textSize = this.getTextSize();
		Paint tempPaint = new Paint();
		tempPaint.setTextSize(textSize);

		// FontMetricsオブジェクトを取得します。
		Paint.FontMetrics fontMetrics = tempPaint.getFontMetrics();

		// テキストの高さを取得します。
		float textHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.descent);

		// テキストの幅を取得します。
		float textWidth = tempPaint.measureText(this.getText().toString());

		// テキストの高さと幅がTextView内に収まるまで、ループ処理を繰り返します。
	    while ((baseHeight < textHeight) | (baseWidth < textWidth)) {

	    	// テキストのサイズが10以下か判定します。
	        if (10 >= textSize) {

	        	// テキストのサイズを10とします。
	            textSize = 10;
	            // At or below 10 the size is pinned at 10 even if the text still overflows; a
	            // starting size of 8 that doesn't fit becomes 10.
	            break;
	        }

	        // テキストのサイズを1小さくします。
	        textSize--;

	        // テキストを縮小します。
	        tempPaint.setTextSize(textSize);
			fontMetrics = tempPaint.getFontMetrics();
			textHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.descent);
			textWidth = tempPaint.measureText(this.getText().toString());
	    }

	    // Pixel units match getTextSize, so 14 px shrinking to a fit at 12 px takes two iterations
	    // and sets 12 px.
	    this.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
	}

	/**
	 * コンストラクタ。
	 *
	 * @param context コンテキスト
	 */
	public ResizeTextView(Context context) {
	    super(context);
	}

	/**
	 * コンストラクタ。
	 *
	 * @param context コンテキスト
	 * @param attrs 属性セット。
	 */
	public ResizeTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
}
