/*
 * Draws a vertical strip of the entries in Constants.CHAR_ARRAY and reports the entry under the
 * finger as it slides. Each onDraw splits the measured height below mStartY into equal cells and
 * rebuilds mRects, the hit areas that onTouchEvent searches through containY. The listener is
 * called only when the touch enters a different cell, so the view must be drawn and given a
 * listener before it is touched.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.obdarix.openchinese.inteface.IOnSlideCharListener;
import cn.com.obdarix.openchinese.utils.Constants;

public class OBFriendCharListView extends View {
	public int mWidth;
	public int mHeight;
	public int mStartY=20;
	public Rect[] mRects;
	private int mY=0;
	private int mX=0;
	public Context mContext;
	private int mCurrentIndex=-1;
	private IOnSlideCharListener mSlideCharListener;
	

	public OBFriendCharListView(Context context) {
		super(context);
		init(context);
	}
	public OBFriendCharListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public OBFriendCharListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		init(context);
	}
	public void init(Context context){
		this.mContext = context;
	}

	public void setmOnSlideCharListener(IOnSlideCharListener listener) {
		this.mSlideCharListener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		drawChar(canvas);

	}
	
	public void drawChar(Canvas canvas) 
	{
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextAlign(Paint.Align.CENTER);
		p.setAntiAlias(true);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(24);
		// Integer division: a height of 520 with 10 entries gives h = 50, so cell i spans 20+50i
		// to 70+50i; any remainder stays below the last cell and matches no entry.
		int h = (mHeight - mStartY) / Constants.CHAR_ARRAY.length;
		mRects = new Rect[Constants.CHAR_ARRAY.length];
		for (int i = 0; i < Constants.CHAR_ARRAY.length; i++) 
		{
			canvas.drawText(Constants.CHAR_ARRAY[i], mWidth / 2, mStartY + h * i + h / 2, p);
			// Rect.contains excludes the bottom edge, so each cell covers rows top to top+h-1
			// and adjacent cells leave no gap between them.
			Rect rect = new Rect(0, mStartY + h * i, mWidth, mStartY + h * i + h);
			mRects[i] = rect;
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		mX = (int) event.getX();
		mY = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mX = (int) event.getX();
			mY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mX = (int) event.getX();
			mY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			mCurrentIndex=-1;
			break;
		default:
			break;
		}
		int index = containY(mX, mY);
		// Comparing with mCurrentIndex stops repeat calls while the finger stays in one cell; a
		// touch outside every cell gives -1 and fires nothing.
		if (index != -1 && index != mCurrentIndex) 
		{

			mSlideCharListener.onSlideChar(Constants.CHAR_ARRAY[index]);
		}
		
		mCurrentIndex = index;

		// Returning true claims the gesture, so the later MOVE and UP events keep coming to this
		// view.
		return true;
	}
	
	private int containY(int x, int y) {
		if (mRects.length != 0) {
			for (int i = 0; i < mRects.length; i++) {
				Rect rect = mRects[i];
				if (rect.contains(x, y)) {
					return i;
				}
			}
		}
		return -1;
	}
}
