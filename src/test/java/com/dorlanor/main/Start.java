/*
 * Drives a launch under Robolectric with native graphics. It starts the splash screen and moves
 * time on until the splash asks for HomeActivity, then launches home with that intent and waits
 * for its messages and temperature to fill in. It then prints the home screen's visible text and
 * draws it into a 480×800 PNG.
 */
package com.dorlanor.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dorlanor.main.home.HomeActivity;
import com.dorlanor.main.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the launcher screen against the server replacement, lets the splash hand over
 * to the home screen and prints what the home screen shows (and saves it as target/home.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		SplashActivity splash = launch(SplashActivity.class);
		settle();
		advance(2000);
		Intent next = nextStarted(splash);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = launch(HomeActivity.class, next);
		waitFor(() -> home.mMessageLv.getAdapter().getCount() > 2 && home.mTemperatureTv.getText().length() > 0);
		settle();
		View root = home.getWindow().getDecorView();
		System.out.println("==== home screen ====\n" + visibleTexts(root) + "=====================");
		// Measuring with EXACTLY specs and laying out at the same size gives the decor view the
		// bitmap's 480×800 bounds before it is drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory, and the stream throws if the target
		// folder does not exist.
		try (FileOutputStream out = new FileOutputStream(new File("target/home.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
