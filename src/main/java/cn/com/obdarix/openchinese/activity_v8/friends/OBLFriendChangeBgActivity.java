/*
 * Lets the user choose a friend-page background from an array resource. The chosen index is saved
 * in shared preferences under "frinedbg". findView loads every drawable plus a boolean array that
 * marks only the saved index. A click saves the new position and re-marks the array. The adapter
 * holds the same array reference, so it sees the changes directly when notifyDataSetChanged
 * redraws it.
 */
package cn.com.obdarix.openchinese.activity_v8.friends;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLServiceMainActivity;
import cn.com.obdarix.openchinese.utils.OBSharedPreferences;

import java.util.ArrayList;

/**
 * @ClassName:     OBLFriendChangeBgActivity
 * @Description:   好友-更换背景图像类
 */
public class OBLFriendChangeBgActivity extends OBLServiceMainActivity implements OnItemClickListener {

    private ListView          mListView;
    private TypedArray        mBgTypedArray;
    private ArrayList<Drawable> mDrawables;
    private FriendBgAdapter   mFriendBgAdapter;
    /**
     * Index-aligned with mDrawables; at most one entry is true.
     */
    private boolean[]         isSelecteds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClassName(this);
        setTitleBarContentView(R.layout.friend_change_bg);
        setActionBarTitle(R.string.ob_string_friend_change_bg_title);
        findView();

    }
    
    private void findView(){
        mBgTypedArray = getResources().obtainTypedArray(R.array.ob_friend_bg_array);
        // If the stored index is outside 0..length-1, the loop below marks no item.
        int i = OBSharedPreferences.getInstance(this).getIntValue("frinedbg");
        mDrawables = new ArrayList<Drawable>();
        isSelecteds = new boolean[mBgTypedArray.length()];
        for(int j = 0;j<mBgTypedArray.length();j++){
            mDrawables.add(mBgTypedArray.getDrawable(j));
            if(i == j){
                isSelecteds[j] = true;
            }else{
                isSelecteds[j] = false;
            }
        }
        // Recycled only after every drawable has been read into mDrawables.
        mBgTypedArray.recycle();
        
        mListView = (ListView)findViewById(R.id.FriendBgListView);
        mFriendBgAdapter = new FriendBgAdapter(this,mDrawables);
        // This must be set before the list draws, because getView indexes mIsSelecteds; it is the
        // same array that onItemClick updates.
        mFriendBgAdapter.setSelectArray(isSelecteds);
        mListView.setAdapter(mFriendBgAdapter);
        mListView.setOnItemClickListener(this);
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The choice is saved at once on click, with no separate confirm step.
        OBSharedPreferences.getInstance(this).putIntValue("frinedbg", position);
        for(int i =0;i<isSelecteds.length;i++){
            if(i == position){
                isSelecteds[i] = true;
            }else{
                isSelecteds[i] = false;
            }
        }
        mFriendBgAdapter.notifyDataSetChanged();
    }
    
    /**
     * Row adapter over the background drawables; the selection mark comes from the shared boolean
     * array.
     */
    private class FriendBgAdapter extends BaseAdapter{
        private ArrayList<Drawable> mDrawables;
        private Context mContext;
        private boolean[] mIsSelecteds;
        public FriendBgAdapter(Context context,ArrayList<Drawable> objects){
            this.mContext = context;
            this.mDrawables = objects;
        }
        
        public void setSelectArray(boolean[] isSelecteds){
           this.mIsSelecteds = isSelecteds;
        }
        
        @Override
        public int getCount() {
            return mDrawables.size();
        }

        @Override
        public Object getItem(int position) {
            return mDrawables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Both the image and the mark visibility are set on every
            // call, so a reused row never keeps an old mark.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_change_bg_item, null);
            }
            Drawable drawable = mDrawables.get(position);
            final ImageView imageView = (ImageView)convertView.findViewById(R.id.FriendBgListItem);
            final ImageView  selectImageView = (ImageView)convertView.findViewById(R.id.bgSelectedImage);
            imageView.setBackgroundDrawable(drawable);
            if(mIsSelecteds[position]){
                selectImageView.setVisibility(View.VISIBLE);
            }else{
                selectImageView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
