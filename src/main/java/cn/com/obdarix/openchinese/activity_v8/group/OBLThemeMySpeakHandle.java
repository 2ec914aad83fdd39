/*
 * Shows a fixed menu of three entries about the user's own speaking activity and opens
 * OBLGroupSpeakAndCommentID for the chosen one. fillMySpeakData first rebuilds the three entries,
 * each with an id, an icon and a name. It then creates a fresh adapter over them and attaches it
 * to the list view. The private AboutItemAdapter draws each row with a recycled view and a
 * ViewHolder that looks up its icon and label only once.
 */
package cn.com.obdarix.openchinese.activity_v8.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.course.OBLCourseMainActivity;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发言处理类。 view元素处理和填充数据。
 */
public class OBLThemeMySpeakHandle implements AdapterView.OnItemClickListener {

	private OBLCourseMainActivity mActivity;
	private View mView;
	private ListView mListView;

	private AboutItemAdapter mAdapter;
	private ArrayList<AboutCat> mAboutCat;

	public OBLThemeMySpeakHandle(Activity activity) {
		this.mActivity = (OBLCourseMainActivity) activity;
		this.mView = mActivity.getLayoutInflater().inflate(
				R.layout.group_theme_myspeak_layout, null);
		initView();

	}

	public View findView() {
		return mView;
	}

	private void initView() {
		mListView = (ListView) mView.findViewById(R.id.group_myspeak_list);
	}

	// 填充我的发言数据
	public void fillMySpeakData() {
		// Order matters: the entries must exist before setHomewordData hands mAboutCat to a new
		// adapter.
		bornAboutData();
		setHomewordData();

	}



	public void bornAboutData() {

		// Reuses and clears the list when it is present, so calling this again still yields three
		// entries rather than six.
		if (mAboutCat != null) {
			mAboutCat.clear();
		} else {
			mAboutCat = new ArrayList<AboutCat>();
		}
		
		
		AboutCat item1 = new AboutCat();
		
		// Ids 1, 2 and 3 are what the next screen receives as its type extra.
		item1.aboutCatId = 1;
		item1.aboutCatDraw = R.drawable.img_speak_detail_forward_press;
		item1.aboutCatName = OBUtil.getString(mActivity, R.string.ob_speak_uap);
		mAboutCat.add(item1);


		AboutCat item2 = new AboutCat();
		
		item2.aboutCatId = 2;
		item2.aboutCatDraw = R.drawable.img_speak_detail_comment_press;
		item2.aboutCatName = OBUtil.getString(mActivity, R.string.ob_speak_tpn);
		mAboutCat.add(item2);

		AboutCat item3 = new AboutCat();
		item3.aboutCatId = 3;
		item3.aboutCatDraw = R.drawable.img_speak_detail_favorite_press;
		item3.aboutCatName = OBUtil.getString(mActivity, R.string.ob_speak_umr);
		mAboutCat.add(item3);

	}

	public void setHomewordData() {
		// A new adapter is built on each fill over the current mAboutCat list. Row text and icons
		// are set in the overridden getView.
		mAdapter = new AboutItemAdapter(mActivity, R.layout.group_about_me_cat,
				R.id.about_me_cat_name, mAboutCat);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	// 条目点击跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter la = parent.getAdapter();
		// The row's entry is read from the adapter at the tapped position, and only its id is
		// passed on, as the int extra type.
		AboutCat curCat = (AboutCat) la.getItem(position);
		Intent i = new Intent(mActivity, OBLGroupSpeakAndCommentID.class); 
		i.putExtra("type", curCat.aboutCatId);
		mActivity.startActivity(i);
	}

	/**
	 * One menu entry: a drawable resource for the icon, the id sent to the next screen, and the
	 * display name.
	 */
	class AboutCat {
		public int aboutCatDraw;
		public int aboutCatId;
		public  String aboutCatName;
	}

	private class AboutItemAdapter extends ArrayAdapter<AboutCat> {

		private List<AboutCat> List;
		private View view = null;
		private int mResource;
		private Context mContext;

		public AboutItemAdapter(Context context, int resource,
				int textViewResourceId, List<AboutCat> objects) {
			super(context, resource, textViewResourceId, objects);
			mContext = context;
			mResource = resource;
			List = objects;

		}

		@Override
		public int getCount() {
			// Count and item lookups read the same list that was given to the ArrayAdapter
			// constructor.
			return List.size();
		}

		@Override
		public AboutCat getItem(int position) {
			return List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public int getPosition(AboutCat item) {
			return super.getPosition(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is copied to the field view and tested there, so a recycled row skips
			// inflation and reuses the holder stored in its tag.
			this.view = convertView;
			AboutCat rowData = getItem(position);
			ViewHolder holder = null;
			if (view == null) {
				// Only new rows are inflated, with no parent, and each gets a ViewHolder attached
				// as its tag.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.group_about_me_cat, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();

			ImageView speakTag = holder.getAboutTag(); 
			speakTag.setImageResource(rowData.aboutCatDraw);

			TextView speakName = holder.getAboutName();
			speakName.setText(rowData.aboutCatName);

			return convertView;
		}

		/**
		 * Caches the row's icon and label views, finding each one only on its first request.
		 */
		private class ViewHolder {
			public ViewHolder(View row) {
				mRow = row;
			}

			private View mRow;
			private ImageView about_tag = null;
			private TextView about_name = null;

			public ImageView getAboutTag() {
				if (about_tag == null) {
					about_tag = (ImageView) mRow.findViewById(R.id.about_me_cat_pic);
				}
				return about_tag;
			}

			public TextView getAboutName() {
				if (about_name == null) {
					about_name = (TextView) mRow.findViewById(R.id.about_me_cat_name);
				}
				return about_name;
			}

		}
	}

}
