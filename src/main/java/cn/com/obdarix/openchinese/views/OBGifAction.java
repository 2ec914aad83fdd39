/*
 * Single callback method taking a parse status flag and a frame index.
 */
package cn.com.obdarix.openchinese.views;

public interface OBGifAction{
	public void parseOk(boolean parseStatus,int frameIndex);
}
