/*
 * Builds a title bar view from a layout resource or a given view, with a home area, logo, title
 * and menu icons added at runtime. The caller places findActionBarView() in its screen. Every
 * click is routed to the owning OBLBaseActivity. mMenuID tracks the last menu button, and
 * handMenuLayoutClick toggles a PopupWindow that lists mMenuStrs with ids counted from mMenuID.
 * dismissMenu clears the popup so the next open rebuilds it.
 */
package cn.com.obdarix.openchinese.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.activity_v8.OBLBaseActivity;
import cn.com.obdarix.openchinese.utils.OBUtil;
import cn.com.obdarix.openchinese.views.adapter_v8.OBLMenuAdapter;

/** 
 * @TODO 自定义的ActionBar
 *
 */
public class OBCustomActionBar implements View.OnClickListener{

	/**
	 * The other two constructors set mActivity only when given an OBLBaseActivity. Clicks and
	 * menu-item inflation use mActivity.
	 */
	public OBCustomActionBar(OBLBaseActivity activity) {
		this.mActivity = activity;
		mLayoutInflater = LayoutInflater.from(mActivity);
		mActionBarView = mLayoutInflater.inflate(R.layout.titlebar_mian_layout,null);
		initView();
	}
	
	public OBCustomActionBar(Activity mActivity,int layout) {
		if (mActivity instanceof OBLBaseActivity) {
			this.mActivity = (OBLBaseActivity) mActivity;
		}
		// The inflater uses the activity passed in, so inflation works even when mActivity stays
		// null.
		mLayoutInflater = LayoutInflater.from(mActivity);
		mActionBarView = mLayoutInflater.inflate(layout,null);
		initView();
	}
	
	public OBCustomActionBar(Activity mActivity,View view){
		if (mActivity instanceof OBLBaseActivity) {
			this.mActivity = (OBLBaseActivity) mActivity;
		}
		mLayoutInflater = LayoutInflater.from(mActivity);
		mActionBarView = view;
		initView();
	}
	
	
	private OBLBaseActivity mActivity;
	private View mActionBarView;
	private LayoutInflater mLayoutInflater;
	private ViewGroup.LayoutParams mActionBarLParams;
	private LinearLayout mMenuViewLayout;
	private static final int DEFAULT_ACTION_HEIGHT = 60;
	private ImageView mHomeIconView;
	private ImageView mLogIconView;
	private TextView mTitleView;
	private ImageView mMenuIcon;
	private String[] mMenuStrs;
	private PopupWindow mPopupMenu;
	private OBLMenuAdapter mAdapter;
	private View mHomeLogLayout;
	private ViewGroup mMenuLayout;
	private ViewGroup mMenuParentView;
	/**
	 * Id of the current popup-menu button; popup entries use ids above it.
	 */
	private int mMenuID;
	private Context mContext;
	
	/**
	 * 初始化各个控件
	 */
	private void initView(){
		
		// The layout must contain these ids. Only the home area gets the listener here; menu items
		// get it when they are added.
		mHomeLogLayout =  mActionBarView.findViewById(R.id.homeAsupLayout);
		mMenuLayout = (ViewGroup) mActionBarView.findViewById(R.id.menuLayout);
		
		mHomeIconView = (ImageView) mActionBarView.findViewById(R.id.homeIcon);
		mLogIconView = (ImageView) mActionBarView.findViewById(R.id.AppIcon);
		mTitleView = (TextView) mActionBarView.findViewById(R.id.activityTitle);
		
		//SetOnClickListener
		mHomeLogLayout.setOnClickListener(this);
		
		initMenuView();
	}
	
	/**
	 * 动态加入菜单
	 * @param id
	 * @param drawable
	 */
	public void addMenuItem(int id,Drawable drawable) {
		// mMenuID and mMenuIcon track the last added item. onClick treats that id as the menu
		// button, and popup entries are numbered from it.
		mMenuID = id;
		View view = LayoutInflater.from(mActivity).inflate(R.layout.ob_actionbar_menu_item, null);
		view.setId(id);
		ImageView menuIcon = (ImageView) view.findViewById(R.id.MenuItemIcon);
		menuIcon.setBackgroundDrawable(drawable);
		mMenuIcon = menuIcon;
		view.setOnClickListener(this);
		// Index 0 puts each new item ahead of those already added.
		mMenuLayout.addView(view,0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void addMenuItemSub(int id,Drawable drawable,String[] strs) {
		// Also stores the labels that handMenuLayoutClick lists in the popup.
		mMenuStrs = strs;
		mMenuID = id;
		View view = LayoutInflater.from(mActivity).inflate(R.layout.ob_actionbar_menu_item, null);
		view.setId(id);
		ImageView menuIcon = (ImageView) view.findViewById(R.id.MenuItemIcon);
		menuIcon.setBackgroundDrawable(drawable);
		mMenuIcon = menuIcon;
		view.setOnClickListener(this);
		mMenuLayout.addView(view,0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void updateMenuItem(int id,String[] strs) {
		// Looks up the button by its old id before reassigning it, so an add that set mMenuID must
		// come first.
		View view = mMenuLayout.findViewById(mMenuID);
		mMenuID = id;
		view.setId(id);
		mMenuStrs = strs;
	}

	public void removeMenuItem(int id){
		View view = mMenuLayout.findViewById(id);
		mMenuLayout.removeView(view);
	}
	
	/**
	 * disappearMenu
	 */
	public void disappearMenu(){
		if(mMenuLayout != null){
			mMenuLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public void removeMenuItem(){
		mMenuLayout.removeAllViews();
	}
	
	/**
	 * 动态加入菜单
	 * @param id
	 * @param drawable
	 */
	public void addPadMenuItem(int id,Drawable drawable) {
		// Unlike addMenuItem, this leaves mMenuID and mMenuIcon alone, so a click on it always
		// dismisses the popup before reaching the activity.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.ob_actionbar_menu_item, null);
		view.setId(id);
		ImageView menuIcon = (ImageView) view.findViewById(R.id.MenuItemIcon);
		menuIcon.setBackgroundDrawable(drawable);
		view.setOnClickListener(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 5, 10, 5);
		mMenuLayout.addView(view,0,param);
	}
	
	
	public void setCurrentBack(int id,Drawable drawable){
		View initView = mMenuLayout.findViewById(id);
		if(initView != null){
			ImageView menuIcon = (ImageView) initView.findViewById(R.id.MenuItemIcon);
			menuIcon.setBackgroundDrawable(drawable);
		}
	}
	
	private void initMenuView(){
		mMenuViewLayout = new LinearLayout(mActivity);
		mMenuViewLayout.setOrientation(LinearLayout.VERTICAL);
	}
	
	
	
	public View findActionBarView(){
		return mActionBarView;
	}
	
	public void setActionBarHomeIcon(Drawable drawable){
		mHomeIconView.setBackgroundDrawable(drawable);
	}
	
	public void setActionBarHomeIcon(int drawableId){
		mHomeIconView.setBackgroundResource(drawableId);
	}
	
	public void setActionBarLogoIcon(Drawable drawable){
		mLogIconView.setBackgroundDrawable(drawable);
	}
	
	public void setIsEableHomeAsUp(boolean isEable){
		mHomeLogLayout.setClickable(isEable);
	}
	
	public void setActionBarLogoIcon(int drawableId){
		mLogIconView.setBackgroundResource(drawableId);
	}
	
	public TextView getmTitleView() {
		return mTitleView;
	}
	
	/**
	 * 设置TitleView字体大小
	 * @param size
	 */
	public void setActionBarTitleSize(float size){
		mTitleView.setTextSize(size);
	}
	
	/**
	 * 设置TitleView字体颜色
	 * @param color
	 */
	public void setActionBarTitleColor(int color){
		mTitleView.setTextColor(color);
	}
	
	/**
	 * 设置ActionBar标题
	 * @param str
	 */
	public void setActionBarTitle(String str){
		mTitleView.setText(str);
	}
	
	public void atLessShowNumber(int number){
		mTitleView.setEms(number);
	}
	
	public void setActionBarMenuIcon(int drawableId){
		// Acts on the icon from the last addMenuItem or addMenuItemSub; before either call
		// mMenuIcon is null.
		mMenuIcon.setBackgroundResource(drawableId);
	}
	
	public void setActionBarMenuIcon(Drawable drawable){
		mMenuIcon.setBackgroundDrawable(drawable);
	}
	
	public void setActionBarBackground(Drawable drawable){
		mActionBarView.setBackgroundDrawable(drawable);
	}
	
	public void setHomeLayoutBackground(Drawable drawable){
		mHomeLogLayout.setBackgroundDrawable(drawable);
	}
	
	public void setMenuLayoutBackground(Drawable drawable){
		mMenuLayout.setBackgroundDrawable(drawable);
	}
	
	/**
	 * 设置ActionBar的高度
	 * @param height
	 */
	public void setActionBarHeight(int height){
		// Needs existing layout params, for example after the view has been added to a parent.
		mActionBarLParams = mActionBarView.getLayoutParams();
		mActionBarLParams.height = height;
		mActionBarView.setLayoutParams(mActionBarLParams);
	}
	
	/**
	 * 设置HomeAsUp图标是否显示
	 * @param isEable
	 */
	public void setDispleyHomeAsUp(boolean isEable){
		if(isEable){
			mHomeIconView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the icon's space, so the title doesn't shift.
			mHomeIconView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setHideActionBar(boolean isEable){
		if (isEable) {
			mActionBarView.setVisibility(View.GONE);
		}else {
			mActionBarView.setVisibility(View.VISIBLE);
		}		
	} 
	
	/**
	 * 加入Menu选项
	 * @param strs
	 */
	public void addMenuView(String[] strs) {
		for (int i = 0; i < strs.length; i++) {
			View view = mLayoutInflater.inflate(R.layout.ob_menu_list_item, null);
			TextView text = (TextView) view.findViewById(R.id.menuItemText);
			text.setText(strs[i]);
			// Example: mMenuID 100 with three labels gives ids 101, 102 and 103. mMenuParentView
			// must already be set by handMenuLayoutClick.
			view.setId(mMenuID+(i+1));
			mMenuParentView.addView(view);
			view.setOnClickListener(this);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.homeAsupLayout) {
			handHomeLayoutClick();
		}else{
			// A click on the menu button itself reaches the activity with the popup untouched, and
			// handMenuLayoutClick toggles it; any other item closes the popup first.
			if(mMenuID != v.getId()){
				dismissMenu();
			}
			mActivity.onSelectMenuItemClick(v);
		}
	}
	
	/**
	 * 处理HomeAsUp图标+程序按钮点击事件
	 */
	public void handHomeLayoutClick(){
		mActivity.handHomeLayoutClick();
		dismissMenu();
	}
	
	/**
	 * 处理Menu布局资源点击
	 */
	public void handMenuLayoutClick() {
		if (isMenuShow()) {
			dismissMenu();
		}else {
			// The popup content is inflated fresh on each open, so entries are never added twice.
			View view = mLayoutInflater.inflate(R.layout.ob_menu_list, null);
			OBPopupLayout touchView = (OBPopupLayout) view.findViewById(R.id.parentTouchView);
			mMenuParentView =  (ViewGroup) view.findViewById(R.id.menuParentLayout);
			touchView.setmActionBar(this);
			addMenuView(mMenuStrs);
			int[] screenRect = OBUtil.getScreenRect(mActivity);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMenuParentView.getLayoutParams();
			// The list takes half the screen width and is pinned to the top right.
			layoutParams.width = screenRect[0]/2; 
			layoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
			mMenuParentView.setLayoutParams(layoutParams);
			// Created at 0 x 0 and then set to match_parent, so the popup fills the area below the
			// bar and outside taps reach it.
			mPopupMenu = new PopupWindow(view,0,0);
			mPopupMenu.setWindowLayoutMode(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			mPopupMenu.setOutsideTouchable(true);
			mPopupMenu.setTouchable(true);
			mPopupMenu.showAsDropDown(mActionBarView, 0, 0);
			
		}
	}
	
	public void dismissMenu(){
		if (mPopupMenu!=null) {
			mPopupMenu.dismiss();
			// Clearing the field makes isMenuShow false, so the next menu click rebuilds the
			// popup.
			mPopupMenu = null;
		}
	}
	
	public boolean isMenuShow(){
		return mPopupMenu!=null?mPopupMenu.isShowing():false;
	}
}
