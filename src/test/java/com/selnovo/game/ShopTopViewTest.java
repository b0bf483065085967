/*
 * Tests the shop screen through save data and the UI: what it shows on opening, how ekiben on the
 * floor sell, pausing, the help and make dialogs, and a full floor. Slots are filled with the same
 * time-and-product packing the app uses. The money expectations follow from product prices:
 * product 1 sells for 800, product 2 for 1,200 and product 3 for 700.
 */
package com.selnovo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.game.db.PrefDAO;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShopTopViewTest extends GameTestBase {

	/**
	 * 61 s in ms. The tests expect an ekiben placed this long ago to sell on the next tick, and
	 * one placed now not to.
	 */
	private static final long SOLD = 61000;

	private void openShop() throws InterruptedException {
		start();
		click(R.id.bar_shop);
	}

	private long slot(int i) {
		return PrefDAO.getSalingProduct(act, i);
	}

	private void place(int slot, long placed, int product) {
		// Packs the value the way the app does, so a placement time of 5000 with product 2 gives
		// 5000002.
		PrefDAO.setSalingProduct(app(), slot, placed * 1000 + product);
	}

	@Test
	public void opensWithMoneyMusicAdIconsAndTheEkibenOnSale() throws Exception {
		// A local server answers any path with the file at that path under stubs/ad, so that the
		// ad icons can load.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/", exchange -> {
			byte[] png = Files.readAllBytes(Paths.get("stubs/ad", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		});
		server.start();
		try {
			PrefDAO.setMoney(app(), 1234);
			place(1, System.currentTimeMillis(), 2);
			openShop();

			assertEquals("1,234円", ((TextView) view("money_label")).getText().toString());
			assertTrue(played(R.raw.sound_bgm_yatai));
			// Slot 0 is empty, so the first spot shows nothing, and slot 1's product 2 shows in
			// the second spot.
			assertNull(((ImageView) view("ekiben_1")).getDrawable());
			assertShows("ekiben_2", (ImageView) view("ekiben_2"));
			// The icons arrive from background downloads, so this waits up to 50 rounds of 100 ms
			// for the last one, idling each time to run the posted updates.
			for (int i = 0; i < 50 && ((ImageView) view("ad_icon_5")).getDrawable() == null; i++) {
				Thread.sleep(100);
				idle(0);
			}
			for (int i = 1; i <= 5; i++) {
				assertNotNull("ad icon " + i, ((ImageView) view("ad_icon_" + i)).getDrawable());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void ekibenPlacedLongerThanTheSaleTimeSellAndTheRestMoveUp() throws Exception {
		long now = System.currentTimeMillis();
		PrefDAO.setMoney(app(), 100);
		place(0, now - SOLD, 2);
		place(1, now - SOLD, 3);
		place(2, now, 4);
		openShop();
		ViewGroup container = (ViewGroup) act.findViewById(R.id.container_section);
		tick();

		// Slots 0 and 1 sell, so 100 + 1,200 + 700 gives 2,000.
		assertEquals(100 + 1200 + 700, PrefDAO.getMoney(act));
		assertEquals("2,000円", ((TextView) view("money_label")).getText().toString());
		// The unsold ekiben moves up from slot 2 to slot 0, leaving the rest empty, and is drawn
		// in the first spot.
		assertEquals(now * 1000 + 4, slot(0));
		assertEquals(-1, slot(1));
		assertEquals(-1, slot(2));
		assertTrue(played(R.raw.sound_ekiben_sold));
		assertShows("ekiben_4", (ImageView) view("ekiben_1"));
		assertNull(((ImageView) view("ekiben_2")).getDrawable());
		// Advancing the looper by a second lets the coin animation end, after which only the
		// screen's own root child remains.
		idle(1000);
		assertEquals("coins gone after their animation", 1, container.getChildCount());
	}

	@Test
	public void sellingStopsAtTheFirstUnsoldEkiben() throws Exception {
		long now = System.currentTimeMillis();
		place(0, now - SOLD, 1);
		place(1, now, 2);
		place(2, now - SOLD, 3);
		openShop();
		tick();

		assertEquals(800, PrefDAO.getMoney(act));
		// Selling stops at the unsold ekiben in slot 1. It and the old one behind it both move up
		// one slot unsold, and only product 1's 800 is earned.
		assertEquals(Arrays.asList(now * 1000 + 2, now * 1000 - SOLD * 1000 + 3, -1L), Arrays.asList(slot(0), slot(1), slot(2)));
	}

	@Test
	public void pauseStopsMusicAndSellingUntilResume() throws Exception {
		openShop();
		// The shop is paused before the old ekiben is placed, so the tick must neither sell it nor
		// start the music.
		controller.pause();
		place(0, System.currentTimeMillis() - SOLD, 1);
		tick();
		assertFalse(played(R.raw.sound_bgm_yatai));
		assertEquals(0, PrefDAO.getMoney(act));

		controller.resume();
		tick();
		assertTrue(played(R.raw.sound_bgm_yatai));
		assertEquals(800, PrefDAO.getMoney(act));
	}

	@Test
	public void helpAndMakeButtons() throws Exception {
		openShop();
		click(R.id.help_button);
		assertEquals(act.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		long before = System.currentTimeMillis();
		click(R.id.make_button);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Index 1 in the dialog is product 2 at 1,200.
		assertEquals("牛肉弁当 1,200円", dialog.getItems()[1].toString());
		dialog.clickOnItem(1);
		// The first free slot gets product 2 and a time no earlier than the click.
		assertEquals(2, slot(0) % 1000);
		assertTrue(slot(0) / 1000 >= before);
		assertShows("ekiben_2", (ImageView) view("ekiben_1"));
	}

	@Test
	public void aFullFloorTakesNoMoreEkiben() throws Exception {
		long now = System.currentTimeMillis();
		// All 27 slots are taken.
		for (int i = 0; i < 27; i++) {
			place(i, now, 1);
		}
		openShop();
		click(R.id.make_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		for (int i = 0; i < 27; i++) {
			// Every slot keeps its old value, and the choice is dropped.
			assertEquals(now * 1000 + 1, slot(i));
		}
	}
}
