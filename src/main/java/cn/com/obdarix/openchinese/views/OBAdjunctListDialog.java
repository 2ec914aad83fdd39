/*
 * A Dialog that lists attachments from a ListAdapter. The adapter can be given in the constructor
 * or through setAdaper at any time. It is stored, and findView binds it to the list once onCreate
 * has inflated the layout. Tapping outside the dialog closes it.
 */
package cn.com.obdarix.openchinese.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;

/**
 * 
 * @class OBAdjunctListDialog
 * @TODO 附件列表弹出框
 *
 */
public class OBAdjunctListDialog extends Dialog {

	protected OBAdjunctListDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	public OBAdjunctListDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}
	
	/**
	 * Constructor
	 * @param context
	 */
	public OBAdjunctListDialog(Context context) {
		super(context);
		init(context);
	}
	
	private Context mContext;
	private ListAdapter mAdapter; 
	
	public OBAdjunctListDialog(Context context,ListAdapter adapter) {
		super(context);
		init(context);
		// Stored only; it reaches the list in findView during onCreate.
		mAdapter = adapter;
	}
	public void init(Context context) {
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_notice_adjunct_list);
		findView();
	}
	
	public ListView mListView; 
	public void findView() {
		mListView = (ListView) findViewById(R.id.course_adjunct_list);
		setCanceledOnTouchOutside(true);
		setAdaper(mAdapter);
	}
	
	/**
	 * 设置列表的适配器
	 * @param adapter
	 */
	public void setAdaper(ListAdapter adapter){
		mAdapter = adapter;
		// Before onCreate the list view is null; findView applies the stored adapter then.
		if (mListView!=null) {
			mListView.setAdapter(adapter);
		}
	}

}
