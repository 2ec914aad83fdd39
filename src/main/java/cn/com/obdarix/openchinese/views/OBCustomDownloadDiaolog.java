/*
 * Shows a title-less progress dialog whose view is inflated in the constructor, so updateProgress
 * can be called before or after show(). onCreate installs that view and starts an endless spin on
 * the arrow image, while updateProgress passes a fraction to the bar view and mirrors it as a
 * whole percentage in the text.
 */
package cn.com.obdarix.openchinese.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;

/**
 * 下载Dialog
 * 
 *
 */
public class OBCustomDownloadDiaolog extends Dialog implements DialogInterface
{
    
    private View mView;
    private ImageView mFgImageView;
    private OBLearningBarProgressBar mBgImageView;
    private TextView mValueView;

    public OBCustomDownloadDiaolog(Context context, boolean cancelable,
        DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        initDialog();
    }

    public OBCustomDownloadDiaolog(Context context, int theme)
    {
        super(context, theme);
        initDialog();
    }

    public OBCustomDownloadDiaolog(Context context)
    {
        super(context);
        initDialog();
    }
    
    private void  initDialog() 
    {
        // Inflated without a parent so that onCreate can install it as the whole content.
        mView=getLayoutInflater().inflate(R.layout.ob_download_dialog_view, null);
        mValueView=(TextView)mView.findViewById(R.id.ValueText);
        mFgImageView=(ImageView)mView.findViewById(R.id.roateArrowImageView);
        mBgImageView=(OBLearningBarProgressBar)mView.findViewById(R.id.bgIamgeView);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(mView);
        // Started after setContentView so the arrow view is already part of the window when the
        // animation begins.
        setRotateAnimation();
    }
    
    private void setRotateAnimation()
    {
        RotateAnimation animation =new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//绕自身中心旋转
        animation.setDuration(1500);//设置动画加载时间
        animation.setRepeatCount(-1);//设置动画循环
        animation.setInterpolator(new LinearInterpolator());//使动画为线型效果
        animation.setRepeatMode(Animation.RESTART);
        mFgImageView.startAnimation(animation);//开始承载动画做动画处理
    }
    
    public void updateProgress(float value)
    {
        mBgImageView.update(value);
        // value is a fraction: 100*value is cast to int, which truncates, so 0.456 shows "45%" and
        // 1.0 shows "100%".
        mValueView.setText(""+(int)(100*value)+"%");
    }

}
