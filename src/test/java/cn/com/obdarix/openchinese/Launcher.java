package cn.com.obdarix.openchinese;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import cn.com.obdarix.standin.StandInServer;

/**
 * The start command's driver (a tool, not part of the app): hosts the app in Robolectric, opens the
 * manifest's launcher activity, follows the activities and services it starts, prints each screen
 * and reads commands from stdin, one a line (HELP); N counts from 0.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		for (Failure f : JUnitCore.runClasses(Launcher.class).getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(0);
	}

	private static final String HELP = "tap ID [N] | tap TEXT | type ID TEXT | pick LIST N | longpress ID [N] | menu N | tab N"
			+ " | scroll LIST N | page ID N | open .PKG.CLASS [KEY=VALUE ...] | answer PATH | home | screen off|on"
			+ " | back | wait MS | print | quit";

	private AppHost mHost;

	@Test
	public void run() throws Exception {
		try {
			// the broker on the port the app connects to
			StandInServer.start(StandInServer.defaultPort(), Integer.getInteger("obdarix.mqtt.port", StandInServer.DEFAULT_MQTT_PORT));
		} catch (Exception e) {
			System.out.println("(stand-in server not started here: " + e + "; using the one running)");
		}
		mHost = new AppHost();
		mHost.launch(3000);
		mHost.print();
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

	private void command(String[] w) throws Exception {
		Activity a = mHost.top();
		if (w[0].equals("tap") && mHost.id(w[1]) != 0) {
			mHost.find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0).performClick();
		} else if (w[0].equals("tap")) {
			mHost.tapText(w.length > 2 ? w[1] + " " + w[2] : w[1]);
		} else if (w[0].equals("type")) {
			((EditText) mHost.find(w[1])).setText(w.length > 2 ? w[2] : "");
		} else if (w[0].equals("pick") || (w[0].equals("longpress") && w.length > 2)) {
			mHost.pick(w[1], Integer.parseInt(w[2]), w[0].equals("longpress"));
		} else if (w[0].equals("longpress")) {
			mHost.find(w[1]).performLongClick();
		} else if (w[0].equals("menu")) {
			mHost.menu(a, Integer.parseInt(w[1]));
		} else if (w[0].equals("tab")) {
			mHost.tab(a, Integer.parseInt(w[1]));
		} else if (w[0].equals("scroll")) {
			mHost.scroll(w[1], Integer.parseInt(w[2]));
		} else if (w[0].equals("page")) {
			mHost.page(w[1], Integer.parseInt(w[2]));
		} else if (w[0].equals("open")) {
			open(w[1], w.length > 2 ? w[2].split("\\s+") : new String[0]);
		} else if (w[0].equals("answer")) {
			mHost.answer(w[1]);
		} else if (w[0].equals("home")) {
			// the Home key: the system closes its dialogs and says why
			mHost.mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		} else if (w[0].equals("screen") && w.length > 1 && (w[1].equals("off") || w[1].equals("on"))) {
			mHost.mApp.sendBroadcast(new Intent(w[1].equals("off") ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
		} else if (w[0].equals("back")) {
			mHost.back(a);
		} else if (w[0].equals("wait")) {
			mHost.settle(Long.parseLong(w[1]));
		} else if (!w[0].equals("print")) {
			System.out.println("? " + HELP);
			return;
		}
		mHost.settle(1000);
		mHost.print();
	}

	/** Starts a declared screen of the app by its intent, as the system would: digits give an int extra. */
	private void open(String name, String[] extras) throws Exception {
		Intent i = new Intent().setClassName(mHost.mApp, (name.startsWith(".") ? mHost.mApp.getPackageName() : "") + name);
		mHost.mApp.getPackageManager().getActivityInfo(i.getComponent(), 0); // NameNotFoundException if undeclared
		for (String e : extras) {
			String[] kv = e.split("=", 2);
			if (kv[1].matches("\\d+")) {
				i.putExtra(kv[0], Integer.parseInt(kv[1]));
			} else {
				i.putExtra(kv[0], kv[1]);
			}
		}
		mHost.open(i);
	}

}
