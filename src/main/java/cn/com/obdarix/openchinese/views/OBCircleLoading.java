/*
 * Draws a grey ring, an arc for the finished part and the percentage, all sized from the view's
 * bounds at draw time; update stores the progress and invalidate requests the redraw.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度: 灰色圆环上画已完成的弧和百分比
 */
public class OBCircleLoading extends View {

	private float mProgress = 0;
	private Paint mRingPaint;
	private Paint mArcPaint;
	private Paint mTextPaint;
	private RectF mOval = new RectF();

	public OBCircleLoading(Context context) {
		super(context);
		init();
	}

	public OBCircleLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(6 * density);
		mRingPaint.setColor(Color.LTGRAY);
		mArcPaint = new Paint(mRingPaint);
		mArcPaint.setColor(0xFF1976D2);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(16 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param progress 0..1
	 */
	public void update(float progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = mRingPaint.getStrokeWidth();
		// The stroke is centred on the path, so taking its width off keeps the ring inside the
		// view: 100×80 px with a 12 px stroke gives a 68 px circle at left 16, top 6.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		mOval.set(left, top, left + size, top + size);
		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		// Starting at -90 puts the arc's start at the top, and the sweep runs clockwise.
		canvas.drawArc(mOval, -90, 360 * mProgress, false, mArcPaint);
		// The percentage is truncated, so 0.999 shows 99%; shifting the baseline by half of ascent
		// plus descent centres the text vertically.
		canvas.drawText((int) (100 * mProgress) + "%", getWidth() / 2,
				getHeight() / 2 - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
	}
}
