/*
 * Checks that the welcome screen still moves on to login, and shows the update-failed toast, when
 * the server cannot be reached.
 */
package com.zalvilio.ehealth.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** 服务器不通: 提示检查更新失败, 仍进入登录界面 */
	@Test
	public void startWithoutServerGoesToLogin() throws Exception {
		// Port 0 gets a free port, and closing the socket right away leaves nothing listening on
		// it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		// The ehealth.server property is set to this dead address for the test and cleared in
		// finally, so later tests do not inherit it.
		System.setProperty("ehealth.server", "127.0.0.1:" + port);
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
			final List<Intent> next = new ArrayList<Intent>();
			// addAll returns true once the welcome screen has started any intent, which ends the
			// wait and fills next.
			assertTrue(AppDriver.waitFor(() -> next.addAll(AppDriver.startedIntents(welcome)), 20000));
			assertEquals(Login.class.getName(), next.get(0).getComponent().getClassName());
			assertEquals("检查更新失败!", ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("ehealth.server");
		}
	}
}
