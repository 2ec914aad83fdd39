/*
 * Serves face images taken from a TypedArray of drawables, one item per entry. A parallel String
 * array gives the text for each face through getItemString at the same position, so both arrays
 * must line up by index.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.obdarix.openchinese.R;

/**
 * ClassName: 表情列表数据适配器. <br/>
 */
public class OBLFaceListAdapter extends BaseAdapter {

    private Context mContext;

    private TypedArray mTypedArray;
    
    private String[] mIconString;

    /**
     * 创建一个新的实例 OBLFaceListAdapter.
     */
    public OBLFaceListAdapter(Context context, TypedArray imagestr, String[] iconString) {
        this.mContext = context;
        this.mTypedArray = imagestr;
        this.mIconString = iconString;
    }

    @Override
    public int getCount() {

        // The count comes only from the TypedArray, so the String array needs at least as many
        // entries, or getItemString throws for the last positions.
        return mTypedArray.length();
    }

    @Override
    public Object getItem(int position) {

        return mTypedArray.getDrawable(position);
    }
    
    public String getItemString(int position)
    {
        return mIconString[position];
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            
            convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_face_list_layout, null);
        }
        ImageView mImageView = (ImageView) convertView.findViewById(R.id.faceItemImage);
        // Each bind loads the drawable again from the TypedArray instead of reusing one.
        mImageView.setImageDrawable(mTypedArray.getDrawable(position));
        return convertView;
    }

}
