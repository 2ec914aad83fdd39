/*
 * Resolves paths under the external storage root and does file work there: making directories and
 * files, listing, reading, writing and deleting, plus lazily built folders for pictures, downloads
 * and audio. The root path is taken once in the constructor, and every other method joins its
 * argument onto that stored prefix. Some methods check the live mount state again, while
 * isRootExist only reports what the constructor saw.
 */
package cn.com.obdarix.openchinese.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class OBSDCardFileUtil {
	/**
	 * Ends with "/" when storage was mounted at construction and stays null otherwise; it is set
	 * only in the constructor.
	 */
	private String SDCARD_ROOT_PATH = null;
	private String PIC_PATH = null;
	private String DOWNLOAD_PATH = null;
	private String AUDIO_PATH = null;
	
	public OBSDCardFileUtil(){
		// The mount state is read once here, so unmounting the card later does not change this
		// object's root.
		if(Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())){
			SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory()+"/";//----------获取sd卡的根目录------------
		}else{
			SDCARD_ROOT_PATH = null;
		}
	}
	
	/**
	 * 
	 * 判断SDCard是存在 [有SDCard：true 没有SDCard：false]
	 * 
	 * @return
	 */
	public boolean isSDCardExist() {
		// The null test below runs only after the state string has already matched, so the result
		// depends on the endsWith check.
		if (Environment.MEDIA_MOUNTED.endsWith(Environment
				.getExternalStorageState())) {
			if (Environment.getExternalStorageState() != null) {
				return true;
			}
			return false;
		}
		return false;
	}
	/**
	 * 在SDCard上创建目录
	 * 
	 * @param DirName 目录的相对路径
	 * @return File
	 */
	public File CreateDir(String DirName){
		File dir = new File(SDCARD_ROOT_PATH+DirName);
		// mkdir creates only the last path segment, so a missing parent leaves the directory
		// uncreated; the File is returned anyway.
		dir.mkdir();
		return dir;
	}
	
	
	/**
	 * 在SDCard上创建文件
	 * 
	 * @throws IOException
	 */
	public File CreateFile(String FileName) throws IOException {
		File file = new File(SDCARD_ROOT_PATH + FileName);
		file.createNewFile();// 创建文件
		return file;
	}
	
	
	/**
	 * 获取SDCard指定文件列表
	 */
	public File[] GetFileList(String path) {
		File[] files = null;
		if (Environment.MEDIA_MOUNTED.endsWith(Environment
				.getExternalStorageState())) {
			File sdCardFile = new File(SDCARD_ROOT_PATH + path);
			if (sdCardFile.exists()) {
				// listFiles gives null when the path is not a directory; null is also returned
				// when storage is unmounted or the path is missing.
				files = sdCardFile.listFiles();
			}
		}
		return files;
	}
	
	
	/**
	 * 判断SDCard上的文件或文件夹是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDCARD_ROOT_PATH + fileName);
		return file.exists();
	}

	/**
	 * 将字节数组里面的数据写入到SDCard中
	 */
	public void Write(String sdcardpath,String sdcardfileName,byte[] filebytes) throws IOException{
		// Nothing is written, and no error is raised, when storage is not mounted.
		if(Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())){
			File CardDir = new File(SDCARD_ROOT_PATH + sdcardpath);
			if(!CardDir.exists()){
				// Only one directory level is created, so nested paths need their parents to exist
				// already.
				CardDir.mkdir();//----------------目录不存在，那么新建之-------------
			}
			File SaveFile = new File(SDCARD_ROOT_PATH + sdcardpath, sdcardfileName);
			if(!SaveFile.exists()){
				SaveFile.createNewFile();//---------文件不存在，那么创建之-------------
			}
			// Opens without append, so any earlier content of the file is replaced by filebytes.
			FileOutputStream outStream = new FileOutputStream(SaveFile);
			try {
				outStream.write(filebytes);
			} finally {
				outStream.close();
			}
		}
	}
	
	public void Write(String sdcardpath,String sdcardfileName,String file) throws IOException{
		// Uses the platform default charset to turn the text into bytes.
		Write(sdcardpath,sdcardfileName,file.getBytes());
	}
	
	/**
	 * 从SDCard中读取文件，返回字节数组，如果需要，要用new String(byte)方法
	 */
	public byte[] Read(String fileName) throws IOException{
		File file = new File(SDCARD_ROOT_PATH + fileName);
		byte[] data = null;
		if(file != null){
			// A missing file makes this constructor throw FileNotFoundException, which is an
			// IOException.
			FileInputStream inStream = new FileInputStream(file);
			if(inStream!=null){
				try {
					// The buffer is sized from available(), and only one read call fills it.
					int len = inStream.available();
					data = new byte[len];
					inStream.read(data);
				} finally {
					inStream.close();
				}
			}
		}
		return data;
	}
	
	/**
	 * 获取SD卡中文件的绝对路径
	 * 
	 * @param relativeFilePath
	 * @return
	 */
	public String getFileFullPath(String relativeFilePath) {
		return SDCARD_ROOT_PATH + relativeFilePath;
	}
	
	
	/**
	 * 删除SDCard上的指定文件（或文件夹）
	 * 
	 * @throws IOException
	 */
	public boolean deleteFile(String fileName) throws IOException {
		File file = new File(SDCARD_ROOT_PATH + fileName);
		// Returns false when the file is missing or when it is a directory that is not empty.
		return file.delete();

	}

	public String getPIC_PATH() {
		if(PIC_PATH == null){
			// Built only on first access, so a value stored by setPIC_PATH is kept as given, with
			// no root prefix.
			PIC_PATH = SDCARD_ROOT_PATH+"/open_news/pic/";
		}
		return PIC_PATH;
	}

	public void setPIC_PATH(String pIC_PATH) {
		PIC_PATH = pIC_PATH;
	}
	
	/**
	 * 
	 * SDcard是否存在 [有SDcard：true 无SDcard：false]
	 * 
	 * @return
	 */
	public boolean isRootExist() {
		return SDCARD_ROOT_PATH == null ? false : true;
	}
	
	
	
	/**
	 * 
	 * 获取SDCard的可用容量大小，没有SDCard时返回-1
	 * 
	 * @return
	 */
	public long getAvailableExternalMemorySize() {
		long blockSize = -1;
		if (Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSizeLong = stat.getBlockSize();
			// 获得可用块的数量
			long blockCountLong = stat.getAvailableBlocks();
			// 可用容量大小为
			blockSize = blockCountLong * blockSizeLong;
		}
		return blockSize;

	}

	public String getDownloadPath() {
		if(DOWNLOAD_PATH == null){
			DOWNLOAD_PATH = SDCARD_ROOT_PATH+"openlearningbar"+"/"+"download"+"/";
		}
		return DOWNLOAD_PATH;
	}

	public void setDownloadPath(String downloadPath) {
		// Unlike setPIC_PATH, this prefixes the storage root to the given relative path.
		DOWNLOAD_PATH = SDCARD_ROOT_PATH+downloadPath;
	}

	public String getAudioPath() {
		if(AUDIO_PATH == null){
			AUDIO_PATH = SDCARD_ROOT_PATH+"open_news/audio/";
		}
		return AUDIO_PATH;
	}

	public void setAudioPath(String audioPath) {
		AUDIO_PATH = SDCARD_ROOT_PATH+audioPath;
	}
	
	/**
	 * Returns the full path of an already downloaded courseware file, or null when it is absent.
	 */
	public String checkDocCourseware(String name,int fileType,String fileUrl){
		String mName="";
		
		if(fileType==2){
			
			// For type 2, a name that already contains a dot is taken as complete.
			if(name.contains(".")){
				mName=name;
			}else {
				// Copies the extension from the last dot of the URL, so name "lesson" with
				// "files/a.pdf" becomes "lesson.pdf"; a URL with no dot makes substring throw.
				mName=name + fileUrl.substring(fileUrl.lastIndexOf("."),
						 fileUrl.length());
			}
		}else {
			
			mName=name + fileUrl.substring(fileUrl.lastIndexOf("."),
					 fileUrl.length());
		}
		// Always looks in the fixed download folder, not in DOWNLOAD_PATH, so setDownloadPath has
		// no effect here.
		File file  = new File(SDCARD_ROOT_PATH+"openlearningbar"+"/"+"download"+"/"+mName);
		
		if(file.exists()){
			return file.getPath();
		}
		
		
		return null;
	}
	
	
}
