/*
 * Shows a PDF as a grid of numbered page thumbnails and opens the full viewer at the tapped page.
 * onCreate opens the document once only to count pages, and that count sizes the adapter. The
 * adapter renders thumbnails one at a time with LoadImageTask; each task reopens the file and,
 * when it finishes, refreshes the grid so the next visible uncached page starts. Rendered bitmaps
 * live in mThumbnailCache, keyed by position as a string, and posCount tracks the same positions.
 * The static isload flag is set on a tap and cleared in onResume, and while it is set, tasks skip
 * rendering.
 */
package cn.com.obdarix.openchinese.activity_v8.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.document.VuDroidLibraryLoader;
import cn.com.obdarix.openchinese.utils.CountCourseScore;
import cn.com.obdarix.openchinese.utils.OBNetUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

public class OBLPdfSmallPicsActivity extends OBLServiceMainActivity {

    /**
     * Shared by all instances; LoadImageTask checks it before rendering, so while it is true a
     * task that has not started rendering returns null instead.
     */
    public static boolean isload = false;
    private static final String DOCUMENT_VIEW_STATE_PREFERENCES = "DjvuDocumentViewState";
    private ResMorePicAdapter adapter;
    String docname, pdfPath;
    /**
     * Page count read in onCreate; 0 when the document cannot be opened, which leaves the grid
     * empty.
     */
    private int countToa;
    /**
     * While isFirstLoading is false, the next getView shows the loading dialog; isShowToast lets
     * the unsupported-file message go out only once.
     */
    private boolean isFirstLoading, isShowToast;
    /**
     * Created by the ResMorePicAdapter constructor, not here, and set to null by finish when it
     * holds entries.
     */
    private HashMap<String, Bitmap> mThumbnailCache;
    /**
     * Holds at most one running thumbnail task, because the adapter starts a new one only while
     * recodeAsynCount is below 1.
     */
    private ArrayList<AsyncTask<String, Void, Bitmap>> listTask;
    private OBDataUtils mDb;
    String courseId = null;

    /**
     * Runs on the main thread for messages from onCreate and from the tasks: what 1 reports an
     * unreadable file and closes the screen, and what 2 is the delayed dismissal of the loading
     * dialog.
     */
    public Handler sendStudyPagesHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Cleared first, so later failing tasks, which check isShowToast, send no
                    // further message 1.
                    isShowToast = false;
                    cancelLoadingProgress();
                    UIUtils.getInstance().showToast(
                            OBLPdfSmallPicsActivity.this,
                            R.string.ob_course_string_unsupport_file);
                    OBLPdfSmallPicsActivity.this.finish();
                    break;
                case 2:
                    cancelLoadingProgress();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(this);
        // Forced false here, so the receiver registration at the end of onCreate and in onResume
        // runs whenever the receivers exist.
        isCountIntegral = false;
        setTitleBarContentView(R.layout.pdfsmallpic);
        setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));
        isShowToast = true;
        Bundle bd = getIntent().getExtras();
        pdfPath = bd.getString("filepath");
        docname = bd.getString("docname");
        courseId = bd.getString("courseid");
        Log.e("test", "pdfPath = " + pdfPath);
        PdfDocument pafpdf = null;
        try {
            // Opened only to read the page count; any failure sets the count to 0 and queues
            // message 1, which shows a toast and finishes the activity.
            pafpdf = PdfDocument.openDocument(pdfPath, "");
            countToa = pafpdf.getPageCount();
        } catch (Exception e) {
            countToa = 0;
            sendStudyPagesHandler.sendEmptyMessage(1);
        }
        GridView gridView = (GridView) findViewById(R.id.trial_ceter_grid);
        setActionBarTitle(String.format(getResources().getString(R.string.study_mpics_index), countToa));
        // Constructing the adapter also creates mThumbnailCache, sized to the page count.
        adapter = new ResMorePicAdapter(OBLPdfSmallPicsActivity.this, "", countToa, this);
        // Released right away; each LoadImageTask opens its own copy of the document.
        if (pafpdf != null) {
            pafpdf.recycle();
        }
        gridView.setAdapter(adapter);
        listTask = new ArrayList<AsyncTask<String, Void, Bitmap>>();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                if (courseId != null) {
                    CountCourseScore.perClickUpdate(mDb, OBLPdfSmallPicsActivity.this, courseId);
                }

                // Stops queued rendering while the viewer is in front; onResume sets it back to
                // false.
                isload = true;
                // A cancelled AsyncTask does not run onPostExecute, so isCancle removes the task
                // from listTask and frees the slot by hand.
                if (listTask.size() > 0) {
                    listTask.get(0).cancel(true);
                    ((ResMorePicAdapter.LoadImageTask) listTask.get(0)).isCancle();
                }

                Intent intent = new Intent(OBLPdfSmallPicsActivity.this,
                        OBLPdfViewerActivity.class);
                intent.setData(Uri.fromFile(new File(pdfPath)));
                // Grid position is 0-based, e.g. tapping the third thumbnail sends 2.
                intent.putExtra("gotopage", postion);
                intent.putExtra("isFrom", 1);
                intent.putExtra("docname", docname);
                intent.putExtra("courseid", courseId);
                // Makes the first getView after returning from the viewer show the loading dialog
                // again.
                isFirstLoading = false;
                startActivity(intent);
            }
        });
        mDb = OBDataUtils.getInstance(this);
        // The screen on/off receiver stays registered for the activity's life and is unregistered
        // in onDestroy.
        if (!isCountIntegral) {
            if (observeScreenOnOff != null) { 
                IntentFilter currentFilter = new IntentFilter();
                currentFilter.addAction(Intent.ACTION_SCREEN_ON);
                currentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(observeScreenOnOff, currentFilter);
            }
        }
    }

    @Override
    protected void onResume() {
        isload = false;
        // Redraws the grid, which starts thumbnail loading again now that isload is false.
        adapter.notifyDataSetChanged();
        // The home-press receiver is registered here and unregistered in onPause, so it only
        // listens while this screen is in front.
        if (!isCountIntegral) {
            if (observeHomeClick != null) {
                IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                registerReceiver(observeHomeClick, homeFilter);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isCountIntegral) {
            if (observeHomeClick != null) {
                unregisterReceiver(observeHomeClick);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isCountIntegral) {
            if (observeScreenOnOff != null) {
                unregisterReceiver(observeScreenOnOff);
            }
        }
    }

    @Override
    public void offScreenSave() {
        super.offScreenSave();
        if (courseId != null) {
            CountCourseScore.offScreenSavePoint(mDb, this, courseId);
        }
    }

    @Override
    public void onScreenSave() {
        super.onScreenSave();
        if (courseId != null) {
            // Closes the current counting period. A positive score is uploaded as study time and a
            // new period is started only when the network is up; with a zero score or no network,
            // nothing is sent and counting is not restarted here.
            int scores = CountCourseScore.onCountCoursePoint(mDb, this, courseId);
            if (scores > 0 && OBNetUtil.checkNet(this)) {
                mService.AddOBUserCourseTotalTime(OBLPdfSmallPicsActivity.class, String.valueOf(courseId),
                        String.valueOf(scores));
                CountCourseScore.startCountCoursePoint(mDb, this, String.valueOf(courseId));
            }
        }
    }

    @Override
    public void onHomeClicked() {
        super.onHomeClicked();
        if (courseId != null) {
            // Same flow as onScreenSave, but the period is ended through endCourseCountPoint when
            // the home key is pressed.
            int scores = CountCourseScore.endCourseCountPoint(mDb, this, courseId);
            if (scores > 0 && OBNetUtil.checkNet(this)) {
                mService.AddOBUserCourseTotalTime(OBLPdfSmallPicsActivity.class, String.valueOf(courseId),
                        String.valueOf(scores));
                CountCourseScore.startCountCoursePoint(mDb, this, String.valueOf(courseId));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels the running thumbnail task. When the cache has entries it is emptied and set to
        // null, so a late onPostExecute, which checks for null, stores nothing.
        if (listTask.size() > 0) {
            listTask.get(0).cancel(true);
            ((ResMorePicAdapter.LoadImageTask) listTask.get(0)).isCancle();
        }
        if (mThumbnailCache != null && mThumbnailCache.size() > 0) {
            mThumbnailCache.clear();
            mThumbnailCache = null;
        }
        System.gc();
    }

    static {
        // Loads the native PDF library when the class is first used, before any PdfDocument call.
        VuDroidLibraryLoader.load();
    }

    public class ViewHolder {
        ImageView thubImagView;
        TextView thubImagTitle;
        ImageView thubNewView;
        int imageposition;
    }

    /**
     * Grid adapter with one item per page; the item and its id are both the position.
     */
    public class ResMorePicAdapter extends BaseAdapter {

        private Context context;
        private String imageUrlPath;
        private LayoutInflater inflaterItem;
        private int imageToaCount;
        GridView gridView;
        /**
         * Number of running LoadImageTasks, kept at 0 or 1 by getView, onPostExecute and isCancle.
         */
        private int recodeAsynCount;
        /**
         * Positions already rendered into the cache, so getView does not start a second task for
         * them.
         */
        private ArrayList<Integer> posCount;
        private DecimalFormat decimalF;
        private DecimalFormat decimalBF;

        public ResMorePicAdapter() {
        }

        public ResMorePicAdapter(Context context, String urlPath, int count,
                Activity activity) {
            super();
            this.context = context;
            imageUrlPath = urlPath;
            imageToaCount = count;
            decimalF = new DecimalFormat("#000");// 至少三位整数
            posCount = new ArrayList<Integer>(imageToaCount);
            mThumbnailCache = new HashMap<String, Bitmap>(imageToaCount);
            gridView = (GridView) activity.findViewById(R.id.trial_ceter_grid);
            inflaterItem = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            return imageToaCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Only the first getView after creation, or after a tap, shows the loading dialog;
            // message 2 hides it 3.5 seconds later whether or not the thumbnails are done.
            if (!isFirstLoading) {
                showLoadingProgress(context, R.string.ob_loading_tips);
                isFirstLoading = true;
                Message msg = new Message();
                msg.what = 2;
                sendStudyPagesHandler.sendMessageDelayed(msg, 3500);
            }
            ViewHolder res = null;
            if (convertView == null) {
                convertView = this.inflaterItem.inflate(
                        R.layout.study_mpics_item, null);
                res = new ViewHolder();
                res.thubImagView = (ImageView) convertView
                        .findViewById(R.id.thumbnail_icon);
                res.thubImagTitle = (TextView) convertView
                        .findViewById(R.id.thumbnail_title);
                res.thubNewView = (ImageView) convertView
                        .findViewById(R.id.new_icon);
                convertView.setTag(res);
            } else {
                res = (ViewHolder) convertView.getTag();
            }
            res.thubImagView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A cached bitmap is drawn only if it is present and not recycled; the eviction below
            // recycles bitmaps, so this check avoids drawing a freed one.
            if (mThumbnailCache != null
                    && mThumbnailCache.containsKey(String
                            .valueOf(position))
                    && mThumbnailCache.get(String.valueOf(position)) != null
                    && !mThumbnailCache.get(
                            String.valueOf(position)).isRecycled()) {

                res.thubImagView.setImageBitmap(mThumbnailCache.get(String
                        .valueOf(position)));

                // e.g. position 4 shows 005 and position 122 shows 123.
                res.thubImagTitle.setText(String.valueOf(
                        decimalF.format(position + 1)));
                res.thubImagTitle.setVisibility(View.VISIBLE);
            } else {
                res.thubImagView.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.default_document));
                res.thubImagTitle.setText(String.valueOf(
                        decimalF.format(position + 1)));
                res.thubImagTitle.setVisibility(View.VISIBLE);
                // Starts a render only when this page is not cached and no task is running. Each
                // finished task calls notifyDataSetChanged, so getView runs again for the visible
                // pages and the next uncached one starts, loading pages one after another.
                if (!posCount.contains(position) && recodeAsynCount < 1) {
                    LoadImageTask asynTask = new LoadImageTask(position);
                    asynTask.execute("");
                    listTask.add(asynTask);
                    ++recodeAsynCount;
                }
            }
            // Past 30 cached pages, evicts the page just above the first visible one: with
            // position 40 first visible, key 39 is recycled and removed. At the top of the grid
            // the key is -1, which matches nothing.
            if (mThumbnailCache != null && mThumbnailCache.size() > 30) {
                posCount.remove(Integer.valueOf(gridView.getFirstVisiblePosition() - 1));
                if (mThumbnailCache.get(String.valueOf(
                        gridView.getFirstVisiblePosition() - 1)) != null) {
                    mThumbnailCache
                            .get(String.valueOf(
                                    gridView.getFirstVisiblePosition() - 1))
                            .recycle();
                }
                mThumbnailCache.remove(String.valueOf(
                        gridView.getFirstVisiblePosition() - 1));
            }
            return convertView;
        }

        /**
         * Renders one page thumbnail off the main thread, working on its own document handle.
         */
        private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
            private int position;
            private long dochandle;

            public LoadImageTask(int position) {
                this.position = position;

            }

            @Override
            protected Bitmap doInBackground(String... param) {
                Bitmap bmp = null;
                // Returns null without opening the file while the viewer is open.
                if (!isload) {
                    PdfDocument pafpdf = PdfDocument.openDocument(pdfPath, "");
                    dochandle = pafpdf.docHandle;
                    try {
                        // Pages are 1-based here, so grid position 0 renders page 1.
                        PdfPage pafpage = PdfPage.createPage(dochandle,
                                position + 1);
                        try {
                            // Renders the whole page, rect 0 to 1 on both axes, into a 110 by 120
                            // bitmap; the page is freed even if rendering throws.
                            bmp = pafpage.renderBitmap(110, 120, new RectF(0, 0, 1, 1));
                        } finally {
                            pafpage.recycle();
                        }
                    } catch (Exception e) {
                        // A render failure posts message 1 only while isShowToast is true, so a
                        // broken file closes the screen once.
                        Message msg = new Message();
                        msg.obj = context;
                        msg.what = 1;
                        if (isShowToast) {
                            sendStudyPagesHandler.sendMessage(msg);
                        }
                    }
                    pafpdf.recycle();
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // A null result, such as a skipped render, is not cached and its position stays
                // out of posCount, so a later getView tries it again.
                if (result != null && mThumbnailCache != null) {
                    mThumbnailCache.put(String.valueOf(position), result);
                    posCount.add(position);
                }
                // Removes index 0, relying on the single running task being the only entry.
                listTask.remove(0);
                --recodeAsynCount;
                ResMorePicAdapter.this.notifyDataSetChanged();
            }

            /**
             * Bookkeeping after cancel(true): removes the task and frees the slot only if the
             * cancel took effect.
             */
            public void isCancle() {
                if (isCancelled()) {
                    listTask.remove(0);
                    --recodeAsynCount;
                }
            }
        }
    }
}
