/*
 * Writes a one-page PDF with PDFBox into a temporary file, opens it through PdfContext, and checks
 * the page size and the pixels rendered for the whole page and for its lower half.
 */
package org.vudroid.pdfdroid.codec;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PDF stand-in renders a page, made here with PDFBox, into a Bitmap of the asked size. */
@RunWith(RobolectricTestRunner.class)
public class PdfPageRenderTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void rendersPageToBitmap() throws Exception {
		// 200 x 300 points, the upper half red
		File file = mFolder.newFile("page.pdf");
		PDDocument made = new PDDocument();
		PDPage madePage = new PDPage(new PDRectangle(200, 300));
		made.addPage(madePage);
		PDPageContentStream content = new PDPageContentStream(made, madePage);
		content.setNonStrokingColor(1f, 0f, 0f);
		// PDF coordinates start at the bottom-left corner, so the rectangle from y 150 up to 300
		// covers the top half of the page.
		content.addRect(0, 150, 200, 150);
		content.fill();
		content.close();
		made.save(file);
		made.close();

		PdfDocument document = new PdfContext().openDocument(file.getPath());
		assertEquals(1, document.getPageCount());
		// The document has one page, and number 1 names that page here.
		PdfPage page = PdfPage.createPage(document.docHandle, 1);
		assertEquals(200, page.getWidth());
		assertEquals(300, page.getHeight());

		// The RectF selects a region in page fractions. The whole page is stretched to 110 by 120,
		// which does not keep its 2:3 shape. Bitmap rows count from the top, so row 20 falls in
		// the red upper 60 rows and row 100 in the white lower rows.
		Bitmap thumb = page.renderBitmap(110, 120, new RectF(0, 0, 1, 1));
		assertEquals(110, thumb.getWidth());
		assertEquals(120, thumb.getHeight());
		assertEquals(Color.RED, thumb.getPixel(55, 20));
		assertEquals(Color.WHITE, thumb.getPixel(55, 100));

		// the lower half alone is white
		Bitmap lower = page.renderBitmap(40, 30, new RectF(0, 0.5f, 1, 1));
		assertEquals(40, lower.getWidth());
		assertEquals(Color.WHITE, lower.getPixel(20, 15));
		// The page is released before the document it was created from.
		page.recycle();
		document.recycle();
	}
}
