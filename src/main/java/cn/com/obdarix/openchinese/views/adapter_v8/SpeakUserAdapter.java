/*
 * Renders one row per SpeakListByUserID entry: avatar, name, a date whose format depends on its
 * year, content with emoji faces, an optional line about the original theme or the replied-to
 * speak, forward, comment and support counts, and a notice shown only on the current user's own
 * entries. getCount and getItem read the adapter's own List field, which setList can replace,
 * while getItemId and getPosition go through ArrayAdapter, which holds the list given to the
 * constructor. Content text passes through OBUtil.setNewTextContent, then OBEmojiManager, then
 * Html.fromHtml, with mFaceImageGetter turning each image source into a drawable. Row views are
 * cached through a ViewHolder stored in each view's tag.
 */
package cn.com.obdarix.openchinese.views.adapter_v8;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.theme.SpeakListByUserID;
import cn.com.obdarix.openchinese.utils.ImageUtil;
import cn.com.obdarix.openchinese.utils.OBEmojiManager;
import cn.com.obdarix.openchinese.utils.OBUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SpeakUserAdapter extends ArrayAdapter<SpeakListByUserID> {

	private Context mContext;
	/**
	 * Replaced by setList without notifying the list; the caller must call notifyDataSetChanged
	 * afterwards for the new rows to show.
	 */
	private List<SpeakListByUserID> List;
	private int mResource;
	public List<SpeakListByUserID> getList() {
		return List;
	}

	public void setList(List<SpeakListByUserID> list) {
		List = list;
	}

	public SpeakUserAdapter(Context context, int resource,
			int textViewResourceId, List<SpeakListByUserID> objects) {
		super(context, resource, textViewResourceId, objects);
		this.mContext = context;
		List = objects;
		mResource = resource;
	}

	@Override
	public int getCount() {

		return List.size();
	}

	@Override
	public SpeakListByUserID getItem(int position) {
		return List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public int getPosition(SpeakListByUserID item) {	
		// ArrayAdapter searches the list passed to the constructor, so after setList this position
		// can disagree with getItem.
		return super.getPosition(item);
	}

	/**
	 * Date(year, 0, 0) with day 0 of January rolls back to midnight on December 31 of the previous
	 * year, and getYear gives the year as the constructor expects it. The value is computed once,
	 * when the class loads, so it keeps that year for the life of the process.
	 */
	private static final Date standedDate = new Date(new Date().getYear(), 0, 0, 0, 0, 0);
	
	private View view = null;

	/**
	 * Each image source must parse as an integer resource ID, or parseInt throws; the drawable is
	 * drawn at half its intrinsic width and height, so a 64 by 64 face shows as 32 by 32.
	 */
	private Html.ImageGetter mFaceImageGetter  =	new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = OBUtil.getDrawable(mContext, Integer.parseInt(source));
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
					drawable.getIntrinsicHeight() / 2);
			return drawable;
		}
	}; 
			
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("speak_debug", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		view = convertView;
		final SpeakListByUserID rowData = getItem(position);

		// Only freshly inflated rows get a ViewHolder, so any recycled view handed back must be
		// one this adapter created and tagged.
		if (view == null) {
			LayoutInflater factory = LayoutInflater.from(mContext);
			convertView = factory.inflate(mResource, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		ImageView itemTag = holder.getItemTag();
		ImageUtil.getInstance(mContext).displayImage(itemTag, rowData.jSpeakerIcon);
		TextView itemName = holder.getItemName();
		itemName.setText(rowData.jSpeakerName);

		TextView itemDate = holder.getItemDate();
		if (rowData.jSpeakDateTime == null) {
			itemDate.setText("");
		} else {
			// Entries later than the cutoff omit the year: a post on March 5 of this year at 14:20
			// shows as 03-05 14:20, while one from last November shows the full yyyy-MM-dd
			// HH:mm:ss.
			if ( rowData.jSpeakDateTime.getTime() > standedDate.getTime()) {
				SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
				String dateString = f.format(rowData.jSpeakDateTime); 
				itemDate.setText(dateString);
			} else {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateString = f.format(rowData.jSpeakDateTime); 
				itemDate.setText(dateString);
			}
		}

		TextView itemContent = holder.getItemContent();
		// The same three-step conversion is reused for the theme and reply lines below.
		itemContent.setText(Html.fromHtml(OBEmojiManager.getInstance(mContext).parseEmojiFaceShowFromString(
				OBUtil.getInstance().setNewTextContent(rowData.jSpeakContent)),mFaceImageGetter,null));

		TextView itemOriginalContent = holder.getItemOriginal();
		// Hidden first because a recycled row may still show the line from an earlier entry; only
		// the matching branches below make it visible again.
		itemOriginalContent.setVisibility(View.GONE);
		if (rowData.jOriginalID != null && rowData.jSpeakLikeId != null)
		{
			// When both IDs are "0" the entry is shown against its theme; otherwise it is shown
			// against the speak it answers.
			if (rowData.jOriginalID.equals("0") && rowData.jSpeakLikeId.equals("0"))
			{
				// Theme states 4, 5, 7 and 9 show the red closed notice, state 2 shows the prefix
				// followed by the theme content, and any other state leaves the line hidden.
				if (rowData.jThemeState == 5 || rowData.jThemeState == 4 ||rowData.jThemeState == 9 || rowData.jThemeState == 7) {
					ColorStateList csl = mContext.getResources().getColorStateList(R.color.ob_group_theme_speak_red); 
					if (csl != null) {
						itemOriginalContent.setTextColor(csl);
					}
					itemOriginalContent.setVisibility(View.VISIBLE);
					itemOriginalContent.setText(mContext.getResources().getString(R.string.ob_Group_Speak_theme_close));
				} else if (rowData.jThemeState == 2){//原始主题
					// getColorStateList is checked for null, so the text keeps its current color
					// when none is returned.
					ColorStateList csl = mContext.getResources().getColorStateList(R.color.ob_group_theme_speak_normal); 
					if (csl != null) {
						itemOriginalContent.setTextColor(csl);
					}
					itemOriginalContent.setVisibility(View.VISIBLE);
					StringBuilder builder = new StringBuilder();
					builder.append(mContext.getResources().getString(R.string.ob_Group_Speak_About_Priex));
					builder.append(rowData.jThemeContent);
					String str = builder.toString();
					itemOriginalContent.setText(Html.fromHtml(OBEmojiManager.getInstance(mContext).parseEmojiFaceShowFromString(
							OBUtil.getInstance().setNewTextContent(str)),mFaceImageGetter,null));
				}
			} else {//评论回复
				// The first three tests read jOriginalState, while the fourth reads jThemeState;
				// any of them shows the red error string.
				if (rowData.jOriginalState == 5 || rowData.jOriginalState == 4 || rowData.jOriginalState == 9 || rowData.jThemeState == 7) {
					ColorStateList csl = mContext.getResources().getColorStateList(R.color.ob_group_theme_speak_red); 

					if (csl != null) {
						itemOriginalContent.setTextColor(csl);
					}
					itemOriginalContent.setVisibility(View.VISIBLE);
					itemOriginalContent.setText(mContext.getResources().getString(R.string.ob_string_Group_Speak_error));
				} else if (rowData.jOriginalState == 2){
					ColorStateList csl = mContext.getResources().getColorStateList(R.color.ob_group_theme_speak_normal);
					if (csl != null) {
						itemOriginalContent.setTextColor(csl);
					}
					itemOriginalContent.setVisibility(View.VISIBLE);
					
					StringBuilder builder = new StringBuilder();
					// Builds the quoted line as the original speaker's name, then the separator
					// string, then the original content.
					builder.append(rowData.jOriginalSpeakName);
					builder.append(mContext.getResources().getString(R.string.ob_string_Group_Speak_char));
					builder.append(rowData.jOriginalSpeakContent);
					String content = builder.toString();
					itemOriginalContent.setText(Html.fromHtml(OBEmojiManager.getInstance(mContext).parseEmojiFaceShowFromString(
							OBUtil.getInstance().setNewTextContent(content)),mFaceImageGetter,null));
								
				}
			}
		} else {
			itemOriginalContent.setVisibility(View.GONE);
		}

		TextView itemTransport = holder.getItem_transport();
		TextView itemSupport = holder.getItem_support();
		TextView itemReview = holder.getItem_review();

		// Each count is passed as text with its trimmed label for OBUtil to style.
		OBUtil.getInstance().setTextStyle(itemTransport,
				mContext.getResources()
				.getString(R.string.ob_string_Group_Forward).trim(), String.valueOf (rowData.jTranspondNum));
		OBUtil.getInstance().setTextStyle(itemReview,
				mContext.getResources()
				.getString(R.string.ob_string_Group_Comment).trim(), String.valueOf (rowData.jReviewNum));
		OBUtil.getInstance().setTextStyle(itemSupport,
				mContext.getResources()
				.getString(R.string.ob_string_favorite_about_me).trim(), String.valueOf (rowData.jSupportNum));
		TextView itemShowme = holder.getItme_show();
		// Hidden by default for the same recycling reason as the original line.
		itemShowme.setVisibility(View.GONE);
		// States 3 and 6 show the pause notice and states 4 and 7 show the shield notice, but only
		// on the current user's own entries.
		if (rowData.jSpeakState == 3 || rowData.jSpeakState == 6) {
			String jSpeakerID = rowData.jSpeakerID;
			OBMainApp main = (OBMainApp) mContext.getApplicationContext();
			// jSpeakerID and the app's currentUser must be non-null here, since both are
			// dereferenced without checks.
			if (jSpeakerID.equals(main.currentUser.userBaseID)) {
				ColorStateList csl = mContext.getResources().getColorStateList(R.color.ob_group_theme_speak_red);

				if (csl != null) {
					itemShowme.setTextColor(csl);
				}

				itemShowme.setVisibility(View.VISIBLE);
				itemShowme.setText(mContext.getResources().getString(R.string.ob_string_Group_Speak_Pause));
			}
		} else if (rowData.jSpeakState == 4 || rowData.jSpeakState == 7) {
			String jSpeakerID = rowData.jSpeakerID;
			OBMainApp main = (OBMainApp) mContext.getApplicationContext();
			if (jSpeakerID.equals(main.currentUser.userBaseID)) {
				ColorStateList csl = mContext.getResources().getColorStateList(R.color.ob_group_theme_speak_red); 

				if (csl != null) {
					itemShowme.setTextColor(csl);
				}

				itemShowme.setVisibility(View.VISIBLE);
				itemShowme.setText(mContext.getResources().getString(R.string.ob_string_Group_Speak_Shield));
			}
		} else {
			itemShowme.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Looks up each child view on first use and caches it, so a recycled row runs findViewById at
	 * most once per field.
	 */
	private class ViewHolder {
		private View mRow;

		private ImageView item_tag = null;
		private TextView item_name = null;
		private TextView item_date = null;
		private TextView item_content = null;
		private TextView item_original_content = null;
		private TextView item_support = null;
		private TextView item_review = null;
		private TextView item_transport = null;
		private TextView itme_show = null;

		public ViewHolder(View row) {
			mRow = row;
		}

		public ImageView getItemTag() {
			if (item_tag == null) {
				item_tag = (ImageView) mRow
						.findViewById(R.id.item_user_account_img);
			}
			return item_tag;
		}

		public TextView getItemName() {
			if (item_name == null) {
				item_name = (TextView) mRow
						.findViewById(R.id.item_user_acount_name);
			}

			return item_name;
		}

		public TextView getItemDate() {
			if (item_date == null) {
				item_date = (TextView) mRow
						.findViewById(R.id.item_user_acount_time);
			}

			return item_date;
		}

		public TextView getItemOriginal() {
			if (item_original_content == null) {
				item_original_content = (TextView) mRow
						.findViewById(R.id.item_user_original_theme);
			}

			return item_original_content;
		}

		public TextView getItemContent() {
			if (item_content == null) {
				item_content = (TextView) mRow
						.findViewById(R.id.item_user_content);
			}

			return item_content;
		}

		public TextView getItem_support() {
			if (item_support == null) {
				item_support = (TextView) mRow
						.findViewById(R.id.user_speak_comment_text3);
			}

			return item_support;
		}

		public TextView getItem_review() {
			if (item_review == null) {
				item_review = (TextView) mRow
						.findViewById(R.id.user_speak_comment_text2);
			}

			return item_review;
		}

		public TextView getItem_transport() {
			if (item_transport == null) {
				item_transport = (TextView) mRow
						.findViewById(R.id.user_speak_comment_text1);
			}

			return item_transport;
		}
		public TextView getItme_show() {
			if (itme_show == null) {
				itme_show = (TextView) mRow
						.findViewById(R.id.item_user_isolatate_speak);
			}

			return itme_show;
		}
	}
}
