/*
 * Runs the app from its launcher intent against the test server and follows each screen it starts,
 * waiting a while on each before starting its next screens. It prints the screens, the texts of
 * the last screen still open, and saves a PNG screenshot of that screen.
 */
package com.zalvilio.ehealth.check;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动应用: 起桩服务器, 从启动器意图启动 WelcomeActivity, 跟随启动的界面,
 * 打印界面名和最后一个界面的文字, 截图写到构建目录的 start.png.
 * 运行: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		try {
			Activity last = app.launch();
			System.out.println("screen: " + last.getClass().getSimpleName());
			// The started list grows as the loop starts screens, and the loop stops after 20 to
			// avoid endless chains.
			for (int i = 0; i < app.started.size() && i < 20; i++) {
				Activity a = app.started.get(i);
				// A condition that is never true makes waitFor a plain wait: 4 seconds on the
				// first screen and 1.5 seconds on later ones.
				AppDriver.waitFor(() -> false, i == 0 ? 4000 : 1500);
				for (Intent next : AppDriver.startedIntents(a)) {
					last = app.start(next);
					System.out.println("screen: " + last.getClass().getSimpleName());
				}
			}
			// Picks the last started screen that is not finishing, which is the one still shown.
			for (Activity a : app.started) {
				if (!a.isFinishing()) {
					last = a;
				}
			}
			View root = last.getWindow().getDecorView();
			System.out.println("shows " + last.getClass().getSimpleName() + ": " + AppDriver.texts(root));
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			// The build.dir property picks the output folder, and "target" is used when it is not
			// set.
			File out = new File(System.getProperty("build.dir", "target"), "start.png");
			FileOutputStream fos = new FileOutputStream(out);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			System.out.println("screenshot: " + out.getAbsolutePath());
		} finally {
			// Stopping in finally shuts the driver down even when a step fails.
			app.stop();
		}
	}
}
