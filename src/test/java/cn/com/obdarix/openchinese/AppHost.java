package cn.com.obdarix.openchinese;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.service.BindDataService;
import cn.com.obdarix.openchinese.views.OBLTabView;
import cn.com.obdarix.standin.StandInServer;

/**
 * Robolectric as the app's host (a test tool, not part of the app): real binders for the app's bound
 * services, the stand-in server, the activities and services the app starts followed as a device
 * would, and a person's touches. Used by the tests and by the start command's {@link Launcher}.
 */
public class AppHost {

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<Class<?>, ServiceController<? extends Service>>();
	public final Application mApp = RuntimeEnvironment.getApplication();
	private int mToastsShown;
	private final List<Notification> mNotesShown = new ArrayList<Notification>();
	private Intent mLeftFor; // the last intent that left the app, and the screen that sent it
	private Activity mLeftFrom;
	private int mStartId;

	public AppHost() {
		// a new process: the last one's services (MQTT client, threads) die with it, and the app's
		// statics start empty (Robolectric keeps them from test to test)
		if (sLast != null) {
			for (ServiceController<? extends Service> c : sLast.mServices.values()) {
				try {
					c.destroy();
				} catch (IllegalArgumentException receiversGone) {
					// its receivers went with the last test's application
				}
			}
		}
		sLast = this;
		OBMainApp.currentUser = null;
		OBMainApp.isLogin = false;
		MqttClientHelper.userSubNumber = null;
		MqttClientHelper.token = null;
		cn.com.obdarix.openchinese.activity_v8.OBLBaseActivity.mChatClient = null;
		// as a device: unbinding does not call onServiceDisconnected (the app keeps its static binder)
		shadowOf(mApp).setUnbindServiceCallsOnServiceDisconnected(false);
		bindable(BindDataService.class);
		bindable(MqttClientHelper.class);
		// as a device: a mounted SD card with free space, and a media player that plays what it is given
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
	}

	private static boolean sServerStarted;
	private static AppHost sLast;

	/** Starts the stand-in server (and its MQTT broker) on free ports and points the app's setting at them. */
	public static void startServer() throws Exception {
		if (sServerStarted) {
			return; // an earlier test class started it; it lives on and the setting still points at it
		}
		sServerStarted = true;
		ServerSocket s = new ServerSocket(0);
		ServerSocket m = new ServerSocket(0);
		int port = s.getLocalPort();
		int mqtt = m.getLocalPort();
		s.close();
		m.close();
		StandInServer.start(port, mqtt);
		System.setProperty("obdarix.server", "127.0.0.1:" + port);
		System.setProperty("obdarix.mqtt.port", String.valueOf(mqtt));
	}

	/** Opens the manifest's launcher activity and lets the app run for ms. */
	public Activity launch(long ms) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
		String launcher = mApp.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		open(new Intent(mApp, Class.forName(launcher)));
		settle(ms);
		return top();
	}

	/**
	 * Logs in through the login screen as a person would (from the logged-out main screen's guide,
	 * starting the app first if nothing shows); returns the main screen once it shows logged in.
	 */
	public Activity login(String account, String password) throws Exception {
		if (top() == null) {
			launch(3000);
		}
		if (!top().getClass().getSimpleName().equals("OBLLoginActivity")) {
			tap("courseNavigation");
			tap("guide_login_btn");
		}
		type("login_edit_account_name", account);
		type("login_edit_account_password", password);
		tap("login_btn_account_login");
		for (int i = 0; i < 100 && !(OBMainApp.isLogin && top().getClass().getSimpleName().equals("OBLCourseMainActivity")); i++) {
			settle(100);
		}
		return top();
	}

	public void tap(String id) throws Exception {
		find(id).performClick();
		settle(1000);
	}

	/** Taps (or long-presses) row n of the list of that id name. */
	public void pick(String id, int n, boolean longPress) throws Exception {
		AdapterView<?> list = (AdapterView<?>) find(id);
		if (list.getAdapter() instanceof ListAdapter && !((ListAdapter) list.getAdapter()).isEnabled(n)) {
			return; // as a touch: a row that isn't enabled takes none
		}
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null) {
			row = list.getAdapter().getView(n, null, list);
		}
		if (!longPress) {
			list.performItemClick(row, n, list.getItemIdAtPosition(n));
		} else if (list.getOnItemLongClickListener() != null) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getItemIdAtPosition(n));
		}
		settle(1000);
	}

	public void type(String id, String text) {
		((EditText) find(id)).setText(text);
	}

	/** Makes bindService hand out the real binder of a service class. */
	public void bindable(Class<? extends Service> cls) {
		try {
			IBinder b = service(cls).get().onBind(new Intent(mApp, cls));
			shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, cls), new ComponentName(mApp, cls), b);
		} catch (Throwable t) {
			System.out.println("(" + cls.getSimpleName() + " not bindable: " + t + ")");
		}
	}

	private ServiceController<? extends Service> service(Class<? extends Service> cls) {
		ServiceController<? extends Service> c = mServices.get(cls);
		if (c == null) {
			c = Robolectric.buildService(cls, new Intent(mApp, cls)).create();
			mServices.put(cls, c);
		}
		return c;
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** The view of that id name: in the shown popup menu, else the shown dialog, else the screen. */
	public View find(String name) {
		return find(name, 0);
	}

	/** The n-th shown view of that id name (from 0); else, for n 0, a hidden one, as the tests reach. */
	public View find(String name, int n) {
		int id = id(name);
		for (View v : shown()) {
			if (id != 0 && v.getId() == id && n-- == 0) {
				return v;
			}
		}
		for (View root : n == 0 ? roots() : new ArrayList<View>()) {
			View v = root.findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + name);
	}

	/** The resource id of an id name, the app's or the platform's; 0 if there is none. */
	public int id(String name) {
		int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
		return id != 0 ? id : mApp.getResources().getIdentifier(name, "id", "android");
	}

	/** Taps the shown view with exactly that text, or its nearest clickable parent, or its list row. */
	public void tapText(String text) {
		for (View v : shown()) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
					v = (View) v.getParent();
				}
				if (!v.isClickable() && v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int n = list.getPositionForView(v);
					list.performItemClick(v, n, list.getItemIdAtPosition(n));
				} else {
					v.performClick();
				}
				return;
			}
		}
		throw new IllegalArgumentException("no view shows " + text);
	}

	/** Tab n (from 0) of the screen's tab bar: the action bar's tabs, else the tab group OBLTabView builds. */
	public void tab(Activity a, int n) {
		ActionBar bar = a.getActionBar();
		if (bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			bar.setSelectedNavigationItem(n);
			return;
		}
		for (View v : shown()) {
			if (v instanceof OBLTabView) {
				// its tabs are the view groups; plain views between them are split lines
				for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
					View t = ((ViewGroup) v).getChildAt(k);
					if (t instanceof ViewGroup && n-- == 0) {
						t.performClick();
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("no tab " + n);
	}

	/** A fling that ends with row n of the list shown: the rows scroll, then the list comes to rest. */
	public void scroll(String name, int n) throws Exception {
		AbsListView list = (AbsListView) find(name);
		list.setSelection(n);
		settle(300);
		for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE }) {
			ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange", ClassParameter.from(int.class, state));
		}
	}

	/** A drag of the pager to page n: the finger drags, lets go, the page settles. */
	public void page(String name, int n) throws Exception {
		ViewPager pager = (ViewPager) find(name);
		ReflectionHelpers.callInstanceMethod(pager, "setScrollState", ClassParameter.from(int.class, ViewPager.SCROLL_STATE_DRAGGING));
		pager.setCurrentItem(n, true);
		for (int i = 0; i < 20; i++) {
			settle(50);
			pager.computeScroll();
		}
	}

	/** Hands the file back as the result of the app that the screen left for (album, camera, crop). */
	public void answer(String path) throws Exception {
		File f = new File(path);
		if (mLeftFor == null || !f.isFile()) {
			throw new FileNotFoundException(mLeftFor == null ? "the app has not left for another" : path);
		}
		// a picker gives the file's Uri, a camera or a crop without an output file gives the bitmap
		Intent data = new Intent().setData(Uri.fromFile(f)).putExtra("data", BitmapFactory.decodeFile(f.getPath()));
		Intent left = mLeftFor;
		mLeftFor = null;
		shadowOf(mLeftFrom).receiveResult(left, Activity.RESULT_OK, data);
	}

	/** The views a person sees, in the order of roots(): visible up to their root, of a pager its page. */
	private List<View> shown() {
		List<View> out = new ArrayList<View>();
		for (View root : roots()) {
			shown(root, out);
		}
		return out;
	}

	private static void shown(View v, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		out.add(v);
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			View c = ((ViewGroup) v).getChildAt(k);
			if (!(v instanceof ViewPager) || v.getWidth() == 0
					|| (c.getRight() > v.getScrollX() && c.getLeft() < v.getScrollX() + v.getWidth())) {
				shown(c, out);
			}
		}
	}

	private List<View> roots() {
		List<View> r = new ArrayList<View>();
		PopupWindow p = shadowOf(mApp).getLatestPopupWindow();
		if (p != null && p.isShowing()) {
			r.add(p.getContentView());
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			r.add(d.getWindow().getDecorView());
		}
		if (top() != null) {
			r.add(top().getWindow().getDecorView());
		}
		return r;
	}

	/** Item n of the shown pop-up menu, else title-bar icon n, else the options menu's item n. */
	public void menu(Activity a, int n) {
		PopupWindow p = shadowOf(mApp).getLatestPopupWindow();
		int barId = mApp.getResources().getIdentifier("menuLayout", "id", mApp.getPackageName());
		int popId = mApp.getResources().getIdentifier("menuParentLayout", "id", mApp.getPackageName());
		ViewGroup bar = (ViewGroup) a.findViewById(barId);
		if (p != null && p.isShowing()) {
			((ViewGroup) p.getContentView().findViewById(popId)).getChildAt(n).performClick();
		} else if (bar != null && bar.getChildCount() > 0) {
			bar.getChildAt(n).performClick();
		} else {
			Menu m = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
			a.onCreateOptionsMenu(m);
			a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.getItem(n));
		}
	}

	public void back(Activity a) {
		PopupWindow p = shadowOf(mApp).getLatestPopupWindow();
		Dialog d = ShadowDialog.getLatestDialog();
		if (p != null && p.isShowing()) {
			p.dismiss();
		} else if (d != null && d.isShowing()) {
			d.onBackPressed();
		} else {
			// as a device: the screen's onKeyDown may take the key; else the Activity tracks it and
			// calls onBackPressed on the key's release
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	/** Runs the clock and the app's threads for ms, following what gets started. */
	public void settle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
		}
	}

	@SuppressWarnings("unchecked")
	private void follow() throws Exception {
		Intent i;
		while ((i = shadowOf(mApp).getNextStartedService()) != null) {
			if (i.getComponent() != null) {
				service((Class<? extends Service>) Class.forName(i.getComponent().getClassName())).withIntent(i).startCommand(0, ++mStartId);
			}
		}
		while ((i = shadowOf(mApp).getNextStartedActivity()) != null) {
			if (i.getComponent() == null || !i.getComponent().getPackageName().equals(mApp.getPackageName())) {
				System.out.println("(leaves the app: " + i + ")");
				mLeftFor = i;
				mLeftFrom = top();
			} else {
				open(i);
			}
		}
		// finished screens leave the stack: covered ones (already stopped) are destroyed, a finished
		// top one is paused, hands back its result, the one below comes back, then it goes
		for (int k = mStack.size() - 2; k >= 0; k--) {
			if (mStack.get(k).get().isFinishing()) {
				closeDialogsOf(mStack.get(k).get());
				mStack.remove(k).destroy();
			}
		}
		boolean hadScreens = !mStack.isEmpty();
		if (!mStack.isEmpty() && top().isFinishing()) {
			ActivityController<? extends Activity> c = mStack.remove(mStack.size() - 1);
			c.pause();
			if (!mStack.isEmpty()) {
				ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1);
				try {
					shadowOf(below.get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				} catch (RuntimeException notForResult) {
					// started with startActivity
				}
				below.restart().resume();
			}
			closeDialogsOf(c.get());
			c.stop().destroy();
		}
		if (hadScreens && mStack.isEmpty()) {
			System.out.println("(no screen left)");
		}
	}

	/** A screen's dialogs go with it, as their windows do on a device. */
	private void closeDialogsOf(Activity a) {
		for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
			Context c = d.getContext();
			while (c != a && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (c == a && d.isShowing()) {
				d.dismiss();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void open(Intent i) throws Exception {
		Activity below = top();
		if (below != null) {
			mStack.get(mStack.size() - 1).pause();
		}
		// a device hands the new screen a copy of the intent, its extras through a Parcel
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), copy);
		mStack.add(c);
		c.setup();
		if (below != null) {
			mStack.get(mStack.size() - 2).stop();
		}
	}

	public void print() {
		System.out.print(screen());
	}

	/** What a person sees: the screen, its title, texts and lists, a dialog, a menu, new toasts and notifications. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity a = top();
		if (a == null) {
			return "";
		}
		out.append("=== " + a.getClass().getSimpleName() + "\n");
		for (String t : new String[] { "activityTitle", "actionbarTitle" }) {
			int id = mApp.getResources().getIdentifier(t, "id", mApp.getPackageName());
			View v = a.findViewById(id);
			if (v instanceof TextView) {
				line(out, "title: " + ((TextView) v).getText());
			}
		}
		ActionBar bar = a.getActionBar();
		if (bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			StringBuilder tabs = new StringBuilder("tabs:"); // the chosen one in brackets
			for (int k = 0; k < bar.getTabCount(); k++) {
				CharSequence t = bar.getTabAt(k).getText();
				tabs.append(k == bar.getSelectedNavigationIndex() ? " [" + t + "]" : " " + t);
			}
			line(out, tabs.toString());
		}
		dump(out, a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			line(out, "--- dialog");
			dump(out, d.getWindow().getDecorView(), "  ");
		}
		PopupWindow p = shadowOf(mApp).getLatestPopupWindow();
		if (p != null && p.isShowing()) {
			line(out, "--- menu");
			dump(out, p.getContentView(), "  ");
		}
		List<Toast> toasts = shadowOf(mApp).getShownToasts();
		for (; mToastsShown < toasts.size(); mToastsShown++) {
			line(out, "--- toast");
			if (toasts.get(mToastsShown).getView() != null) {
				dump(out, toasts.get(mToastsShown).getView(), "  ");
			} else if (toasts.get(mToastsShown) == ShadowToast.getLatestToast()) {
				line(out, "  text: " + ShadowToast.getTextOfLatestToast()); // a text toast (Toast.makeText)
			}
		}
		for (Notification n : shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (!mNotesShown.contains(n)) {
				mNotesShown.add(n);
				line(out, "--- notification");
				line(out, "  title: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
				line(out, "  text: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		return out.toString();
	}

	private void dump(StringBuilder out, View v, String pad) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = v.getId() > 0 ? idName(v.getId()) : "";
		if (v.isClickable() && name.length() > 0 && !(v instanceof TextView)) {
			line(out, pad + "tappable " + name);
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0 || v instanceof EditText) {
				String kind = v instanceof EditText ? "edit" : v instanceof Button ? "button" : "text";
				line(out, pad + kind + (name.length() > 0 ? " " + name : "") + ": " + t.toString().replace('\n', ' '));
			}
		} else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
			line(out, pad + "list " + name + " (" + count + " rows)");
			for (int k = 0; k < list.getChildCount(); k++) {
				line(out, pad + "  [" + (list.getFirstVisiblePosition() + k) + "]");
				dump(out, list.getChildAt(k), pad + "    ");
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				dump(out, g.getChildAt(k), pad);
			}
		}
	}

	private static void line(StringBuilder out, String s) {
		out.append(s).append('\n');
	}

	private String idName(int id) {
		if ((id >>> 24) != 0x7f && (id >>> 24) != 0x01) {
			return ""; // an id set in code (menu items), not a resource
		}
		try {
			return mApp.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return "";
		}
	}
}
