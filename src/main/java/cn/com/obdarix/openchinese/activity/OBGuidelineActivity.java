/*
 * Guide screen that shows four images in turn, switching on horizontal flings, with a row of
 * indicator dots marking the current one. init fills the indicator list and shows the first page,
 * and updateProgressImg redraws the dots, the main image and the enter button from currentIndex.
 * The enter button, visible only on the last page, opens the course main screen with action
 * "publicCourse" and closes the guide.
 */
package cn.com.obdarix.openchinese.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;

import java.util.ArrayList;

/**
 * <p>
 * 类描述: 引导页
 * <p>
 */
public class OBGuidelineActivity extends OBLServiceMainActivity implements
		GestureDetector.OnGestureListener {

	private ArrayList<Integer> drawableResourceList = new ArrayList<Integer>();
	private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	private int currentIndex;
	private ImageView imageView1;
	private GestureDetector detector;
	private Button enterAppBtn;

	protected void onCreate(Bundle savedInstanceState) {

		// Requested before super.onCreate and setContentView, since window features must be set
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setClassName(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideline);
		detector = new GestureDetector(this);

		// 进入应用按钮的设置
		enterAppBtn = (Button) findViewById(R.id.enterAppBtn);
		enterAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OBGuidelineActivity.this,
						OBLCourseMainActivity.class);
				intent.setAction("publicCourse");
				startActivity(intent);
				finish();
			}
		});

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		init();
	}

	/**
	 * Every touch goes to the gesture detector, which calls onFling for swipes.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isReturnText = false;

		// A left swipe of over 120 px moves forward while below the last index 3; e.g. from x 400
		// to 250 is 150, so the page advances. A right swipe of over 120 px goes back, and true is
		// returned only when the page changed.
		if (e1.getX() - e2.getX() > 120 && currentIndex < 3) {
			currentIndex++;
			updateProgressImg();
			isReturnText = true;
		} else if (e1.getX() - e2.getX() < -120 && currentIndex > 0) {
			currentIndex--;
			updateProgressImg();
			isReturnText = true;
		}

		return isReturnText;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private void init() {
		drawableResourceList.add(R.drawable.guideline_img_1);
		drawableResourceList.add(R.drawable.guideline_img_2);
		drawableResourceList.add(R.drawable.guideline_img_3);
		drawableResourceList.add(R.drawable.guideline_img_4);

		// 这里的逻辑是根据图片的个数动态添加到下面的imageView容器中
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.progressImgs);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);//wrap_content 指自适应
		// Margins are in pixels; one dot is added per drawable, while onFling caps the index at 3
		// separately, matching these four entries.
		linearLayoutParams.leftMargin = 10;
		linearLayoutParams.rightMargin = 10;

		for (int i = 0; i < drawableResourceList.size(); i++) {
			ImageView imgView = new ImageView(this);
			linearLayout.addView(imgView, linearLayoutParams);
			imageList.add(imgView);
		}

		currentIndex = 0;
		updateProgressImg();
	}

	private void updateProgressImg() {
		for (int i = 0; i < imageList.size(); i++) {
			if (currentIndex == i) {
				imageList.get(i).setBackgroundResource(
						R.drawable.guideline_progress_img_f);
			} else {
				imageList.get(i).setBackgroundResource(
						R.drawable.guideline_progress_img_uf);
			}
		}
		// currentIndex stays within 0 to 3, so it always indexes one of the four drawables.
		imageView1.setBackgroundResource(drawableResourceList.get(currentIndex));

		// 动态设置进入应用按钮的显示
		if (currentIndex == imageList.size() - 1) {
			enterAppBtn.setVisibility(View.VISIBLE);
		} else {
			enterAppBtn.setVisibility(View.GONE);
		}
	}
}
