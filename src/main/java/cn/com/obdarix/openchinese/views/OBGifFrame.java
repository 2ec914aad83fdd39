/*
 * Holds one frame as either a bitmap or an image name, with its delay value and a link to the next
 * frame.
 */
package cn.com.obdarix.openchinese.views;

import android.graphics.Bitmap;

public class OBGifFrame {

	public OBGifFrame(Bitmap im,int del){
		image=im;
		delay=del;
	}
	
	public OBGifFrame(String imname, int del) {
		imageName = imname;
		delay = del;
	}
	
	public Bitmap image;
	
	public String imageName=null;
	
	public int delay;
	
	public OBGifFrame nextFrame=null;
}
