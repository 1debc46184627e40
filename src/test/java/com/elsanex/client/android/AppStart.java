/*
 * Runs the whole app against a StubServer and reports what the user would see first. The server's
 * base address is published through the elsanex.server system property before anything starts. The
 * launcher activity is looked up from the manifest's launch intent at run time instead of being
 * named. The main looper is pumped until a user id is stored, then every visible text is printed
 * and the decor view is rendered to a PNG.
 */
package com.elsanex.client.android;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsanex.client.android.utils.StaticMethod;

import stubserver.StubServer;

/** The start: the stand-in server, then the app from its launcher; prints the screen in front and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty("elsanex.server", server.base());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Resolved from the launch intent, so the run follows whichever activity the manifest
		// marks as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity front = Robolectric.buildActivity(launcher, launch).setup().get();

		// The loop drains posted main-thread work every 20 ms until a user id exists or 15000 ms
		// pass. It carries on either way, so a missing user prints as null instead of failing the
		// run.
		long end = System.currentTimeMillis() + 15000;
		while (StaticMethod.getCurrentUserid(app) == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One last drain, so callbacks posted after the id was stored have updated the views
		// before they are printed and drawn.
		ShadowLooper.idleMainLooper();

		View decor = front.getWindow().getDecorView();
		System.out.println("服务器: " + server.base() + "  用户: " + StaticMethod.getCurrentUserid(app));
		System.out.println("屏幕: " + front.getClass().getSimpleName());
		print(decor);
		// The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw()
		// produce real pixels.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("截图: " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * Depth-first walk that skips a view which is not shown together with its whole subtree. Each
	 * TextView with non-empty text is printed, indented by two spaces.
	 */
	private static void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
