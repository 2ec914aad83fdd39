/*
 * Draws a horizontal bar: a light grey track across the whole view, then a blue fill whose width
 * is the last value passed to update times the view width.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载对话框的进度条: 按完成比例从左向右填充
 */
public class OBLearningBarProgressBar extends View {

	private float mValue = 0;
	private Paint mBgPaint;
	private Paint mFgPaint;

	public OBLearningBarProgressBar(Context context) {
		super(context);
		init();
	}

	public OBLearningBarProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBgPaint = new Paint();
		mBgPaint.setColor(Color.LTGRAY);
		mFgPaint = new Paint();
		mFgPaint.setColor(0xFF1976D2);
	}

	/**
	 * @param value 0..1
	 */
	public void update(float value) {
		// The value is not clamped. invalidate schedules onDraw, which reads the new value.
		mValue = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mBgPaint);
		// Width 200 and value 0.25 fill x from 0 to 50. The fill is drawn after the track so it
		// lies on top.
		canvas.drawRect(0, 0, getWidth() * mValue, getHeight(), mFgPaint);
	}
}
