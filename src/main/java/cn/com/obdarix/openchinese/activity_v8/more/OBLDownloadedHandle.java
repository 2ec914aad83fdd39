/*
 * Builds and refreshes the completed-downloads list. Every refresh queries OBDataUtils for the
 * current user's finished files and binds them to a new DownloadAdapter. When the list is empty,
 * an empty layout with a shortcut button to the course screen is shown instead. Each row has a
 * delete button that asks for confirmation, removes the database record and the stored file, and
 * then posts message 300025 to SuccessHandler, which re-queries the list. Tapping a row opens the
 * file by its type: images in OBLNoticeImageActivity, documents in OBLPdfSmallPicsActivity through
 * a handler message, and videos in OBMediaPlayer, reporting a study status first when the network
 * is up. findView must be called to register this object as the activity's update listener and to
 * load the data.
 */
package cn.com.obdarix.openchinese.activity_v8.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.activity_v8.course.OBMediaPlayer;
import cn.com.obdarix.openchinese.activity_v8.course.OBLNoticeImageActivity;
import cn.com.obdarix.openchinese.activity_v8.course.OBLPdfSmallPicsActivity;
import cn.com.obdarix.openchinese.bean.DocNewFormat;
import cn.com.obdarix.openchinese.bean.OBDownloadFile;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.inteface.ISUpdateViewListener;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBSDCardFileUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OBLDownloadedHandle implements AdapterView.OnItemClickListener, ISUpdateViewListener {
    private OBLDownloadActivity mActivity;
    private View mView;
    private ListView mListView = null;
    private LinearLayout mEmptyLayout = null;
    private Button mEmptyBtn = null;
    private String mUserId = null;
    private OBSDCardFileUtil mSdFileUtil = null;
    private SuccessHandler mViewHandler = null;
    private DownloadAdapter successAdapter = null;
    OBDataUtils mDbUtil;
    private List<OBDownloadFile> mDownloadList = null;
    private ArrayList<DocNewFormat> mDocFormat;
    boolean mDualPane;
    int mCurCheckPosition = 0;
    int mShownCheckPosition = -1;

    public OBLDownloadedHandle(Activity activity,int layout) {
        // The cast requires the host to be an OBLDownloadActivity; any other Activity throws
        // ClassCastException.
        mActivity = (OBLDownloadActivity) activity;
        // Inflated without a parent, because the activity attaches the view to its frame later
        // through findView.
        mView = mActivity.getLayoutInflater().inflate(layout, null);
        initView();
    }

    /**
     * 初始化基本控件
     */
    private void initView() {
        mListView = (ListView) mView.findViewById(R.id.download_manager_success_list);
        mEmptyLayout = (LinearLayout) mView.findViewById(R.id.download_success_empty_root);
        mEmptyBtn = (Button) mView.findViewById(R.id.download_success_gone_market);
        mEmptyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 切换到课堂学习界面
                Intent intent = new Intent();
                // The extra isStudy=1 is passed to OBLCourseMainActivity.
                intent.putExtra("isStudy", 1);
                intent.setClass(mActivity, OBLCourseMainActivity.class);
                mActivity.startActivity(intent);

            }
        });
        mDownloadList = new ArrayList<OBDownloadFile>();
        // The user ID is read once, at construction, and every later query and delete uses that
        // value.
        mUserId = mActivity.getUserID();
        // Created on the constructing thread, which is the activity's main thread here, so its
        // messages are handled on the UI thread.
        mViewHandler = new SuccessHandler();
        mSdFileUtil = new OBSDCardFileUtil();
        mDbUtil = OBDataUtils.getInstance(mActivity);

    }
    
    public View findView() {
        // Each call re-registers this handle with the activity and reloads the list, so broadcasts
        // and tab switches both lead to updateView.
        mActivity.setISUpdateViewListener(this);
        updateView();
        return mView;
    }

    /**
     * 判断右边数据
     */
    public void updateView() {
        // Replaces mDownloadList on every call. The first argument, 3, goes to the query
        // unchanged.
        mDownloadList = mDbUtil.querySuccessByUserid(3, mUserId);
        if (mDownloadList.size() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
            rightListView();// 显示列表
        } else {

            // The empty case still reaches rightListView, so rows from a previous non-empty query
            // are replaced.
            emptyRightView();

        }
    }

    // -------------------右边视图的隐藏与显示
    private void emptyRightView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        // Re-runs the same query as updateView, so the adapter is bound to a freshly fetched list
        // even when it is empty.
        mDownloadList = mDbUtil.querySuccessByUserid(3, mUserId);
        rightListView();
    }

    private void rightListView() {
        // A new adapter is created on every refresh and wraps mDownloadList directly. onItemClick
        // indexes that same list by position, so the two must stay the same object.
        successAdapter = new DownloadAdapter(mActivity,
                R.layout.download_success_item,
                R.id.download_course_name, mDownloadList, mViewHandler);
        mListView.setAdapter(successAdapter);
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(this);
    }

    // 小数点的位数
    private double changePoint(double num, int pos) {
        // Rounds half-up to pos decimal places; for example, changePoint(1.2367, 2) gives 1.24 and
        // changePoint(500.0, 2) gives 500.0.
        double newNum = new BigDecimal(num).setScale(pos,
                BigDecimal.ROUND_HALF_UP).doubleValue();
        return newNum;
    }

    // 删除文件
    private void deleteFile(String url, String name, int fileType) {
        String filePath = null;
        // For documents whose stored name already has a dot, the name is used as the file name.
        // Otherwise the URL's last extension is appended, so the name "lesson" with URL
        // ".../a/file.pdf" becomes "lesson.pdf".
        if (fileType == 2) {
            if (name.contains(".")) {
                filePath = mSdFileUtil.getDownloadPath() + name;
            } else {
                // The URL must contain a dot, because lastIndexOf returns -1 otherwise and
                // substring(-1) throws StringIndexOutOfBoundsException.
                filePath = mSdFileUtil.getDownloadPath()
                        + name
                        + url.substring(url.lastIndexOf("."), url.length());
            }
        } else {
            filePath = mSdFileUtil.getDownloadPath()
                    + name
                    + url.substring(url.lastIndexOf("."), url.length());
        }
        if (filePath != null) {
            File deleteFile = new File(filePath);
            // A missing file is skipped, and the boolean result of delete is ignored, so a failed
            // delete passes silently.
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        }
    }

    // 适配器//////////////////////////////////////////////////////////////////////////////////////////////////////////
    private class DownloadAdapter extends ArrayAdapter<OBDownloadFile> {
        private Context mContext;
        private int mResource;
        private List<OBDownloadFile> List;
        private SuccessHandler mhandler;
        private View view = null;

        public DownloadAdapter(Context context, int resource,
                               int textViewResourceId, List<OBDownloadFile> objects, SuccessHandler handler) {
            super(context, resource, textViewResourceId, objects);
            this.mContext = context;
            this.mResource = resource;
            this.List = objects;
            this.mhandler = handler;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps the ViewHolder stored in its tag. Only a new row is inflated
            // and given a holder.
            view = convertView;
            final OBDownloadFile rowData = getItem(position);
            if (view == null) {
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.download_success_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            TextView courserName = holder.getCourseName();
            courserName.setText(rowData.courseName);
            TextView recourseName = holder.getResourceName();
            recourseName.setText(rowData.fileName);
            ImageView recourseTag = holder.getResourceTag();
            // Videos (type 1) get the video icon, and documents (type 2) pick an icon by URL type.
            // Any other fileType sets no icon, so a recycled row keeps its previous image.
            switch (rowData.fileType) {
                case 1:
                    recourseTag
                            .setImageResource(R.drawable.img_course_video_icon);
                    break;
                case 2:
                    int type = OBUtil.getFileTypeFromUrl(rowData.fileUrl);
                    //文档图片、课程提醒图片
                    if ((type == 10010)
                            || (type == 10012)) {
                        recourseTag.setImageResource(R.drawable.img_course_doc_pic);
                    } else {
                        recourseTag.setImageResource(R.drawable.img_coures_doc_icon);
                    }
                    break;
            }
            TextView remainSize = holder.getRemainSize();
            String sRemainSize;
            // Switches to megabytes once the size reaches 1024 KB. For example, 3,145,728 bytes
            // gives 3072, so the label shows 3.0 with the first unit string. 512,000 bytes gives
            // 500, so it shows 500.0 with the second unit string.
            if ((rowData.fileSize / (1024)) >= 1024) {
                double totalSizeM = rowData.fileSize / (1024.0 * 1024.0);
                totalSizeM = changePoint(totalSizeM, 2);
                sRemainSize = mActivity.getResources().
                        getString(R.string.ob_file_download_success) +
                        String.valueOf(totalSizeM) +
                        mContext.getString(R.string.ob_download_value_unit);
            } else {
                double totalSizeM = rowData.fileSize / (1024.0);
                totalSizeM = changePoint(totalSizeM, 2);
                sRemainSize = mActivity.getResources().
                        getString(R.string.ob_file_download_success) +
                        String.valueOf(totalSizeM) +
                        mContext.getString(R.string.ob_download_value_unit1);
            }
            remainSize.setText(sRemainSize);
            TextView currentRate = holder.getDownloadRate();
            // A new listener is attached on every bind and captures this row's rowData, so a
            // recycled button deletes the row it currently shows.
            currentRate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mContext)
                            .setTitle(R.string.ob_download_net_change)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(R.string.ob_download_file_delete)
                            .setPositiveButton(R.string.ob_download_cancel_ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {

                                            // A negative size means external storage is not
                                            // mounted; the dialog closes and nothing is deleted.
                                            if (getAvailableExternalMemorySize() < 0) {
                                                dialog.dismiss();
                                                UIUtils.getInstance().showToast(mActivity, R.string.ob_device_no_sdcard);
                                            } else {
                                                // The database record is removed first and the file
                                                // second, and then the refresh message re-queries
                                                // the database. The list therefore stops showing the
                                                // row even if the file was absent.
                                                mDbUtil.deleteDownloadByUrl(rowData.fileUrl, mUserId, rowData.studentCode, rowData.fileId);
                                                deleteFile(rowData.fileUrl, rowData.fileName, rowData.fileType);
                                                // 刷新已下载列表
                                                mhandler.sendMessage(mhandler
                                                        .obtainMessage(300025));
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    R.string.ob_download_cancel_cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.create().show();
                }
            });

            return convertView;
        }

        /**
         * Caches each child view on its first lookup, so findViewById runs at most once per child
         * per inflated row.
         */
        private class ViewHolder {
            private ImageView resource_tag = null;
            private TextView course_name = null;
            private TextView resource_name = null;
            private TextView remain_size = null;
            private Button download_rate = null;
            private View mRow;

            public ViewHolder(View row) {
                mRow = row;
            }

            public ImageView getResourceTag() {
                if (resource_tag == null) {
                    resource_tag = (ImageView) mRow
                            .findViewById(R.id.download_success_img);
                }
                return resource_tag;
            }

            public TextView getCourseName() {
                if (course_name == null) {
                    course_name = (TextView) mRow
                            .findViewById(R.id.download_success_course);
                }
                return course_name;
            }

            public TextView getResourceName() {
                if (resource_name == null) {
                    resource_name = (TextView) mRow
                            .findViewById(R.id.download_success_recourse);
                }
                return resource_name;
            }

            public TextView getRemainSize() {
                if (remain_size == null) {
                    remain_size = (TextView) mRow
                            .findViewById(R.id.download_success_size);
                }
                return remain_size;
            }

            /**
             * The field is a Button but is returned as a TextView, which works because Button
             * extends TextView.
             */
            public TextView getDownloadRate() {
                if (download_rate == null) {
                    download_rate = (Button) mRow
                            .findViewById(R.id.download_success_rate);
                }
                return download_rate;
            }
        }
    }

    // 处理数据传递/////////////////////////////////////////////////////////////////////////////////////////////////
    private final class SuccessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 300025 reloads the list. Message 300016 starts the PDF viewer, but only when
            // arg1 is 90003 and obj is non-null; obj must be a Bundle.
            switch (msg.what) {
                case 300025:
                    updateView();
                    break;
                case 300016:
                    if (msg.arg1 == 90003 && msg.obj != null) {
                        Bundle receiveBundle = (Bundle) msg.obj;
                        String filePath = receiveBundle.getString("filepath");
                        String fileName = receiveBundle.getString("filename");
                        String courseId = receiveBundle.getString("courseid");
                        Intent intent = new Intent();
                        intent.setClass(mActivity,OBLPdfSmallPicsActivity.class);
                        intent.putExtra("filepath", filePath);
                        intent.putExtra("docname", fileName);
                        intent.putExtra("courseid", courseId);
                        // Logs the document name under the tag "test" before the viewer starts.
                        Log.e("test", "fileName = " + fileName);
                        mActivity.startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onUpdateViewListener() {
        updateView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The storage check comes before any file access. Without mounted storage, only a toast is
        // shown.
        if (getAvailableExternalMemorySize() < 0) {
            UIUtils.getInstance().showToast(mActivity, R.string.ob_device_no_sdcard);
        } else {
            // The position is used directly as an index into mDownloadList, which is the list the
            // current adapter wraps.
            OBDownloadFile currentFile = mDownloadList.get(position);
            if (currentFile.fileType == 2) {
                int type = OBUtil.getFileTypeFromUrl(currentFile.fileUrl);
                // 文档图片、课程提醒图片
                if (type == 10010
                        || (type == 10012)) {
                    // 网络请求已看
                    if (OBNetUtil.checkNet(mActivity)) {
                        // A status of "2" is sent for documents and images, and "1" for videos
                        // further down. It is only sent when OBNetUtil.checkNet passes, and the
                        // file opens either way.
                        mActivity.mService
                                .setCoursewareStudyStatus(OBLDownloadActivity.class,
                                        currentFile.studentCode,
                                        currentFile.courseId, currentFile.fileId,
                                        String.valueOf(2));
                    }
                    Intent noticeIntent = new Intent(mActivity, OBLNoticeImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("FileName", currentFile.fileName);
                    String filePath;
                    filePath = currentFile.fileUrl;
                    bundle.putString("FilePath", filePath);
                    bundle.putString("studentCode", currentFile.studentCode);
                    // courseId and fileId must be numeric strings, because Integer.valueOf throws
                    // NumberFormatException otherwise.
                    bundle.putInt("courseId", Integer.valueOf(currentFile.courseId));
                    // Passes the URL type through, so notice images (10012) and document images
                    // (10010) stay distinct in the opened screen.
                    if (type == 10012) {
                        bundle.putInt("sortType", 10012);
                    } else {
                        bundle.putInt("sortType", 10010);
                    }
                    bundle.putInt("coursewareId",
                            Integer.valueOf(currentFile.fileId));

                    // 课堂已下载
                    bundle.putInt("type", 1);
                    noticeIntent.putExtras(bundle);
                    mActivity.startActivity(noticeIntent);
                } else if (type == 10011) {
                    // 设置已看状态
                    if (OBNetUtil.checkNet(mActivity)) {
                        mActivity.mService
                                .setCoursewareStudyStatus(OBLDownloadActivity.class,
                                        currentFile.studentCode,
                                        currentFile.courseId, currentFile.fileId,
                                        String.valueOf(2));
                    }
                    // 是文档类型进入pdf解析页面
                    String filePath;
                    // Uses the same file-name rule as deleteFile for type-2 files, so the path
                    // opened here matches the path that a deletion removes.
                    if (currentFile.fileName.contains(".")) { // 在此处判断并截取后缀名
                        filePath = mSdFileUtil.getDownloadPath()
                                + currentFile.fileName;
                    } else {
                        filePath = mSdFileUtil.getDownloadPath()
                                + currentFile.fileName
                                + currentFile.fileUrl.substring(
                                currentFile.fileUrl.lastIndexOf("."),
                                currentFile.fileUrl.length());
                    }

                    // The PDF screen is started through SuccessHandler rather than directly, so it
                    // opens from the message queue after this click returns.
                    Message message = mViewHandler
                            .obtainMessage(300016);
                    message.arg1 = 90003;
                    Bundle messageBundle = new Bundle();
                    messageBundle.putString("filepath", filePath);
                    messageBundle.putString("filename", currentFile.fileName);
                    messageBundle
                            .putString("courseid", currentFile.courseId);

                    message.obj = messageBundle;
                    mViewHandler.sendMessage(message);
                } else {
                    UIUtils.getInstance().showToast(mActivity, R.string.ob_doc_unsupport_type_tips2);
                }
            } else if (currentFile.fileType == 1) {
                // 网络请求已看
                if (OBNetUtil.checkNet(mActivity)) {
                    mActivity.mService
                            .setCoursewareStudyStatus(OBLDownloadActivity.class,
                                    currentFile.studentCode,
                                    currentFile.courseId, currentFile.fileId,
                                    String.valueOf(1));
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Video paths always take the URL's extension, as in deleteFile's branch for types
                // other than 2; the URL must contain a dot.
                String filePath = mSdFileUtil.getDownloadPath()
                        + currentFile.fileName
                        + currentFile.fileUrl.substring(
                        currentFile.fileUrl.lastIndexOf("."),
                        currentFile.fileUrl.length());
                bundle.putString("videopath", filePath);
                bundle.putString("videoname", currentFile.fileName);
                // isnet=90003, the same value this class uses as the arg1 of its document-opening
                // message.
                bundle.putInt("isnet", 90003);
                intent.putExtras(bundle);
                intent.setClass(mActivity, OBMediaPlayer.class);
                mActivity.startActivity(intent);
            } else {
                UIUtils.getInstance().showToast(mActivity, R.string.ob_doc_unsupport_type_tips2);
            }
        }
    }

    /**
     * Returns free external storage in bytes, as block size times available blocks; for example,
     * 4096 × 1000 gives 4,096,000. Callers only test whether the result is negative.
     */
    public long getAvailableExternalMemorySize() {
        // endsWith is true when the reported state is a suffix of "mounted", which includes the
        // exact state "mounted". Any other state returns -1.
        if ("mounted".endsWith(Environment.getExternalStorageState()) == true) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            return blockSize * availableBlocks;
        } else {
            return -1;
        }

    }
}
