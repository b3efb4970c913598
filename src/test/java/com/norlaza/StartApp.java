package com.norlaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches PregPager under Robolectric from a clean state,
 * selects each tab in turn, saves a picture of the window for each under target/screens/ and
 * prints the tab titles. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		PregPager activity = Robolectric.buildActivity(PregPager.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		File dir = new File("target/screens");
		dir.mkdirs();
		ActionBar bar = activity.getSupportActionBar();
		System.out.println("Started on tab: " + bar.getSelectedTab().getText());
		for (int i = 0; i < bar.getTabCount(); i++) {
			bar.getTabAt(i).select();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(dir, i + "_" + bar.getTabAt(i).getText() + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Tab " + i + " '" + bar.getTabAt(i).getText() + "' selected: "
					+ (bar.getSelectedTab() == bar.getTabAt(i)) + " -> " + file);
		}
	}
}
