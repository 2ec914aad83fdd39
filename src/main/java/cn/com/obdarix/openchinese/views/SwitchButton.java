/*
 * Draws a two-state switch from four bitmaps: a background strip clipped by a mask, a frame and a
 * sliding knob. The knob's position comes from mSwitchOn, or from mDragBtnX while a drag is
 * running. onTouchEvent turns a tap into a toggle and a drag into a state chosen by where the knob
 * is released. changeState stores the state, redraws, and tells the listener only when the state
 * actually changed.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.obdarix.openchinese.R;

/**
 * 开关按钮：底图在框内左右滑动，点击或拖动切换开关状态
 */
public class SwitchButton extends View {

	public interface OnChangeListener {
		public void onChange(SwitchButton sb, boolean state);
	}

	private Bitmap mBottom;
	private Bitmap mFrame;
	private Bitmap mMask;
	private Bitmap mButton;
	private Paint mPaint;
	private PorterDuffXfermode mXfermode;

	private boolean mSwitchOn = false;
	private boolean mDragging = false;
	private float mDownX;
	/** 拖动时按钮左边的位置 */
	private float mDragBtnX;

	private OnChangeListener mListener;

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBottom = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bottom);
		mFrame = BitmapFactory.decodeResource(getResources(), R.drawable.switch_frame);
		mMask = BitmapFactory.decodeResource(getResources(), R.drawable.switch_mask);
		mButton = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn_pressed);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		setClickable(true);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 设置开关状态，不通知监听者
	 */
	public void setSwitchState(boolean state) {
		mSwitchOn = state;
		invalidate();
	}

	public boolean getSwitchState() {
		return mSwitchOn;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is sized by the mask bitmap whatever specs the parent passes.
		setMeasuredDimension(mMask.getWidth(), mMask.getHeight());
	}

	private float getMaxBtnX() {
		// The knob's travel range: a mask 100 px wide with a 40 px knob gives 0 to 60.
		return mMask.getWidth() - mButton.getWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float btnX;
		if (mDragging) {
			btnX = mDragBtnX;
		} else {
			btnX = mSwitchOn ? getMaxBtnX() : 0;
		}
		// 底图与按钮一同移动：按钮在最右时底图左对齐
		float bottomX = btnX - getMaxBtnX();

		// Draws into an offscreen layer: the mask goes down first, then the strip with SRC_IN, so
		// strip pixels show only where the mask is opaque.
		int count = canvas.saveLayer(0, 0, mMask.getWidth(), mMask.getHeight(), null);
		canvas.drawBitmap(mMask, 0, 0, mPaint);
		mPaint.setXfermode(mXfermode);
		canvas.drawBitmap(mBottom, bottomX, 0, mPaint);
		// Cleared so the frame and the knob draw normally over the composited layer.
		mPaint.setXfermode(null);
		canvas.restoreToCount(count);

		canvas.drawBitmap(mFrame, 0, 0, mPaint);
		canvas.drawBitmap(mButton, btnX, (mMask.getHeight() - mButton.getHeight()) / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move of more than 5 px from the press turns the gesture into a drag; smaller moves
			// still count as a tap.
			if (Math.abs(event.getX() - mDownX) > 5) {
				mDragging = true;
			}
			if (mDragging) {
				// Centres the knob on the finger, clamped to the travel range.
				float x = event.getX() - mButton.getWidth() / 2f;
				mDragBtnX = Math.max(0, Math.min(getMaxBtnX(), x));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean newState;
			if (mDragging) {
				// Releasing past the middle means on: with a range of 60 and the knob at 35, the
				// result is true.
				newState = mDragBtnX > getMaxBtnX() / 2f;
			} else {
				newState = !mSwitchOn;
			}
			// Cleared before changeState so the redraw puts the knob at the end position for the
			// new state.
			mDragging = false;
			changeState(newState);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture keeps the old state and snaps the knob back.
			mDragging = false;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// Touches never reach here, because onTouchEvent handles the tap itself; this path serves
		// calls to performClick made from elsewhere.
		changeState(!mSwitchOn);
		return true;
	}

	private void changeState(boolean state) {
		// Listeners hear only real changes; setting the same state again just redraws.
		boolean changed = state != mSwitchOn;
		mSwitchOn = state;
		invalidate();
		if (changed && mListener != null) {
			mListener.onChange(this, mSwitchOn);
		}
	}
}
