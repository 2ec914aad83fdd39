/*
 * Viewer that PdfSmallPicsActivity opens on a page tap; it plugs a PdfContext-backed
 * DecodeServiceBase into BaseViewerActivity as its decode service.
 */
package cn.com.obdarix.openchinese.activity.course;

import cn.com.obdarix.openchinese.document.BaseViewerActivity;
import cn.com.obdarix.openchinese.document.DecodeService;
import cn.com.obdarix.openchinese.document.DecodeServiceBase;

import org.vudroid.pdfdroid.codec.PdfContext;

public class PdfViewerActivity extends BaseViewerActivity {

	@Override
	protected DecodeService createDecodeService() {
		return new DecodeServiceBase(new PdfContext());
	}
}
