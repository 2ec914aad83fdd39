/*
 * Opens PDFs in the shared document viewer by supplying a decode service built on the PDF codec
 * context.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import cn.com.obdarix.openchinese.document.DecodeService;
import cn.com.obdarix.openchinese.document.DecodeServiceBase;
import cn.com.obdarix.openchinese.document_v8.OBLBaseViewerActivity;

import org.vudroid.pdfdroid.codec.PdfContext;

public class OBLPdfViewerActivity extends OBLBaseViewerActivity {
    @Override
    protected DecodeService createDecodeService() {
        return new DecodeServiceBase(new PdfContext());
    }
}
