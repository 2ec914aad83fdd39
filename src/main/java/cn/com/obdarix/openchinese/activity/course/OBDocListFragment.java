/*
 * Shows a course's document list in a ListView and opens the document a user taps, choosing the
 * route by a file-type code taken from the document URL. Types 10012 and 10010 open in
 * OBNoticeImageActivity, and type 10011 is opened from the download directory or a temp cache, or
 * is first fetched on a background OBTempPDFThreads worker. The worker and the list adapter both
 * get the inner SuccessHandler, which runs on the main thread, drives the progress dialog, opens
 * finished files in PdfSmallPicsActivity and forwards download requests to OBDownloadService. The
 * stopTag object is shared with the running fetch, so cancelling the dialog can stop it.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBBaseFragment;
import cn.com.obdarix.openchinese.activity_v8.course.SynsynchronizeTemp;
import cn.com.obdarix.openchinese.bean.DocCorrectFormat;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.service.OBDownloadService;
import cn.com.obdarix.openchinese.service.OBTempPDFThreads;
import cn.com.obdarix.openchinese.utils.OBFileUtil;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.OBCircleDialog;
import cn.com.obdarix.openchinese.views.adapter.OBCourseDocAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Also listens for row clicks, for network-state refreshes from the host activity, and for key
 * presses on the progress dialog.
 */
public class OBDocListFragment  extends OBBaseFragment implements AdapterView.OnItemClickListener,ISUpdateViewListener,
                                                                   DialogInterface.OnKeyListener{
    /**
     * Set in onFragmentDataLoad. The same list is handed to the adapter, so a click position
     * indexes straight into it.
     */
    private ArrayList<DocCorrectFormat> mDocCorrect;
    private OBCircleDialog mCircleDilaog;
    private static final String TAG = "OBDocListFragment";
    /**
     * Request code for OBNoticeImageActivity. onActivityResult only cleans up when this code comes
     * back.
     */
    private static final int REQUST_RESULT_CODE = 10001;

    private ListView mListView;
    private OBCourseDocAdapter mAdapter;
    private OBCourseCategoryActivity mActivity;
    /**
     * Progress counters. A 1001 message sets mFileSize and resets mDownloadSize, and each 1002
     * message adds to mDownloadSize.
     */
    int mFileSize,mDownloadSize;

   /**
    * Created in onActivityCreated on the main thread, so the messages it gets from worker threads
    * are handled on the UI thread.
    */
   SuccessHandler dealHandler = null;

    /**
     * Copied from the host activity in onActivityCreated. setDocData only builds an adapter when
     * all four of these and dealHandler are non-null.
     */
    String courseName = null;
    String courseId = null;
    String userId = null;
    String studentCode = null;

    /**
     * Set by SuccessHandler just before startPDFActivity, which reads docname to title the viewer.
     */
    String docId = null;
    String docname = null;

    OBDataUtils dbUtil = null;
    OBSDCardFileUtil sdCardUtil = null;

    /**
     * Cached copy of the host's network-change state, passed to the adapter on every refresh.
     */
    boolean netStatusChange = false;

    /**
     * Replaced on each startTempThread call, so it always refers to the flag of the most recent
     * fetch.
     */
    private SynsynchronizeTemp stopTag = null;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host to OBCourseCategoryActivity, so the fragment can only live in that
        // activity. It registers itself there for onUpdateViewListener calls.
        mActivity = (OBCourseCategoryActivity) getActivity();
        mActivity.setISUpdateViewListenener(this);

        Log.d(TAG, "The curretn fragment is OBDocListFragment attach");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.course_doc_list,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView needs getView(), which is only non-null once onCreateView has returned a view.
        findView();

        dealHandler  = new SuccessHandler();
        courseName = ((OBCourseCategoryActivity)getActivity()).getmCourseName();
        courseId = String.valueOf(((OBCourseCategoryActivity)getActivity()).getmCourseID());
        userId = mActivity.getUserID();
        studentCode = mActivity.getStudentCode();

        dbUtil = OBDataUtils.getInstance(getActivity());
        sdCardUtil = new OBSDCardFileUtil();

        // The dialog is not cancelled by outside touches. It can only be closed through onKey
        // (back) or dismissAlertProgress.
        mCircleDilaog = new OBCircleDialog(getActivity());
        mCircleDilaog.setOnKeyListener(this);
        mCircleDilaog.setCanceledOnTouchOutside(false);
        
        stopTag = new SynsynchronizeTemp();
        // Starts as true. startTempThread gives every fetch its own flag set to true, and
        // dismissAlertProgress clears the current one.
        stopTag.setStopDownload(true);

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean isStop = false;
        // Key code 4 is KeyEvent.KEYCODE_BACK. Returning true consumes back and stops the fetch.
        // Any other key is left to the dialog.
        if(keyCode==4){
            isStop = true;
            dismissAlertProgress();
        }
        return isStop;
    }
    /**
     * Only shows the spinner. startTempThread calls it before starting the worker so that progress
     * and failure messages find the dialog visible.
     */
    public void startDownloadPDF() {
        showAlertProgress();
    }
    public void showAlertProgress(){
        mCircleDilaog.show();
    }
    public void dismissAlertProgress(){
        if(mCircleDilaog != null) {
            
            // The fetch thread is handed this same stopTag object. Clearing the flag under its
            // lock is the signal seen by the running fetch. A later startTempThread hands its
            // fetch a new object, so a dismissal only touches the fetch in progress.
            synchronized (stopTag) {
                if(stopTag.isStopDownload()) {
                    stopTag.setStopDownload(false);
                }
                
            }
            // Cancelling closes the dialog whether or not a fetch is running, so this is also the
            // normal end of a successful fetch.
            mCircleDilaog.cancel();
            
        }
    }
    public void updateCircleLoadingProgress(float progress){
    	
        // Takes the fraction computed in the 1002 case. For example, 500 of 2000 bytes gives 0.25.
        mCircleDilaog.setProgress(progress);
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onFragmentDataLoad(Object ob) {
        super.onFragmentDataLoad(ob);
        // Unchecked cast: the loader must deliver an ArrayList of DocCorrectFormat.
        mDocCorrect = (ArrayList<DocCorrectFormat>) ob;
        setDocData();
    }
    public void setDocData(){
        // Reads the state afresh from the activity, so a rebuilt adapter starts with the current
        // network flag.
        netStatusChange =  ((OBCourseCategoryActivity)getActivity()).isNetChangeState();
        if((dealHandler!=null)&&(courseName!=null)&&(courseId!=null)&&(userId!=null)&&(studentCode!=null)){
            // If any required value is still null, no new adapter is built and the previous
            // mAdapter, possibly null, is set on the list below.
            mAdapter=new OBCourseDocAdapter(getActivity(),mDocCorrect,dealHandler,courseId,courseName,studentCode,userId,netStatusChange);
        }
        
        Log.d(TAG, "the initial adapter netStatus==" + netStatusChange );
        // Relies on mListView from findView, so data should arrive after onActivityCreated.
        mListView.setAdapter(mAdapter);
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(this);
    }
    private void findView() {
        mListView = (ListView) getView().findViewById(R.id.course_doc_list);
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        DocCorrectFormat mCurrentItem =  (DocCorrectFormat) mDocCorrect
                .get(position);
        if(mCurrentItem!=null){


            // The type code picks the route. 10012 and 10010 go to the image viewer, 10011 goes to
            // the PDF path, and anything else gets an unsupported-type toast.
            int type = OBUtil.getFileTypeFromUrl(mCurrentItem.docFileUrl);
            if(type==10012||type==10010) {
                OBDownloadFile startFile =  dbUtil.queryDownloadDocFileUrl(mCurrentItem.docFileUrl, userId,studentCode,String.valueOf(mCurrentItem.docID), mCurrentItem.docTitle);
                // The lookup returns an object even when nothing matches. A null id means no
                // download record, so it is treated as absent.
                if(startFile.getId() == null){
                    startFile = null;
                }
                if(OBNetUtil.checkNet(getActivity())){
                    // Online, a record in status 3 or 2 blocks opening and shows the downloading
                    // toast. Any other status, or no record, falls through to the viewer.
                    if(startFile!=null&&(startFile.fileStatus==3||startFile.fileStatus==2)){
                        UIUtils.getInstance().showToast(getActivity(), R.string.ob_download_video_downloading);
                        return ;
                    }
                }else{
                    //不好的时候
                    if(startFile!=null){
                        String path  = null;
                        // Offline, the file must be local. Status 5 is looked up with
                        // checkDocCourseware, and other statuses and missing records look for an
                        // adjunct file by title. A null path stops here with a toast.
                        if(startFile.fileStatus==5){
                            path  = new OBSDCardFileUtil().checkDocCourseware(startFile.fileName,startFile.fileType, startFile.fileUrl);
                        }else{
                            path  = OBFileUtil.getInstance(getActivity()).checkAdjunctFile(mCurrentItem.docTitle);
                        }
                        if(path==null){
                            UIUtils.getInstance().showToast(getActivity(), R.string.downloading_not_pdf_view);
                            return;
                        }
                    }else{
                        String path   = OBFileUtil.getInstance(getActivity()).checkAdjunctFile(mCurrentItem.docTitle);

                        if(path==null){
                            UIUtils.getInstance().showToast(getActivity(), R.string.downloading_not_pdf_view);
                            return;
                        }

                    }
                }

                // The viewer gets the URL as FilePath, not a local path. sortType repeats the type
                // code and type 1 marks courseware.
                Intent i=new Intent(getActivity(), OBNoticeImageActivity.class);

                Bundle bundle=new Bundle();
                bundle.putString("FileName", mCurrentItem.docTitle);
                bundle.putString("FilePath", mCurrentItem.docFileUrl);
                bundle.putString("studentCode", mActivity.getCurrentProfession().jStudentCode);
                bundle.putInt("courseId", mActivity.mCourseID);
                bundle.putInt("coursewareId", mCurrentItem.docID);
                bundle.putInt("status", mCurrentItem.docStudyStatus);
                bundle.putInt("type", 1);//课件
                if(type==10012) {
                    bundle.putInt("sortType", 10012);
                }else{
                    bundle.putInt("sortType", 10010);
                }

                i.putExtras(bundle);
                // The result returns to onActivityResult, which clears this file's temp data.
                startActivityForResult(i, REQUST_RESULT_CODE);
            }else if(type==10011){
                // For type 10011 the boolean results are ignored. Each helper shows its own toast
                // or sends its own message.
                if(OBNetUtil.checkNet(getActivity())){
                    if(clickResource(mCurrentItem)){
                    }
                }else{
                    if(clickResourceNotNet(mCurrentItem)){
                    }
                }

            }else{
            	 UIUtils.getInstance().showToast(getActivity(), R.string.ob_doc_unsupport_type_tips2);
            }
        }
    }
    /**
     * Online handling for a type-10011 document. Every branch sets isTr to true, so it always
     * returns true.
     */
    private boolean clickResource(DocCorrectFormat resource) {
        boolean   isTr = false;
        OBDownloadFile  startFile = dbUtil.queryDownloadByFileUrl(resource.docFileUrl, userId,studentCode,String.valueOf(resource.docID));
        // No download record: the temp cache is tried. A cached file opens at once through
        // successSend, otherwise a background fetch starts.
        if(startFile.getId() == null) { //此处是缓存
            File tempFile  = recourcePath(resource);
            if(tempFile!=null){
                if(tempFile.exists()){
                    //临时文件有缓存内容
                    successSend(resource);
                }else{
                    //缓存中没有内容
                    startTempThread(resource);  //开启下载线程
                }

            }
            isTr = true;
        }else {
            String filePath = null;
            // Status 5 builds the path in the download directory from the title. For example,
            // title "Lesson1" and URL ".../x.pdf" give downloadPath + "Lesson1.pdf". A title with
            // a dot is used as is. Without one, the URL must contain a dot or substring throws.
            if(startFile.fileStatus==5) {
                if(resource.docTitle.contains(".")){
                    filePath = new StringBuilder(String.valueOf(sdCardUtil.getDownloadPath())).append(resource.docTitle).toString();
                }else{
                    filePath = new StringBuilder(String.valueOf(sdCardUtil.getDownloadPath())).append(resource.docTitle).append(resource.docFileUrl.substring(resource.docFileUrl.lastIndexOf("."),resource.docFileUrl.length())).toString();
                }
                // Posted instead of opened directly so that opening always goes through
                // SuccessHandler's 90001 branch, which also reports the study status.
                Message message = dealHandler.obtainMessage(300016);
                Log.d(TAG, "The net good and load good");
                message.arg1 = 90001;//加载正常
                Bundle messageBundle = new Bundle();
                messageBundle.putInt("docid", resource.docID);
                messageBundle.putString("filepath", filePath);
                messageBundle.putString("docname", resource.docTitle);
                Log.e("test", " resource.docName = " + resource.docTitle);
                message.obj = messageBundle;
                dealHandler.sendMessage(message);
                isTr = true;

            }else if(startFile.fileStatus==1||startFile.fileStatus==4){
                File tempFile  = recourcePath(resource);
                if(tempFile!=null){
                    if(tempFile.exists()){
                        //临时文件有缓存内容
                        successSend(resource);
                    }else{
                        //缓存中没有内容
                        startTempThread(resource);
                    }
                }
                isTr = true;

            }else if(startFile.fileStatus==6){
              UIUtils.getInstance().showToast(getActivity(), R.string.ob_download_video_downloading);
              isTr = true;
          }else{
                UIUtils.getInstance().showToast(getActivity(), R.string.ob_download_video_downloading);
                isTr = true;

            }
        }

        return isTr;
    }
    /**
     * Maps a URL to its temp cache file. The text from the last "/" onward becomes the name, so
     * ".../a/b.pdf" gives downloadPath + "temp/b.pdf". The temp directory is created on first use.
     */
    public File recourcePath(DocCorrectFormat resource){
        String tempDirectory = new StringBuilder(String.valueOf(sdCardUtil.getDownloadPath())).append("temp/").toString();
        File temp = new File(tempDirectory);
        if(!temp.exists()){
            temp.mkdirs();
        }
        String sonPath = resource.docFileUrl.substring(resource.docFileUrl.lastIndexOf("/"),resource.docFileUrl.length());
        File tempFile = new File(temp,sonPath);
        return tempFile;
    }
    public void successSend(DocCorrectFormat resource){
        // Builds the same temp path that recourcePath checks: downloadPath + "temp" + "/b.pdf".
        String filePath = new StringBuilder(String.valueOf(sdCardUtil.getDownloadPath())).append("temp").append(resource.docFileUrl.substring(resource.docFileUrl.lastIndexOf("/"),resource.docFileUrl.length())).toString();
        // arg1 90001 sends the file to the viewer and reports study status 2 for the document.
        Message message = dealHandler.obtainMessage(300016);
        Log.d(TAG, "The temp net good and temp loaded");
        message.arg1 = 90001;//加载正常
        Bundle messageBundle = new Bundle();
        messageBundle.putInt("docid", resource.docID);
        messageBundle.putString("filepath", filePath);
        messageBundle.putString("docname", resource.docTitle);
        message.obj = messageBundle;
        dealHandler.sendMessage(message);
    }

    public void startTempThread(DocCorrectFormat resource){
    	// Each fetch gets its own flag, so an earlier fetch stays stopped and does not affect this one.
    	stopTag = new SynsynchronizeTemp();
    	stopTag.setStopDownload(true);
    	// The worker gets dealHandler and the new stopTag, so its messages come back to
    	// SuccessHandler and dismissAlertProgress can clear its flag.
    	OBTempPDFThreads tempRunnable = new OBTempPDFThreads(dealHandler, sdCardUtil.getDownloadPath(), resource.docFileUrl, resource.docID, resource.docTitle,stopTag);
    	startDownloadPDF();
        // A plain thread with nothing keeping a reference to it; stopTag is the only way to stop
        // it.
        new Thread(tempRunnable).start();
    }

    /**
     * Offline handling: only a download record in status 5 can be opened. It returns false only in
     * that case, and true when a toast was shown instead.
     */
    private boolean clickResourceNotNet(DocCorrectFormat resource) {
        boolean   isTr = false;
        Log.d(TAG, "resource click start!");

        OBDownloadFile clickPDF = dbUtil.queryDownloadByFileUrl(resource.docFileUrl, userId,studentCode,String.valueOf(resource.docID));
        if(clickPDF.getId()==null){
            UIUtils.getInstance().showToast(getActivity(), R.string.downloading_not_pdf_view);
            isTr = true;
        }else{
            if(clickPDF.fileStatus==5){
                String filePath = null;
                if(resource.docTitle.contains(".")){
                    filePath = new StringBuilder(String.valueOf(sdCardUtil.getDownloadPath())).append(resource.docTitle).toString();
                }else{
                    // Same title-plus-URL-extension rule as the online status-5 path.
                    filePath = new StringBuilder(String.valueOf(sdCardUtil.getDownloadPath())).append(resource.docTitle).append(resource.docFileUrl.substring(resource.docFileUrl.lastIndexOf("."),resource.docFileUrl.length())).toString();
                }
                Message message = dealHandler.obtainMessage(300016);
                Log.d(TAG, "The net is not good ");
                // arg1 90002 opens the file but, unlike 90001, sends no study-status update and
                // leaves docId unchanged.
                message.arg1 = 90002;//加载正常
                Bundle messageBundle = new Bundle();
                messageBundle.putInt("docid", resource.docID);
                messageBundle.putString("filepath", filePath);
                messageBundle.putString("docname", resource.docTitle);
                message.obj = messageBundle;
                dealHandler.sendMessage(message);
            }else{
                UIUtils.getInstance().showToast(getActivity(), R.string.downloading_not_pdf_view);
                isTr = true;
            }
        }

        Log.d(TAG, "resource click end!");

        return isTr;
    }
    /**
     * Uses the cached netStatusChange and does not re-read the activity, so the adapter shows the
     * last value this fragment saw.
     */
    @Override
    public void onUpdateViewListener() {
        if(mAdapter!=null){
            mAdapter.setmNetStatusChange(netStatusChange);
            mAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Does nothing when the file is missing. The viewer's title comes from the docname field, so
     * callers set it first.
     */
    private void startPDFActivity(String filePath){
        File file = new File(filePath);
        if(file.exists()){
            Intent intent =  new Intent();
            intent.setClass(getActivity(), PdfSmallPicsActivity.class);
            intent.putExtra("filepath", filePath);
            intent.putExtra("docname", docname);
            startActivity(intent);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUST_RESULT_CODE&&data!=null){
            // A missing keyType gives -1 and so takes the non-GIF cleanup branch.
            int fileType = data.getIntExtra("keyType", -1);
            String fileName = data.getStringExtra("key");
            if(fileType==10012){
                OBFileUtil.getInstance(getActivity()).clearDownloadTempGifFile(fileName);
            }else{
                mActivity.clearBitmapSoftReference(fileName);
                OBFileUtil.getInstance(getActivity()).clearDownloadTempFile(fileName);
            }

        }
    }
   /**
    * Handles every message from the fetch worker and the adapter. What each message means depends
    * on msg.what, and within 300016 on arg2 or arg1.
    */
   public final class SuccessHandler extends Handler{
        String filePath;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            case 300016: {
                // arg2 is checked before arg1, so a message with arg2 90004 takes this branch
                // whatever its arg1 is. It closes the dialog, opens the file and reports study
                // status 2.
                if(msg.arg2 == 90004) {
                    dismissAlertProgress();
                    Bundle receiveBundle = new Bundle();
                    // With no obj the bundle stays empty: docname becomes the text "null" and
                    // docid reads 0.
                    if(msg.obj != null) {
                        receiveBundle = (Bundle)msg.obj;
                    }
                    docname = String.valueOf(receiveBundle.getString("docname"));
                    docId = String.valueOf(receiveBundle.getInt("docid"));
                    filePath = receiveBundle.getString("filepath");
                    Log.d(TAG, "The filepath is ==" + filePath);
                    startPDFActivity(filePath);

                    ((OBCourseCategoryActivity)getActivity()).mService.setCoursewareStudyStatus(OBCourseCategoryActivity.class,
                    		studentCode,
                    		courseId,
                    		docId, 
                    		String.valueOf(2));
                }else if(msg.arg1 == 90001) {
                    // The branch used by clickResource and successSend. It needs obj; without one
                    // the message is ignored.
                    if(msg.obj!=null){
                        Bundle receiveBundle = new Bundle();
                        receiveBundle = (Bundle)msg.obj;
                        docId = String.valueOf(receiveBundle.getInt("docid"));
                        docname = String.valueOf(receiveBundle.getString("docname"));
                        filePath = receiveBundle.getString("filepath");
                        startPDFActivity(filePath);
                        
                        ((OBCourseCategoryActivity)getActivity()).mService.setCoursewareStudyStatus(OBCourseCategoryActivity.class,
                        		studentCode,
                        		courseId,
                        		docId, 
                        		String.valueOf(2));
                    }

                }else if(msg.arg1== 90002){
                    if(msg.obj!=null){
                        Bundle receiveBundle = new Bundle();
                        receiveBundle = (Bundle)msg.obj;
                        docname = String.valueOf(receiveBundle.getString("docname"));
                        filePath = receiveBundle.getString("filepath");
                        startPDFActivity(filePath);
                    }

                }
                break;

            }case 300017: {
                dismissAlertProgress();
                UIUtils.getInstance().showToast(getActivity(), R.string.ob_downloading_unsuccess);
                break;
            }case 1001:{
                // Start of a fetch: the total size arrives as an Integer in obj and the downloaded
                // count restarts at zero.
                mFileSize = 0;
                mDownloadSize = 0;
                Object obj = msg.obj;
                mFileSize = (Integer)obj;
                break;
            }case 1002:{
                // Each chunk size is added, and the running ratio to mFileSize drives the dialog.
                int size = (Integer)msg.obj;
                mDownloadSize += size;
                float progress = (float)mDownloadSize/mFileSize;
                updateCircleLoadingProgress(progress);
                break;

            }case 300023: {
                // Start request: the file record is in obj. arg1 110101 sets the flag true, and
                // every other value sets it false. The new value is also pushed to the activity.
                OBDownloadFile startloadFile = (OBDownloadFile) msg.obj;
                if(msg.arg1==110101){//be loading
                    netStatusChange = true;
                    ((OBCourseCategoryActivity)getActivity()).setNetChangeState(netStatusChange);
                }else if(msg.arg1==101010){
                    netStatusChange = false;
                    ((OBCourseCategoryActivity)getActivity()).setNetChangeState(netStatusChange);

                }else {
                    netStatusChange = false;
                    ((OBCourseCategoryActivity)getActivity()).setNetChangeState(netStatusChange);
                }
                Log.d(TAG, "The download is start is begin netStatus=="+netStatusChange);
                mAdapter.setmNetStatusChange(netStatusChange);
                mAdapter.notifyDataSetChanged();

                // Passes the record to OBDownloadService as a Serializable under "downloadObject",
                // tagged "downloadTask".
                Intent startDownload = new Intent(getActivity(), OBDownloadService.class);
                startDownload.putExtra("tasktype", "downloadTask");
                Bundle objectBundle = new Bundle();
                objectBundle.putSerializable("downloadObject", startloadFile);
                startDownload.putExtra("taskobject", objectBundle);
                getActivity().startService(startDownload);
                break;
            }case 300024:{
                // Pause request: same flag rule and the same service intent as 300023, but the
                // flag is not pushed to the activity.
                OBDownloadFile pauseloadFile = (OBDownloadFile) msg.obj;
                if(msg.arg1==110101){//be loading
                    netStatusChange = true;
                }else if(msg.arg1==101010){
                    netStatusChange = false;
                }else {
                    netStatusChange = false;
                }
                mAdapter.setmNetStatusChange(netStatusChange);
                mAdapter.notifyDataSetChanged();
                Intent pauseDownload = new Intent(getActivity(), OBDownloadService.class);
                pauseDownload.putExtra("tasktype", "downloadTask");
                Bundle objectBundleP = new Bundle();
                objectBundleP.putSerializable("downloadObject", pauseloadFile);
                pauseDownload.putExtra("taskobject", objectBundleP);
                getActivity().startService(pauseDownload);
                break;

            }

            }
        }

    }

}
