/*
 * The base for the app's Robolectric tests, where each test runs a real MainActivity with save
 * data written beforehand as input. Before each test it sets up media and records every player
 * created, so tests can ask which sound played, and after each test it shuts the activity down.
 * Helpers drive the main looper, wait for the screens' real-time timer, click and touch, compare
 * shown images, and read private fields of the running screens by reflection.
 */
package com.selnovo.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Runs MainActivity on the Robolectric host with the save data as input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {

	protected ActivityController<MainActivity> controller;
	protected MainActivity act;
	protected final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void prepareHost() {
		Start.prepareHost();
		// Keeps every MediaPlayer created during the test, sound effects and music alike, for
		// played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void stop() {
		if (controller != null) {
			// Skipped when a test failed before start, since no activity was built then.
			controller.pause().stop().destroy();
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The save data, for what PrefDAO only reads (owned goods). */
	protected static SharedPreferences prefs() {
		// Uses the same file as PrefDAO, and mode 0 is MODE_PRIVATE.
		return app().getSharedPreferences("game", 0);
	}

	/** Starts MainActivity clear of a season boundary, laid out. */
	protected void start() throws InterruptedException {
		long span = app().getResources().getInteger(R.integer.SEASON_TIME) * 1000L;
		// Waits while less than 5 s remains in the current season span, so the season cannot
		// change during the test. With a 60 s span, being 57000 ms into it waits and being 54000
		// ms into it does not.
		while (System.currentTimeMillis() % span > span - 5000) {
			Thread.sleep(200);
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		act = controller.get();
		idle(0);
	}

	protected void idle(long millis) {
		// Advances the looper clock and runs whatever comes due, then runs anything those tasks
		// posted for now.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(getMainLooper()).idle();
	}

	/** Lets the screens' one-second timer fire in real time, then runs what it posted. */
	protected void tick() throws InterruptedException {
		// Longer than one second so that the timer fires at least once, with some margin for a
		// slow host.
		Thread.sleep(1300);
		idle(0);
	}

	protected void click(int id) {
		act.findViewById(id).performClick();
		idle(0);
	}

	/** A touch at the centre of the view, in screen pixels, dispatched to the activity. */
	protected void tap(View v) {
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, at the view's centre on screen, so a 100 px wide view at x 20
		// is touched at x 70.
		act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pos[0] + v.getWidth() / 2f,
				pos[1] + v.getHeight() / 2f, 0));
	}

	protected View view(String name) {
		return act.findViewById(act.getResources().getIdentifier(name, "id", act.getPackageName()));
	}

	/** Whether a player made from that raw sound plays or has played to its end. */
	protected boolean played(int rawId) {
		for (MediaPlayer p : players) {
			// A short effect may already have finished when this is checked, so completion counts
			// as played.
			if (shadowOf(p).getSourceResId() == rawId
					&& (p.isPlaying() || shadowOf(p).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) {
				return true;
			}
		}
		return false;
	}

	protected static void assertShows(String drawable, ImageView v) {
		Bitmap bm = BitmapFactory.decodeResource(app().getResources(),
				app().getResources().getIdentifier(drawable, "drawable", app().getPackageName()));
		// One pixel a tenth of the way across and halfway down samples both images at the same
		// relative spot, even when the shown bitmap was scaled.
		int expected = bm.getPixel(bm.getWidth() / 10, bm.getHeight() / 2);
		bm = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int actual = bm.getPixel(bm.getWidth() / 10, bm.getHeight() / 2);
		// Each channel is divided by 8, so 200 and 207 match but 207 and 208 do not, which absorbs
		// small scaling differences.
		assertEquals(drawable, Color.red(expected) / 8 + "," + Color.green(expected) / 8 + "," + Color.blue(expected) / 8,
				Color.red(actual) / 8 + "," + Color.green(actual) / 8 + "," + Color.blue(actual) / 8);
	}

	/** A private or protected field of the running app, for what the screens keep to themselves. */
	protected static Field field(Object o, String name) throws NoSuchFieldException {
		// Walks up the class chain, since fields such as mView are declared in base classes.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The screen the current section shows. */
	protected Object screen() throws Exception {
		// mCurrent is MainActivity's section, and mView is that section's screen from
		// ViewGroupBase.
		Object section = field(act, "mCurrent").get(act);
		return field(section, "mView").get(section);
	}
}
