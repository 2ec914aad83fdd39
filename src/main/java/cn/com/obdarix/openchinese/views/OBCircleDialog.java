/*
 * An AlertDialog that shows a circular loading view during an image download. show() puts in the
 * loading layout and sizes the window in density-independent units. setProgress forwards to the
 * OBCircleLoading found in onAttachedToWindow, and mCircleView stays null until then.
 */
package cn.com.obdarix.openchinese.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.obdarix.openchinese.R;

/**
 * 
 * @class OBCircleDialog
 * @TODO 下载图片的对话框
 *
 */
public class OBCircleDialog extends AlertDialog{

	protected OBCircleDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public OBCircleDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public OBCircleDialog(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
	}
	private Context mContext;
	private OBCircleLoading mCircleView;
	
	private void findView(){
		mCircleView = (OBCircleLoading) findViewById(R.id.loadingView);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		findView();
	}
 
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void setProgress(float progress){
		// Throws if called before onAttachedToWindow has set mCircleView.
		mCircleView.update(progress);
	}
	
	/**
	 * 获取手机屏幕的密度
	 * @param context
	 * @return
	 */
	private float getDensity(Context context){
		Resources appResources = context.getResources();
		DisplayMetrics dm = appResources.getDisplayMetrics();
		return dm.density;
	}
	
	@Override
	public void show() {
		super.show();
		setViewStyle();
	}
	
	/**
	 * 设置对话框的宽度高度
	 */
	private void setViewStyle() {
		// The layout is inflated again on every show(), after the window exists, so getWindow()
		// has attributes to change.
		View loadView = getLayoutInflater().inflate(R.layout.loading, null);
		this.setContentView(loadView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		float scale = getDensity(mContext);
		// Example: at density 2 the window is 200 x 240 px.
		lp.width = (int) (100f*scale);
		lp.height = (int) (120f*scale);
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}
	
}
