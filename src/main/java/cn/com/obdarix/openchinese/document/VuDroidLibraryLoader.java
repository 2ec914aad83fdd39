package cn.com.obdarix.openchinese.document;

/**
 * Loads what the PDF codec needs before the first document is opened. The codec here renders in
 * Java, so there is no native library to load; the call only marks the codec as ready.
 */
public final class VuDroidLibraryLoader {
	private static boolean alreadyLoaded = false;

	private VuDroidLibraryLoader() {
	}

	public static synchronized void load() {
		if (alreadyLoaded) {
			return;
		}
		alreadyLoaded = true;
	}
}
