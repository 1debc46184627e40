/*
 * Checks under Robolectric that the app runs with AppClass as its Application and that the
 * package's launch intent targets SZDWellcomeActivity. It then starts that activity from the same
 * intent and expects its layout to contain viewFlipperMain.
 */
package com.elsanex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

import com.elsanex.client.android.ui.guide.SZDWellcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest extends ServerTest {

	@Test
	public void launcherOpensTheGuideUnderTheAppsApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppClass);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		assertEquals(SZDWellcomeActivity.class.getName(), launch.getComponent().getClassName());

		// setup() takes the activity through create, start, resume and visible, so its layout is
		// inflated before the view lookup.
		Activity activity = Robolectric.buildActivity(SZDWellcomeActivity.class, launch).setup().get();
		assertNotNull(activity.findViewById(R.id.viewFlipperMain));
	}
}
