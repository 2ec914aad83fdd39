/*
 * Builds a custom dialog whose whole view is inflated once in the constructor, so the setters can
 * fill in the title, icon, message, buttons or a single-choice list before the dialog is shown.
 * onCreate then removes the platform title bar and installs that view. Choosing a list hides the
 * message text and installs an inner adapter that keeps one checked flag per row. Row clicks come
 * back to the dialog itself, which moves the check, refreshes the rows, may cancel, and then
 * forwards the click to the caller's listener. getSingleChoiceItem reads the same flags, so a list
 * has to be set first.
 */
package cn.com.obdarix.openchinese.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;

/**
 * 自定义的Dialog
 * 
 */
public class OBCustomDiaolog extends Dialog implements android.content.DialogInterface,
        AdapterView.OnItemClickListener
{

    private View            mView;
    private TextView        mTitleView;
    private TextView        mMessageView;
    private ImageView       mIconView;
    private Button          mCancalBtn;
    private Button          mOKBtn;
    private Button          mOtherBtn;
    private ListView        mItemList;
    private Context         mContext;
    /**
     * Caller's row listener; onItemClick forwards every row click to it after updating the
     * selection, so it has to be set through setSingleChoiceItem before any row is clicked.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * When false, a row click cancels the dialog; only the four-argument setSingleChoiceItem
     * changes it, so it starts out false.
     */
    private boolean         isShowItem;
    /**
     * Null until setSingleChoiceItem runs; onItemClick and getSingleChoiceItem both read it.
     */
    private DialogSingleAdapter mDialogSingleAdapter;


    public OBCustomDiaolog(Context context, boolean cancelable,
            android.content.DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        initDialog(context);
    }

    public OBCustomDiaolog(Context context, int theme)
    {
        super(context, theme);
        initDialog(context);
    }

    public OBCustomDiaolog(Context context)
    {
        super(context);
        initDialog(context);
    }

    private void initDialog(Context context)
    {
        mContext = context;
        // Inflated without a parent here rather than in onCreate, so the setters can reach the
        // child views before show(); setContentView attaches it later.
        mView = getLayoutInflater().inflate(R.layout.ob_dialog_view, null);

        mTitleView = (TextView)mView.findViewById(R.id.titleMessage);
        mIconView = (ImageView)mView.findViewById(R.id.icon);
        mMessageView = (TextView)mView.findViewById(R.id.messageText);
        mItemList = (ListView)mView.findViewById(R.id.itemList);

        mCancalBtn = (Button)mView.findViewById(R.id.cancalBtn);
        mOKBtn = (Button)mView.findViewById(R.id.OKBtn);
        mOtherBtn = (Button)mView.findViewById(R.id.otherBtn);
        // The dialog handles row clicks itself so it can move the checked row before calling the
        // caller's listener.
        mItemList.setOnItemClickListener(this);

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature has to be requested before setContentView, or the window raises an
        // error.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                R.drawable.ob_course_notice_adjunct_dialog_transparent);
        super.onCreate(savedInstanceState);
        this.setContentView(mView);
    }

    /*
     * 
     * 设置title的值
     */
    public void setTitle(String title)
    {
        mTitleView.setText(title);
    }

    /*
     * 设置Icon的值
     */
    public void setIcon(Drawable icon)
    {
        mIconView.setImageDrawable(icon);
    }
    
    public void setIcon(int ResId)
    {
        mIconView.setImageDrawable(getContext().getResources().getDrawable(ResId));
    }

    /*
     * 设置message的值
     */
    public void setMessage(String message)
    {
        mMessageView.setText(message);
    }
    
    public void setHtmlMessage(String text)
    {
        mMessageView.setText(android.text.Html.fromHtml(text));
    }

    public void setTextSize(int size){
        // TextView.setTextSize(float) reads the value as scaled pixels, so 16 means 16sp.
        mMessageView.setTextSize(size);
    }
    
    /*
     * 设置 setSingleChoiceItem的值
     */
    public void setSingleChoiceItem(String[] message, int position,AdapterView.OnItemClickListener listener)
    {
        // This form leaves isShowItem unchanged, so on a new dialog it stays false and a row click
        // still cancels the dialog even though the radio buttons are shown.
        mDialogSingleAdapter = new DialogSingleAdapter(message, mContext, position);
        mItemList.setVisibility(View.VISIBLE);
        // The message view is hidden whenever a list is set, so a later setMessage changes text
        // that is not visible.
        mMessageView.setVisibility(View.GONE);
        mItemList.setAdapter(mDialogSingleAdapter);
        this.mOnItemClickListener = listener;

    }
    
    

    public void setSingleChoiceItem(String[] message, int position,
            AdapterView.OnItemClickListener listener, boolean isShow)
    {
        // Kept on the dialog as well as in the adapter: the adapter uses it to show or hide radio
        // buttons, and onItemClick uses it to decide whether to cancel.
        isShowItem = isShow;
        mDialogSingleAdapter = new DialogSingleAdapter(message, mContext, position, isShow);
        mItemList.setVisibility(View.VISIBLE);
        mMessageView.setVisibility(View.GONE);
        mItemList.setAdapter(mDialogSingleAdapter);
        this.mOnItemClickListener = listener;

    }

    /**
     * Returns the checked row's position in the list, or -1 when nothing is checked.
     */
    public int getSingleChoiceItem()
    {
        boolean[] selected = mDialogSingleAdapter.mSelected;
        // Scans the flags in order; setSelectedItem leaves at most one true, so {false, true,
        // false} gives 1, and an out-of-range start position leaves all false and gives -1.
        for (int i = 0; i < selected.length; i++)
        {
            if (selected[i])
            {
                return i;
            }
        }
        return -1;
    }

    /*
     * 设置OK按钮的值
     */
    public void setOKBtn(String OK, final android.content.DialogInterface.OnClickListener listener)
    {
        mOKBtn.setText(OK);
        mOKBtn.setVisibility(View.VISIBLE);
        mOKBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The OK button does not close the dialog; the listener has to call dismiss or
                // cancel if it should close.
                listener.onClick(OBCustomDiaolog.this, DialogInterface.BUTTON_POSITIVE);

            }
        });
    }

    /*
     * 设置Cancal按钮的值
     */
    public void setCancalBtn(String Cancal,
            final android.content.DialogInterface.OnClickListener listener)
    {
        mCancalBtn.setText(Cancal);
        mCancalBtn.setVisibility(View.VISIBLE);
        mCancalBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // cancel() is called before the caller's listener, so the dialog is already
                // closing and any OnCancelListener passed to the constructor is also notified.
                cancel();
                listener.onClick(OBCustomDiaolog.this, DialogInterface.BUTTON_NEGATIVE);

            }
        });
    }

    /*
     * 设置OtherBtn按钮的值
     */
    public void setOtherBtn(String OtherBtn,
            final android.content.DialogInterface.OnClickListener listener)
    {
        mOtherBtn.setText(OtherBtn);
        mOtherBtn.setVisibility(View.VISIBLE);
        mOtherBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Like OK, the neutral button leaves the dialog open unless the listener closes
                // it.
                listener.onClick(OBCustomDiaolog.this, DialogInterface.BUTTON_NEUTRAL);

            }
        });
    }

    /**
     * 单选列表的Adapter
     */
    private class DialogSingleAdapter extends BaseAdapter
    {
        /**
         * Row labels; their count sets getCount and the size of mSelected.
         */
        private String[] mStr;

        /**
         * One checked flag per row, read directly by getSingleChoiceItem in the outer dialog.
         */
        private boolean[] mSelected;

        private Context  mContext;
        private boolean  mIsShow;

        public DialogSingleAdapter(String[] strs, Context context, int position)
        {
            mContext = context;
            mStr = strs;
            mSelected = new boolean[mStr.length];
            // This form always shows the radio buttons.
            mIsShow = true;
            setSelectedItem(position);
        }

        public DialogSingleAdapter(String[] strs, Context context, int position, boolean isShow)
        {
            mContext = context;
            mStr = strs;
            mSelected = new boolean[mStr.length];
            mIsShow = isShow;
            setSelectedItem(position);
        }

        public void setSelectedItem(int select)
        {
            // Rewrites every flag, so only the matching row becomes true; a value outside
            // 0..length-1, such as -1, clears them all.
            for (int i = 0; i < mSelected.length; i++)
            {
                if (i == select)
                {
                    mSelected[i] = true;
                } else
                {
                    mSelected[i] = false;
                }
            }
        }

        @Override
        public int getCount()
        {
            return mStr.length;
        }

        @Override
        public Object getItem(int position)
        {
            return mStr[position];    
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled row views are reused; only a null one is inflated.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.ob_radio_layout, null);
            }
            String strString = mStr[position];
            boolean selString = mSelected[position];
            RadioButton mRadioButton = (RadioButton)convertView.findViewById(R.id.RadioBtn);
            if (mIsShow)
            {
                mRadioButton.setVisibility(View.VISIBLE);
                // The checked state is set on every bind because a recycled row still carries the
                // state of the row it showed before.
                mRadioButton.setChecked(selString);
            
            } else
            {
                // INVISIBLE keeps the button's space, so the text stays where it would be with the
                // button shown.
                mRadioButton.setVisibility(View.INVISIBLE);
            }

            TextView mTextView = (TextView)convertView.findViewById(R.id.RadioText);

            mTextView.setText(strString);
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> partent, View view, int position, long ID)
    {
        mDialogSingleAdapter.setSelectedItem(position);
        // notifyDataSetChanged makes the list rebind its rows so the radio buttons follow the new
        // flags.
        mDialogSingleAdapter.notifyDataSetChanged();
        if (!isShowItem)
        {
            // Cancelling happens before forwarding, so the caller's listener runs while the dialog
            // is closing and can still read the choice through getSingleChoiceItem.
            OBCustomDiaolog.this.cancel();
        }
        mOnItemClickListener.onItemClick(partent, view, position, ID);
    }


}
