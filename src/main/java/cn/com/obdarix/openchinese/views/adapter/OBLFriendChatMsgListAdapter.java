/*
 * Fills a chat list with one row per message, drawing each as a received bubble or a sent bubble
 * and inserting a date header before the first row and after any gap of more than 30 minutes.
 * getView picks the side and header, the two display methods set the avatar and send state, and
 * handMessageType fills the bubble by message code: 20 text, 21 voice, 23 image, 81 friend
 * verification. Images load through loadBitmap, which binds a BitmapWorkerTask to the ImageView
 * through an AsyncDrawable placeholder so a recycled row shows only its latest image. Downloaded
 * images and local thumbnails are written to files, and their paths are recorded through
 * OBDataUtils so later displays read the file instead. Shared mutable state is the last played
 * voice position and the text picked for copying.
 */
package cn.com.obdarix.openchinese.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.friends.OBLFriendPrivateLetterChatActivity;
import cn.com.obdarix.openchinese.activity_v8.friends.OBLFriendViewImage;
import cn.com.obdarix.openchinese.bean.OBLFriendMessage;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;
import cn.com.obdarix.openchinese.friends.chat.LearnAudioManager;
import cn.com.obdarix.openchinese.utils.ImageUtil;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 聊天消息列表适配器，用于显示在聊天消息列表中展示内容
 */
public class OBLFriendChatMsgListAdapter extends BaseAdapter {

    /**
     * Log tag, also used by the static task and file helpers.
     */
    private static final String TAG = "OBLFriendChatMsgListAdapter";
    /**
     * The caller's list is stored as given, so getCount and getView always read its current
     * contents, and the caller must refresh the adapter after changing it.
     */
    private ArrayList<OBLFriendMessage> mMsgList;
    private Context mContext;
    /**
     * May be null; the voice click handler then does nothing.
     */
    private LearnAudioManager mAdoManager;
    /**
     * Position of the row whose voice clip was last started; a tap on the same row while audio is
     * playing stops it instead of restarting it. It starts at 0.
     */
    private int tempVoicePoistion;
    /**
     * Set by the long press on a text bubble just before the option dialog opens, then read by
     * selectItme when an option is chosen.
     */
    private String getContent = null;
    /**
     * Handles the choice in the dialog shown on a long press, where the list items are plain
     * strings from ob_chat_content_text.
     */
    AdapterView.OnItemClickListener selectItme = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String text = (String) parent.getAdapter().getItem(position);
            // Only the item whose text is 复制 does anything; other choices are ignored.
            if (text.equals("复制")) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // A null or empty picked text clears the clipboard by writing an empty string.
                if (getContent != null && !getContent.equals("")) {
                    cmb.setText(getContent);
                } else {
                    cmb.setText("");
                }
            }

        }
    };

    /**
     * The context must be an OBLFriendPrivateLetterChatActivity, because the image click casts it
     * to that type to start the viewer.
     */
    public OBLFriendChatMsgListAdapter(Context context, ArrayList<OBLFriendMessage> msgList, LearnAudioManager adoManager) {
        mContext = context;
        mMsgList = msgList;
        mAdoManager = adoManager;
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int i) {
        return mMsgList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position, not a message id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are recycled: a reused view keeps every visibility, listener and padding set for
        // its previous message, so each branch below sets these views again.
        View myConvertView;
        if (view == null) {
            // Inflated with a null parent, so layout params on the item's root element are not
            // applied.
            myConvertView = LayoutInflater.from(mContext).inflate(R.layout.friend_chat_message_item, null);
        } else {
            myConvertView = view;
        }

        View messageLayout = myConvertView.findViewById(R.id.messageLayout);
        View messageMyLayout = myConvertView.findViewById(R.id.MyMessageLayout);
        View ContactHeadView = myConvertView.findViewById(R.id.ContactHeadView);
        TextView contactHeadLabel = (TextView) myConvertView.findViewById(R.id.msgSendDate);
        View myFirstValidHeadLayout = myConvertView.findViewById(R.id.myFirstValidHeadView);
        TextView myFirstValidText = (TextView) myConvertView.findViewById(R.id.myFirstValidShowText);
        // Header format, for example 2016-03-05 14:07:09 style: year-month-day then 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        OBLFriendMessage friend = mMsgList.get(i);
        // Gap in milliseconds between this message's receive time and the previous one's.
        long ss = 0;
        // The first row always shows the date header and is the only row that may show the friend
        // verification header.
        if (i == 0) {
            //实现消息日期和时间轴的显示
            ContactHeadView.setVisibility(View.VISIBLE);
            // The receive time is a string of epoch milliseconds; a non-numeric value throws
            // NumberFormatException here.
            contactHeadLabel.setText(sdf.format(new Date(Long.valueOf(friend.getReceiveLocalTime()))));
            // A first message with code 81 sent by the current user (from status 1) is shown only
            // as the verification header, with both bubbles hidden.
            if (friend.getmMsgCode().equals(String.valueOf(81))) {
                //第一条消息为好友验证消息
                if (friend.getFromStatus().equals("1")) {
                    //消息发件人状态为：我，并且消息是好友验证消息，则显示验证内容
                    //如果消息code为81则为好友验证消息
                    myFirstValidHeadLayout.setVisibility(View.VISIBLE);
                    // The verification text goes into the header; no bubble content is filled for
                    // this row.
                    myFirstValidText.setText(friend.getmMsgContent());
                    messageLayout.setVisibility(View.GONE);
                    messageMyLayout.setVisibility(View.GONE);
                } else {
                    //对方发送的好友验证消息
                    messageLayout.setVisibility(View.VISIBLE);
                    messageMyLayout.setVisibility(View.GONE);
                    myFirstValidHeadLayout.setVisibility(View.GONE);
                    displayMyRecieveMessage(myConvertView, friend, i);
                }
            } else {
                myFirstValidHeadLayout.setVisibility(View.GONE);
                // A from status ending in 2 means the message came from the other person; every
                // other value is drawn as the user's own message.
                if (friend.getFromStatus().endsWith("2")) {
                    messageLayout.setVisibility(View.VISIBLE);
                    messageMyLayout.setVisibility(View.GONE);
                    displayMyRecieveMessage(myConvertView, friend, i);
                } else {
                    messageLayout.setVisibility(View.GONE);
                    messageMyLayout.setVisibility(View.VISIBLE);
                    displayMySendMessage(myConvertView, friend, i);
                }
            }
        } else {
            myFirstValidHeadLayout.setVisibility(View.GONE);
            // Each later row is compared only with the message directly before it in the list.
            OBLFriendMessage message = mMsgList.get(i - 1);
            ss = Long.valueOf(friend.getReceiveLocalTime()) - Long.valueOf(message.getReceiveLocalTime());
            // Example: previous at 10:00:00 and this one at 10:31:00 gives 1860000, above 1800000,
            // so the header shows; a gap of exactly 30 minutes does not.
            if (ss > 1800000L) { //与前一条消息发送时间经过30分钟 就显示做时间轴
                ContactHeadView.setVisibility(View.VISIBLE);
                contactHeadLabel.setText(sdf.format(new Date(Long.valueOf(friend.getReceiveLocalTime()))));
            } else {
                ContactHeadView.setVisibility(View.GONE);
            }

            if (friend.getFromStatus().endsWith("2")) {
                messageLayout.setVisibility(View.VISIBLE);
                messageMyLayout.setVisibility(View.GONE);
                displayMyRecieveMessage(myConvertView, friend, i);
            } else {
                messageLayout.setVisibility(View.GONE);
                messageMyLayout.setVisibility(View.VISIBLE);
                displayMySendMessage(myConvertView, friend, i);
            }
        }
        return myConvertView;
    }

    /**
     * 实现对方发送给当前用户消息的显示
     *
     * @param view          列表项
     * @param friendMessage 消息数据实体信息
     * @param position      列表项位置
     */
    private void displayMyRecieveMessage(View view, final OBLFriendMessage friendMessage, final int position) {
        //显示消息发送人头像
        ImageView mIconImageView = (ImageView) view.findViewById(R.id.ahthorIcon);
        if (friendMessage.getmMsgAhthorIcon() != null) {
            ImageUtil.getInstance(mContext).setUserIconImage(mIconImageView, friendMessage.getmMsgAhthorIcon(), friendMessage.getmMsgAhthorID());
        }
        //处理消息内容
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.messageContentLayout);

        //显示消息内容
        handMessageType(contentLayout, friendMessage, position);
    }

    /**
     * 显示消息列表中当前用户发送出去的消息。
     *
     * @param view          列表项
     * @param friendMessage 消息数据
     * @param position      列表项位置
     */
    private void displayMySendMessage(View view, final OBLFriendMessage friendMessage, final int position) {
        LinearLayout myContentLayout = (LinearLayout) view.findViewById(R.id.MyMessageContentLayout);
        ImageView myIconImageView = (ImageView) view.findViewById(R.id.MyAhthorIcon);

        // The own avatar comes from the logged-in user's face URL on the application object, which
        // must be an OBMainApp.
        if (((OBMainApp) mContext.getApplicationContext()).currentUser.faceUrl != null) {
            ImageUtil.getInstance(mContext).setUserIconImage(myIconImageView, ((OBMainApp) mContext.getApplicationContext()).currentUser.faceUrl, friendMessage.getmMsgAcceptID());
        }

        ProgressBar myMessageSendProgress = (ProgressBar) view.findViewById(R.id.MySendMsgProgress);
        ImageView mySendStatusImage = (ImageView) view.findViewById(R.id.MySendMsgStatusImage);

        // Send status 1 shows the spinner, 2 hides both markers, 3 shows the failure icon; any
        // other value leaves both views as the reused row had them.
        if (Integer.valueOf(friendMessage.getmMsgSendStatus()) == 1) {
            //发送中
            myMessageSendProgress.setVisibility(View.VISIBLE);
            mySendStatusImage.setVisibility(View.GONE);
        } else if (Integer.valueOf(friendMessage.getmMsgSendStatus()) == 2) {
            //发送成功
            myMessageSendProgress.setVisibility(View.GONE);
            mySendStatusImage.setVisibility(View.GONE);
        } else if (Integer.valueOf(friendMessage.getmMsgSendStatus()) == 3) {
            //发送失败
            myMessageSendProgress.setVisibility(View.GONE);
            mySendStatusImage.setVisibility(View.VISIBLE);
        }

        // Fills the same-named content children inside the own bubble layout.
        handMessageType(myContentLayout, friendMessage, position);
    }

    /**
     * 根据消息code，显示不同的消息界面，实现对消息界面的填充
     *
     * @param v             需要填充的ViewGroup
     * @param friendMessage 消息数据
     * @param position      列表项位置
     */
    private void handMessageType(View v, final OBLFriendMessage friendMessage, final int position) {
        // These ids are looked up inside v, so the same method serves both the received and the
        // sent bubble.
        TextView msgTextView = (TextView) v.findViewById(R.id.MessageContentText);
        ImageView msgImageView = (ImageView) v.findViewById(R.id.MessageContentImage);
        View msgVoiceView = v.findViewById(R.id.MessageContentVoiceLayout);
        final ImageView msgAudioImageView = (ImageView) v.findViewById(R.id.MessageContentVoiceIcon);
        TextView msgDurationText = (TextView) v.findViewById(R.id.MessageContentVoiceDuration);
        // The code string is parsed as an int; codes other than the four cases leave the bubble
        // views unchanged.
        switch (Integer.valueOf(friendMessage.getmMsgCode())) {
            case 23: //图片消息
                msgTextView.setVisibility(View.GONE);
                msgImageView.setVisibility(View.VISIBLE);
                msgVoiceView.setVisibility(View.GONE);
                // The position travels as the view tag so the click can pass it to the image
                // viewer.
                msgImageView.setTag(position);

                msgImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Casting mContext here fails if the adapter was built with any other
                        // context.
                        Intent viewIntent = new Intent((OBLFriendPrivateLetterChatActivity) mContext, OBLFriendViewImage.class);

                        // For received images the stored copy is passed when one exists, since its
                        // image path may already point to a downloaded file.
                        if (friendMessage.getFromStatus().endsWith("2")) {
                            OBDataUtils mOBDataUtils = OBDataUtils.getInstance(OBLFriendChatMsgListAdapter.this.mContext);
                            //优先使用本地存储的消息记录
                            OBLFriendMessage message = mOBDataUtils.queryByID(friendMessage.getId());
                            if (message != null) {
                                viewIntent.putExtra("message", message);
                            } else {
                                viewIntent.putExtra("message", friendMessage);
                            }
                        } else {
                            viewIntent.putExtra("message", friendMessage);
                        }
                        if (v.getTag() != null) {
                            viewIntent.putExtra("position", (Integer) v.getTag());
                        }
                        ((OBLFriendPrivateLetterChatActivity) mContext).startActivityForResult(viewIntent, 10001);

                    }
                });

                // Exact match on 2 here, unlike the endsWith test in getView.
                if (friendMessage.getFromStatus().equals("2")) {
                    msgImageView.setBackgroundResource(R.drawable.img_friend_chattext_left_bg);
                    msgImageView.setPadding(30, 10, 16, 10);

                    // A received image with no path shows the placeholder and starts no load.
                    if (friendMessage.getmMsgImgPath() == null) {
                        msgImageView.setImageResource(R.drawable.img_repeating);
                    } else {
                        if(friendMessage.getmMsgImgPath().indexOf("http://")>=0){
                            OBDataUtils mOBDataUtils = OBDataUtils.getInstance(mContext);
                            OBLFriendMessage message = mOBDataUtils.queryByID(friendMessage.getId());
                            if (message != null) {
                                if (message.getmMsgImgPath() == null) {
                                    loadBitmap(mContext, friendMessage.getmMsgImgPath(), msgImageView, friendMessage, "2");
                                } else {
                                    // The stored record still holds a remote path, meaning no
                                    // earlier download saved a file, so it is fetched again.
                                    if (message.getmMsgImgPath().indexOf("http://") >= 0) {
                                        loadBitmap(mContext, friendMessage.getmMsgImgPath(), msgImageView, friendMessage, "2");
                                    } else {
                                        msgImageView.setImageBitmap(BitmapFactory.decodeFile(message.getmMsgImgPath())); //设置图片
                                    }
                                }
                            } else {
                                loadBitmap(mContext, friendMessage.getmMsgImgPath(), msgImageView, friendMessage, "2");
                            }
                        }else{
                            msgImageView.setImageBitmap(BitmapFactory.decodeFile(friendMessage.getmMsgImgPath()));
                        }
                    }
                } else {
                    msgImageView.setBackgroundResource(R.drawable.img_friend_chartext_right_bg);
                    msgImageView.setPadding(16, 16, 30, 16);
                    // A sent image with no path first tries the stored record's path, then falls
                    // back to loading from the image URL field in mode 1.
                    if (friendMessage.getmMsgImgPath() == null) {
                        OBDataUtils mOBDataUtils = OBDataUtils.getInstance(mContext);
                        //优先使用本地存储的消息记录中的图片路径
                        OBLFriendMessage message = mOBDataUtils.queryByID(friendMessage.getId());
                        if (message != null) {

                            if (message.getmMsgImgPath() != null) {
                                msgImageView.setImageBitmap(BitmapFactory.decodeFile(message.getmMsgImgPath())); //设置图片
                            } else {
                                // Mode 1 decodes its data string as a local file path and makes a
                                // thumbnail beside it.
                                loadBitmap(mContext, friendMessage.getmMsgImgUrl(), msgImageView, friendMessage, "1");
                            }
                        } else {
                            loadBitmap(mContext, friendMessage.getmMsgImgUrl(), msgImageView, friendMessage, "1");
                        }
                    } else {
                        msgImageView.setImageBitmap(BitmapFactory.decodeFile(friendMessage.getmMsgImgPath())); //设置图片
                    }
                }
                break;
            case 21: //语音消息
                msgTextView.setVisibility(View.GONE);
                msgImageView.setVisibility(View.GONE);
                msgVoiceView.setVisibility(View.VISIBLE);

                // Both branches are empty, so sender and receiver voice bubbles look the same.
                if (friendMessage.getFromStatus().equals("2")) {

                } else {

                }
                msgAudioImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.e("Audio", " path  = " + friendMessage.getmMsgAudioPath());
                        Log.e("Audio", " tempVoicePoistion  = " + tempVoicePoistion);
                        Log.e("Audio", " position  = " + position);

                        // Stops only when audio is playing and this row started it; otherwise
                        // starts this row's clip, which may replace audio from another row.
                        if (mAdoManager != null && mAdoManager.isPlaying() && (tempVoicePoistion == position)) {
                            mAdoManager.stopPlaying();
                        } else if (mAdoManager != null) {
                            mAdoManager.startPlaying(friendMessage.getmMsgAudioPath());
                            tempVoicePoistion = position;
                        }
                    }
                });

                msgVoiceView.setPadding(10, 5, 10, 5);

                // Duration shown with a trailing double quote, for example 5 becomes 5".
                msgDurationText.setText(String.valueOf(friendMessage.getmMsgVideoDuration()) + "\"");
                break;
            case 20: //文本消息
                msgTextView.setVisibility(View.VISIBLE);
                msgImageView.setVisibility(View.GONE);
                msgVoiceView.setVisibility(View.GONE);

                //设置发送人背景
                if (friendMessage.getFromStatus().equals("2")) {
                    msgTextView.setBackgroundResource(R.drawable.img_friend_chattext_left_bg);
                    msgTextView.setPadding(20, 10, 10, 10);
                } else {
                    msgTextView.setBackgroundResource(R.drawable.img_friend_chartext_right_bg);
                    msgTextView.setPadding(20, 10, 20, 10);
                }
                //复制操作
                msgTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Stored in the shared field because the dialog listener has no access to
                        // this message.
                        getContent = friendMessage.getmMsgContent();
                        // The final false is passed straight to showSelectItemDialog; its meaning
                        // is defined there.
                        UIUtils.getInstance().showSelectItemDialog(mContext, mContext.getResources().getStringArray(R.array.ob_chat_content_text), 0, selectItme, false);
                        return true;
                    }

                });
                // getSpannedText converts the raw content into styled text before display.
                msgTextView.setText(OBUtil.getSpannedText(friendMessage.getmMsgContent(), mContext));
                break;
            case 81: //对方发送来的加好友验证消息

                // Only verification messages from the other person are drawn here; for others the
                // views keep whatever the reused row had.
                if (friendMessage.getFromStatus().equals("2")) {
                    msgTextView.setVisibility(View.VISIBLE);
                    msgImageView.setVisibility(View.GONE);
                    msgVoiceView.setVisibility(View.GONE);
                    msgTextView.setBackgroundResource(R.drawable.img_friend_chattext_left_bg);
                    msgTextView.setPadding(20, 10, 30, 10);
                    msgTextView.setText(OBUtil.getSpannedText(friendMessage.getmMsgContent(), mContext));
                }

                break;
        }
    }

    /**
     * Decodes a downsampled copy sized 80x60 for 0 or 180 degrees and 60x80 for 90 or 270, then
     * rotates it by the EXIF-style angle; any other angle passes a null bitmap to the rotate step.
     */
    private Bitmap loadImage(String imagePath) {
        int degree = OBUtil.geImageRorateAngle(imagePath);

        int mImageViewWithLayout = 0;
        int mImageViewHeightLayout = 0;
        Bitmap bitmap = null;
        if (degree == 0 || degree == 180) {
            mImageViewWithLayout = 80;
            mImageViewHeightLayout = 60;
            bitmap = OBUtil.decodeSampledBitmapFromResource(imagePath, mImageViewWithLayout, mImageViewHeightLayout);
        } else if (degree == 90 || degree == 270) {
            mImageViewWithLayout = 60;
            mImageViewHeightLayout = 80;
            bitmap = OBUtil.decodeSampledBitmapFromResource(imagePath, mImageViewWithLayout, mImageViewHeightLayout);
        }
        bitmap = OBUtil.getBitmapFormRorateAngle(bitmap, degree);

        return bitmap;
    }

    /**
     * Sets a placeholder that carries the new task, then starts it; nothing starts if the view is
     * already loading the same data.
     */
    public static void loadBitmap(Context mContext, String data, ImageView imageView, OBLFriendMessage friend, String type) {
        // 当一个新的加载图像的任务绑定到一个ImageView，任何以前执行的现有任务应该被取消，这样它们不能继续运行。
        if (cancelPotentialWork(data, imageView)) {
            // Type 2 downloads from a URL, type 1 thumbnails a local file; the context is kept for
            // database and path helpers.
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, friend, data, type, mContext);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(mContext.getResources(),
                            ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.img_repeating)).getBitmap(),
                            task);
            imageView.setImageDrawable(asyncDrawable);
            // The data string is also passed as the task parameter, but doInBackground reads the
            // mData field instead.
            task.execute(data);
        }
    }

    /**
     * Returns false when the view's current task already loads the same data, so no duplicate
     * starts; a task for different data is cancelled with interruption and true is returned.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            // mData is compared with equals, so it must be non-null for any task bound to a view.
            final String bitmapData = bitmapWorkerTask.mData;
            // If bitmapData differs from the new data
            if (!bitmapData.equals(data)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Finds the task through the view's current drawable; once a final bitmap is set the drawable
     * is no longer an AsyncDrawable and this returns null.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Placeholder drawable that links an ImageView to its loading task so later loads and results
     * can check which task owns the view.
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so a finished or discarded task can be collected while the placeholder is still
         * shown.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Loads one bitmap off the main thread and writes it to the view only if the view still
     * belongs to this task.
     */
    public static class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        /**
         * The data this task loads, read by cancelPotentialWork to detect a duplicate request.
         */
        public String mData = null;
        public OBLFriendMessage mFriend = null;
        private String mType = null;
        private Context mContext = null;

        public BitmapWorkerTask(ImageView imageView, OBLFriendMessage friend, String data, String type, Context context) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
            mFriend = friend;
            mData = data;
            mType = type;
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            // Mode 2: download the image, save it under a path built from the session id and file
            // name, and record that path.
            if (mType.equals("2")) {
                // File name is everything after the last slash, so a URL ending in /photos/a.jpg
                // gives a.jpg.
                String picName = mData.substring(mData.lastIndexOf("/") + 1, mData.length());
                File loadPath = ImageUtil.getInstance(mContext).bornSolePath(mFriend.getmMsgSessionID(), "img", "2", picName);
                try {
                    //加载网络图片
                    URL imageUrl = new URL(mData);
                    InputStream in = imageUrl.openConnection().getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap != null) {
                        // writeFile returns null when the target already holds a decodable image,
                        // so the database is then not updated.
                        String imgPath = writeFile(bitmap, loadPath);
                        if (imgPath != null) {
                            //数据库里面将该条消息的路径记录，后期直接读取缓存，达到第二次使用的时候，请求图片不再联网
                            OBDataUtils obd = OBDataUtils.getInstance(mContext);
                            // Stores the local path for this message id so later displays decode
                            // the file instead of downloading.
                            obd.insertMsgHistoryBySessionidNum(mFriend.getId(), imgPath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "getBitmap() " + e.getMessage(), e);
                    bitmap = null;
                }
            } else if (mType.equals("1")) {
                //加载本地图片
                int angle = OBUtil.geImageRorateAngle(mData);
                // Same sizing as loadImage; angles other than 0, 90, 180 or 270 leave the bitmap
                // null.
                int w = 0, h = 0;

                if (angle == 0 || angle == 180) {
                    w = 80;
                    h = 60;
                    bitmap = OBUtil.decodeSampledBitmapFromResource(mData, w, h);
                } else if (angle == 90 || angle == 270) {
                    w = 60;
                    h = 80;
                    bitmap = OBUtil.decodeSampledBitmapFromResource(mData, w, h);
                }
                // The thumbnail is saved only when this message already has a stored record to
                // update.
                OBDataUtils obd = OBDataUtils.getInstance(mContext);
                OBLFriendMessage message = obd.queryByID(mFriend.getId());
                if (message != null) {
                    if (bitmap != null) {

                        // Saved as decoded, before rotation; rotation is applied only on display
                        // in onPostExecute.
                        String imgPath = saveMyBitmap(mData, bitmap);
                        if (imgPath != null) {
                            //数据库里面将该条消息的路径记录，后期直接读取缓存
                            obd.insertMsgHistoryBySessionidNum(mFriend.getId(), imgPath);
                        }
                    }
                }

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result so it cannot overwrite a newer image.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                // A recycled row may now carry a newer task; comparing identity keeps this result
                // out of that row.
                if (this == bitmapWorkerTask && imageView != null) {
                    // Mode 1 reads the angle from the file again and rotates the small bitmap
                    // before showing it.
                    if (mType.equals("1")) {
                        int angle = OBUtil.geImageRorateAngle(mData);
                        imageView.setImageBitmap(OBUtil.getBitmapFormRorateAngle(bitmap, angle));
                    } else if (mType.equals("2")) {
                        imageView.setImageBitmap(bitmap); //设置图片
                    }
                }
            }
        }
    }

    //将Bitmap转化为文件
    public static String writeFile(Bitmap bitmap, File file) {
        // Writes a JPEG at quality 100 and returns the file's absolute path, or null if writing
        // fails or nothing was written.
        String result = null;
        // If the target file already decodes as an image it is left untouched and null is
        // returned.
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bm == null) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                // The compress result is not checked; reaching this line is enough to report the
                // path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                result = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "writeFile() " + e.getMessage(), e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e2) {
                        Log.e(TAG, "writeFile() " + e2.getMessage(), e2);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 在原图所在目录保存缩略图
     *
     * @param path 原图路径
     * @param bm   要保存的图片
     * @return 缩略图路径，失败时为null
     */
    public static String saveMyBitmap(String path, Bitmap bm) {
        // Example: a path ending in /pics/p.jpg gives a thumbnail at /pics/thum_p.jpg.
        File oldImg = new File(path);
        String holdImgName = oldImg.getName();
        String holdImgPath = oldImg.getParent();

        String bitName = null;
        // A path with no name or no parent directory cannot hold a sibling thumbnail, so null is
        // returned.
        if (holdImgName == null || holdImgPath == null
                || holdImgName.equals("")
                || holdImgName.equals("")) {
            return null;
        }

        File f = new File(holdImgPath, "thum_" + holdImgName);

        try {
            // An existing thumbnail makes createNewFile return false, which is ignored; the stream
            // below then overwrites it.
            f.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Quality 100 JPEG; the boolean result of compress is not checked.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fOut.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return null;
        }
        try {
            fOut.close();
            // The path is returned only when close succeeds; a failed flush or close yields null.
            bitName = f.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitName;
    }
}
