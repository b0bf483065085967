/*
 * Tests the farm screen in SyokuzaiTopView under Robolectric. Each test seeds preferences through
 * prefs() and PrefDAO, calls start(), and then checks images, played sounds, dialog text and what
 * PrefDAO holds afterwards. Ingredient ids are built as type * 100 + index, and the helpers below
 * scan those ids by status. Tests that start the screen a second time call stop() first and then
 * reseed the preferences.
 */
package com.selnovo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.view.syokuzai.SyokuzaiTopView;

import add.xnos._XnosOverlayView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SyokuzaiTopViewTest extends GameTestBase {

	/** Every plot growing (status 1), so the opened ones show an image. */
	private void allGrowing() {
		// Only types 1 to 4 are set here, so for type 3 the ids run from 301 to 315; type 5 keeps
		// whatever status it already had.
		for (int type = 1; type <= 4; type++) {
			for (int i = 1; i <= 15; i++) {
				PrefDAO.setSyokuzaiStatus(app(), type * 100 + i, 1);
			}
		}
	}

	private boolean shown(String name) {
		// Any view that is not an ImageView makes the cast throw instead of returning false.
		return ((ImageView) view(name)).getDrawable() != null;
	}

	/** The season whose BGM plays. */
	private int bgmSeason() {
		// Gives 0 when no season BGM was played. When a second season's BGM is found, season is
		// already nonzero, so the assertion fails.
		int season = 0;
		for (int s = 1; s <= 4; s++) {
			if (played(act.getResources().getIdentifier("sound_bgm_season" + s, "raw", act.getPackageName()))) {
				assertEquals("one season BGM", 0, season);
				season = s;
			}
		}
		return season;
	}

	private ImageView onlyChild(String container) {
		ViewGroup group = (ViewGroup) view(container);
		// Fails when the old background is still there beside the new one, so a swap must remove
		// it and not just add.
		assertEquals(container, 1, group.getChildCount());
		return (ImageView) group.getChildAt(0);
	}

	/** The ingredients of every type at that status. */
	private List<Integer> withStatus(int status) {
		List<Integer> ids = new ArrayList<Integer>();
		// Scans types 1 to 5, one more than allGrowing, so ids 501 to 515 count here too.
		for (int type = 1; type <= 5; type++) {
			for (int i = 1; i <= 15; i++) {
				if (PrefDAO.getSyokuzaiStatus(app(), type * 100 + i) == status) ids.add(type * 100 + i);
			}
		}
		return ids;
	}

	@Test
	public void opensWithTheSeasonButtonsAndThePlotsTheGoodsOpen() throws Exception {
		// With goods 5, 6 and 7 owned, the test expects the second net to be open but not the
		// third, and vegetable 5 but not 6.
		prefs().edit().putBoolean("zakka_7", true).putBoolean("zakka_5", true).putBoolean("zakka_6", true).commit();
		allGrowing();
		start();

		int season = bgmSeason();
		long span = act.getResources().getInteger(R.integer.SEASON_TIME) * 1000L;
		// The season comes from the clock. When System.currentTimeMillis() / span is 10, 10 % 4 +
		// 1 gives season 3.
		assertEquals((int) (System.currentTimeMillis() / span) % 4 + 1, season);
		assertShows("bg_season" + season, onlyChild("container_background"));
		assertShows("bg_fence" + season, onlyChild("container_fence"));
		assertShows("btn_syukakubutsu", (ImageView) view("syukaku_button"));
		assertShows("btn_kakunin", (ImageView) view("kakunin_button"));
		assertShows("touch_tori_1", (ImageView) view("tori_5"));
		assertTrue(shown("ami_2") && shown("ushi_5") && shown("buta_5") && shown("yasai_5"));
		assertFalse(shown("ami_3") || shown("yasai_6"));
	}

	@Test
	public void ownedGoodsOpenNetsColumnsAndRows() throws Exception {
		prefs().edit().putBoolean("zakka_7", true).putBoolean("zakka_8", true).putBoolean("zakka_5", true)
				.putBoolean("zakka_4", true).commit();
		allGrowing();
		start();
		assertTrue(shown("ami_3") && shown("tori_4") && shown("yasai_10"));
		assertFalse(shown("tori_5") || shown("yasai_11"));
		stop();

		// The clear drops the first set of goods before the second set is tried, and allGrowing
		// then seeds the plots again.
		prefs().edit().clear().putBoolean("zakka_3", true).putBoolean("zakka_4", true).commit();
		allGrowing();
		start();
		assertTrue(shown("ami_1") && shown("buta_3") && shown("yasai_15"));
		assertFalse(shown("ami_2") || shown("buta_4"));
	}

	@Test
	public void timeAwayRipensOneIngredientPerGrowthTime() throws Exception {
		long now = System.currentTimeMillis();
		// 3 min 30 s away should ripen exactly 3 ingredients, one per 60 s of growth time, with
		// the 30 s left over.
		PrefDAO.setLastEvoStartTime(app(), now - 3 * 60000L - 30000L);
		start();

		List<Integer> ripe = withStatus(2);
		assertEquals(3, ripe.size());
		for (int id : ripe) {
			List<Integer> items = PrefDAO.getSyukakuItems(act, id);
			assertTrue(items.size() >= 1 && items.size() <= 3);
			// Dividing by 100 gives the type, so the first item of plot 203 must have an id from
			// 200 to 299.
			assertEquals(id / 100, items.get(0) / 100);
		}
		// After catching up, the saved start time is moved to the present.
		assertTrue(PrefDAO.getLastEvoStartTime(act) >= now);
	}

	@Test
	public void catchUpCountsLongAbsencesAndNeverFromNoTime() throws Exception {
		// 30 days away ripens every open plot: 1 net, 3 animal columns, 5 vegetables
		PrefDAO.setLastEvoStartTime(app(), System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
		start();
		assertEquals(15, withStatus(2).size());
		stop();

		// With no saved time, nothing ripens and the time stays at -1 rather than being counted
		// from zero.
		prefs().edit().clear().commit();
		start();
		assertEquals(0, withStatus(2).size());
		assertEquals(-1, PrefDAO.getLastEvoStartTime(act));
	}

	@Test
	public void eachSecondOneIngredientGrowsAndRipensAfterTheGrowthTime() throws Exception {
		start();
		tick();

		List<Integer> growingList = withStatus(1);
		// A single tick starts exactly one plot.
		assertEquals("one grows at a time", 1, growingList.size());
		int growing = growingList.get(0);
		List<Integer> items = PrefDAO.getSyukakuItems(act, growing);
		assertTrue(items.size() >= 1 && items.size() <= 3);
		for (int item : items) {
			assertEquals(growing / 100, item / 100);
		}

		// 50 s is too short and 61 s is long enough, so the growth time lies between these two.
		PrefDAO.setSyokuzaiStartTime(act, growing, System.currentTimeMillis() - 50000);
		tick();
		assertEquals(1, PrefDAO.getSyokuzaiStatus(act, growing));
		PrefDAO.setSyokuzaiStartTime(act, growing, System.currentTimeMillis() - 61000);
		tick();
		assertEquals(2, PrefDAO.getSyokuzaiStatus(act, growing));
	}

	@Test
	public void tappingARipeIngredientHarvestsIt() throws Exception {
		start();
		int season = bgmSeason();
		// In season 4, inSeason is 106 and offSeason is 103 + 0 = 103. In season 3 they are 105
		// and 106.
		int inSeason = 102 + season;
		int offSeason = 103 + season % 4;
		PrefDAO.setSyokuzaiStatus(act, 101, 2);
		PrefDAO.setSyukakuItems(act, 101, Arrays.asList(inSeason, offSeason));
		// Resetting the scene to 0 makes the later check prove that the tap itself set scene 2.
		_XnosOverlayView.sScene = 0;
		ViewGroup container = (ViewGroup) act.findViewById(R.id.container_section);

		tap(view("yasai_1"));

		assertEquals(0, PrefDAO.getSyokuzaiStatus(act, 101));
		// The expected list drops the off-season item and adds the plot's own id 101. The
		// harvested ids go from an amount of -1 to 0.
		assertEquals(Arrays.asList(inSeason, 101), PrefDAO.getLatestSyukakuList(act));
		assertEquals(0, PrefDAO.getSyokuzaiAmount(act, inSeason));
		assertEquals(0, PrefDAO.getSyokuzaiAmount(act, 101));
		assertEquals(-1, PrefDAO.getSyokuzaiAmount(act, offSeason));
		assertShows("btn_syukakubutsu_new", (ImageView) view("syukaku_button"));
		// The one child already present, plus 2 item images and 8 sparkles. After 1000 ms of
		// idling they are all gone again.
		assertEquals("2 items and 8 sparkles", 1 + 2 + 8, container.getChildCount());
		assertTrue(played(R.raw.sound_yasai_picked) && played(R.raw.sound_syokuzai_rare));
		assertEquals(2, _XnosOverlayView.sScene);

		idle(1000);
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void aTapThatMissesHarvestsNothing() throws Exception {
		start();
		PrefDAO.setSyokuzaiStatus(act, 101, 2);
		PrefDAO.setSyukakuItems(act, 101, Arrays.asList(101));

		// Only plot 101, shown as yasai_1, is ripe, so tapping yasai_3 must leave it untouched.
		tap(view("yasai_3"));

		assertEquals(2, PrefDAO.getSyokuzaiStatus(act, 101));
		assertTrue(PrefDAO.getLatestSyukakuList(act).isEmpty());
	}

	@Test
	public void theSeasonChangesWithTheClock() throws Exception {
		start();
		int season = bgmSeason();
		// The last player created at start is taken to be the season BGM.
		MediaPlayer bgm = players.get(players.size() - 1);
		ImageView background = onlyChild("container_background");
		Object farm = screen();
		// Sets the screen to the next season (from 4 it wraps to 1), so the next tick sees a
		// mismatch and goes back to the clock's season.
		field(farm, "mCurrentSeason").setInt(farm, season % 4 + 1);

		tick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
		assertEquals(season, bgmSeason());
		// Comparing references shows that the background was replaced by a new view and not
		// reused.
		assertTrue(background != onlyChild("container_background"));
		assertShows("bg_season" + season, onlyChild("container_background"));
		assertShows("bg_fence" + season, onlyChild("container_fence"));
	}

	@Test
	public void leavingTheFarmSavesTheTime() throws Exception {
		start();
		long before = System.currentTimeMillis();
		click(R.id.bar_shop);
		assertTrue(PrefDAO.getLastEvoStartTime(act) >= before);
	}

	@Test
	public void harvestAndProgressButtons() throws Exception {
		// 101 and 201 are waiting as the latest harvest. Amounts 0 and 3 mark 101 and 501 as
		// owned, which the progress message counts as 2.
		PrefDAO.addLatestSyukakuList(app(), Arrays.asList(101, 201));
		PrefDAO.setSyokuzaiAmount(app(), 101, 0);
		PrefDAO.setSyokuzaiAmount(app(), 501, 3);
		start();
		ImageView button = (ImageView) view("syukaku_button");
		// Setting the new-harvest image by hand lets the test see the click put back the plain
		// button.
		button.setImageResource(R.drawable.btn_syukakubutsu_new);

		click(R.id.syukaku_button);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains("キャベツ") && message.contains("鶏もも肉"));
		// Showing the harvest dialog empties the latest list.
		assertTrue(PrefDAO.getLatestSyukakuList(act).isEmpty());
		assertShows("btn_syukakubutsu", button);

		click(R.id.kakunin_button);
		message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("2 / 19") && message.contains("キャベツ") && message.contains("あじ"));
	}

	@Test
	public void theDrawLeavesOutFrequencyZero() throws Exception {
		start();
		// getItems is private, so it is reached by reflection. With type 5, only ids 501 to 503
		// may ever come out.
		Method getItems = SyokuzaiTopView.class.getDeclaredMethod("getItems", int.class, int.class);
		getItems.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Integer> items = (List<Integer>) getItems.invoke(screen(), 5, 300);
		assertEquals(new HashSet<Integer>(Arrays.asList(501, 502, 503)), new HashSet<Integer>(items));
	}
}
