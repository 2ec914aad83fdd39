/*
 * Stand-in for an outside library that can't be had here (a native PDF decoder for Android).
 * Written from its callers (activity/course/PdfSmallPicsActivity, activity_v8/course/
 * OBLPdfSmallPicsActivity, the PDF viewers and the document.* decode service); only the members
 * they call. Own code: parsing and page rendering are handed on to Apache PDFBox, which renders
 * into a java.awt image that is copied into an android.graphics.Bitmap.
 */
package org.vudroid.pdfdroid.codec;

import android.content.ContentResolver;

/** Opens PDF documents for a decode service. */
public class PdfContext {

	public PdfContext() {
	}

	/** Opens the file at fileName; throws a RuntimeException when it is missing or no PDF. */
	public PdfDocument openDocument(String fileName) {
		return PdfDocument.openDocument(fileName, "");
	}

	/** Files are read by path, so the resolver is not needed. */
	public void setContentResolver(ContentResolver contentResolver) {
	}

	public void recycle() {
	}
}
