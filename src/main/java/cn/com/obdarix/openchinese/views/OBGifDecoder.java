/*
 * Decodes GIF bytes on a background thread into a singly linked chain of full-canvas frames. run
 * takes the byte array or reads the whole stream, then decode walks the blocks. Graphic control
 * extensions set the disposal, transparency and delay for the next image. Each image is
 * LZW-decoded by decodeImageData, painted onto a persistent canvas, turned into a new Bitmap and
 * appended by addFrame. addFrame and next share the chain under this object's lock, so another
 * thread can step through frames while decoding goes on, and once isFinished is set next wraps
 * back to the first frame.
 */
package cn.com.obdarix.openchinese.views;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF on its own thread into a chain of full-size frames (OBGifFrame.nextFrame). The
 * action hears parseOk(true, 1) after the first frame, parseOk(true, n) after frame n and
 * parseOk(true, -1) at the end; parseOk(false, -1) when the data is not a readable GIF.
 */
public class OBGifDecoder extends Thread {
	private static final String TAG = "OBGifDecoder";
	private static final int MAX_STACK_SIZE = 4096;
	/**
	 * Frame delay in ms, used when the graphic control gives 0 or when no control block comes
	 * before the image.
	 */
	private static final int DEFAULT_DELAY = 100;

	private OBGifAction mAction;
	private byte[] mGifData;
	private InputStream mInputStream;

	/**
	 * These fields are written by the decoding thread and read from other threads, hence volatile.
	 */
	private volatile OBGifFrame mFirstFrame;
	private OBGifFrame mLastFrame;
	private OBGifFrame mCurrentFrame;
	private volatile int mFrameCount = 0;
	private volatile boolean isFinished = false;

	private byte[] mData;
	private int mPos;
	private int mWidth;
	private int mHeight;
	private int[] mGlobalColorTable;
	// graphic control of the next image
	private int mDispose = 0;
	private boolean mTransparency = false;
	private int mTransIndex = 0;
	/**
	 * Held in ms: decode multiplies the block's hundredths of a second by 10, so a stored 5
	 * becomes 50.
	 */
	private int mDelay = 0;

	public OBGifDecoder(OBGifAction action) {
		this.mAction = action;
	}

	public void setGifImage(byte[] data) {
		mGifData = data;
	}

	public void setGifImage(InputStream is) {
		mInputStream = is;
	}

	public int getFrameCount() {
		return mFrameCount;
	}

	/** The first frame, or null before it is decoded. */
	public Bitmap getImage() {
		OBGifFrame first = mFirstFrame;
		return first == null ? null : first.image;
	}

	/** The frame after the last one returned, from the start again after the last; null while it is not decoded yet. */
	public synchronized OBGifFrame next() {
		if (mFirstFrame == null) {
			return null;
		}
		// A null cursor means nothing has been handed out yet, so the first call returns the first
		// frame.
		if (mCurrentFrame == null) {
			mCurrentFrame = mFirstFrame;
		} else if (mCurrentFrame.nextFrame != null) {
			mCurrentFrame = mCurrentFrame.nextFrame;
		} else if (isFinished) {
			mCurrentFrame = mFirstFrame;
		} else {
			// The caller has caught up with the decoder and should ask again later; the cursor
			// stays where it is.
			return null;
		}
		return mCurrentFrame;
	}

	/** Drops the frames; bitmaps already handed out stay usable. */
	public synchronized void free() {
		mFirstFrame = null;
		mLastFrame = null;
		mCurrentFrame = null;
		mData = null;
		mGifData = null;
		mInputStream = null;
	}

	@Override
	public void run() {
		try {
			if (mGifData != null) {
				mData = mGifData;
			} else if (mInputStream != null) {
				mData = readAll(mInputStream);
			} else {
				mAction.parseOk(false, -1);
				return;
			}
			decode();
			// Set before the final callback so that next wraps around as soon as the action hears
			// the end.
			isFinished = true;
			// Data whose blocks held no image still gets here and reports false.
			mAction.parseOk(mFrameCount > 0, -1);
		} catch (Exception e) {
			Log.e(TAG, "gif decode failed", e);
			// Any exception ends in parseOk(false, -1), including a read past the end of truncated
			// data, even after frames were already reported.
			isFinished = true;
			mAction.parseOk(false, -1);
		}
	}

	private byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return out.toByteArray();
	}

	private int read() {
		// Every read past the data throws, so truncated input unwinds decode from one place
		// instead of each caller checking.
		if (mPos >= mData.length) {
			throw new IllegalStateException("unexpected end of gif");
		}
		return mData[mPos++] & 0xff;
	}

	private int readShort() {
		int low = read();
		// GIF stores 16-bit values little-endian: the bytes 0x40 0x01 give 0x140 = 320.
		return low | (read() << 8);
	}

	private int[] readColorTable(int size) {
		// The table always has 256 entries so any byte index is in range; entries at or past size
		// stay 0, which is fully transparent black.
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			int r = read();
			int g = read();
			int b = read();
			// Packs each colour as opaque ARGB for Bitmap.Config.ARGB_8888.
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/** Reads a chain of data sub-blocks up to the empty one. */
	private byte[] readSubBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = read()) > 0) {
			// Copies at most what remains but still advances by the full size, so a short final
			// block leaves mPos past the end and the next read throws.
			out.write(mData, mPos, Math.min(size, mData.length - mPos));
			mPos += size;
		}
		return out.toByteArray();
	}

	private void decode() {
		mPos = 0;
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) read();
		}
		// Only the three signature bytes are checked; the version bytes after them are ignored.
		if (!id.startsWith("GIF")) {
			throw new IllegalStateException("not a gif");
		}
		mWidth = readShort();
		mHeight = readShort();
		int packed = read();
		read(); // background colour index
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// The low three bits give the table size as 2^(n+1): n = 7 gives 2 << 7 = 256 colours.
			mGlobalColorTable = readColorTable(2 << (packed & 7));
		}
		// One canvas serves the whole animation, so each image is drawn over whatever earlier
		// frames left behind.
		int[] canvas = new int[mWidth * mHeight];
		int[] saved = null;
		int lastDispose = 0;
		int lastX = 0, lastY = 0, lastW = 0, lastH = 0;
		boolean done = false;
		while (!done && mPos < mData.length) {
			int code = read();
			switch (code) {
			case 0x2C: { // image
				int ix = readShort();
				int iy = readShort();
				int iw = readShort();
				int ih = readShort();
				int flags = read();
				boolean interlace = (flags & 0x40) != 0;
				int[] colorTable = mGlobalColorTable;
				if ((flags & 0x80) != 0) {
					colorTable = readColorTable(2 << (flags & 7));
				}
				if (colorTable == null) {
					throw new IllegalStateException("no color table");
				}
				byte[] pixels = decodeImageData(iw * ih);
				// what the previous frame left behind
				if (lastDispose == 2) {
					// Disposal 2 clears the previous image's rectangle to transparent, clipped to
					// the canvas where the rectangle runs past it.
					for (int y = lastY; y < lastY + lastH && y < mHeight; y++) {
						for (int x = lastX; x < lastX + lastW && x < mWidth; x++) {
							canvas[y * mWidth + x] = 0;
						}
					}
				} else if (lastDispose == 3 && saved != null) {
					// Disposal 3 puts back the canvas as it was before the previous image was
					// drawn.
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				if (mDispose == 3) {
					// The snapshot is taken before this image is painted, so a later frame can
					// undo it.
					saved = canvas.clone();
				}
				// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4,
				// every 4th from 2, then every 2nd from 1. For ih = 10 the order of y is 0, 8, 4,
				// 2, 6, 1, 3, 5, 7, 9.
				int pass = 1;
				int inc = 8;
				int line = 0;
				for (int row = 0; row < ih; row++) {
					int y = row;
					if (interlace) {
						if (line >= ih) {
							pass++;
							switch (pass) {
							case 2:
								line = 4;
								break;
							case 3:
								line = 2;
								inc = 4;
								break;
							default:
								line = 1;
								inc = 2;
								break;
							}
						}
						y = line;
						line += inc;
					}
					int cy = iy + y;
					if (cy >= mHeight) {
						continue;
					}
					for (int col = 0; col < iw; col++) {
						int cx = ix + col;
						if (cx >= mWidth) {
							break;
						}
						// pixels is indexed by arrival order (row), while canvas uses the
						// de-interlaced y.
						int index = pixels[row * iw + col] & 0xff;
						if (mTransparency && index == mTransIndex) {
							// Transparent pixels leave the canvas untouched, so earlier frames
							// show through.
							continue;
						}
						canvas[cy * mWidth + cx] = colorTable[index];
					}
				}
				// Each frame gets its own bitmap built from the full canvas, so later painting
				// does not change frames already in the chain.
				Bitmap image = Bitmap.createBitmap(canvas, mWidth, mHeight, Bitmap.Config.ARGB_8888);
				addFrame(new OBGifFrame(image, mDelay > 0 ? mDelay : DEFAULT_DELAY));
				lastDispose = mDispose;
				lastX = ix;
				lastY = iy;
				lastW = iw;
				lastH = ih;
				// A graphic control applies to one image only, so it is reset before the next
				// block is read.
				mDispose = 0;
				mTransparency = false;
				mDelay = 0;
				break;
			}
			case 0x21: { // extension
				int label = read();
				if (label == 0xF9) {
					read(); // block size
					int gce = read();
					// Bits 2 to 4 of the packed byte hold the disposal method, and bit 0 says
					// whether mTransIndex is transparent.
					mDispose = (gce & 0x1c) >> 2;
					mTransparency = (gce & 1) != 0;
					mDelay = readShort() * 10;
					mTransIndex = read();
					read(); // terminator
				} else {
					// Any other extension is skipped whole by draining its sub-blocks.
					readSubBlocks();
				}
				break;
			}
			case 0x3B: // trailer
				done = true;
				break;
			default:
				// padding or a broken block: stop with the frames read so far
				done = true;
				break;
			}
		}
	}

	/**
	 * Synchronized with next, so a reader never sees a frame linked while mLastFrame has not yet
	 * moved. The callback runs on the decoding thread while the lock is held.
	 */
	private synchronized void addFrame(OBGifFrame frame) {
		if (mFirstFrame == null) {
			mFirstFrame = frame;
		} else {
			mLastFrame.nextFrame = frame;
		}
		mLastFrame = frame;
		mFrameCount++;
		mAction.parseOk(true, mFrameCount);
	}

	/** LZW-decodes the colour indices of one image. */
	private byte[] decodeImageData(int pixelCount) {
		// This is the minimum code size byte. For 8-bit pixels dataSize = 8, so clear = 256, end =
		// 257, the first free code is 258 and codes start 9 bits wide.
		int dataSize = read();
		byte[] data = readSubBlocks();
		byte[] pixels = new byte[pixelCount];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		// Codes below clear stand for themselves as one-pixel strings.
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int datum = 0;
		int bits = 0;
		int first = 0;
		int pi = 0;
		int bi = 0;
		while (pi < pixelCount) {
			// Codes are packed least-significant bit first, and bytes are pulled into datum until
			// a whole code is there. When the data runs out, the pixels decoded so far are
			// returned and the rest stay at index 0.
			while (bits < codeSize) {
				if (bi >= data.length) {
					return pixels;
				}
				datum |= (data[bi++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & codeMask;
			datum >>= codeSize;
			bits -= codeSize;
			// A clear code resets the table and the code width, and the next code is read as a
			// literal.
			if (code == clear) {
				codeSize = dataSize + 1;
				codeMask = (1 << codeSize) - 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			if (code == endOfInformation) {
				break;
			}
			if (oldCode == -1) {
				pixels[pi++] = suffix[code];
				oldCode = code;
				first = code;
				continue;
			}
			int inCode = code;
			int top = 0;
			// A code not yet in the table must be the previous string plus that string's own first
			// pixel. So the pixel is pushed and the previous code is expanded instead.
			if (code >= available) {
				pixelStack[top++] = (byte) first;
				code = oldCode;
			}
			// Walks the prefix chain and pushes pixels in reverse; the stack is popped below to
			// restore their order.
			while (code >= clear) {
				pixelStack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			pixelStack[top++] = (byte) first;
			// The table is capped at 4096 entries (12-bit codes). Once it is full, codes keep
			// their width and nothing more is added.
			if (available < MAX_STACK_SIZE) {
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// The width grows when the next free code reaches a power of two: with codeMask
				// 511, available 512 gives codeSize 10 and codeMask 1023.
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
					codeSize++;
					codeMask += available;
				}
			}
			oldCode = inCode;
			// Stops at pixelCount, so surplus pixels from a malformed stream are dropped.
			while (top > 0 && pi < pixelCount) {
				pixels[pi++] = pixelStack[--top];
			}
		}
		return pixels;
	}
}
