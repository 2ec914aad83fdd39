package cn.com.obdarix.openchinese.views.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of a homework, one question view each. The list is kept, so pages added to it later show
 * after notifyDataSetChanged().
 */
public class OBQuestionAdapter extends PagerAdapter {
	private ArrayList<View> mPages;

	public OBQuestionAdapter(ArrayList<View> pages) {
		this.mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPages.get(position);
		if (page.getParent() == null) {
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
