/*
 * Lists the current user's finished downloads from the local database, opens a tapped item in a
 * viewer chosen by its file type, and deletes an item and its file after a confirmation dialog. On
 * attach it registers itself with the hosting OBDownloadActivity as both data-load and update-view
 * listener, so the host can call onUpdateViewListener to refresh it. onActivityCreated builds the
 * views, handler, SD-card helper and database helper that updateView needs, and onResume then
 * fills the list. Rows and onItemClick post messages to SuccessHandler: 300025 re-queries and
 * rebuilds the list after a delete, and 300016 with arg1 90003 opens a document in
 * PdfSmallPicsActivity.
 */
package cn.com.obdarix.openchinese.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.course.OBCourseMainActivity;
import cn.com.obdarix.openchinese.activity.course.OBNoticeImageActivity;
import cn.com.obdarix.openchinese.activity.course.PdfSmallPicsActivity;
import cn.com.obdarix.openchinese.activity_v8.course.OBMediaPlayer;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.inteface.IFragmentDataLoadListener;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**  
 * 下载完成     
 */
public class OBDownloadSuccessFragment extends Fragment
	implements AbsListView.OnScrollListener , AdapterView.OnItemClickListener ,IFragmentDataLoadListener,
	ISUpdateViewListener{
	/**
	 * Set only when the host is an OBDownloadActivity; onActivityCreated reads the user id from
	 * it, so the fragment must be hosted by that activity.
	 */
	private OBDownloadActivity mActivity;
	int mCurCheckPosition = 0;
    int mShownCheckPosition = -1;
    //DB
    OBDataUtils mDbUtil;
	
    boolean mDualPane;
    
    private ListView mListView = null;
    private LinearLayout mEmptyLayout = null;
    private Button mEmptyBtn = null;
    //用户id
    private String mUserId = null;
    //操作sd卡的工具类
    private OBSDCardFileUtil mSdFileUtil = null;
    //定义的消息处理器
    private SuccessHandler mViewHandler = null;
    //定义下载成功资源的适配器
    private DownloadAdapter successAdapter = null;
    //保存从数据库查询的已经下载完成资源
    private List<OBDownloadFile> mDownloadList = null;
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	 // Registering both listeners lets the host activity push refreshes into this fragment
    	 // through onUpdateViewListener.
    	 if (activity instanceof OBDownloadActivity) {
        	 mActivity = (OBDownloadActivity) activity;
        	 mActivity.setIFragmentDataloadLisenter(this);
        	 mActivity.setISUpdateViewListener(this);
         }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.download_success_fragment, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// Views are looked up here because getView() returns the layout from onCreateView only
    	// after that has run.
    	mListView = (ListView)getView().findViewById(R.id.download_manager_success_list);
    	
    	mEmptyLayout = (LinearLayout) getView().findViewById(R.id.download_success_empty_root);
    	mEmptyBtn = (Button) getView().findViewById(R.id.download_success_gone_market);
    	// When there are no downloads, this button leads to the course main screen with isStudy
    	// set to 1.
    	mEmptyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//学习状态       
				Intent intent = new Intent();
				intent.putExtra("isStudy", 1);
				intent.setClass(getActivity(), OBCourseMainActivity.class);
				startActivity(intent);
			}
		});
    	
    	// Placeholder until the first updateView replaces it with the query result.
    	mDownloadList = new ArrayList<OBDownloadFile>();
    	
    	mUserId = mActivity.getUserID();
    	// Created on the thread running onActivityCreated, which is the main thread, so its
    	// messages are handled there and may touch views.
    	mViewHandler = new SuccessHandler();
    	
    	mSdFileUtil = new OBSDCardFileUtil();
    	
    	mDbUtil = OBDataUtils.getInstance(getActivity());
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
    	super.onStart();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Re-querying on every resume shows downloads that finished or were removed while the
		// fragment was hidden.
		updateView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	//更新界面
	public void updateView(){
		// The query result replaces mDownloadList; onItemClick indexes this same list by position,
		// so it must stay in step with the adapter built from it.
		mDownloadList = mDbUtil.querySuccessByUserid(3, mUserId);
	    // Both branches end in rightListView, so an empty result still installs a fresh empty
	    // adapter and leaves no stale rows behind the empty layout.
	    if(mDownloadList.size() > 0){
	    	mEmptyLayout.setVisibility(View.GONE);
	    	rightListView();
	    }else{
	    	emptyRightView();
	    }
	}
	//展示界面无数据时的页面
	private void emptyRightView(){
		mEmptyLayout.setVisibility(View.VISIBLE);
		mDownloadList = mDbUtil.querySuccessByUserid(3, mUserId);
		rightListView();
	}
	private void rightListView(){
		// A new adapter is built over mDownloadList on each refresh and is given the handler, so a
		// row's delete can request the next refresh.
		successAdapter = new DownloadAdapter(getActivity(), R.layout.download_success_item, 
				R.id.download_course_name,this.mDownloadList,this.mViewHandler);
		mListView.setAdapter(successAdapter);
		mListView.setTextFilterEnabled(true);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	* 转换小数，四舍五入保留pos位
	*/
	private double changePoint(double num , int pos){
		// Half-up rounding at the given scale, then back to double; e.g. 2.44140625 with pos 2
		// gives 2.44, and 1.999 gives 2.0.
		double newNum = new BigDecimal(num).setScale(pos,BigDecimal.ROUND_HALF_UP).doubleValue();
		return newNum;
	}
			
	//删除资源文件
	private void deleteFile(String url,String name,int fileType){
		
		// Rebuilds the stored file name the same way onItemClick does. A document whose name
		// contains a dot is stored under that name alone. Any other file gets the extension from
		// the URL's last dot; e.g. name lesson1 with a URL ending in notes.pdf gives the download
		// path plus lesson1.pdf.
		String filePath;
		//课件操作
		if(fileType == 2){
			if(name.contains(".")){
				filePath = mSdFileUtil.getDownloadPath()+name;
			}else{
				filePath = mSdFileUtil.getDownloadPath()+name+url.substring(url.lastIndexOf("."), url.length());
			}
		}else{
			filePath = mSdFileUtil.getDownloadPath()+name+url.substring(url.lastIndexOf("."), url.length());
		}
		//删除文件
		if(filePath != null){
			File deleteFile = new File(filePath);
			// A file that is already missing is skipped, so the database entry, which the caller
			// deletes first, is still cleared.
			if(deleteFile.exists()){
				deleteFile.delete();
			}
		}
	}

/**
 * Runs on the main thread and serves two requests: opening the document viewer and rebuilding the
 * list after a delete.
 */
private final class SuccessHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		// Acts only when arg1 is 90003 and obj carries a Bundle; the bundle's filepath and
		// filename become the viewer's filepath and docname extras.
		case 300016:
			//PDF查看
			if((msg.arg1 == 90003) 
            		&& (msg.obj!= null)){
    			Bundle receiveBundle = (Bundle) msg.obj;
    			String filePath = receiveBundle.getString("filepath");
    			String fileName = receiveBundle.getString("filename");
    			Intent intent = new Intent();
    			intent.setClass(getActivity(), PdfSmallPicsActivity.class);
        		intent.putExtra("filepath", filePath);
        		intent.putExtra("docname", fileName);
        		Log.e("test", "fileName = " + fileName);
        		startActivity(intent);
			}
		
		break;
		// Posted by a row's delete confirmation once the database row and the file are gone.
		case 300025:
			updateView();
			break;
		default:
			break;
	}

	}
}

/**
 * Renders each OBDownloadFile from the list passed in, which is mDownloadList, so
 * getItem(position) and onItemClick see the same entries.
 */
private class DownloadAdapter extends ArrayAdapter<OBDownloadFile>{
	private Context mContext;
	private int mResource;
	private List<OBDownloadFile> List;
	private View view = null;
	private SuccessHandler mhandler;
	public DownloadAdapter(Context context, int resource,
			int textViewResourceId, List<OBDownloadFile> objects,SuccessHandler handler) {
		super(context, resource, textViewResourceId, objects);
		mContext = context;
		mResource = resource;
		List = objects;
		mhandler = handler;
	}

	//获取每个条目：课程名、资源名、类型图标、文件大小和删除按钮
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//每一行的数据
		view = convertView;
		final OBDownloadFile rowData = getItem(position);
		// A row is inflated only when none is recycled; its ViewHolder is stored as the tag, so a
		// reused row keeps its cached child views.
		if(view == null){
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.download_success_item, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		//更新列表中的当前条目状态
		TextView courserName = holder.getCourseName();
		courserName.setText(rowData.courseName);
		
		TextView recourseName = holder.getResourceName();
		recourseName.setText(rowData.fileName);
		
		//设置item标记
		ImageView recourseTag = holder.getResourceTag();
		// The icon is chosen by fileType: 1 gets the video icon, and 2 gets one of two document
		// icons depending on the type read from the URL, with 10010 and 10012 sharing one icon.
		switch(rowData.fileType){
		case 1:
			recourseTag.setImageResource(R.drawable.img_course_video_icon);
			break;
		case 2:
			int type = OBUtil.getFileTypeFromUrl(rowData.fileUrl);
            if(type == 10010
            		|| type == 10012){
            	recourseTag.setImageResource(R.drawable.img_course_doc_pic);

            }else{
            	recourseTag.setImageResource(R.drawable.img_coures_doc_icon);
            }
			break;
		}
		//设置文件大小
		TextView remainSize = holder.getRemainSize();
		String sRemainSize;
		// Sizes of 1024 KB or more use the ob_download_value_unit string and smaller ones use
		// ob_download_value_unit1, each rounded to two places; e.g. 2621440 bytes is 2560 KB, so
		// 2621440/1048576 = 2.5, while 512000 bytes is shown as 500.0.
		if(rowData.fileSize/1024 >= 1024){//大于等于1M
			double totalSizeM = rowData.fileSize/(1024.0*1024.0);
			totalSizeM = changePoint(totalSizeM , 2);
			sRemainSize = getActivity().getResources().getString(R.string.ob_file_download_success)+String.valueOf(totalSizeM)+
 			   mContext.getString(R.string.ob_download_value_unit);
		}else{
			double totalSizeM = rowData.fileSize/1024.0;
			totalSizeM = changePoint(totalSizeM , 2);
			sRemainSize = getActivity().getResources().getString(R.string.ob_file_download_success)+String.valueOf(totalSizeM)+
 			   mContext.getString(R.string.ob_download_value_unit1);
		}
		remainSize.setText(sRemainSize);
		//删除按钮
		final TextView currentRate = holder.getDownloadRate();
		//设置点击事件，弹出对话框
		currentRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(R.string.ob_download_net_change)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(R.string.ob_download_file_delete)
				.setPositiveButton(R.string.ob_download_cancel_ok, new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	//删除记录和文件，更新界面
	        			mDbUtil.deleteDownloadByUrl(rowData.fileUrl, mUserId, rowData.studentCode, rowData.fileId);
	        			deleteFile(rowData.fileUrl,rowData.fileName,rowData.fileType);
	        			
	        			mhandler.sendMessage(mhandler.obtainMessage(300025));
	                }})
				.setNegativeButton(R.string.ob_download_cancel_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		//返回每个条目
		return convertView;
	}
	/**
	 * Looks each child view up on first use and caches it for the life of the row.
	 */
	private class ViewHolder{
		private View mRow;
		private ImageView resource_tag = null;
		private TextView course_name = null;
		private TextView resource_name = null;
		private TextView remain_size = null;
		private Button download_rate = null;
		
		public ViewHolder(View row){
			mRow = row;
		}
		
		public ImageView getResourceTag() {
			if(resource_tag == null){
				resource_tag = (ImageView) mRow.findViewById(R.id.download_success_img);
			}
			return resource_tag;
		}
		public TextView getCourseName() {
			if(course_name == null){
				course_name = (TextView) mRow.findViewById(R.id.download_success_course);
			}
			return course_name;
		}
		public TextView getResourceName() {
			if(resource_name == null){
				resource_name = (TextView) mRow.findViewById(R.id.download_success_recourse);
			}
			return resource_name;
		}
		public TextView getRemainSize() {
			if(remain_size == null){
				remain_size = (TextView) mRow.findViewById(R.id.download_success_size);
			}
			return remain_size;
		}
		/**
		 * The view is a Button; returning it as a TextView works because Button extends TextView.
		 */
		public TextView getDownloadRate() {
			if(download_rate == null){
				download_rate = (Button) mRow.findViewById(R.id.download_success_rate);
			}
			return download_rate;
		}
	}
}

	@Override
	public void onFragmentDataLoad(Object ob) {
	}

	@Override
	public void onUpdateViewListener() {
		updateView();
	}

	//点击item跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//联网时更新课件学习状态
		OBDownloadFile currentFile = (OBDownloadFile) mDownloadList.get(position);
		//课件
		if(currentFile.fileType == 2){
			// Documents branch on the type derived from the URL; types not listed only show an
			// unsupported-type toast.
			int type = OBUtil.getFileTypeFromUrl(currentFile.fileUrl);
            switch(type){
            case 10010:
            case 10012:
            	 // Study status 2 is reported only when a network is available; the document opens
            	 // either way.
            	 if(OBNetUtil.checkNet(getActivity())){
                 	((OBDownloadActivity)getActivity()).mService
            		 .setCoursewareStudyStatus(OBDownloadActivity.class,currentFile.studentCode,
            				 currentFile.courseId,currentFile.fileId,
        				 String.valueOf(2));
                 }
                 Intent i = new Intent(getActivity(),OBNoticeImageActivity.class);        
                 Bundle bundle=new Bundle();
                 bundle.putString("FileName", currentFile.fileName);
                 bundle.putString("FilePath", currentFile.fileUrl);
                 bundle.putString("studentCode", currentFile.studentCode);
                 bundle.putInt("courseId", Integer.valueOf(currentFile.courseId));
                 // sortType repeats which of the two image-document types was detected.
                 if(type == 10012){
                     bundle.putInt("sortType", 10012);
                 }else{
                     bundle.putInt("sortType", 10010);
                 }
                 bundle.putInt("coursewareId", Integer.valueOf(currentFile.fileId));
                 bundle.putInt("type",1);
                 i.putExtras(bundle); 
                 startActivity(i);
				break;
				case 10011:			
				  	if(OBNetUtil.checkNet(getActivity())){
						((OBDownloadActivity)getActivity()).mService
								.setCoursewareStudyStatus(OBDownloadActivity.class,currentFile.studentCode,
										currentFile.courseId,currentFile.fileId,
										String.valueOf(2));	
				  	}	                                  	                       
                    //拼接本地文件路径，交给消息处理器打开
                    String filePath = null;
					// Uses the same path rule as deleteFile for documents, so the viewer opens the
					// file that a delete would remove.
					if(currentFile.fileName.contains(".")){
						filePath = mSdFileUtil.getDownloadPath()+currentFile.fileName;
					}else{
						filePath = mSdFileUtil.getDownloadPath()+currentFile.fileName+currentFile.fileUrl.substring(currentFile.fileUrl.lastIndexOf("."), currentFile.fileUrl.length());
					}
                    // The document is opened through the handler, which requires arg1 90003 and a
                    // Bundle in obj.
                    Message message = mViewHandler.obtainMessage(300016);
                    message.arg1 = 90003;
                    Bundle  messageBundle = new Bundle();
                    messageBundle .putString("filepath", filePath);
                	messageBundle.putString("filename", currentFile.fileName);
                    message.obj = messageBundle;
                    mViewHandler.sendMessage(message);
				    break;
            default:
            	UIUtils.getInstance().showToast(this.getActivity(), R.string.ob_doc_unsupport_type_tips2);
            }
		}else if(currentFile.fileType == 1){//视频类型
            //联网时更新课件学习状态
            if(OBNetUtil.checkNet(getActivity())){
                ((OBDownloadActivity)getActivity()).mService
                .setCoursewareStudyStatus(OBDownloadActivity.class,currentFile.studentCode,
                		currentFile.courseId,currentFile.fileId,
                		String.valueOf(1));
            }
            Intent intent = new Intent();
            Bundle bundle=new Bundle();
            
            String videoUrl = null ;
    		// The local video path always appends the URL's extension, matching deleteFile's rule
    		// for files that are not documents.
    		videoUrl = mSdFileUtil.getDownloadPath()+currentFile.fileName+currentFile.fileUrl.substring(currentFile.fileUrl.lastIndexOf("."), currentFile.fileUrl.length());
            bundle.putString("videopath", videoUrl);             
            bundle.putString("videoname", currentFile.fileName);   
            // isnet carries 90003, the same code the document branch puts in arg1.
            bundle.putInt("isnet",90003);
            intent.putExtras(bundle);             
            intent.setClass(getActivity(), OBMediaPlayer.class);
            startActivity(intent);
		}else{
			// Items whose fileType is neither 1 nor 2 cannot be opened here.
			UIUtils.getInstance().showToast(this.getActivity(), R.string.ob_doc_unsupport_type_tips2);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
