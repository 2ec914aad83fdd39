/*
 * Single-method callback that is handed the string key of a slide-character event.
 */
package cn.com.obdarix.openchinese.inteface;

public interface IOnSlideCharListener {
	public void onSlideChar(String key);
}
