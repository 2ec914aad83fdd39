/*
 * Parameterless callback that implementers use to refresh a view on demand.
 */
package cn.com.obdarix.openchinese.inteface;

public interface ISUpdateViewListener {

	public void onUpdateViewListener();

}
