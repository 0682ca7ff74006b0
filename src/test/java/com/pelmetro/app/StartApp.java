package com.pelmetro.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the backend replacement, then the manifest's launcher screen, twice
 * (a first launch and the next one). After each launch it prints the texts on the screen it leads
 * to and saves a screenshot under target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		System.out.println("server: " + host.server.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		for (int launch = 1; launch <= 2; launch++) {
			host.launch(launcherClass, new Intent(launcher));
			host.run(Long.getLong("start.millis", 8000));
			show(host.top(), "target/start-" + launch + ".png");
		}
		host.stop();
	}

	private static void show(Activity activity, String png) throws Exception {
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : AppHost.texts(activity)) {
			System.out.println("   " + text);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(png))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + png);
	}
}
