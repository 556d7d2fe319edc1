/*
 * Draws its own text once startScroll is called and plain TextView drawing before. Each frame
 * moves the text half a pixel left and asks for the next frame. init must run after the text is
 * set, since positions use its measured width.
 */
package worldwide.news.gate.radiobbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The play bar's title, scrolling from right to left across the screen's width once
 * startScroll() has set it moving. init() measures the current text again.
 */
public class AutoScrollTextView extends TextView {
	private float textLength = 0f;
	private float viewWidth = 0f;
	private float step = 0f;
	private boolean isStarting = false;

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(WindowManager windowManager) {
		textLength = getPaint().measureText(getText().toString());
		viewWidth = windowManager.getDefaultDisplay().getWidth();
		step = textLength;
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isStarting) {
			super.onDraw(canvas);
			return;
		}
		getPaint().setColor(getCurrentTextColor());
		// x = viewWidth + textLength - step: with step at textLength the text starts at x =
		// viewWidth, just off the right edge. It wraps when step passes viewWidth + 2 ×
		// textLength, where x = -textLength and the text is fully off the left.
		canvas.drawText(getText().toString(), viewWidth + textLength - step,
				getPaddingTop() - getPaint().ascent(), getPaint());
		step += 0.5f;
		if (step > viewWidth + textLength * 2) {
			step = textLength;
		}
		invalidate();
	}
}
