/*
 * Turns a URI into a filesystem path: file URIs give their path directly, and others are looked up
 * through the DATA column of a content query.
 */
package cn.com.obdarix.openchinese.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class PathFromUri {
	public static String retrieve(ContentResolver cr, Uri uri) {
        Log.e("pdf-step", "uri  =  " + uri);
		String path = "";
		if (uri == null)
			throw new RuntimeException(
					"Can't retrieve path from uri:  uri == null ");
		if (uri.getScheme().equals("file"))
			return uri.getPath();

		String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };

		Cursor cursor = cr.query(uri, projection, null, null, null);
		try {
			if (!cursor.moveToFirst())
				throw new RuntimeException("Can't retrieve path from uri: "
						+ uri.toString());

			path = cursor.getString(0);
		} finally {
			// The cursor is closed even when no row is found and the exception is thrown.
			cursor.close();
		}
		return path;
	}
}
