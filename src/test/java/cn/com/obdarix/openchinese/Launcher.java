package cn.com.obdarix.openchinese;

import android.app.Activity;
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
 * and reads commands from stdin, one a line:
 * tap ID | type ID TEXT | pick LIST N | longpress ID [N] | menu N | back | wait MS | print | quit
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		for (Failure f : JUnitCore.runClasses(Launcher.class).getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(0);
	}

	private AppHost mHost;

	@Test
	public void run() throws Exception {
		try {
			StandInServer.start(StandInServer.defaultPort());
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
		if (w[0].equals("tap")) {
			mHost.find(w[1]).performClick();
		} else if (w[0].equals("type")) {
			((EditText) mHost.find(w[1])).setText(w.length > 2 ? w[2] : "");
		} else if (w[0].equals("pick") || (w[0].equals("longpress") && w.length > 2)) {
			mHost.pick(w[1], Integer.parseInt(w[2]), w[0].equals("longpress"));
		} else if (w[0].equals("longpress")) {
			mHost.find(w[1]).performLongClick();
		} else if (w[0].equals("menu")) {
			mHost.menu(a, Integer.parseInt(w[1]));
		} else if (w[0].equals("back")) {
			mHost.back(a);
		} else if (w[0].equals("wait")) {
			mHost.settle(Long.parseLong(w[1]));
		} else if (!w[0].equals("print")) {
			System.out.println("? tap ID | type ID TEXT | pick LIST N | longpress ID [N] | menu N | back | wait MS | print | quit");
			return;
		}
		mHost.settle(1000);
		mHost.print();
	}

}
