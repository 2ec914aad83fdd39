/*
 * Single callback whose implementer loads data for a fragment, receiving an untyped listener
 * object.
 */
package cn.com.obdarix.openchinese.inteface;

public interface IFragmentDataLoadListener {
	// 主要是在挂载fragment的activit里实现获取数据的方法
	public void onFragmentDataLoad(final Object listener);
}
