/*
 * Shows the app's dialogs and toasts through one shared instance, which holds a reference to each
 * kind of dialog it has open so a later call can close it. Message, confirm, choice and error
 * dialogs all go through one OBCustomDiaolog slot, and each new one replaces the previous
 * reference. The two loading spinners and the download dialog have their own fields and their own
 * cancel methods. So the matching cancel call, made on the same instance, is the way to close what
 * a show call opened. showErrorMessage builds a restriction message from a server response and
 * shows it through the same slot.
 */
package cn.com.obdarix.openchinese.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.theme.UserNoSpeakInfo;
import cn.com.obdarix.openchinese.dataresponse.ThemeUserNoSpeakInfoResponse;
import cn.com.obdarix.openchinese.views.OBCustomDiaolog;
import cn.com.obdarix.openchinese.views.OBCustomDownloadDiaolog;

import java.text.SimpleDateFormat;

public class UIUtils {
	/**
	 * Passed straight to Toast.setDuration in showToast(String); it is not used anywhere else.
	 */
	private static final int TOAST_DURATION = 2 * 1000;
	
	
	/**
	 * Created on the first getInstance call, so every caller shares the same instance and the same
	 * dialog fields.
	 */
	private static UIUtils mUiUtils;
	/**
	 * Holds only the most recent custom dialog: each show method overwrites it without closing the
	 * old one, so cancelDiaolog reaches just the latest.
	 */
	private OBCustomDiaolog  mCustomDiaolog;
	/**
	 * Set by showPubLoadDialog and cleared by cancelPubLoadDialog, separately from mDialog, so the
	 * two loading dialogs can be closed independently.
	 */
	private Dialog mPublicCuDialog;
	private Dialog mDialog;
    /**
     * Non-null only between showDownloadDialog and cancelDwonloadDialog; the update and listener
     * methods check it and do nothing otherwise.
     */
    private OBCustomDownloadDiaolog mDownloadDiaolog;
    
	public static UIUtils getInstance() {
		if (mUiUtils == null) {
			mUiUtils = new UIUtils();
		}
		return mUiUtils;
	}
	
	
	/**
	 * The custom view is set after show() because an AlertDialog installs its own content when it
	 * is first shown, which would replace a view set earlier.
	 */
	public void showNetLoadDialog(Context context, String message) {
		mDialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.net_loading_progress, null);
		TextView textView = (TextView) view.findViewById(R.id.netLoadProgressText);
		textView.setText(message);
		mDialog.show();
		mDialog.setContentView(view);
	}
	
	/**
	 * Same layout and steps as showNetLoadDialog, but tracked in mPublicCuDialog so
	 * cancelNetLoadDialog does not close it.
	 */
	public void showPubLoadDialog(Context context, String message) {
		mPublicCuDialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.net_loading_progress, null);
		TextView textView = (TextView) view.findViewById(R.id.netLoadProgressText);
		textView.setText(message);
		mPublicCuDialog.show();
		mPublicCuDialog.setContentView(view);
	}
	
	
	/**
	 * The one listener gets both the cancel and the OK click, so it must tell them apart by its
	 * which argument.
	 */
	public void showSaveHomeworkDialog(Context context, String message, 
			android.content.DialogInterface.OnClickListener  listener) {
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(OBUtil.getString(context, R.string.alertdialog_title));
		mCustomDiaolog.setIcon(R.drawable.img_dialog_warn_icon);
		mCustomDiaolog.setMessage(message);
		mCustomDiaolog.setCancalBtn(OBUtil.getString(context, R.string.alertdialog_cancel), listener);
		mCustomDiaolog.setOKBtn(OBUtil.getString(context, R.string.alertdialog_ok), listener);
		mCustomDiaolog.show();
	}
	
	public void showUserErrorDialog(Context context, String message, 
			android.content.DialogInterface.OnClickListener  listener) {
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(OBUtil.getString(context, R.string.alertdialog_title));
		mCustomDiaolog.setIcon(R.drawable.img_dialog_warn_icon);
		mCustomDiaolog.setMessage(message);
		mCustomDiaolog.setOKBtn(OBUtil.getString(context, R.string.alertdialog_ok), listener);
		mCustomDiaolog.show();
	}
	
	/**
	 * Three buttons share one listener; the extra button uses the continue-homework label.
	 */
	public void showExitDoHomeworkDialog(Context context, String message, 
			android.content.DialogInterface.OnClickListener  listener) {
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(OBUtil.getString(context, R.string.alertdialog_title));
		mCustomDiaolog.setIcon(R.drawable.img_dialog_warn_icon);
		mCustomDiaolog.setMessage(message);
		mCustomDiaolog.setCancalBtn(OBUtil.getString(context, R.string.alertdialog_cancel), listener);
		mCustomDiaolog.setOKBtn(OBUtil.getString(context, R.string.alertdialog_ok), listener);
		mCustomDiaolog.setOtherBtn(OBUtil.getString(context, R.string.ob_homework_dialog_exit_continue), listener);
		mCustomDiaolog.show();
	}
	
	
   /**
    * Used as the button handler for the restriction dialog built in showErrorMessage.
    */
   DialogInterface.OnClickListener  errorMessage =new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only BUTTON1, the deprecated alias of DialogInterface.BUTTON_POSITIVE, dismisses;
			// any other which value is ignored.
			switch (which) {
			 case DialogInterface.BUTTON1:     // OK button
	    	        dialog.dismiss();       
	    	        break;
			}
		}
	};
	
	/**
	 * Reads only the first entry of the response's restriction list. The text is built in a fixed
	 * order: the lead-in string, then one string for each forbidden action in the order speak,
	 * forward, comment, reply. Then the before text, start time, middle text, end time and closing
	 * text follow. For example, with only jIsSpeak and jIsRevert true, the text is Show_You +
	 * Show_Speak + Show_Reply, followed by the time span.
	 */
	public void showErrorMessage(Context context,ThemeUserNoSpeakInfoResponse receiveResponse)
	{
		 // Both times are formatted with this pattern, for example 2-digit month and 24-hour
		 // clock.
		 SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
		 UserNoSpeakInfo userNoSpeakInfo=receiveResponse.getCurUserNoSpeakInfo().get(0);
		 String startTime=simpleDateFormat.format(userNoSpeakInfo.jBeginTime);
		 String endTime= simpleDateFormat.format(userNoSpeakInfo.jEndTime);
		 String DoSomethingNotHint=context.getResources().getString(R.string.ob_string_Show_You);
		 if (userNoSpeakInfo.jIsSpeak) {
			 DoSomethingNotHint=DoSomethingNotHint+context.getResources().getString(R.string.ob_string_Show_Speak);
		}
		 if (userNoSpeakInfo.jIsTranspond) {
			 DoSomethingNotHint=DoSomethingNotHint+context.getResources().getString(R.string.ob_string_Show_Forward);
		} 
		 if (userNoSpeakInfo.jIsReview) {
			 DoSomethingNotHint=DoSomethingNotHint+context.getResources().getString(R.string.ob_string_Show_Comment);
		}
		 if (userNoSpeakInfo.jIsRevert) {
			 DoSomethingNotHint=DoSomethingNotHint+context.getResources().getString(R.string.ob_string_Show_Reply);			
		}
		 // Goes through the shared instance, so this dialog replaces whatever mCustomDiaolog held.
		 UIUtils.getInstance().showUserErrorDialog(context,
				 DoSomethingNotHint+context.getResources().getString(R.string.ob_Group_error_message_before)
			     +startTime+context.getResources().getString(R.string.ob_Group_error_message_Middle)
			     +endTime+context.getResources().getString(R.string.ob_Group_error_message_end),errorMessage);
	}
	
	/**
	 * Like showConfirmDialog, except that the icon here is given as a drawable rather than a
	 * resource id.
	 */
	public void showSwitchUserDialog(Context context, String message, 
			android.content.DialogInterface.OnClickListener  listener) {
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(OBUtil.getString(context, R.string.alertdialog_title));
		mCustomDiaolog.setIcon(OBUtil.getDrawable(context, R.drawable.img_dialog_warn_icon));
		mCustomDiaolog.setMessage(message);
		mCustomDiaolog.setCancalBtn(OBUtil.getString(context, R.string.alertdialog_cancel), listener);
		mCustomDiaolog.setOKBtn(OBUtil.getString(context, R.string.alertdialog_ok), listener);
		mCustomDiaolog.show();
	}
	
	
	public void showConfirmDialog(Context context, String message, 
			android.content.DialogInterface.OnClickListener  listener) {
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(OBUtil.getString(context, R.string.alertdialog_title));
		mCustomDiaolog.setIcon(OBUtil.getDrawable(context, R.drawable.img_dialog_warn_icon));
		mCustomDiaolog.setMessage(message);
		mCustomDiaolog.setCancalBtn(OBUtil.getString(context, R.string.alertdialog_cancel), listener);
		mCustomDiaolog.setOKBtn(OBUtil.getString(context, R.string.alertdialog_ok), listener);
		mCustomDiaolog.show();
	}
	
	public void  showOKDialog(Context context, String message, 
			android.content.DialogInterface.OnClickListener  listener) {
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(OBUtil.getString(context, R.string.alertdialog_title));
		mCustomDiaolog.setIcon(OBUtil.getDrawable(context, R.drawable.img_dialog_warn_icon));
		mCustomDiaolog.setMessage(message);
		mCustomDiaolog.setOKBtn(OBUtil.getString(context, R.string.alertdialog_ok), listener);
		mCustomDiaolog.show();
	}
	
	/**
	 * Back key and outside taps cannot close this dialog, so the OK listener is the only way out.
	 */
	public void  showNoCancelDialog(Context context, String message, 
			android.content.DialogInterface.OnClickListener  listener) {
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(OBUtil.getString(context, R.string.alertdialog_title));
		mCustomDiaolog.setIcon(OBUtil.getDrawable(context, R.drawable.img_dialog_warn_icon));
		mCustomDiaolog.setMessage(message);
		mCustomDiaolog.setCancelable(false);
		mCustomDiaolog.setCanceledOnTouchOutside(false);
		mCustomDiaolog.setOKBtn(OBUtil.getString(context, R.string.alertdialog_ok), listener);
		mCustomDiaolog.show();
	}
	
	
	/**
	 * isShowButton is handed to the dialog unchanged; no message is set, so the list is the only
	 * content.
	 */
	public void  showSelectItemDialog(Context context, String[] items, int select, 
			     android.widget.AdapterView.OnItemClickListener listener, boolean isShowButton) {
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(OBUtil.getString(context, R.string.alertdialog_title));
		mCustomDiaolog.setIcon(OBUtil.getDrawable(context, R.drawable.img_dialog_warn_icon));
		mCustomDiaolog.setSingleChoiceItem(items, select, listener, isShowButton);
		mCustomDiaolog.show();
	}
	
	
	/**
	 * OK and the network-detail button share one listener, which must distinguish them by which.
	 */
	public void  showNetworkExceptionDialog(Context context, String string, 
			android.content.DialogInterface.OnClickListener  listener) {
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(OBUtil.getString(context, R.string.alertdialog_title));
		mCustomDiaolog.setIcon(OBUtil.getDrawable(context, R.drawable.img_dialog_warn_icon));
		mCustomDiaolog.setMessage(string);
		mCustomDiaolog.setOKBtn(OBUtil.getString(context, R.string.alertdialog_ok), listener);
		mCustomDiaolog.setOtherBtn(OBUtil.getString(context, R.string.alertdialog_network_detail), listener);
		mCustomDiaolog.show();
	}
	
	
	public void showExitAppDialog(Context context, String string, 
			android.content.DialogInterface.OnClickListener  listener){
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(OBUtil.getString(context, R.string.alertdialog_title));
		mCustomDiaolog.setIcon(OBUtil.getDrawable(context, R.drawable.img_dialog_warn_icon));
		mCustomDiaolog.setMessage(string);
		mCustomDiaolog.setCancalBtn(OBUtil.getString(context, R.string.alertdialog_cancel), listener);
		mCustomDiaolog.setOKBtn(OBUtil.getString(context, R.string.alertdialog_ok), listener);
		mCustomDiaolog.show();
		
	}
	
	
	/**
	 * Any custom dialog still showing is cancelled first, so the update prompt does not stack on
	 * top of it. The message is rendered as HTML at text size 14.
	 */
	public void showVersionUpdateDialog(Context context, String title,String message, 
			android.content.DialogInterface.OnClickListener  listener){
		cancelDiaolog();		
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(title);
		mCustomDiaolog.setIcon(OBUtil.getDrawable(context, R.drawable.img_dialog_warn_icon));
		mCustomDiaolog.setHtmlMessage(message);
		mCustomDiaolog.setTextSize(14);
		mCustomDiaolog.setCancalBtn(OBUtil.getString(context, R.string.ob_version_update_alertdialog_cacel), listener);
		mCustomDiaolog.setOKBtn(OBUtil.getString(context, R.string.ob_version_update_alertdialog_ok), listener);
		mCustomDiaolog.show();
		
	}
	
	
	/**
	 * parseInt is the index of the preselected item; item taps go to itemListener and the cancel
	 * button to listener.
	 */
	public void  showSingleChoiceDialog(Context context, String title, String[] str, int parseInt,
			android.widget.AdapterView.OnItemClickListener itemListener,
			android.content.DialogInterface.OnClickListener listener) {
		mCustomDiaolog = new OBCustomDiaolog(context);
		mCustomDiaolog.setTitle(title);
		mCustomDiaolog.setIcon(OBUtil.getDrawable(context, R.drawable.img_dialog_warn_icon));
		mCustomDiaolog.setSingleChoiceItem(str, parseInt, itemListener);
		mCustomDiaolog.setCancalBtn(OBUtil.getString(context, R.string.alertdialog_cancel), listener);
		mCustomDiaolog.show();
	}
	
	/**
	 * Cancels only if the dialog is showing, but clears the reference in both cases so a later
	 * call starts fresh.
	 */
	public void cancelDiaolog() {
		if (mCustomDiaolog != null && mCustomDiaolog.isShowing()) {
			mCustomDiaolog.cancel();
		}
		mCustomDiaolog = null;
	}
	
	
	
	/**
	 * Replaces any earlier download dialog reference without dismissing it.
	 */
	public void showDownloadDialog(Context context)  {
		mDownloadDiaolog = new OBCustomDownloadDiaolog(context);
	    mDownloadDiaolog.show();
	}
	
	/**
	 * percent is forwarded as is; calls made before showDownloadDialog or after
	 * cancelDwonloadDialog are ignored.
	 */
	public void updateDwonloadDialog(float percent) {
		if(mDownloadDiaolog != null) {
		mDownloadDiaolog.updateProgress(percent);
		}
	}
	
	/**
	 * Must be called after showDownloadDialog, since it attaches to the current dialog and does
	 * nothing while none exists.
	 */
	public void setDownloadDialogCancalListener(DialogInterface.OnCancelListener cancalListener) {
		if (mDownloadDiaolog != null) {
			mDownloadDiaolog.setOnCancelListener(cancalListener);
		}
	}
	
	/**
	 * Dismisses rather than cancels, so a listener set through setDownloadDialogCancalListener is
	 * not triggered by this call.
	 */
	public void cancelDwonloadDialog() {
		if(mDownloadDiaolog != null) {
			mDownloadDiaolog.dismiss();
			mDownloadDiaolog = null;
		}
		
	}
	
	/**
	 * cancel() also fires any cancel listener on the dialog; the field is then cleared so a second
	 * call is a no-op.
	 */
	public void cancelPubLoadDialog() {
		if (mPublicCuDialog != null) {
			mPublicCuDialog.cancel();
			mPublicCuDialog = null;
		}
	}
	
	
	
	public void cancelNetLoadDialog() {
		if (mDialog != null) {
			mDialog.cancel();
			mDialog = null;
		}
	}
	
	/**
	 * 显示吐司信息
	 * @param message
	 */
	public void showToast(Context context, int message) {
		// Resolves the string resource id and delegates to the String overload.
		showToast(context, OBUtil.getString(context, message)); 
	}
	
	/**
	 * Uses the app's own toast layout instead of the default toast view, with the text placed in
	 * its toastText view.
	 */
	public void showToast(Context context, String message) {
		Toast mToast = new Toast(context);
		
		View view = LayoutInflater.from(context).inflate(R.layout.ob_toast_textview, null);
		TextView mToastText = (TextView) view.findViewById(R.id.toastText);
		mToastText.setText(message);
		mToast.setView(view);
		mToast.setDuration(TOAST_DURATION);
		mToast.show();
	}
	
}
