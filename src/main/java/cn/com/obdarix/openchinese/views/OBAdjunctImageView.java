/*
 * An ImageView that downloads one picture on a worker thread and lets the user drag and pinch-zoom
 * it. startFetchImage starts the thread, and run() reports back through the handler set by
 * setUIHandler, so that handler must be set first. The owning screen passes each touch event to
 * handlerImageZoom, which edits the shared mInitMatrix and mSavedMatrix and applies mInitMatrix to
 * the view. setImageBitmap records the bitmap size that drag limits and scaling read, and
 * setScreenValue and setScaleValue must supply the screen size and base scale before gestures
 * begin.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.com.obdarix.openchinese.activity.course.OBNoticeImageActivity;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.io.FileNotFoundException;

/**
 * 
 * @class OBAdjunctImageView
 * @TODO 公告模块的 加入监听器的图片view
 *
 */
public class OBAdjunctImageView extends ImageView implements Runnable {

	public OBAdjunctImageView(Context context) {
		super(context);
		init(context);
	}
	

	public OBAdjunctImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	public OBAdjunctImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
	}

	/**
	 * Values of mode; 0 means no gesture is active, so ACTION_MOVE does nothing.
	 */
	private static final int DRAG = 1;	// 拖拉
	private static final int ZOOM = 2;
	/**
	 * Zoom is kept between mInitScale and mInitScale times SCALE_MAX; SCALE_MIN doubles as a scale
	 * factor of 1, meaning no change.
	 */
	private static final float SCALE_MAX=3f;
	private static final float SCALE_MIN=1f;
	/**
	 * Each zoom move changes the scale by a fixed 1% step, however far the fingers moved.
	 */
	private static final float SCALE_X_LARGE = 1.01f;
	private static final float SCALE_X_SMALL = 0.99f;
	/**
	 * Finger spacing in pixels at or below which a pinch is ignored.
	 */
	private static final float TOUCH_MARGIN = 10;
	
	/**
	 * First finger position at ACTION_DOWN; isDragOutSide compares the current position with it to
	 * decide which edge to clamp.
	 */
	private float mX;
	private float mY;
	private int mScreenH;
	private int mScreenW;
	private int mBitmapH;
	private int mBitmapW;
	private float mCurrentScale;
	/**
	 * mInitMatrix is edited and applied to the view; mSavedMatrix is the snapshot each zoom step
	 * restarts from.
	 */
	private Matrix mSavedMatrix = new Matrix();
	private Matrix mInitMatrix = new Matrix();
	private int mode = 0;
	private PointF mStartPoint = new PointF();
	private PointF mMidPoint = new PointF();
	/**
	 * Displayed image size before the current zoom step, read by setDragPosition.
	 */
	private float mscaleH;
	private float mScaleW;
	/**
	 * Finger spacing when the pinch began; it is not updated during moves, so zoom direction is
	 * judged against the start of the pinch.
	 */
	private float mOldPoint = 1f;
	private float mScaleValue=1f;
	private float	mInitScale;
	private String mImagePath;
	private Handler mHandler;
	private String mFileName;
	private Context mContext;
	private boolean isCancelDownload;
	private byte []mImageBytes;
	public float getmScaleValue() {
		return mScaleValue;
	}

	/**
	 * 设置当前手机的宽度跟高度
	 * @param screenW
	 * @param screenH
	 */
	public void setScreenValue(int screenW, int screenH) {
		this.mScreenW = screenW;
		this.mScreenH = screenH;
	}
	
	/**
	 * 设置Activity对应的UI消息handler
	 * @param handler
	 */
	public void setUIHandler(Handler handler){
		mHandler = handler;
	}
	
	/**
	 * 设置下载图片相关信息，并启动下载线程
	 * @param path 图片的下载地址
	 * @param fileName 图片的名称
	 */
	public void startFetchImage(String path, String fileName) {
		mImagePath = path;
		mFileName = fileName;
		new Thread(this).start();
	}
	
	/**
	 * 根据传进来初始的缩放值 初始化当前的缩放值
	 * @param currentScale
	 */
	public void setScaleValue(float currentScale) {
		// Sets both the baseline and the current scale, so zoom restarts from the baseline.
		mInitScale = currentScale;
		mCurrentScale = mInitScale;
	}

	/**
	 * 取消加载图片
	 */
	public void cancelDownload(){
		// Only sets the flag; run() reads it when the fetch returns null so that no failure
		// message is sent.
		isCancelDownload = true;
	}
	
	/**
	 * 获取取消加载图片标记
	 * @return
	 */
	public boolean getCancelDownload(){
		return isCancelDownload;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * 图片的放大缩小处理
	 * @param event
	 * @param matrix
	 */
	public void handlerImageZoom(MotionEvent event,Matrix matrix) {
		switch(event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
				mX = event.getX();
				mY = event.getY();
				// The gesture starts from the matrix already on the view, so successive gestures
				// build on one another.
				mInitMatrix.set(this.getImageMatrix());
				mSavedMatrix.set(mInitMatrix);
				mStartPoint.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mOldPoint = marginValue(event);
				// A second finger only switches to zoom when the fingers are more than 10 px
				// apart; otherwise dragging continues.
				if (mOldPoint > TOUCH_MARGIN) {
					mSavedMatrix.set(mInitMatrix);
					midPoint(mMidPoint, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture, and later moves are ignored until the next
				// ACTION_DOWN.
				mode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					isDragOutSide(mInitMatrix,event);
				} else if (mode == ZOOM) {
					float newDist = marginValue(event);
					if (newDist > TOUCH_MARGIN) {
						handlerScale(newDist, matrix);
					}
				}
				break;
		}
		// The matrix is applied on every event; the matrix argument serves only as the reset
		// matrix when zoom falls to its minimum.
		this.setImageMatrix(mInitMatrix);
	}


	/**
	 * 图片缩放的处理逻辑
	 * @param newDist
	 * @param matrix
	 */
	private void handlerScale(float newDist, Matrix matrix) {
		// Mapping the origin (0,0) gives the image's top-left corner on screen.
		float[] floats = new float[2];
		mInitMatrix = new Matrix(mSavedMatrix);
		mInitMatrix.mapPoints(floats);
		float float1 = 0;
		float float2 =0;
		
		float scaleD = 0;
		mScaleW = mBitmapW*mCurrentScale;
		mscaleH = mBitmapH*mCurrentScale;
		// Example: fingers now 150 px apart after starting 100 px apart gives 1.5, so the scale
		// grows by 1.01. A ratio of exactly 1 takes the 0.99 factor here but the centre-pivot
		// branch below.
		float scaleType = newDist / mOldPoint;
		if (scaleType > 1) {
			scaleD = SCALE_X_LARGE;
			mCurrentScale*=scaleD;
		} else {
			scaleD = SCALE_X_SMALL;
			mCurrentScale*=scaleD;
		}
		
		// Example: base 0.5 times 0.99 gives 0.495, so the scale snaps back to 0.5 and the matrix
		// resets to the default.
		if (mCurrentScale <= mInitScale) {
			scaleD = SCALE_MIN;
			mCurrentScale = mInitScale;
			mScaleValue = mInitScale;
			// 缩放还原默认值
			mInitMatrix.set(matrix);
		}
		
		// Example: base 0.5 caps the scale at 1.5; scaleD becomes 1, so the matrix is left
		// unchanged.
		if (mCurrentScale >= mInitScale * SCALE_MAX) {
			scaleD = SCALE_MIN;
			mCurrentScale = mInitScale*SCALE_MAX;
		}
		
		// 缩放中心点
		float1 = mScreenW / 2;
		float2 = mScreenH / 2;

		// 以屏幕中心为缩放中心
		float point1 = floats[0] + (float1 - floats[0]);
		float point2 = floats[1] + (float2 - floats[1]);
		// 缩放
		if (scaleType < 1) {
			setDragPosition(mInitMatrix,matrix, scaleD, point1, point2);
		}else {
			mInitMatrix.postScale(scaleD, scaleD, point1, point2);
		}
		
		// Saved so the next move continues from this result.
		mSavedMatrix.set(mInitMatrix);
	}
	
	/**
	 * 判断当前图片是否需要拖拽并缩放
	 * @return true 图片需要拖拽并缩放
	 */
	private boolean isDragImage() {
		Boolean isDragImage = false;
		// Casts mContext, so it only works when the view lives in OBNoticeImageActivity.
		int[] screenRect = OBUtil
				.getScreenRect((OBNoticeImageActivity) mContext);
		// 当前图片大小没超过屏幕
		if (mBitmapW<=screenRect[0] && mBitmapH<=screenRect[1]){
			isDragImage = false;
		}else {
			if ((mBitmapW<=screenRect[0]&&mBitmapH<screenRect[1])) {
				isDragImage = true;
			}else {
				Matrix imageMatrix = this.getImageMatrix();
				float[] startFloat=getMatrixPoint(imageMatrix);
				// 图片偏移在屏幕内
				if (startFloat[0]>=0&&startFloat[1]>=0) {
					isDragImage = false;
				}else {
					isDragImage = true;
				}
			}
		}
		return isDragImage;
	}
	
	/**
	 * 重新计算起始缩放中心点
	 * @param matrix1
	 * @param defaultMatrix
	 * @param scaleD 缩放比
	 * @param point1
	 * @param point2
	 */
	private void setDragPosition(Matrix matrix1,Matrix defaultMatrix,float scaleD, float point1,
			float point2) {
		
		float[] floats1=new float[2];
		float[] defaultFloats=new float[2];
		// Compares the image corner under the current matrix with its corner under the default
		// matrix.
		matrix1.mapPoints(floats1);
		defaultMatrix.mapPoints(defaultFloats);
		float point3 = point1;
		float point4 = point2;
		if (mScaleW<=Math.abs(floats1[0])+(mScreenW-defaultFloats[0])) {
			point3*=2;
		}
		
		if (mscaleH+floats1[1]<=mScreenH-defaultFloats[1]) {
			point4*=2;
		}
		
		if (floats1[0]>=defaultFloats[0]) {
			point3=-floats1[0];
		}
		
		if (floats1[1]>=defaultFloats[1]) {
			point4=-floats1[1];
		}
		// Scales mInitMatrix, which is the matrix1 that handlerScale passes in.
		mInitMatrix.postScale(scaleD, scaleD, point3,point4);
	}

	/**
	 * 拖动图片，并限制图片不被拖出屏幕
	 * @param matrix
	 * @param event
	 */
	private void isDragOutSide(Matrix matrix,MotionEvent event) {
		float getscaleW = mBitmapW*mCurrentScale;
		float getscaleH = mBitmapH*mCurrentScale;
		float[] startFloat=getMatrixPoint(matrix);
		float x = event.getX();
		float y = event.getY();
		float dx = event.getX()-mStartPoint.x; // 得到x轴的移动距离
		float dy = event.getY()-mStartPoint.y; // 得到y轴的移动距离
		// Resetting the start point makes each move translate by the distance since the previous
		// event.
		mStartPoint.set(x, y);
		if (getscaleW>mScreenW) {
			// Example: width 1500, screen 1000, left edge at -600 gives 1500 <= 600+1000, so dx =
			// 1000+600-1500 = 100, which puts the right edge exactly at the screen's right side.
			if (x <= mX ) {
				if (getscaleW <= Math.abs(startFloat[0])+mScreenW) {
					dx = mScreenW+Math.abs(startFloat[0])-getscaleW;
				}
			}else{
				if (startFloat[0]>=0) {
					dx = -startFloat[0];
				}
			}
		}else{
			// An image that fits the screen width can't move sideways.
			dx = 0;
		}
		
		
		if (getscaleH>mScreenH) {
			if (y <= mY) {
				if (getscaleH<=Math.abs(startFloat[1])+mScreenH) {
					dy = mScreenH+Math.abs(startFloat[1])-getscaleH;
				}
			}else{
				if (startFloat[1]>=0) {
					dy = -startFloat[1];
				}
			}
		}else{
			dy = 0;
		}
		
		matrix.postTranslate(dx, dy); // 平移
	}
	
	/**
	 * 获取当前图片的坐标
	 */
	public float[] getMatrixPoint(Matrix matrix) {
		float[]f1=new float[2];
		matrix.mapPoints(f1);
		return f1;
	}

	private float marginValue(MotionEvent e) {
		// Distance between the first two pointers; it needs two fingers down.
		float x = e.getX(0) - e.getX(1);
		float y = e.getY(0) - e.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 重写设置图片的Bitmap方法 获取Bitmap对应的宽跟高
	 * 
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// The size is stored before the superclass call so that drag and zoom limits use the
		// bitmap's pixel size.
		mBitmapH = bm.getHeight();
		mBitmapW = bm.getWidth();
		super.setImageBitmap(bm);
	}

	/**
	 * 检查图片是否已最大或最小缩放
	 * @param min 最小矩阵
	 * @param scale 当前缩放
	 */
	public void setMaxOrMinMatrix(Matrix min, float scale) {
		Matrix matrix = new Matrix(min);
		float scaleD=0;
		// Exact float comparison acts as a toggle. Example: scale and current both 0.5 zooms 3x
		// about the screen centre, making current 1.5; the next call restores min and sets current
		// back to 0.5.
		if (scale==mCurrentScale) {
			float[] floats = new float[2];
			float float1 = 0;
			float float2 =0;
			min.mapPoints(floats);
			// 缩放中心点
			float1 = mScreenW / 2;
			float2 = mScreenH / 2;
			scaleD = SCALE_MAX;
			// 以屏幕中心为缩放中心
			float point1 = floats[0] + (float1 - floats[0]);
			float point2 = floats[1] + (float2 - floats[1]);
			matrix.postScale(scaleD, scaleD, point1, point2);
			mCurrentScale*=SCALE_MAX;
			this.setImageMatrix(matrix);
		}else{
			this.setImageMatrix(min);
			mCurrentScale=scale;
		}
		
	}
	
	/**
	 * 保存下载好的图片
	 * @param fileName 需要保存的图片名称
	 * @param bitmap 
	 * @return
	 */
	public String saveImageFile(String fileName,Bitmap bitmap){
		String path = null;
		// Saves the raw bytes when they are held, otherwise re-encodes the bitmap.
		if (mImageBytes==null) {
			path = OBFileUtil.getInstance(mContext).saveBitmapPictrue(fileName, bitmap);
		}else {
			path = OBFileUtil.getInstance(mContext).savePictrue(fileName, mImageBytes);
		}
		return path;
	}

	/**
	 * 下载图片线程
	 */
	@Override
	public void run() {
		// Runs on the worker thread; this view is passed along with the handler, and the result is
		// the local file path or null.
		String path = OBFileUtil.getInstance(mContext).getPathByPictrueFromHttp(mImagePath, mFileName,mHandler,this);
		// Failure sends 10002 unless the download was cancelled. Success sends 10001 with the
		// bitmap. If decoding throws FileNotFoundException, 10002 is sent.
		if (path==null) {  
			if (!isCancelDownload) {
				mHandler.sendMessage(mHandler.obtainMessage(10002));
			}
		}else {
			try {
				Bitmap bitmap = OBFileUtil.getInstance(mContext).decodeBitmapByPath(path);
				mHandler.sendMessage(mHandler.obtainMessage(10001,bitmap));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(10002));
			}
		}
	}

}
