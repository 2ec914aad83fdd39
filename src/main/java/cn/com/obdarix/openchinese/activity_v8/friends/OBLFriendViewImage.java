package cn.com.obdarix.openchinese.activity_v8.friends;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.utils.ImageUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;
import cn.com.obdarix.openchinese.views.MyImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OBLFriendViewImage extends Activity {
	private static final String TAG = "OBLFriendViewImage";
	/**
	 * Codes that DownAsyTask.onPostExecute sends to DownloadDealHandler: result 2 maps to
	 * DOWNLOAD_SUCCESS, 1 to NO_SIZE_CARD and 3 to DOWNLOAD_FAILER.
	 */
	private static final int DOWNLOAD_SUCCESS = 1000002;
	private static final int DOWNLOAD_FAILER = 1000003;
	private static final int NO_SIZE_CARD = 1000001;
	private MyImageView image = null;
	private OBLFriendMessage mMessage = null;
	
	private FrameLayout showLayout = null;//显示大图片的布局
	private FrameLayout showHeaderLayout = null;
	private Button saveBtn = null;
	private TextView showTextName = null;

	private LinearLayout tempLayout = null;//图片为空，显示过渡状态的布局
	private ProgressBar showDownloadPro = null;//显示下载进度条
	private ImageView showSmallImage = null;//显示过渡时候的小图片的ImageView
	private TextView showTextProgress = null;//显示下载进度的TextView
	
	/**
	 * Kept so that onKeyDown can cancel the download while it is running.
	 */
	DownAsyTask startDownload = null;
	
	//图片缩放需要的常量
	private static final int NULL = 0;
	/** 拖动 */
	private static final int DRAG = 10;
	/** 缩放 */
	private static final int SCALE = 11;
	/**
	 * Touch state: DRAG is set on the first finger down and SCALE on the second finger down. NULL
	 * is set only when a SCALE gesture is released.
	 */
	private int mode;
	private float mStartX;
	
	/**
	 * The bitmap now on screen, and the one the save button writes. It stays null while a download
	 * is pending, so saving does nothing until the download is decoded.
	 */
	Bitmap bmp =null;
	//返回时回传的位置
	private int position = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_view_big_image);
		findViews();

		final DownloadDealHandler downloadHander = new DownloadDealHandler();
		mMessage = (OBLFriendMessage) this.getIntent().getSerializableExtra("message");
		position = this.getIntent().getIntExtra("position", 0);
		if(mMessage!=null){
			String pathImage = mMessage.getmMsgImgUrl();
			if(pathImage!=null){
				if(pathImage.indexOf("http://")>=0){//在线
					tempLayout.setVisibility(View.VISIBLE);
					showLayout.setVisibility(View.GONE);
					// A missing thumbnail path or a remote one shows the placeholder, because only
					// a local file can be decoded here.
					if(mMessage.getmMsgImgPath()==null){//小图是不存在的话
						showSmallImage.setImageResource(R.drawable.img_repeating);
					}else{
						if(mMessage.getmMsgImgPath().indexOf("http://")>=0){
							showSmallImage.setImageResource(R.drawable.img_repeating);
						}else{
							showSmallImage.setImageBitmap(BitmapFactory.decodeFile(mMessage.getmMsgImgPath()));
						}
					}
					// Matches the 0–100 percent values that DownAsyTask publishes.
					showDownloadPro.setMax(100);
					showTextProgress.setText("0");
					startDownload = (DownAsyTask) new DownAsyTask(downloadHander,mMessage).execute(pathImage);
					
				}else{//离线
					tempLayout.setVisibility(View.GONE);
					showLayout.setVisibility(View.VISIBLE);
					// decodeFile returns null for a missing or unreadable file, so the failure
					// drawable is shown instead.
					bmp = BitmapFactory.decodeFile(pathImage);
					if(bmp==null){
						bmp = BitmapFactory.decodeResource(getResources(), R.drawable.chat_img_failer_show);
					}
					image.setScreenSize(OBLFriendViewImage.this,getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight(),bmp);
				}
			}else{
				tempLayout.setVisibility(View.GONE);
				showLayout.setVisibility(View.VISIBLE);
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.chat_img_failer_show);
				image.setScreenSize(OBLFriendViewImage.this,getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight(),bmp);
			}
		}else{
			tempLayout.setVisibility(View.GONE);
			showLayout.setVisibility(View.VISIBLE);
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.chat_img_failer_show);
			image.setScreenSize(OBLFriendViewImage.this,getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight(),bmp);
		}
	}

	private void findViews() {
		image = (MyImageView) findViewById(R.id.show_image_view);
		tempLayout = (LinearLayout) findViewById(R.id.show_temp_layout);
		showDownloadPro = (ProgressBar) findViewById(R.id.show_download_progress);
		showSmallImage = (ImageView) findViewById(R.id.show_small_image_pic);
		showTextProgress = (TextView) findViewById(R.id.show_download_progress_text);
		
		showLayout = (FrameLayout) findViewById(R.id.show_picture_layout);

		showHeaderLayout = (FrameLayout) findViewById(R.id.view_visible_header_top);

		saveBtn = (Button) findViewById(R.id.view_image_saveBtn);
		// Inserts bmp into MediaStore with the title "szGlobal_id". A null Uri counts as failure.
		// The broadcast afterwards asks for a media rescan of external storage; a
		// SecurityException from it is only printed, and success is still shown.
		View.OnClickListener buttonListener =new View.OnClickListener() {
			public void onClick(View v) {
				if(bmp!=null){
					try {
						String savedUri = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "szGlobal_id", "");
						if(savedUri==null){
							UIUtils.getInstance().showToast(OBLFriendViewImage.this, "保存图片到相册失败");
							return;
						}
						try {
							OBLFriendViewImage.this.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
											+ Environment.getExternalStorageDirectory())));
						} catch (SecurityException se) {
							se.printStackTrace();
						}
						UIUtils.getInstance().showToast(OBLFriendViewImage.this, "保存图片到相册成功");
					} catch (Exception e) {
						e.printStackTrace();
						UIUtils.getInstance().showToast(OBLFriendViewImage.this, "保存图片到相册失败");
					}
				}
			}
		};
		saveBtn.setOnClickListener(buttonListener);
		showTextName = (TextView) findViewById(R.id.view_image_name);
		
	}
	///////////////////下载图片的异步类////////////////////////
	/**
	 * 下载大图片的网络获取的异步类
	 *
	 */
	class DownAsyTask extends AsyncTask<String, Integer, Integer>{
		private String downloadUrl;
		/**
		 * Shared by doInBackground, onCancelled and onPostExecute; each of them deletes the file
		 * or reports on it.
		 */
		private File imgFile;

		private DownloadDealHandler mHandler;
		private OBLFriendMessage mMessage;
		DownAsyTask(DownloadDealHandler mHandler,OBLFriendMessage mMessage){
			this.mHandler = mHandler;
			this.mMessage = mMessage;
		}
		@Override
		protected Integer doInBackground(String... params) {
			downloadUrl = params[0];
			HttpURLConnection con = null;
	        InputStream inStream = null;
	        FileOutputStream fs = null;
	        
	        // The file name is the text after the last "/", so ".../a/b/pic.jpg" gives "pic.jpg".
	        String imgName = downloadUrl.substring(downloadUrl.lastIndexOf("/")
	                + 1, downloadUrl.length());
	        // The target file is derived from the session id and the name; a null file means it
	        // could not be created.
	        imgFile = ImageUtil.getInstance(OBLFriendViewImage.this).bornSolePath(mMessage.getmMsgSessionID(),
                    "img", "2",imgName)	;
	        if(imgFile == null){
	        	//没有足够的空间创建文件
	        	return 1;
	        }
	        try {
	        	URL url = new URL(downloadUrl);
	            con = (HttpURLConnection) url.openConnection();
	            
	            con.setRequestMethod("GET");
	            con.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
	            con.setRequestProperty("Accept-Language", "zh-CN");
	            con.setRequestProperty("Referer", downloadUrl.toString());
	            con.setRequestProperty("Charset", "UTF-8");
	            con.setRequestProperty("RANGE", "bytes=");
	            con.setRequestProperty(
	                    "User-Agent",
	                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
	            con.setRequestProperty("Connection", "Keep-Alive");
	            con.connect();
	            int totalSize = 0;
	            // Content length is read only on a 200 response; otherwise totalSize stays 0 and
	            // no progress is published. getAvailableExternalMemorySize returns -1 when storage
	            // is not mounted, so any positive length then fails the check and returns 1.
	            if(con.getResponseCode()==200){
	            	//请求成功
	            	totalSize = con.getContentLength();
	            	//判断空间的大小是否为足够
	            	if(totalSize>getAvailableExternalMemorySize()){
	            		//没有足够的的SD卡空间，请检查存储卡是否安装
	            		return 1;
	            	}
	            }
	            inStream = con.getInputStream();
	            // 保存文件
	            fs = new FileOutputStream(imgFile);
	            byte[] buffer = new byte[1024];
	            int byteread = 0;
	            int hadRead = 0;
	            // Progress is hadRead*100/totalSize; with totalSize 2048, the first 1024-byte read
	            // publishes 50.
	            while ((byteread = inStream.read(buffer, 0, 1024)) != -1) {
	                fs.write(buffer, 0, byteread);
	                hadRead = hadRead + byteread;
					if(totalSize>0){
						Log.d(TAG, "the progress="+(hadRead*100)/totalSize);
						//执行下载进度的显示
						this.publishProgress((hadRead*100)/totalSize);
					}
	                // On cancel, the partial file is deleted and the loop stops. A cancelled
	                // AsyncTask delivers onCancelled rather than onPostExecute, so the 2 returned
	                // next is not acted on.
	                if (isCancelled()) {
	                	//对于下载了一半而取消的情况
	                    if(imgFile.exists()){
	                    	imgFile.delete();
	                    }
	                    break;
	                }
	            }
	            fs.close();
	            return 2;
			} catch (Exception e) {
				//图片下载出错
				e.printStackTrace();
				try {
					if(fs!=null){
						fs.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if(imgFile.exists()){
                	imgFile.delete();
                }
				return 3;
			}finally{
				// Runs on every exit path, including the early return 1 after a size check, and
				// releases the stream and the connection.
				try {
					if(inStream!=null){
						inStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(con!=null){
					con.disconnect();
				}
			}
		}
		
		@Override  
		protected void onCancelled() {  
			Log.d(TAG, "the cancel is run");
		  super.onCancelled(); 
		  if (imgFile != null && imgFile.exists()) {  
			  imgFile.delete();  
		   }  
		}  
		@Override  
		protected void onPostExecute(Integer result) {  
			Log.d(TAG, "the PostExecute is run");
		  super.onPostExecute(result);  
		  //result 1 表示没有足够的空间创建图片文件
		  if(result==2){
			  if(imgFile!=null){
				  OBDataUtils.getInstance(OBLFriendViewImage.this).insertBigBySessionidNum(mMessage.getmMsgSessionID(),mMessage.getmMsgImgPath(), imgFile.getAbsolutePath());
				  Message msg = new Message();
				  msg.what = OBLFriendViewImage.DOWNLOAD_SUCCESS;
				  msg.obj = imgFile.getAbsolutePath();
				  mHandler.sendMessage(msg);
			  }
		  }else if(result==1){
			  mHandler.sendEmptyMessage(OBLFriendViewImage.NO_SIZE_CARD);
		  }else if(result==3){
			  mHandler.sendEmptyMessage(OBLFriendViewImage.DOWNLOAD_FAILER);
		  }
		}  
		  
		@Override  
		protected void onProgressUpdate(Integer... values) {   
			 super.onProgressUpdate(values);  
			 // Called on the UI thread, so the views can be updated directly.
			 showDownloadPro.setProgress(values[0]);
			 showTextProgress.setText(String.valueOf(values[0])+"%");
		}  
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key cancels a running download, but the lines below set the result for
		// every key press.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(startDownload!=null&&startDownload.getStatus()==AsyncTask.Status.RUNNING){
				//正在执行异步任务时候的操作方式
				startDownload.cancel(true);//取消下载
			}
		}
		// The caller receives the original intent with "backPosition" added, and a result code of
		// -1, which is Activity.RESULT_OK.
		Bundle bundle =new Bundle();
		bundle.putInt("backPosition", position);
		this.getIntent().putExtras(bundle);
		this.setResult(-1, this.getIntent());
		return super.onKeyDown(keyCode, event);
	}

	// 将msg里面的数据取出，然后显示
	class DownloadDealHandler extends Handler {
		/**
		 * Runs on the thread that created the handler; onCreate creates it on the main thread, so
		 * view changes are allowed here.
		 */
		public void handleMessage(Message msg) { // 处理消息
			super.handleMessage(msg);
			switch (msg.what) {
			case OBLFriendViewImage.DOWNLOAD_SUCCESS:
				tempLayout.setVisibility(View.GONE);
				showLayout.setVisibility(View.VISIBLE);
				String filePath = (String) msg.obj;
				// Switches from the holding layout to the full image decoded from the downloaded
				// file.
				bmp = BitmapFactory.decodeFile(filePath);
				image.setScreenSize(OBLFriendViewImage.this, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), bmp);
				break;
			case OBLFriendViewImage.NO_SIZE_CARD:
				// The bar is left as it was and only the text reports the failure.
				showTextProgress.setText("没有足够的空间创建文件失败");
				break;
			case OBLFriendViewImage.DOWNLOAD_FAILER:
				showTextProgress.setText("异常导致下载失败，请重试");
				break;
			}
		}
	}
	/**
	 * Free bytes are block size times available blocks: for example, 4096 × 1000 = 4,096,000. The
	 * method returns -1 when the storage state check fails.
	 */
	public long getAvailableExternalMemorySize() {
		if ("mounted".endsWith(Environment.getExternalStorageState())) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return blockSize * availableBlocks;
		}
		return -1;
	}
	
	@Override  
	public boolean onTouchEvent(MotionEvent event) {// 重写OnTouchEvent方法  
		// A small state machine: a first finger starts a drag, and a second finger records the
		// start distance and switches to scaling. Release snaps back with backScale or backDrag.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.i("lin", "down");
				mode = DRAG;
				mStartX = event.getRawX();
				image.init(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Only DRAG moves are consumed here; SCALE moves fall through to the superclass.
				if (mode == SCALE) {
					image.zoom(event);
				}
				if (mode == DRAG) {
					image.drag(event);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.i("lin", "up");
				// Only after a scale is the mode reset to NULL; after a drag the mode stays DRAG
				// until the next down event.
				if (mode == SCALE) {
					image.backScale();
					mode = NULL;
				}else if (mode == DRAG) {
					image.backDrag();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.i("lin", "down1");
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				Log.i("lin", "down2");
				// The starting finger distance has to be recorded before zoom is called on later
				// moves.
				image.getOldDist(event);
				mode = SCALE;
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				Log.i("lin", "up2");
				break;
			}
		
			return super.onTouchEvent(event);
	}

	/**
	 * 计算x坐标差值
	 */
	private float calculate(float event,float mStartX) {
		// The horizontal offset from the start point: for example, 150 − 100 = 50.
		return event - mStartX;
	}
}
