/*
 * A Dialog subclass that only passes each of the three constructor forms on to Dialog, adding no
 * behavior.
 */
package cn.com.obdarix.openchinese.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class OBNetProgress extends Dialog {

	public OBNetProgress(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public OBNetProgress(Context context, int theme) {
		super(context, theme);
	}

	public OBNetProgress(Context context) {
		super(context);
	}

}
