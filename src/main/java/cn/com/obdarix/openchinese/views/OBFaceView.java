/*
 * Builds a face picker with a grid for the current category above a row of category tabs, one tab
 * per entry of EMOJI_ARRAYS. init inflates the layout, creates one OBLFaceListAdapter and one tab
 * for each category, then selects category 0. A tab click goes through onClick to showCategory,
 * which swaps the tab icons and the grid's adapter. A tap on the grid reads the drawable and its
 * string from the adapter of mCurrentCategory and passes both to the listener set with
 * setFaceItemClickListener.
 */
package cn.com.obdarix.openchinese.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.views.adapter.OBLFaceListAdapter;

/**
 * 表情选择面板：上方为当前分类的表情网格，下方为分类标签
 */
public class OBFaceView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

	public interface OnFaceListClickListener {
		/**
		 * @param drawable 表情图片
		 * @param unicode 表情的十六进制unicode，如 "1f604"
		 */
		public void onFaceClick(Drawable drawable, String unicode);
	}

	/** 分类顺序与 ob_face_category_norml / ob_face_category_selected 一致 */
	private static final int[] EMOJI_ARRAYS = { R.array.emoji_Faces, R.array.emoji_Nature, R.array.emoji_Human,
			R.array.emoji_Foods, R.array.emoji_Activities, R.array.emoji_Artifacts, R.array.emoji_Concepts };
	/**
	 * Paired with EMOJI_ARRAYS by index, and the two must have the same length, because init reads
	 * entry i of each for category i.
	 */
	private static final int[] STRING_ARRAYS = { R.array.String_Faces, R.array.String_Nature, R.array.String_Human,
			R.array.String_Foods, R.array.String_Activities, R.array.String_Artifacts, R.array.String_Concepts };

	private GridView mGridView;
	private LinearLayout mCategoryLayout;
	private ImageView[] mCategoryIcons;
	private OBLFaceListAdapter[] mAdapters;
	private TypedArray mNormalIcons;
	private TypedArray mSelectedIcons;
	/**
	 * -1 means no category is shown yet, so the first showCategory(0) neither returns early nor
	 * resets a previous tab.
	 */
	private int mCurrentCategory = -1;
	private OnFaceListClickListener mListener;

	public OBFaceView(Context context) {
		super(context);
		init(context);
	}

	public OBFaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.friend_face_image_layout, this, true);
		mGridView = (GridView) findViewById(R.id.face_img_gridview);
		mCategoryLayout = (LinearLayout) findViewById(R.id.faceCategoryLayout);
		mGridView.setOnItemClickListener(this);

		Resources res = context.getResources();
		mNormalIcons = res.obtainTypedArray(R.array.ob_face_category_norml);
		mSelectedIcons = res.obtainTypedArray(R.array.ob_face_category_selected);
		mAdapters = new OBLFaceListAdapter[EMOJI_ARRAYS.length];
		mCategoryIcons = new ImageView[EMOJI_ARRAYS.length];
		int width = res.getDimensionPixelSize(R.dimen.ob_friend_face_catgory_width);
		for (int i = 0; i < EMOJI_ARRAYS.length; i++) {
			// Each adapter gets the drawables and the matching strings for one category, so grid
			// position p maps to both.
			mAdapters[i] = new OBLFaceListAdapter(context, res.obtainTypedArray(EMOJI_ARRAYS[i]),
					res.getStringArray(STRING_ARRAYS[i]));
			View item = inflater.inflate(R.layout.friend_face_category_layout, null);
			ImageView icon = (ImageView) item.findViewById(R.id.face_category_icon);
			icon.setImageDrawable(mNormalIcons.getDrawable(i));
			mCategoryIcons[i] = icon;
			// The tab index is kept as the tag, and onClick casts it back to Integer to pick the
			// category.
			item.setTag(i);
			item.setOnClickListener(this);
			// Tabs get a fixed pixel width from the dimension resource and fill the height of the
			// row.
			mCategoryLayout.addView(item, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		}
		showCategory(0);
	}

	public void setFaceItemClickListener(OnFaceListClickListener listener) {
		mListener = listener;
	}

	/**
	 * 显示指定分类的表情
	 */
	private void showCategory(int index) {
		// Picking the tab already shown does nothing, so the same adapter is not set again.
		if (index == mCurrentCategory) {
			return;
		}
		// The old tab gets its normal icon back and its parent view loses the selected state
		// before the new tab is marked.
		if (mCurrentCategory >= 0) {
			mCategoryIcons[mCurrentCategory].setImageDrawable(mNormalIcons.getDrawable(mCurrentCategory));
			((View) mCategoryIcons[mCurrentCategory].getParent()).setSelected(false);
		}
		mCurrentCategory = index;
		mCategoryIcons[index].setImageDrawable(mSelectedIcons.getDrawable(index));
		((View) mCategoryIcons[index].getParent()).setSelected(true);
		mGridView.setAdapter(mAdapters[index]);
	}

	@Override
	public void onClick(View v) {
		showCategory((Integer) v.getTag());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			// mCurrentCategory always names the adapter the grid is showing, because showCategory
			// sets both together.
			OBLFaceListAdapter adapter = mAdapters[mCurrentCategory];
			mListener.onFaceClick((Drawable) adapter.getItem(position), adapter.getItemString(position));
		}
	}
}
