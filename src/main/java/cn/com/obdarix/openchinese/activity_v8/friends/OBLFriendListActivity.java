/*
 * Shows the signed-in user's friends in a list sorted by pinyin, with a letter index bar, a live
 * name filter and click-through to another screen. The service answers initLoadData in
 * receiveResponse, which gives each friend a pinyin sortKey via getPinYin and sorts the list with
 * a China-locale collator. handleListViewTitle then marks the first friend under each index letter
 * and records its row in mCharPostionMap, which onSlideChar uses to jump the list. Typing switches
 * from the full list to a second, filtered list; clearing the text or pressing back switches back.
 * The "flag" extra decides whether a tapped friend opens a private chat or that friend's home
 * page.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.bean.friend.FriendItem;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.dataresponse.GetFriendListResponse;
import cn.com.obdarix.openchinese.inteface.IOnSlideCharListener;
import cn.com.obdarix.openchinese.utils.Constants;
import cn.com.obdarix.openchinese.utils.HanziToPinyin;
import cn.com.obdarix.openchinese.utils.HanziToPinyin.Token;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.TaskType;
import cn.com.obdarix.openchinese.views.OBFriendCharListView;
import cn.com.obdarix.openchinese.views.adapter.OBLFriendListAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class OBLFriendListActivity extends OBLServiceMainActivity implements IOnSlideCharListener,TextWatcher, AdapterView.OnItemClickListener{

	/**
	 * Holds the loaded friends in sorted order and is the source for searches; after a load,
	 * mAllFriends points at this same list object.
	 */
	private ArrayList<FriendItem> friends;
	private Button mButtonFindFriend;
	private ListView mSearchList;
	private OBLFriendListAdapter mListAdapter;
	private TextView mSearchText;
	private ArrayList<FriendItem> mAllFriends;
	private EditText mSearchEdit;
	private ListView mSiftListView;
	private TextView mSiftNumberText;
	private OBLFriendListAdapter mSiftAdapter;
	private View mAllFriendView;
	private View mSiftFriendView;
	private OBFriendCharListView mFCharListView;
	/**
	 * True when the activity was started with the "send_message" flag, so a tapped friend opens a
	 * chat instead of a home page.
	 */
	private boolean isSendMsg;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setClassName(this);
		setTitleBarContentView(R.layout.friend_list_layout);
		setActionBarTitle(R.string.ob_string_friend_myfriend);
		setActionBarBg(OBUtil.getDrawable(this, R.drawable.img_actionbar_background));
		setReLoading(true);
		getIntentData();
		initView();	
		
	}
	
	private void getIntentData(){
		String flag=getIntent().getStringExtra("flag");
		if("send_message".equals(flag)){
			isSendMsg=true;
		}
		// The add-friend action item is added whatever the flag; its id is matched in
		// onSelectMenuItemClick.
		addActionMenuItem(ADD_FRIEND_ID, R.drawable.img_friend_add_icon_norml);
	}
	

	
	private void initView(){
		
		mSearchEdit = (EditText) findViewById(R.id.searchEdit);
		mSearchText = (TextView) findViewById(R.id.contactText);
		mSearchList = (ListView) findViewById(R.id.contactListView);
		mSiftListView = (ListView) findViewById(R.id.siftListView);
		mSiftNumberText = (TextView) findViewById(R.id.siftFriendNumberText);
		mAllFriendView = findViewById(R.id.allListMianView);
		mSiftFriendView = findViewById(R.id.siftListMainView);
		mFCharListView = (OBFriendCharListView) findViewById(R.id.charListView);
		mFCharListView.setmOnSlideCharListener(this);
		mSearchEdit.addTextChangedListener(this);
		mSearchEdit.setHint(OBUtil.getSearchTextDrawableString(this, OBUtil.getString(this,R.string.ob_string_friend_search)));
		mSearchList.setOnItemClickListener(this);
		mSiftListView.setOnItemClickListener(this);
		// Both lists start empty, so a search typed before the response arrives simply finds
		// nothing.
		friends=new ArrayList<FriendItem>();
		mAllFriends=new ArrayList<FriendItem>();
	}
	

	@Override
	public void onSelectMenuItemClick(View v) {
		super.onSelectMenuItemClick(v);
		if(v.getId()==ADD_FRIEND_ID){
			Intent i=new Intent(this,OBLFindFriendActivity.class);
			startActivity(i);
		}
	}
	
	
	
	@Override
	public void initLoadData() {
		super.initLoadData();
		showLoadingProgress(this, R.string.ob_loading_tips);
		// The reply arrives later in receiveResponse with TaskType.Get_Friend_List.
		mService.getFriendListByUserId(OBLFriendListActivity.class,getBaseUserID());
	}
	@Override
	public void receiveResponse(Intent intent, TaskType taskType, String responseType,BusinessResponse response) {
		super.receiveResponse(intent, taskType, responseType, response);
		if(taskType==TaskType.Get_Friend_List){
			GetFriendListResponse listResponse = (GetFriendListResponse) response;
			ArrayList<FriendItem> friend=listResponse.getFriendList();
			if(friends==null){
				return;
			}
			// Clearing before refilling makes a reload replace the previous result rather than
			// append to it.
			friends.clear();
			
			for (int i = 0; i < friend.size(); i++) {
				FriendItem it=friend.get(i);
				friends.add(getPinYin(it));
			}
			// Sorting must come before handleListViewTitle, because the rows it records assume the
			// final order.
			Collections.sort(friends, new PinYinComparator());
			
			handleListViewTitle();
			mAllFriends=friends;
			mListAdapter = new OBLFriendListAdapter(this,mAllFriends);
			mSearchList.setAdapter(mListAdapter);
		}
	}
	
	/**
	 * Maps an index letter to the row of the first friend whose sortKey starts with it; letters
	 * with no friend have no entry.
	 */
	private HashMap<String, Integer> mCharPostionMap=new HashMap<String, Integer>();
	/**
	 * Scans each letter of Constants.CHAR_ARRAY over the whole list, setting firstKey on every
	 * match but isFirstIndex and a map entry only on the first. Since the list is sorted by
	 * sortKey, that first match is the top of the letter's block; e.g. sorted keys "Aa", "Ab",
	 * "Ba" give A→0 and B→2. Because lastFirstChar is compared with the current letter, each
	 * letter records at most one row.
	 */
	private void handleListViewTitle() {
		String lastFirstChar = "";
		mCharPostionMap.clear();
		final String mItemFirstChar[] = Constants.CHAR_ARRAY;
		for (int j = 0; j < mItemFirstChar.length; j++) {
			String firstChar = mItemFirstChar[j];
			for (int i = 0; i < friends.size(); i++) {
				FriendItem item = friends.get(i);
				if(item.sortKey.startsWith(firstChar)){
					item.firstKey = firstChar;
					if (!lastFirstChar.equals(firstChar)) {
						mCharPostionMap.put(firstChar, i);
						item.isFirstIndex = true;
						lastFirstChar = firstChar;
					}
				}
			}
		}
	}
	
	/**
	 * Orders friends by sortKey with the Collator for Locale.CHINA rather than plain
	 * String.compareTo.
	 */
	private class PinYinComparator implements Comparator {  
        
		  
		  
		Collator collator=Collator.getInstance(Locale.CHINA);
	        
	    public int compare(Object o1, Object o2) {  
	  
	    	
	    	FriendItem ch1 = (FriendItem) o1;  
	    	FriendItem ch2 = (FriendItem) o2;  
	        
	    	return collator.compare(ch1.getSortKey(), ch2.getSortKey());
	    }  
	  
	} 
	
	/**
	 * Builds sortKey as firstKey followed by each token's pinyin for PINYIN tokens, or its source
	 * text for every other type, and returns the same object it was given. When the first token is
	 * Latin, firstKey becomes "#" before concatenation, so a name like "Tom" gets the key "#Tom".
	 * A null or empty token list leaves the item untouched.
	 */
	public FriendItem getPinYin(FriendItem hanzi){
		ArrayList<Token> tokens =HanziToPinyin.getInstance().get(hanzi.getmUserName());
		if(tokens!=null && tokens.size()>0){
			StringBuilder sb=new StringBuilder();
			for (int i = 0; i < tokens.size(); i++) {
				Token token=tokens.get(i);
				if(Token.PINYIN == token.type){
					sb.append(token.target);
				}else if(Token.UNKNOWN == token.type){
					sb.append(token.source);
				}else if(Token.LATIN == token.type){
					if(i==0){
						hanzi.firstKey="#";
					}
					sb.append(token.source);
				}else{
					sb.append(token.source);
				}
			}
			hanzi.sortKey=hanzi.firstKey.concat(sb.toString());
			return hanzi;
		}else{
			return hanzi;
		}
	}
	
	
	/**
	 * Returns the friends whose user name contains value as a case-sensitive substring, in list
	 * order; matching uses the displayed name, not the pinyin sortKey.
	 */
	public ArrayList<FriendItem> searchFriendByString(String value){
		ArrayList<FriendItem> mSiftFriend=new ArrayList<FriendItem>();
		for (int i = 0; i < friends.size(); i++) {
			FriendItem item=friends.get(i);
			if(item.getmUserName().contains(value)){
				mSiftFriend.add(item);
			}
		}
		return mSiftFriend;
	}

	@Override
	public void onSlideChar(String str) {
			// Letters with no friend are ignored, so sliding over them leaves the list where it
			// is.
			if(mCharPostionMap.containsKey(str)){
				int position=mCharPostionMap.get(str);
				mSearchList.setSelection(position);
			}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any non-empty text rebuilds the filtered adapter on every keystroke; empty text only
		// swaps the views back and shows the full list without reloading it.
		if(!"".equals(s.toString())){
			mSiftFriendView.setVisibility(View.VISIBLE);
			mAllFriendView.setVisibility(View.GONE);
			ArrayList<FriendItem> siftFriends=searchFriendByString(s.toString());
			mSiftNumberText.setText(OBUtil.getString(this,R.string.ob_string_friend_sift_number, siftFriends.size()));
			mSiftAdapter=new OBLFriendListAdapter(this, siftFriends);
			mSiftAdapter.isSearchResult(true);
			mSiftListView.setAdapter(mSiftAdapter);
		}else{
			mSiftFriendView.setVisibility(View.GONE);
			mAllFriendView.setVisibility(View.VISIBLE);
		}		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while filtered results are shown clears the search, and onTextChanged then restores
		// the full list; the event is consumed so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mSiftFriendView.getVisibility() == View.VISIBLE) {
			mSearchEdit.setText("");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static final int ADD_FRIEND_ID=100111;
	@Override
	public void onItemClick(AdapterView<?> parent, View pview, int position, long id) {
		// The item is read from the clicked list's own adapter, so one handler serves both the
		// full and the filtered list.
		Adapter adapter = parent.getAdapter();
		FriendItem item = (FriendItem) adapter.getItem(position);
		if(isSendMsg){
			Intent i=new Intent();
			i.setClass(this, OBLFriendPrivateLetterChatActivity.class);
			i.putExtra("friendName", item.getmUserName());
			// The session id is the own user id, a dot, then the friend's id; e.g. user 12 and
			// friend 34 give "12.34".
			i.putExtra("sessionId", new StringBuilder().append(getBaseUserID()).append(".").append(item.getmUserID()).toString());
			i.putExtra("friendicon", item.getmUserIcon());
			startActivity(i);
		}else {
			Intent i = new Intent();
			i.setClass(this, OBLFriendHomePageActivity.class);
			i.putExtra("FriendID", String.valueOf(item.getmUserID()));
			startActivity(i);
		}
		

	
	}
	
	
	
}
