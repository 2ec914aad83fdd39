/*
 * Shows a friend's visit history, with one row per FriendVisit holding the visitor's name and
 * icon. The constructor takes the list and keeps the reference, and the list view reads it through
 * getCount, getItem and getView. getView reuses a recycled row when one is given, looks up the two
 * child views by id, sets the name, and hands the icon view to ImageUtil together with the
 * visitor's icon value and id.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.friend.FriendVisit;
import cn.com.obdarix.openchinese.utils.ImageUtil;

import java.util.ArrayList;

public class OBFriendsVisitHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FriendVisit> mFriendVisits;
    
    public OBFriendsVisitHistoryAdapter(Context context, ArrayList<FriendVisit> friendVisits){
        this.mContext=context;
        this.mFriendVisits=friendVisits;
    }

    @Override
    public int getCount() {
        return mFriendVisits.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendVisits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            // Inflated with a null parent, so the list assigns the row's layout parameters.
            convertView=LayoutInflater.from(mContext).inflate(R.layout.friends_visit_history_item, null);
        }
        FriendVisit friendVisit=mFriendVisits.get(position);
        ImageView icon=(ImageView)convertView.findViewById(R.id.visitorIcon);
        TextView name=(TextView)convertView.findViewById(R.id.visitorName);
        name.setText(friendVisit.getmFriendName());    
        // Runs on every bind, including recycled rows, so each row requests the icon of its
        // current visitor. The visitor's numeric id is passed as a string.
        ImageUtil.getInstance(mContext).setUserIconImage(icon, friendVisit.getmFriendIcon(), String.valueOf(friendVisit.getmFriendID()));
        return convertView;
    }
}
