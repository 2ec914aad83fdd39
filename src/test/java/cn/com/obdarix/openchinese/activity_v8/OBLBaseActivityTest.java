/*
 * Tests how the shared base of the newer screens reacts to request replies, with
 * OBLNetworkAbortDetails as the host activity. reply() builds a BusinessResponse with the given
 * status and code and broadcasts it with a task type. It then idles the main looper, so the
 * receiver has run before the assertions.
 */
package cn.com.obdarix.openchinese.activity_v8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.obdarix.openchinese.OBMainApp;
import cn.com.obdarix.openchinese.R;
import cn.com.obdarix.openchinese.bean.OBBarUser;
import cn.com.obdarix.openchinese.dataresponse.BusinessResponse;
import cn.com.obdarix.openchinese.datastart.OBDataUtils;

/** The reply receiver of the OBL base, seen through a real OBL screen. */
@RunWith(RobolectricTestRunner.class)
public class OBLBaseActivityTest {

	private Application app = RuntimeEnvironment.getApplication();

	private void reply(String taskType, boolean status, String code) {
		BusinessResponse r = new BusinessResponse();
		r.setStatus(status);
		r.setCode(code);
		// The broadcast action is the activity's class name; these tests pass only if the base's
		// receiver listens for that action.
		Intent i = new Intent(OBLNetworkAbortDetails.class.getName());
		i.putExtra("tasktype", taskType);
		i.putExtra("action", "");
		i.putExtra("response", r);
		app.sendBroadcast(i);
		// Broadcast receivers run on the main looper, so idling it delivers the reply before this
		// method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void networkFailureShowsDialogWhoseDetailsOpenTheHelpScreen() {
		Robolectric.buildActivity(OBLNetworkAbortDetails.class).setup();
		// A failed reply for this task type and code is expected to show the network tips dialog.
		reply("Meos_Ex", false, "40001");

		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(app.getString(R.string.ob_string_network_tips),
				((TextView) d.findViewById(R.id.messageText)).getText().toString());
		d.findViewById(R.id.otherBtn).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(OBLNetworkAbortDetails.class.getName(), next.getComponent().getClassName());
		// Tapping the details button must both start the help screen and dismiss the dialog.
		assertTrue(!d.isShowing());
	}

	@Test
	public void aFailedRequestClosesThePublicLoadingDialog() {
		OBLNetworkAbortDetails a = Robolectric.buildActivity(OBLNetworkAbortDetails.class).setup().get();
		a.showPubLoadingProgress(a, R.string.ob_loading_tips);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// A failed reply for the public course list must dismiss the loading dialog opened just
		// before.
		reply("Get_Pub_Course_List", false, "500");
		assertTrue(!d.isShowing());
	}

	@Test
	public void loggedInElsewhereDeletesTheUserAndOpensLogin() {
		OBBarUser u = new OBBarUser();
		u.userName = "student1";
		u.userId = "1";
		u.userBaseID = "101";
		u.token = "t";
		// A stored login user is inserted first, so the test can see the failure code remove it.
		OBDataUtils.getInstance(app).insertObUserItem(u, true);
		OBMainApp.currentUser = u;
		assertNotNull(OBDataUtils.getInstance(app).getLoginUserInfo());

		Robolectric.buildActivity(OBLNetworkAbortDetails.class).setup();
		reply("User_Login", false, "800");

		assertNull(OBDataUtils.getInstance(app).getLoginUserInfo());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(OBLLoginActivity.class.getName(), next.getComponent().getClassName());
		// Resetting the static user keeps this test's user from leaking into later tests in the
		// same process.
		OBMainApp.currentUser = null;
	}
}
