/*
 * Checks under Robolectric that the launcher intent resolves to exactly one activity, the welcome
 * screen, and that the app name resource holds the expected text.
 */
package cn.com.obdarix.openchinese;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's manifest and resources, as aapt builds them, are what Robolectric runs. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

	@Test
	public void launcherIsTheWelcomeScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// Limiting the intent to the app's own package keeps launcher activities of other packages
		// out of the count below.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		assertEquals("cn.com.obdarix.openchinese.activity.OBWelcomeActivity", found.get(0).activityInfo.name);
		assertEquals("开放学习吧", app.getString(R.string.app_name));
	}
}
