/*
 * Parameterless callback that a list's scroll handling fires to request more data.
 */
package cn.com.obdarix.openchinese.inteface;

public interface IScrollLoadListener {
	public void onListViewScrollLoadingData();
}
