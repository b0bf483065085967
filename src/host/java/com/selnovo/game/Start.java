/*
 * Runs the app under Robolectric as a standalone program. prepareHost gives every media source a
 * length so that players can be created, and run builds and resumes MainActivity, optionally
 * clicks the shop bar, then feeds the main looper in step with the wall clock. When the time is up
 * it draws the decor view into a bitmap, writes it as a PNG and shuts the activity down.
 * GameTestBase reuses prepareHost.
 */
package com.selnovo.game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game under Robolectric, its host here (README: "Start"). MainActivity runs on a
 * 360 × 640 dp screen (robolectric.properties) for -Dseconds=N seconds of real time, the main looper
 * kept going so the screens' timers tick; -Dscreen=shop switches to the shop first. Then the screen
 * is saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Tells the host about media, so that MediaPlayer.create gives players. */
	public static void prepareHost() {
		// Every data source, whatever it is, gets the same info: 250 ms long and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(250, 0));
	}

	@Test
	public void run() throws Exception {
		prepareHost();
		// setup() takes the activity through create, start and resume, so the farm section is
		// showing and its onResume has run before the loop starts.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity act = controller.get();
		if ("shop".equals(System.getProperty("screen"))) {
			act.findViewById(R.id.bar_shop).performClick();
		}

		// Defaults to 10 s, and -Dseconds=3 gives about 30 rounds of the loop below. The long
		// multiplier keeps large second counts from overflowing int.
		long end = System.currentTimeMillis() + Integer.getInteger("seconds", 10) * 1000L;
		while (System.currentTimeMillis() < end) {
			// Sleeping in real time and then advancing the looper clock by the same 100 ms keeps
			// timers on both clocks roughly in step.
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		View root = act.getWindow().getDecorView();
		// setup has already laid out the decor view, so its size is the simulated screen's size in
		// pixels.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, and FileOutputStream throws if target/
		// does not exist.
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file.getAbsolutePath());
		// Runs the sections' onPause and destroy so that music players and bitmaps are released.
		controller.pause().stop().destroy();
	}
}
