package cn.com.obdarix.openchinese;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.com.obdarix.openchinese.friends.chat.MqttClientHelper;
import cn.com.obdarix.openchinese.service.BindDataService;
import cn.com.obdarix.standin.StandInServer;

/**
 * The start command's driver (a tool, not part of the app): hosts the app in Robolectric, opens the
 * manifest's launcher activity, follows the activities and services it starts, prints each screen
 * and reads commands from stdin, one a line:
 * tap ID | type ID TEXT | pick LIST N | longpress ID [N] | menu N | back | wait MS | shot FILE.png |
 * print | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args) {
		for (Failure f : JUnitCore.runClasses(Launcher.class).getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(0);
	}

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private Application mApp;
	private int mToastsShown;
	private int mStartId;

	@Test
	public void run() throws Exception {
		try {
			StandInServer.start(StandInServer.DEFAULT_PORT);
		} catch (Exception e) {
			System.out.println("(stand-in server not started here: " + e + "; using the one running)");
		}
		mApp = RuntimeEnvironment.getApplication();
		bindable(BindDataService.class);
		bindable(MqttClientHelper.class);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
		String launcher = mApp.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		open(new Intent(mApp, Class.forName(launcher)));
		settle(3000);
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].length() == 0) {
				continue;
			}
			if (w[0].equals("quit")) {
				break;
			}
			try {
				command(w);
			} catch (Throwable t) {
				System.out.println("! " + t);
			}
		}
		StandInServer.stop();
	}

	/** Makes bindService hand out the real binder of a service class. */
	private void bindable(Class<? extends Service> cls) {
		try {
			IBinder b = service(cls).get().onBind(new Intent(mApp, cls));
			shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, cls), b);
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

	private void command(String[] w) throws Exception {
		Activity a = top();
		if (w[0].equals("tap")) {
			find(w[1]).performClick();
		} else if (w[0].equals("type")) {
			((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
		} else if (w[0].equals("pick") || (w[0].equals("longpress") && w.length > 2)) {
			AdapterView<?> list = (AdapterView<?>) find(w[1]);
			int n = Integer.parseInt(w[2]);
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			if (row == null) {
				row = list.getAdapter().getView(n, null, list);
			}
			if (w[0].equals("pick")) {
				list.performItemClick(row, n, list.getItemIdAtPosition(n));
			} else if (list.getOnItemLongClickListener() != null) {
				list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getItemIdAtPosition(n));
			}
		} else if (w[0].equals("longpress")) {
			find(w[1]).performLongClick();
		} else if (w[0].equals("menu")) {
			menu(a, Integer.parseInt(w[1]));
		} else if (w[0].equals("back")) {
			back(a);
		} else if (w[0].equals("wait")) {
			settle(Long.parseLong(w[1]));
		} else if (w[0].equals("shot")) {
			shot(a, w[1]);
			return;
		} else if (!w[0].equals("print")) {
			System.out.println("? tap ID | type ID TEXT | pick LIST N | longpress ID [N] | menu N | back | wait MS | shot FILE | print | quit");
			return;
		}
		settle(1000);
		print();
	}

	private Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** The view of that id name: in the shown popup menu, else the shown dialog, else the screen. */
	private View find(String name) {
		int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
		if (id == 0) {
			id = mApp.getResources().getIdentifier(name, "id", "android");
		}
		for (View root : roots()) {
			View v = root.findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + name);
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
	private void menu(Activity a, int n) {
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

	private void back(Activity a) {
		PopupWindow p = shadowOf(mApp).getLatestPopupWindow();
		Dialog d = ShadowDialog.getLatestDialog();
		if (p != null && p.isShowing()) {
			p.dismiss();
		} else if (d != null && d.isShowing()) {
			d.onBackPressed();
		} else if (!a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
				|| !a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
			a.onBackPressed();
		}
	}

	/** Runs the clock and the app's threads for ms, following what gets started. */
	private void settle(long ms) throws Exception {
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
				service((Class<? extends Service>) Class.forName(i.getComponent().getClassName())).startCommand(0, ++mStartId);
			}
		}
		while ((i = shadowOf(mApp).getNextStartedActivity()) != null) {
			if (i.getComponent() == null || !i.getComponent().getPackageName().equals(mApp.getPackageName())) {
				System.out.println("(leaves the app: " + i + ")");
			} else {
				open(i);
			}
		}
		// finished screens leave the stack; the one below comes back
		for (int k = mStack.size() - 1; k >= 0; k--) {
			ActivityController<? extends Activity> c = mStack.get(k);
			if (c.get().isFinishing()) {
				boolean wasTop = k == mStack.size() - 1;
				mStack.remove(k);
				if (wasTop && !mStack.isEmpty()) {
					c.pause();
					ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1);
					try {
						shadowOf(below.get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started with startActivity
					}
					below.restart().resume();
				}
				c.pause().stop().destroy();
			}
		}
		if (mStack.isEmpty()) {
			System.out.println("(no screen left)");
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent i) throws Exception {
		Activity below = top();
		if (below != null) {
			mStack.get(mStack.size() - 1).pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
		mStack.add(c);
		c.setup();
		if (below != null && !below.isFinishing()) {
			mStack.get(mStack.size() - 2).stop();
		}
	}

	private void print() {
		Activity a = top();
		if (a == null) {
			return;
		}
		System.out.println("=== " + a.getClass().getSimpleName());
		for (String t : new String[] { "activityTitle", "actionbarTitle" }) {
			int id = mApp.getResources().getIdentifier(t, "id", mApp.getPackageName());
			View v = a.findViewById(id);
			if (v instanceof TextView) {
				System.out.println("title: " + ((TextView) v).getText());
			}
		}
		dump(a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("--- dialog");
			dump(d.getWindow().getDecorView(), "  ");
		}
		PopupWindow p = shadowOf(mApp).getLatestPopupWindow();
		if (p != null && p.isShowing()) {
			System.out.println("--- menu");
			dump(p.getContentView(), "  ");
		}
		List<Toast> toasts = shadowOf(mApp).getShownToasts();
		for (; mToastsShown < toasts.size(); mToastsShown++) {
			System.out.println("--- toast");
			if (toasts.get(mToastsShown).getView() != null) {
				dump(toasts.get(mToastsShown).getView(), "  ");
			}
		}
	}

	private void dump(View v, String pad) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = v.getId() > 0 ? idName(v.getId()) : "";
		if (v.isClickable() && name.length() > 0 && !(v instanceof TextView)) {
			System.out.println(pad + "tappable " + name);
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0 || v instanceof EditText) {
				String kind = v instanceof EditText ? "edit" : v instanceof Button ? "button" : "text";
				System.out.println(pad + kind + (name.length() > 0 ? " " + name : "") + ": " + t.toString().replace('\n', ' '));
			}
		} else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
			System.out.println(pad + "list " + name + " (" + count + " rows)");
			for (int k = 0; k < list.getChildCount(); k++) {
				System.out.println(pad + "  [" + (list.getFirstVisiblePosition() + k) + "]");
				dump(list.getChildAt(k), pad + "    ");
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				dump(g.getChildAt(k), pad);
			}
		}
	}

	private String idName(int id) {
		try {
			return mApp.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return "";
		}
	}

	private void shot(Activity a, String file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		root.draw(c);
		for (View over : roots()) {
			if (over != root) {
				c.save();
				c.translate((root.getWidth() - over.getWidth()) / 2f, (root.getHeight() - over.getHeight()) / 2f);
				over.draw(c);
				c.restore();
			}
		}
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("(saved " + file + ")");
	}
}
