/*
 * Stand-in for an outside library that can't be had here (a native PDF decoder for Android).
 * Written from its callers (activity/course/PdfSmallPicsActivity, activity_v8/course/
 * OBLPdfSmallPicsActivity, the PDF viewers and the document.* decode service); only the members
 * they call. Own code: parsing and page rendering are handed on to Apache PDFBox, which renders
 * into a java.awt image that is copied into an android.graphics.Bitmap.
 */
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/** One page of an open PdfDocument. */
public class PdfPage {

	private PDDocument mDocument;
	private final int mPageIndex;
	private final float mWidth;
	private final float mHeight;

	private PdfPage(PDDocument document, int pageIndex) {
		mDocument = document;
		mPageIndex = pageIndex;
		PDPage page = document.getPage(pageIndex);
		PDRectangle box = page.getCropBox();
		int rotation = page.getRotation();
		if (rotation == 90 || rotation == 270) {
			mWidth = box.getHeight();
			mHeight = box.getWidth();
		} else {
			mWidth = box.getWidth();
			mHeight = box.getHeight();
		}
	}

	/**
	 * Page pageNumber (1-based) of the document docHandle; throws a RuntimeException for a closed
	 * document or a page that does not exist.
	 */
	public static PdfPage createPage(long docHandle, int pageNumber) {
		PDDocument document = PdfDocument.getDocument(docHandle);
		if (pageNumber < 1 || pageNumber > document.getNumberOfPages()) {
			throw new IndexOutOfBoundsException("no page " + pageNumber);
		}
		return new PdfPage(document, pageNumber - 1);
	}

	/** Width of the page as shown, in PDF points. */
	public int getWidth() {
		return Math.round(mWidth);
	}

	/** Height of the page as shown, in PDF points. */
	public int getHeight() {
		return Math.round(mHeight);
	}

	/**
	 * Renders the part pageSliceBounds of the page (fractions of its width and height, 0..1) into
	 * a width x height bitmap, on a white background.
	 */
	public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
		if (mDocument == null) {
			throw new IllegalStateException("page recycled");
		}
		float sliceLeft = pageSliceBounds == null ? 0f : pageSliceBounds.left;
		float sliceTop = pageSliceBounds == null ? 0f : pageSliceBounds.top;
		float sliceWidth = pageSliceBounds == null ? 1f : pageSliceBounds.width();
		float sliceHeight = pageSliceBounds == null ? 1f : pageSliceBounds.height();
		float scaleX = width / (mWidth * sliceWidth);
		float scaleY = height / (mHeight * sliceHeight);

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		try {
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			graphics.setBackground(Color.WHITE);
			graphics.clearRect(0, 0, width, height);
			graphics.translate(-sliceLeft * mWidth * scaleX, -sliceTop * mHeight * scaleY);
			// PDFBox renders page by page; one document is not drawn from two threads at once.
			synchronized (mDocument) {
				new PDFRenderer(mDocument).renderPageToGraphics(mPageIndex, graphics, scaleX, scaleY);
			}
		} catch (Exception e) {
			throw new RuntimeException("page " + (mPageIndex + 1) + " can't be rendered", e);
		} finally {
			graphics.dispose();
		}

		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	public void recycle() {
		mDocument = null;
	}
}
