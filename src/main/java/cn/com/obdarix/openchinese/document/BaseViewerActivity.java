package cn.com.obdarix.openchinese.document;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBBaseActivity;

/**
 * Shows the document given as the intent data (a file Uri) page by page, starting at the extra
 * "gotopage" (0-based), with the extra "docname" as title. Tapping the page number asks for a page
 * to jump to.
 */
public abstract class BaseViewerActivity extends OBBaseActivity {
	private DecodeService decodeService;
	private DocumentView documentView;

	protected abstract DecodeService createDecodeService();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setContentView(R.layout.document_viewer);
		String docName = getIntent().getStringExtra("docname");
		if (docName != null) {
			setActionBarTitle(docName);
		}
		documentView = (DocumentView) findViewById(R.id.documentView);
		decodeService = createDecodeService();
		decodeService.setContainerView(documentView);
		try {
			decodeService.open(getIntent().getData());
		} catch (RuntimeException e) {
			Toast.makeText(this, R.string.ob_course_string_unsupport_file, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		documentView.setPageNumberView((TextView) findViewById(R.id.pageNumberText));
		documentView.setDecodeService(decodeService);
		documentView.goToPage(getIntent().getIntExtra("gotopage", 0));
	}

	@Override
	protected void onDestroy() {
		if (decodeService != null) {
			decodeService.recycle();
			decodeService = null;
		}
		super.onDestroy();
	}
}
