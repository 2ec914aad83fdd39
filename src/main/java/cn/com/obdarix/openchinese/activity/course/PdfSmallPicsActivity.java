/*
 * Shows a grid with one cell per page of a PDF file and fills the cells with page thumbnails
 * rendered in the background. onCreate reads the page count and sets up ResMorePicAdapter. Each
 * getView either shows a cached bitmap from mThumbnailCache or starts a LoadImageTask, with at
 * most one task running. Each finished task refreshes the grid, so the next missing page starts.
 * Render failures go through sendStudyPagesHandler, which also hides the loading progress. Tapping
 * a cell cancels the running task and opens PdfViewerActivity at that page; the static isload flag
 * blocks rendering until onResume clears it.
 */
package cn.com.obdarix.openchinese.activity.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity.OBBaseActivity;
import cn.com.obdarix.openchinese.document.VuDroidLibraryLoader;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

/**
 * @category thumbnail for the resource
 */

public class PdfSmallPicsActivity extends OBBaseActivity {
	
	private static final String DOCUMENT_VIEW_STATE_PREFERENCES = "DjvuDocumentViewState";
	
	private int countToa;
	private ResMorePicAdapter adapter;
	Bitmap bitmap;
	String pdfPath;
	String docname;
	public static boolean isload = false;
	private boolean isFirstLoading = false;
	private boolean isShowToast;
	
	/**
	 * Keys are page indices as strings, e.g. "0" for the first page. The adapter constructor
	 * creates the map and finish() sets it to null.
	 */
	private HashMap<String,Bitmap> mThumbnailCache;
	/**
	 * Holds the running thumbnail task at index 0; code only ever cancels or removes that head
	 * entry.
	 */
	private ArrayList<AsyncTask<String,Void,Bitmap>> listTask;

	/**
	 * Built while the activity is constructed on the main thread, so messages posted by background
	 * tasks are handled there.
	 */
	public Handler sendStudyPagesHandler = new Handler(new Handler.Callback() {			//异常处理handler
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Clearing isShowToast stops later render failures from posting this message, so
				// the toast and finish happen only once.
				isShowToast = false;
				cancelLoadingProgress();
				Toast.makeText(PdfSmallPicsActivity.this,"该格式暂不支持", Toast.LENGTH_SHORT).show();
				finish();
					
				break;
			case 2:
				
				// Sent once, 3500 ms after the first cell is bound, to hide the progress shown in
				// getView.
				cancelLoadingProgress();
				break;
			}
			return false;
		}
	});

	

	static {
		// Runs once, when the class is initialized, before any PdfDocument is opened here.
		VuDroidLibraryLoader.load();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setClassName(this);
		setContentView(R.layout.pdfsmallpic);

		setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_bg));

		isShowToast = true;
		
		Bundle bundle = getIntent().getExtras();
		
		pdfPath = bundle.getString("filepath");
		docname = bundle.getString("docname");
				
        Log.e("test", "pdfPath = "+pdfPath);
		File path = new File(pdfPath);
		// Calling finish() from onCreate means onResume does not run, so the adapter, which stays
		// null, is never notified.
		if(!path.exists()){
			finish();
		}else{
			
			PdfDocument lib = null;
			// A failed open leaves zero cells and posts message 1, which shows the toast and
			// finishes the activity on the main thread.
			try {
				lib = PdfDocument.openDocument(pdfPath,"");
				countToa = lib.getPageCount();
			} catch (Exception e) {
				countToa = 0;
				sendStudyPagesHandler.sendEmptyMessage(1);
			}
			GridView gridView = (GridView) findViewById(R.id.trial_ceter_grid);
	        
			setActionBarTitle(String.format(getResources().getString(R.string.study_mpics_index), countToa));			
			setActionBarIcon();
	        adapter = new ResMorePicAdapter(this,"",countToa,PdfSmallPicsActivity.this);
	        if (lib != null) {
	        	// Only the page count was needed here; each LoadImageTask reopens the file itself.
	        	lib.recycle();
	        }
	        gridView.setAdapter(adapter);
	        listTask = new ArrayList<AsyncTask<String,Void,Bitmap>>();
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	            public void onItemClick(AdapterView<?> parent, View view,  
	                    int position, long id) { 
	                // Blocks new renders and cancels the running task. isCancle does the
	                // bookkeeping onPostExecute would have done, because a cancelled AsyncTask
	                // never reaches onPostExecute.
	                isload = true;
	                if(listTask.size()>0){
	                	listTask.get(0).cancel(true);
	                	((ResMorePicAdapter.LoadImageTask) listTask.get(0)).isCancle();
	                }
	            	
	            	Intent intent = new Intent(PdfSmallPicsActivity.this, PdfViewerActivity.class);
					intent.setData(Uri.fromFile(new File(pdfPath)));
					intent.putExtra("gotopage", position);
					intent.putExtra("isFrom", 1);
					intent.putExtra("docname", docname);
					// Reset so the loading progress shows again when the grid next binds a cell.
					isFirstLoading = false;
					startActivity(intent);
	            }
	        });  
		}
	}

	@Override
	protected void onResume() {
		// Lets rendering resume and rebinds the cells, which restarts the chain of thumbnail tasks
		// stopped by the tap.
		isload = false;
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public void finish() {
		super.finish();
		// With mThumbnailCache set to null, any later onPostExecute discards its bitmap.
		if(listTask != null && listTask.size()>0){
        	listTask.get(0).cancel(true);
        	((ResMorePicAdapter.LoadImageTask) listTask.get(0)).isCancle();
        }
		if(mThumbnailCache!=null&&mThumbnailCache.size()>0){
			mThumbnailCache.clear();
			mThumbnailCache = null;
		}		
		System.gc();
	}


	
	/**
	 * 动态生成资源缩略图并异步加载的adapter
	 */
	public class ResMorePicAdapter extends BaseAdapter
	{
		private String imageUrlPath;
		private Context context;
		private LayoutInflater inflaterItem;
		private int imageToaCount;
		private DecimalFormat decimalF;
		GridView gridView;
		private ArrayList<Integer> posCount;
		private int recodeAsynCount;
		private DecimalFormat decimalBF;
		public ResMorePicAdapter(){
		}
		public ResMorePicAdapter(Context context, String path,int countTotal,final Activity activityPdf)
		{
			this.context = context;
			this.imageUrlPath = path;
			this.imageToaCount = countTotal;
			// Pads page numbers to three digits: position 4 shows as 005, while position 1233
			// shows as 1234.
			decimalF = new DecimalFormat("#000");
	        posCount = new ArrayList<Integer>(imageToaCount);

	        // The adapter creates the activity's cache, so the cache exists only after this
	        // constructor has run.
	        mThumbnailCache =  new HashMap<String,Bitmap>(imageToaCount);
	        // Kept for getFirstVisiblePosition in the eviction step of getView.
	        gridView = (GridView) activityPdf.findViewById(R.id.trial_ceter_grid);
			inflaterItem = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount()
		{
		        return imageToaCount;
		}

		@Override
		public Object getItem(int position)
		{
		        return position;
		}

		@Override
		public long getItemId(int position)
		{
		        return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			
			// Only the first bound cell shows the progress; the delayed message 2 hides it 3.5 s
			// later.
			if(!isFirstLoading){
				showLoadingProgress(context, R.string.ob_loading_tips);
				isFirstLoading = true;
				
				Message msg = new Message();
				msg.what = 2;
	        	sendStudyPagesHandler.sendMessageDelayed(msg, 3500);
			}
			
			ViewHolder vholder = null;
			if(convertView == null)
			{
				convertView = inflaterItem.inflate(R.layout.study_mpics_item, null);
				vholder = new ViewHolder();
				vholder.thubImagView = (ImageView) convertView.findViewById(R.id.thumbnail_icon);
				vholder.thubImagTitle = (TextView) convertView.findViewById(R.id.thumbnail_title);
				vholder.thubNewView = (ImageView) convertView.findViewById(R.id.new_icon);

				convertView.setTag(vholder);
			}
			else
			{
				vholder = (ViewHolder) convertView.getTag();
			}
			
			vholder.thubImagView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Recycled bitmaps count as missing, so an evicted page falls through to the
			// placeholder branch.
			if((mThumbnailCache != null)&&mThumbnailCache.containsKey(String.valueOf(position))&&mThumbnailCache.get(String.valueOf(position)) != null&&!mThumbnailCache.get(String.valueOf(position)).isRecycled()){
				vholder.thubImagView.setImageBitmap(mThumbnailCache.get(String.valueOf(position)));
				vholder.thubImagTitle.setText(String.valueOf(decimalF.format(position+1)));
				vholder.thubImagTitle.setVisibility(View.VISIBLE);

			}else{
				vholder.thubImagView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_document));
				vholder.thubImagTitle.setText(String.valueOf(decimalF.format(position+1)));
				vholder.thubImagTitle.setVisibility(View.VISIBLE);
				// posCount skips pages already rendered, and recodeAsynCount below 1 allows one
				// task at a time. Example: with cells 0 to 11 visible and nothing cached, binding
				// cell 0 starts its task and cells 1 to 11 show the placeholder. When that task
				// finishes, notifyDataSetChanged rebinds, cell 0 hits the cache and cell 1 starts.
				if(!posCount.contains(position)&&recodeAsynCount<1){
					LoadImageTask	asynTask = new LoadImageTask(position);
					asynTask.execute("");
					listTask.add(asynTask);
					recodeAsynCount++;
				}
			}
			// 缓存超过30张时，释放首个可见项之前的缩略图
			if(mThumbnailCache != null&&mThumbnailCache.size()>30){
				// Integer.valueOf makes remove drop the value, not the index, and dropping it lets
				// the page render again when scrolled back. Example: with over 30 entries and
				// first visible position 40, key 39 is recycled and removed; at position 0 the key
				// -1 is absent and nothing changes.
				posCount.remove(Integer.valueOf(gridView.getFirstVisiblePosition() - 1));
				if(mThumbnailCache.get(String.valueOf(gridView.getFirstVisiblePosition() - 1))!=null){
					mThumbnailCache.get(String.valueOf(gridView.getFirstVisiblePosition() - 1)).recycle();
				}
				mThumbnailCache.remove(String.valueOf(gridView.getFirstVisiblePosition() - 1));
			}
			
			return convertView;
		}
		
		
		private class LoadImageTask extends AsyncTask<String,Void,Bitmap>{
			
			private int position;
			private long dochandle;
			
			public LoadImageTask(int position){
				this.position = position;
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				// A task that starts while isload is set returns null without opening the
				// document.
				if(isload){
					return bitmap;
				}
				PdfDocument lib = PdfDocument.openDocument(pdfPath,"");
				dochandle = lib.docHandle;
				try {
					// The page number passed is position plus one, so cell 0 renders page 1, drawn
					// at 110 by 120.
					PdfPage pagepdf = PdfPage.createPage(dochandle,position+1);
				       try {
				       bitmap = pagepdf.renderBitmap(110, 120, new RectF(0, 0, 1, 1));
				       } finally {
				       pagepdf.recycle();
				       }
				}
				catch (Exception e){
					// A failure leaves bitmap null and posts message 1 only while isShowToast is
					// still set.
					Message msg = sendStudyPagesHandler.obtainMessage();
					msg.obj = ResMorePicAdapter.this.context;
					msg.what = 1;
					if(isShowToast){
						sendStudyPagesHandler.sendMessage(msg);
						
					}
				}
				lib.recycle();
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if(result != null&&mThumbnailCache != null ){
					mThumbnailCache.put(String.valueOf(position), result);
					posCount.add(position);
				}
				// Index 0 is this task, since only one runs at a time. Dropping the counter lets
				// the refresh below start the next page.
				listTask.remove(0);
				recodeAsynCount--;
				notifyDataSetChanged();
			}
			public void isCancle(){
				// The removal happens here because a cancelled task never reaches onPostExecute;
				// without it the counter would stay at 1 and no further thumbnails would start.
				if(isCancelled()){
					listTask.remove(0);
					recodeAsynCount--;
				}
			}
		}
	}
	
	
	/**
	 * Stored as each cell's tag so that recycled cells skip findViewById.
	 */
	public class ViewHolder{
		ImageView thubImagView; 
		ImageView thubNewView;  
		TextView 		thubImagTitle;
		int imageposition;
	}
}
