/*
 * Opens the intent's document with the subclass's decode service and shows it in a DocumentView
 * under a title bar. When a "courseid" extra is present, reading time for that course is tracked
 * through CountCourseScore in the screen and home hooks of the base activity, and positive counts
 * are passed to mService. The screen on/off receiver lives from onCreate to onDestroy, and the
 * home-click receiver from onResume to onPause. A file that fails to open shows a toast and closes
 * the activity before any receiver is registered.
 */
package cn.com.obdarix.openchinese.document_v8;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.document.DecodeService;
import cn.com.obdarix.openchinese.document.DocumentView;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

/**
 * Title-bar twin of BaseViewerActivity: shows the document of the intent data (file Uri) from page
 * "gotopage", titled "docname"; with a "courseid" extra the reading time counts for the course.
 */
public abstract class OBLBaseViewerActivity extends OBLServiceMainActivity {
	private DecodeService decodeService;
	private DocumentView documentView;
	private OBDataUtils mDb;
	private String courseId;

	protected abstract DecodeService createDecodeService();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		isCountIntegral = false;
		setTitleBarContentView(R.layout.document_viewer);
		String docName = getIntent().getStringExtra("docname");
		if (docName != null) {
			setActionBarTitle(docName);
		}
		courseId = getIntent().getStringExtra("courseid");
		mDb = OBDataUtils.getInstance(this);
		documentView = (DocumentView) findViewById(R.id.documentView);
		decodeService = createDecodeService();
		decodeService.setContainerView(documentView);
		try {
			decodeService.open(getIntent().getData());
		} catch (RuntimeException e) {
			UIUtils.getInstance().showToast(this, R.string.ob_course_string_unsupport_file);
			// Nulled so onDestroy skips both recycle and unregistering the screen receiver, which
			// was never registered on this path.
			decodeService = null;
			finish();
			return;
		}
		documentView.setPageNumberView((TextView) findViewById(R.id.pageNumberText));
		documentView.setDecodeService(decodeService);
		documentView.goToPage(getIntent().getIntExtra("gotopage", 0));
		// Registered only with a course id and a receiver; onDestroy unregisters under the same
		// condition.
		if (courseId != null && observeScreenOnOff != null) {
			IntentFilter currentFilter = new IntentFilter();
			currentFilter.addAction(Intent.ACTION_SCREEN_ON);
			currentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(observeScreenOnOff, currentFilter);
		}
	}

	@Override
	protected void onResume() {
		// Paired with the unregister in onPause under the same condition, so each resume registers
		// once.
		if (courseId != null && observeHomeClick != null) {
			registerReceiver(observeHomeClick, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (courseId != null && observeHomeClick != null) {
			unregisterReceiver(observeHomeClick);
		}
	}

	@Override
	protected void onDestroy() {
		// The screen receiver is unregistered inside this check because the failed-open path nulls
		// the service and returns before registering it.
		if (decodeService != null) {
			decodeService.recycle();
			decodeService = null;
			if (courseId != null && observeScreenOnOff != null) {
				unregisterReceiver(observeScreenOnOff);
			}
		}
		super.onDestroy();
	}

	@Override
	public void offScreenSave() {
		super.offScreenSave();
		if (courseId != null) {
			// Without a course id nothing is tracked.
			CountCourseScore.offScreenSavePoint(mDb, this, courseId);
		}
	}

	@Override
	public void onScreenSave() {
		super.onScreenSave();
		if (courseId != null) {
			// Passes the counted time on and, if it was sent, starts a new count.
			sendCourseTime(CountCourseScore.onCountCoursePoint(mDb, this, courseId));
		}
	}

	@Override
	public void onHomeClicked() {
		super.onHomeClicked();
		if (courseId != null) {
			sendCourseTime(CountCourseScore.endCourseCountPoint(mDb, this, courseId));
		}
	}

	private void sendCourseTime(int scores) {
		// Sends only a positive count while the network is up; only then does counting restart
		// here, otherwise the earlier count is left as it is.
		if (scores > 0 && OBNetUtil.checkNet(this)) {
			mService.AddOBUserCourseTotalTime(getClass(), courseId, String.valueOf(scores));
			CountCourseScore.startCountCoursePoint(mDb, this, courseId);
		}
	}
}
