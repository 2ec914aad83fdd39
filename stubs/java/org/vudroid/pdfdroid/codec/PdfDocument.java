/*
 * Stand-in for an outside library that can't be had here (a native PDF decoder for Android).
 * Written from its callers (activity/course/PdfSmallPicsActivity, activity_v8/course/
 * OBLPdfSmallPicsActivity, the PDF viewers and the document.* decode service); only the members
 * they call. Own code: parsing and page rendering are handed on to Apache PDFBox, which renders
 * into a java.awt image that is copied into an android.graphics.Bitmap.
 */
package org.vudroid.pdfdroid.codec;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * One open PDF. docHandle names it for PdfPage.createPage until recycle closes it.
 */
public class PdfDocument {

	static {
		// PDFBox renders through java.awt; no display is needed.
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
	}

	private static final Map<Long, PDDocument> sOpen = new HashMap<Long, PDDocument>();
	private static long sNextHandle = 1;

	public long docHandle;

	private PdfDocument(long docHandle) {
		this.docHandle = docHandle;
	}

	/** Opens the file at path; throws a RuntimeException when it is missing or no PDF. */
	public static PdfDocument openDocument(String path, String password) {
		PDDocument document;
		try {
			document = Loader.loadPDF(new File(path), password == null ? "" : password);
		} catch (Exception e) {
			throw new RuntimeException("PDF document " + path + " can't be opened", e);
		}
		synchronized (sOpen) {
			long handle = sNextHandle++;
			sOpen.put(handle, document);
			return new PdfDocument(handle);
		}
	}

	static PDDocument getDocument(long docHandle) {
		synchronized (sOpen) {
			PDDocument document = sOpen.get(docHandle);
			if (document == null) {
				throw new IllegalStateException("no open PDF document " + docHandle);
			}
			return document;
		}
	}

	public int getPageCount() {
		return getDocument(docHandle).getNumberOfPages();
	}

	/** Page by 0-based index. */
	public PdfPage getPage(int pageNumber) {
		return PdfPage.createPage(docHandle, pageNumber + 1);
	}

	/** Closes the document; its handle and pages are no longer valid. */
	public void recycle() {
		PDDocument document;
		synchronized (sOpen) {
			document = sOpen.remove(docHandle);
		}
		if (document != null) {
			try {
				document.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
