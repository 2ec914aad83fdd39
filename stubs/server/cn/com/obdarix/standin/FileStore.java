/*
 * Stand-in for the app's backend (test scope, not shipped): the files it serves under /files/.
 * Nothing binary is committed: PDFs are drawn with PDFBox, pictures with javax.imageio, the video,
 * audio and APK are small made-up files of the right kind (SLOW is 4 MB); uploads are kept in memory.
 */
package cn.com.obdarix.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;

public class FileStore {

	/** the course video that is big (4 MB) and sent slowly, so that its download can be watched, paused and resumed */
	public static final String SLOW = "v/23.mp4";

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> types = new HashMap<String, String>();
	private int next = 1;

	/** the bytes of a served file (relative to /files/), made on first use; null if unknown */
	public synchronized byte[] get(String rel) {
		byte[] b = files.get(rel);
		if (b == null) {
			try {
				b = make(rel);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (b != null) {
				files.put(rel, b);
			}
		}
		return b;
	}

	/** keeps an upload and returns its path relative to /files/ */
	public synchronized String put(String dir, String fileName, String contentType, byte[] data) {
		String ext = "";
		if (fileName != null && fileName.lastIndexOf('.') >= 0) {
			ext = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
		} else if (contentType != null && contentType.startsWith("image/")) {
			ext = ".png";
		} else if (contentType != null && contentType.startsWith("audio/")) {
			ext = ".amr";
		}
		String rel = dir + "/" + System.currentTimeMillis() + "-" + (next++) + ext;
		files.put(rel, data);
		if (contentType != null && contentType.length() > 0) {
			types.put(rel, contentType);
		}
		return rel;
	}

	public synchronized String type(String rel) {
		String t = types.get(rel);
		if (t != null) {
			return t;
		}
		String n = rel.toLowerCase();
		if (n.endsWith(".pdf")) {
			return "application/pdf";
		}
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".gif")) {
			return "image/gif";
		}
		if (n.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (n.endsWith(".3gp")) {
			return "video/3gpp";
		}
		if (n.endsWith(".amr")) {
			return "audio/amr";
		}
		if (n.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private byte[] make(String rel) throws IOException {
		String n = rel.toLowerCase();
		String name = rel.substring(rel.lastIndexOf('/') + 1);
		if (n.endsWith(".pdf")) {
			return pdf(name, 3 + Math.abs(rel.hashCode() % 3));
		}
		if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif")) {
			String fmt = n.endsWith(".png") ? "png" : n.endsWith(".gif") ? "gif" : "jpg";
			boolean small = rel.startsWith("face/");
			return image(rel, fmt, small ? 96 : 320, small ? 96 : 240);
		}
		if (n.endsWith(".mp4") || n.endsWith(".3gp")) {
			return video(rel);
		}
		if (n.endsWith(".amr")) {
			byte[] b = new byte[6 + 13 * 50];
			System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
			for (int k = 6; k < b.length; k += 13) {
				b[k] = 0x04;
			}
			return b;
		}
		if (n.endsWith(".apk")) {
			return apk(name);
		}
		return null;
	}

	private static byte[] pdf(String title, int pages) throws IOException {
		PDDocument doc = new PDDocument();
		try {
			PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			for (int k = 1; k <= pages; k++) {
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				PDPageContentStream cs = new PDPageContentStream(doc, page);
				cs.setNonStrokingColor(new Color(0x19, 0x76, 0xD2));
				cs.addRect(50, 760, 495, 40);
				cs.fill();
				cs.beginText();
				cs.setNonStrokingColor(Color.WHITE);
				cs.setFont(bold, 18);
				cs.newLineAtOffset(60, 773);
				cs.showText(title);
				cs.endText();
				cs.beginText();
				cs.setNonStrokingColor(Color.BLACK);
				cs.setFont(font, 14);
				cs.newLineAtOffset(60, 720);
				cs.showText("Page " + k + " of " + pages);
				for (int line = 1; line <= 12; line++) {
					cs.newLineAtOffset(0, -24);
					cs.showText("Line " + line + ": sample text of the stand-in server.");
				}
				cs.endText();
				cs.setNonStrokingColor(new Color(0xE0, 0xE0, 0xE0));
				cs.addRect(60, 100, 475, 200);
				cs.fill();
				cs.close();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out, CompressParameters.NO_COMPRESSION);
			return out.toByteArray();
		} finally {
			doc.close();
		}
	}

	private static byte[] image(String key, String fmt, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int hash = key.hashCode();
		g.setColor(new Color(0x40 + (hash & 0x7f), 0x40 + ((hash >> 8) & 0x7f), 0x40 + ((hash >> 16) & 0x7f)));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, fmt, out);
		return out.toByteArray();
	}

	/** an MP4 container header (ftyp + free + empty mdat): nothing here decodes it */
	private static byte[] video(String key) {
		int padLen = key.equals(SLOW) ? 4 << 20 : 4096;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] ftyp = { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm',
				'p', '4', '1' };
		out.write(ftyp, 0, ftyp.length);
		int freeLen = 8 + padLen;
		out.write(new byte[] { (byte) (freeLen >> 24), (byte) (freeLen >> 16), (byte) (freeLen >> 8), (byte) freeLen, 'f',
				'r', 'e', 'e' }, 0, 8);
		byte[] pad = new byte[padLen];
		for (int k = 0; k < pad.length; k++) {
			pad[k] = (byte) (key.hashCode() + k);
		}
		out.write(pad, 0, pad.length);
		out.write(new byte[] { 0, 0, 0, 8, 'm', 'd', 'a', 't' }, 0, 8);
		return out.toByteArray();
	}

	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zip.write("Manifest-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("assets/about.txt"));
		zip.write(("Update package " + name + " from the stand-in server.\n").getBytes(StandardCharsets.US_ASCII));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}
}
