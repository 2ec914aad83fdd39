package cn.com.obdarix.openchinese.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Big picture that the screen moves and zooms: the activity passes its touch events in (init,
 * drag, getOldDist, zoom) and lets the picture spring back when the finger lifts (backScale,
 * backDrag).
 */
public class MyImageView extends ImageView {
	private static final float MAX_SCALE_TIMES = 3f;
	private static final float TOUCH_MARGIN = 10f;

	private int mScreenW;
	private int mScreenH;
	private Bitmap mBitmap;
	private float mMinScale = 1f;
	private Matrix mMatrix = new Matrix();
	private Matrix mSavedMatrix = new Matrix();
	private PointF mStartPoint = new PointF();
	private PointF mMidPoint = new PointF();
	private float mOldDist = 1f;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows bmp fitted to the screen, centred. */
	public void setScreenSize(Activity activity, int screenW, int screenH, Bitmap bmp) {
		mScreenW = screenW;
		mScreenH = screenH;
		mBitmap = bmp;
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(bmp);
		if (bmp == null) {
			return;
		}
		mMinScale = Math.min((float) screenW / bmp.getWidth(), (float) screenH / bmp.getHeight());
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		setImageMatrix(mMatrix);
		backDrag();
	}

	/** A finger went down: a drag starts from here. */
	public void init(MotionEvent event) {
		mSavedMatrix.set(mMatrix);
		mStartPoint.set(event.getX(), event.getY());
	}

	public void drag(MotionEvent event) {
		if (mBitmap == null) {
			return;
		}
		mMatrix.set(mSavedMatrix);
		mMatrix.postTranslate(event.getX() - mStartPoint.x, event.getY() - mStartPoint.y);
		setImageMatrix(mMatrix);
	}

	/** A second finger went down: remember the distance the zoom compares with. */
	public void getOldDist(MotionEvent event) {
		mOldDist = spacing(event);
		mSavedMatrix.set(mMatrix);
		if (event.getPointerCount() > 1) {
			mMidPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
		}
	}

	public void zoom(MotionEvent event) {
		if (mBitmap == null || event.getPointerCount() < 2) {
			return;
		}
		float newDist = spacing(event);
		if (mOldDist > TOUCH_MARGIN && newDist > TOUCH_MARGIN) {
			float scale = newDist / mOldDist;
			mMatrix.set(mSavedMatrix);
			mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
			setImageMatrix(mMatrix);
		}
	}

	/** Brings the scale back between the fitted size and three times it. */
	public void backScale() {
		if (mBitmap == null) {
			return;
		}
		float[] values = new float[9];
		mMatrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float target = scale;
		if (scale < mMinScale) {
			target = mMinScale;
		} else if (scale > mMinScale * MAX_SCALE_TIMES) {
			target = mMinScale * MAX_SCALE_TIMES;
		}
		if (target != scale) {
			mMatrix.postScale(target / scale, target / scale, mScreenW / 2f, mScreenH / 2f);
		}
		backDrag();
	}

	/** Keeps the picture on screen: centred when smaller than the screen, edges inside otherwise. */
	public void backDrag() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		int viewW = getWidth() > 0 ? getWidth() : mScreenW;
		int viewH = getHeight() > 0 ? getHeight() : mScreenH;
		float dx = 0;
		float dy = 0;
		if (rect.width() <= viewW) {
			dx = (viewW - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewW) {
			dx = viewW - rect.right;
		}
		if (rect.height() <= viewH) {
			dy = (viewH - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewH) {
			dy = viewH - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
