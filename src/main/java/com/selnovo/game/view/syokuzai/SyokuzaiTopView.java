/*
 * Runs an idle harvest screen built from five groups of slot ids (1xx to 5xx, where the hundreds
 * digit is the group and the remainder the slot number). setup decodes and caches every bitmap,
 * lays out the fixed slots, ripens some slots to make up for time spent away, then starts a
 * one-second timer. Each tick runs on the handler's thread: it animates random slots, moves one
 * growing id through status 0, 1 and 2 in PrefDAO, and cross-fades the background and fence when
 * the time-based season changes. A touch inside a band hit-tests the status-2 slots there and
 * harvests them, turning stored item lists into counts and short-lived flying images. mBitmapList,
 * mIdMap and mEvoId are shared by all these paths, and setup must finish before the timer fires,
 * because checkEvo draws from mIdMap.
 */
package com.selnovo.game.view.syokuzai;

import add.xnos._XnosOverlayView;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.selnovo.game.controller.syokuzai.SyokuzaiTopViewController;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.FrequencyCSV;
import com.selnovo.game.db.csv.SyokuzaiCSV;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 食材画面
 */
public final class SyokuzaiTopView extends ViewBase {

	/** コントローラ */
	private ControllerBase mController;

	/** ハンドラ */
	private Handler mHandler = new Handler();

	/** タイマー */
	private Timer mTimer;

	/** 食材成長中の食材ID */
	private int mEvoId = 0;

	/** IDのMap */
	private List<Integer> mIdMap = new ArrayList<Integer>();

	/** 現在の季節のビュー */
	private ImageView mCurrentSeasonView;

	/** 現在の柵ビュー */
	private ImageView mCurrentFenceView;

	/** 現在の季節ID(1〜4) */
	private int mCurrentSeason;

	/** ポーズフラグ */
	public boolean isPause = false;

	/**
	 * 画面生成処理<br>
	 *
	 * @param act
	 * @param parent
	 * @param container
	 */
	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		// mActivity has to be assigned before getCurrentSeason below, because that method reads
		// SEASON_TIME through it.
		mActivity = act;
		mParent = parent;
		mContainer = container;

		// 現在の季節取得
		mCurrentSeason = getCurrentSeason();

		// レイアウトの初期化
		View.inflate(act, _layout("syokuzai_top"), container);

		Resources res = act.getResources();

		Bitmap bm;

		// 食材のビットマップ↓

		// アミ(タッチ時イメージ_食材成長後)
		bm = BitmapFactory.decodeResource(res, _drawable("touch_ami_2"));
		// Every decoded bitmap is cached in mBitmapList under its drawable resource id, and later
		// code only looks bitmaps up there by that same id, so a name left out here yields null at
		// lookup.
		mBitmapList.put(_drawable("touch_ami_2"), bm);

		// 豚（タッチ時イメージ_食材成長途中）
		bm = BitmapFactory.decodeResource(res, _drawable("touch_buta_1"));
		mBitmapList.put(_drawable("touch_buta_1"), bm);

		// 豚（タッチ時イメージ_食材成長後）
		bm = BitmapFactory.decodeResource(res, _drawable("touch_buta_2"));
		mBitmapList.put(_drawable("touch_buta_2"), bm);

		// 鳥（タッチ時イメージ_食材成長途中）
		bm = BitmapFactory.decodeResource(res, _drawable("touch_tori_1"));
		mBitmapList.put(_drawable("touch_tori_1"), bm);

		// 鳥（タッチ時イメージ_食材成長後）
		bm = BitmapFactory.decodeResource(res, _drawable("touch_tori_2"));
		mBitmapList.put(_drawable("touch_tori_2"), bm);

		// 牛（タッチ時イメージ_食材成長途中）
		bm = BitmapFactory.decodeResource(res, _drawable("touch_ushi_1"));
		mBitmapList.put(_drawable("touch_ushi_1"), bm);

		// 牛（タッチ時イメージ_食材成長後）
		bm = BitmapFactory.decodeResource(res, _drawable("touch_ushi_2"));
		mBitmapList.put(_drawable("touch_ushi_2"), bm);

		// 野菜（タッチ時イメージ_食材成長途中）
		bm = BitmapFactory.decodeResource(res, _drawable("touch_yasai_1"));
		mBitmapList.put(_drawable("touch_yasai_1"), bm);

		// 野菜（タッチ時イメージ_食材成長後）
		bm = BitmapFactory.decodeResource(res, _drawable("touch_yasai_2"));
		mBitmapList.put(_drawable("touch_yasai_2"), bm);

		// 食材の収穫ボタン
		bm = BitmapFactory.decodeResource(res, _drawable("btn_syukakubutsu_new"));
		mBitmapList.put(_drawable("btn_syukakubutsu_new"), bm);

		// キラリの画像
		bm = BitmapFactory.decodeResource(res, _drawable("icon_kirari"));
		mBitmapList.put(_drawable("icon_kirari"), bm);

		// 背景画像(季節ごと)
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores no alpha and uses two bytes per pixel; this one options object decodes
		// both the four season backgrounds and the four fences.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		// The loop covers exactly the ids 1 to 4 that getCurrentSeason can return, so checkSeason
		// can later switch to any season without decoding again.
		for (int i = 1; i <= 4; i++) {
			String resName = "bg_season" + String.valueOf(i);
			bm = BitmapFactory.decodeResource(res, _drawable(resName), opt);
			mBitmapList.put(_drawable(resName), bm);
		}

		// フェンス画像(季節ごと)
		for (int i = 1; i <= 4; i++) {
			String resName = "bg_fence" + String.valueOf(i);
			bm = BitmapFactory.decodeResource(res, _drawable(resName), opt);
			mBitmapList.put(_drawable(resName), bm);
		}

		String bgName = "bg_season" + String.valueOf(mCurrentSeason);
		Bitmap bgBm = mBitmapList.get(_drawable(bgName));

		// 背景セット
		mCurrentSeasonView = new ImageView(act);
		mCurrentSeasonView.setScaleType(ImageView.ScaleType.MATRIX);
		// The bitmap is scaled through Util.setBitmapSize to the same 640 by 960 size that the
		// container is given below.
		mCurrentSeasonView.setImageBitmap(Util.setBitmapSize(act, bgBm, 640, 960));

		ViewGroup backContainer = (ViewGroup) act.findViewById(_id("container_background"));
		Util.setImageSize(act, backContainer, 640, 960);
		Util.setPosition(act, backContainer, 0, 0);
		// This first view is later replaced, not reused, by checkSeason, which keeps
		// mCurrentSeasonView pointing at the topmost background.
		backContainer.addView(mCurrentSeasonView);

		// 背景音をセット
		((SyokuzaiViewGroup) mParent).changeBgmTo(mCurrentSeason);

		// 柵セット
		String fenceName = "bg_fence" + String.valueOf(mCurrentSeason);
		Bitmap fenceBm = mBitmapList.get(_drawable(fenceName));

		mCurrentFenceView = new ImageView(act);
		mCurrentFenceView.setImageBitmap(Util.setBitmapSize(act, fenceBm, 640, 133));

		ViewGroup fenceContainer = (ViewGroup) act.findViewById(_id("container_fence"));
		Util.setPosition(act, fenceContainer, 0, 90);
		fenceContainer.addView(mCurrentFenceView);

		// 収穫物ボタン
		bm = BitmapFactory.decodeResource(res, _drawable("btn_syukakubutsu"));
		mBitmapList.put(_drawable("btn_syukakubutsu"), bm);

		// syukaku looks this view up again by id and swaps its bitmap for the NEW variant.
		ImageView syukaku_button = (ImageView) act.findViewById(_id("syukaku_button"));
		syukaku_button.setImageBitmap(bm);
		mImageViewList.add(syukaku_button);
		Util.setImageSize(act, syukaku_button, 280, 80);
		Util.setPosition(act, syukaku_button, 30, 680);

		// 進捗画面ボタン
		bm = BitmapFactory.decodeResource(res, _drawable("btn_kakunin"));
		mBitmapList.put(_drawable("btn_kakunin"), bm);

		ImageView kakunin_button = (ImageView) act.findViewById(_id("kakunin_button"));
		kakunin_button.setImageBitmap(bm);
		mImageViewList.add(kakunin_button);
		Util.setImageSize(act, kakunin_button, 280, 80);
		Util.setPosition(act, kakunin_button, 330, 680);

		// 鳥の配置(肉)
		for (int i = 0; i < 5; i++) {
			int resId = _id("tori_" + String.valueOf(i + 1));
			View niku = act.findViewById(resId);
			// Five slots step 55 right from x 10, and y alternates between 320 and 310; for i 3
			// this gives x 175, y 310.
			int x = i * 55 + 10;
			int y = (i % 2) * (-10) + 320;
			Util.setImageSize(act, niku, 120, 110);
			Util.setPosition(act, niku, x, y);
		}

		// 豚の配置(肉)
		for (int i = 0; i < 5; i++) {
			int resId = _id("buta_" + String.valueOf(i + 1));
			View niku = act.findViewById(resId);
			// Slots step 50 from x 0, and y alternates between 200 and 180, so the odd slots sit
			// 20 higher.
			int x = i * 50 + 0;
			int y = (i % 2) * (-20) + 200;
			Util.setImageSize(act, niku, 200, 150);
			Util.setPosition(act, niku, x, y);
		}

		// 牛の配置(肉)
		for (int i = 0; i < 5; i++) {
			int resId = _id("ushi_" + String.valueOf(i + 1));
			View niku = act.findViewById(resId);
			// This group starts at x 260, and y alternates between 280 and 200; for i 1 this gives
			// x 310, y 200.
			int x = i * 50 + 260;
			int y = (i % 2) * (-80) + 280;
			Util.setImageSize(act, niku, 200, 150);
			Util.setPosition(act, niku, x, y);
		}

		// 野菜の配置
		for (int i = 0; i < 15; i++) {
			int resId = _id("yasai_" + String.valueOf(i + 1));
			View yasai = act.findViewById(resId);

			// The fifteen slots form three rows of five: i % 5 is the column at a spacing of 120,
			// and i / 5 picks the row.
			int x = (i % 5) * 120 + 10;

			// Only the first row is shifted 10 left; for i 2 the position is x 240, y 485, while
			// for i 7 it is x 250, y 430.
			if ((i / 5) == 0) x = x - 10;

			int y = 0;
			if (i / 5 == 0) {
				y = 485;
			} else if (i / 5 == 1) {
				y = 430;
			} else {
				y = 540;
			}

			Util.setImageSize(act, yasai, 155, 110);
			Util.setPosition(act, yasai, x, y);
		}

		// 収穫可能リストのセットアップ
		setupAvailableMap();

		// コントローラの生成
		mController = new SyokuzaiTopViewController();
		mController.setup(act, parent, this);

		// The timer starts last because checkEvo calls nextInt on mIdMap's size, which must
		// already be positive; setupAvailableMap always adds at least slot 501.
		setupTimer();
	}

	@Override
	public void destroy() {
		// Everything inside runs only while mDestroyed is false. The controller is destroyed and
		// nulled first, and then the timer is cancelled so no new ticks are posted.
		if (!mDestroyed) {
			if (mController != null) {
				mController.destroy();
				mController = null;
			}

			releaseTimer();

			if (mActivity != null) {
				// The moment of leaving is stored so that the next setupAvailableMap can count how
				// many growth periods passed while the screen was closed.
				long lastEvoStartTime = new Date().getTime();
				PrefDAO.setLastEvoStartTime(mActivity, lastEvoStartTime);
			}

			super.destroy();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The container's screen position turns the touch into a container-relative y, which picks
		// one of three bands. Because the branches are chained with else, y 190 is tested as the
		// first band and y 430 as the second, even though the ranges overlap.
		int[] location = new int[2];
		mContainer.getLocationOnScreen(location);

		// X,Yの取得
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		// 判定範囲用のコンテナ内Y座標
		int y = Util.getY(mActivity, touchY) - Util.getY(mActivity, location[1]);

		// total counts the slots scanned and count the ones already at status 2 or more; both stay
		// 0 when y falls in no band.
		int total = 0;
		int count = 0;

		// 魚判定
		if (y > 0 && y < 200) {
			// IDの取得
			for (int i = 0; i < 3; i++) {
				total++;
				int id = i + 501;
				// Only grown slots are hit-tested, so a tap on a slot that is still growing does
				// nothing. The status is read before syukaku resets it to 0, so a slot harvested
				// here still adds to count.
				if (PrefDAO.getSyokuzaiStatus(mActivity, id) >= 2) {
					count++;
					int resId = Util.getId(mActivity, "ami_" + String.valueOf(i + 1), "id");
					ImageView sa = (ImageView) mActivity.findViewById(resId);
					// isHit compares the raw event coordinates to the view's on-screen bounds,
					// while the band was chosen from the container-relative y.
					if (isHit(sa, touchX, touchY)) {
						Sound.sakanaPicked.start();
						syukaku(id, sa);
					}
				}
			}
		} else if (180 < y && y < 450) {// 動物判定（ここの数字を変えると判定範囲も変わります）
			// IDの取得
			for (int i = 0; i < 5; i++) {
				total++;
				int id1 = i + 201;
				int id2 = i + 301;
				int id3 = i + 401;
				// Each pass checks the same slot number in all three groups (for example, i 2
				// checks ids 203, 303 and 403), but total grows only once per pass.
				if (PrefDAO.getSyokuzaiStatus(mActivity, id1) >= 2) {
					count++;
					int resId = Util.getId(mActivity, "tori_" + String.valueOf(i + 1), "id");
					ImageView niku = (ImageView) mActivity.findViewById(resId);
					if (isHit(niku, touchX, touchY)) {
						Sound.toriPicked.start();
						syukaku(id1, niku);
					}
				}
				if (PrefDAO.getSyokuzaiStatus(mActivity, id2) >= 2) {
					count++;
					int resId = Util.getId(mActivity, "buta_" + String.valueOf(i + 1), "id");
					ImageView niku = (ImageView) mActivity.findViewById(resId);
					if (isHit(niku, touchX, touchY)) {
						Sound.butaPicked.start();
						syukaku(id2, niku);
					}
				}
				if (PrefDAO.getSyokuzaiStatus(mActivity, id3) >= 2) {
					count++;
					int resId = Util.getId(mActivity, "ushi_" + String.valueOf(i + 1), "id");
					ImageView niku = (ImageView) mActivity.findViewById(resId);
					if (isHit(niku, touchX, touchY)) {
						Sound.ushiPicked.start();
						syukaku(id3, niku);
					}
				}
			}
		} else if (420 < y && y < 700) {// 野菜判定

			// IDの取得
			for (int i = 0; i < 15; i++) {
				total++;
				int id = i + 101;
				if (PrefDAO.getSyokuzaiStatus(mActivity, id) >= 2) {
					count++;
					int resId = Util.getId(mActivity, "yasai_" + String.valueOf(i + 1), "id");
					ImageView yasai = (ImageView) mActivity.findViewById(resId);
					if (isHit(yasai, touchX, touchY)) {
						Sound.yasaiPicked.start();
						syukaku(id, yasai);
					}
				}
			}
		}

		// The scene is set on any tap outside the three bands (total 0) and on any band where
		// fewer than 70 percent of the checked ingredients are harvestable.
		if (total <= 0 || count * 100 / total < 70) {
			_XnosOverlayView.setScene(2);
		}

		// The event still goes to the base class after any harvests, and the base class result is
		// returned.
		return super.onTouchEvent(event);
	}

	/**
	 * タイマー処理<br>
	 */
	public void onTick() {
		// 未破棄の場合のみ実行
		if (!mDestroyed) {
			// 魚アニメーション
			amiFishOnAnimation();

			// 肉アニメーション
			nikuAnimation();
			// Three separate calls give three independent one-in-three chances per tick for a slot
			// animation.
			nikuAnimation();
			nikuAnimation();

			// 食材の成長チェック
			checkEvo();

			// 季節チェック
			checkSeason();
		}
	}

	/**
	 * java.util.Timer runs its task on its own background thread, so each tick is posted to
	 * mHandler, which holds the looper of the thread that constructed this view. onTick's view
	 * work runs there, first after one second and then once every second.
	 */
	private void setupTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						onTick();
					}
				});
			}
		}, 1000L, 1000L);
	}

	/**
	 * cancel stops further runs, purge drops cancelled tasks from the queue, and nulling the field
	 * makes a second call do nothing. A tick already posted to mHandler can still run afterwards,
	 * which onTick's mDestroyed check covers.
	 */
	private void releaseTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * 収穫可能リストのセットアップ<br>
	 */
	private void setupAvailableMap() {
		// 経過時間にそって成長させる
		long lastEvoStart = PrefDAO.getLastEvoStartTime(mActivity);
		// evolveCount stays 0 when no time was stored, which getLastEvoStartTime reports as -1, so
		// nothing ripens on that visit.
		int evolveCount = 0;

		if (lastEvoStart != -1) {
			long now = new Date().getTime();
			long diffTime = now - lastEvoStart;
			// The resource value is in seconds and is multiplied into milliseconds to match the
			// Date difference.
			int evolveTime = mActivity.getResources().getInteger(_integer("SYUUKAKU_EVOLVE_TIME")) * 1000;
			// This is the number of whole growth periods that passed while away, and each one
			// ripens one waiting ingredient below. With SYUUKAKU_EVOLVE_TIME 60 and 125000 ms
			// elapsed, 125000 / 60000 = 2.
			evolveCount = (int) (diffTime / evolveTime);
			// 現在時間に切り替え
			PrefDAO.setLastEvoStartTime(mActivity, now);
		}

		// 成長対象の食材リスト
		List<Integer> evoList = new ArrayList<Integer>();

		// アミのセットアップ
		int visible = 0;

		// visible counts how many of hasZakka 7 and 8 are true, from 0 to 2.
		if (PrefDAO.hasZakka(mActivity, 7)) {
			visible++;
		}

		if (PrefDAO.hasZakka(mActivity, 8)) {
			visible++;
		}

		int i1 = 0;

		for (i1 = 0; i1 < 3; i1++) {

			// The break lets visible + 1 slots through: with visible 0 only i1 0 passes, with 1
			// slots 0 and 1 pass, and with 2 all three pass.
			if (visible < i1) {
				break;
			}

			// Only visible slots below status 2 become candidates; a slot left at status 1 can
			// ripen here too.
			if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 501) < 2) {
				evoList.add(i1 + 501);
			}
		}

		// 動物のセットアップ
		visible = 0;

		if (PrefDAO.hasZakka(mActivity, 5)) {
			visible++;
		}

		if (PrefDAO.hasZakka(mActivity, 6)) {
			visible++;
		}

		int visibleCount = 0;

		// Each of the three groups shows 3 slots, plus one for each true hasZakka 5 or 6, up to 5.
		if (visible == 2) {
			visibleCount = 5;
		} else if (visible == 1) {
			visibleCount = 4;
		} else {
			visibleCount = 3;
		}

		for (i1 = 0; i1 < visibleCount; i1++) {
			// 鳥
			if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 201) < 2) {
				evoList.add(i1 + 201);
			}

			// 豚
			if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 301) < 2) {
				evoList.add(i1 + 301);
			}

			// 牛
			if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 401) < 2) {
				evoList.add(i1 + 401);
			}
		}

		// 野菜のセットアップ
		visible = 0;

		if (PrefDAO.hasZakka(mActivity, 3)) {
			visible++;
		}

		if (PrefDAO.hasZakka(mActivity, 4)) {
			visible++;
		}

		// This group shows one row of five slots, plus one row for each true hasZakka 3 or 4, so
		// 5, 10 or 15 slots.
		if (visible == 2) {
			visibleCount = 15;
		} else if (visible == 1) {
			visibleCount = 10;
		} else {
			visibleCount = 5;
		}

		for (i1 = 0; i1 < visibleCount; i1++) {
			if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 101) < 2) {
				evoList.add(i1 + 101);
			}
		}

		// あまっている分を進化させる
		while (evoList.size() > 0 && evolveCount > 0) {
			Random r = new Random();
			int size = evoList.size();
			int index = r.nextInt(size);
			int id = evoList.get(index);
			// The hundreds digit is the group (for example, 304 gives 3), which getItems uses to
			// choose from that group's weighted list.
			int syoku = id / 100;
			evoList.remove(index);

			evolveCount--;

			// STEP2設定
			PrefDAO.setSyokuzaiStatus(mActivity, id, 2);

			// アイテム設定
			List<Integer> items = getItems(syoku, r.nextInt(3) + 1); // 1〜3
			// Each ripened slot gets 1 to 3 stored item ids, which syukaku reads back when the
			// slot is harvested.
			PrefDAO.setSyukakuItems(mActivity, id, items);
		}

		// アミ表示
		visible = 0;

		if (PrefDAO.hasZakka(mActivity, 7)) {
			visible++;
		}

		if (PrefDAO.hasZakka(mActivity, 8)) {
			visible++;
		}

		// All visible slots of this group get the same grown bitmap whatever their status; only
		// slots at status 2 respond to touches.
		Bitmap bm = mBitmapList.get(_drawable("touch_ami_2"));

		for (i1 = 0; i1 < 3; i1++) {

			if (visible < i1) {
				break;
			}

			// Each visible slot is sized 250 by 130 at x 0, 195 or 390 on y 45, and is added to
			// mIdMap so that checkEvo can choose it.
			int resId = _id("ami_" + String.valueOf(i1 + 1));
			ImageView sa = (ImageView) mActivity.findViewById(resId);
			sa.setImageBitmap(bm);

			// 表示位置
			int x = i1 * 195 + 0;
			int y = 45;

			Util.setImageSize(mActivity, sa, 250, 130);
			Util.setPosition(mActivity, sa, x, y);

			mImageViewList.add(sa);
			mIdMap.add(i1 + 501);
		}

		// 肉表示
		visible = 0;

		if (PrefDAO.hasZakka(mActivity, 5)) {
			visible++;
		}

		if (PrefDAO.hasZakka(mActivity, 6)) {
			visible++;
		}

		if (visible == 2) {
			visibleCount = 5;
		} else if (visible == 1) {
			visibleCount = 4;
		} else {
			visibleCount = 3;
		}

		// All three ids of a slot go into mIdMap together. The bitmap shows status 1 or 2, and a
		// slot at status 0 keeps its current image.
		for (i1 = 0; i1 < visibleCount; i1++) {
			// マップに格納
			mIdMap.add(i1 + 201);
			mIdMap.add(i1 + 301);
			mIdMap.add(i1 + 401);

			// 鳥
			int resId = Util.getId(mActivity, "tori_" + String.valueOf(i1 + 1), "id");
			ImageView niku = (ImageView) mActivity.findViewById(resId);
			if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 201) == 1) {
				bm = mBitmapList.get(_drawable("touch_tori_1"));
				niku.setImageBitmap(bm);
			} else if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 201) >= 2) {
				bm = mBitmapList.get(_drawable("touch_tori_2"));
				niku.setImageBitmap(bm);
			}

			// 豚
			resId = Util.getId(mActivity, "buta_" + String.valueOf(i1 + 1), "id");
			niku = (ImageView) mActivity.findViewById(resId);
			if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 301) == 1) {
				bm = mBitmapList.get(_drawable("touch_buta_1"));
				niku.setImageBitmap(bm);
			} else if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 301) >= 2) {
				bm = mBitmapList.get(_drawable("touch_buta_2"));
				niku.setImageBitmap(bm);
			}

			// 牛
			resId = Util.getId(mActivity, "ushi_" + String.valueOf(i1 + 1), "id");
			niku = (ImageView) mActivity.findViewById(resId);
			if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 401) == 1) {
				bm = mBitmapList.get(_drawable("touch_ushi_1"));
				niku.setImageBitmap(bm);
			} else if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 401) >= 2) {
				bm = mBitmapList.get(_drawable("touch_ushi_2"));
				niku.setImageBitmap(bm);
			}
		}

		// 野菜表示
		visible = 0;

		if (PrefDAO.hasZakka(mActivity, 3)) {
			visible++;
		}

		if (PrefDAO.hasZakka(mActivity, 4)) {
			visible++;
		}

		if (visible == 2) {
			visibleCount = 15;
		} else if (visible == 1) {
			visibleCount = 10;
		} else {
			visibleCount = 5;
		}

		for (i1 = 0; i1 < visibleCount; i1++) {
			// マップに格納
			mIdMap.add(i1 + 101);
			mIdMap.add(i1 + 101);

			int resId = Util.getId(mActivity, "yasai_" + String.valueOf(i1 + 1), "id");
			ImageView yasai = (ImageView) mActivity.findViewById(resId);
			if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 101) == 1) {
				bm = mBitmapList.get(_drawable("touch_yasai_1"));
				yasai.setImageBitmap(bm);
			} else if (PrefDAO.getSyokuzaiStatus(mActivity, i1 + 101) >= 2) {
				bm = mBitmapList.get(_drawable("touch_yasai_2"));
				yasai.setImageBitmap(bm);
			}
		}
	}

	private void amiFishOnAnimation() {
		// ランダムで魚を決定
		Random r = new Random();
		// One of the slots 501 to 503 is drawn each tick and animates only if it is at status 2 or
		// more; ami_ + (id - 500) maps 502 to ami_2.
		int id = r.nextInt(3) + 501;

		if (PrefDAO.getSyokuzaiStatus(mActivity, id) >= 2) {
			int resId = Util.getId(mActivity, "ami_" + String.valueOf(id - 500), "id");
			View view = mActivity.findViewById(resId);
			// アニメーション設定
			Animation anime = AnimationUtils.loadAnimation(mActivity, _resource("ami_fish_on", "anim"));
			view.startAnimation(anime);
		}
	}

	private void nikuAnimation() {
		// アニメさせる肉の決定
		Random r = new Random();
		// nextInt(3) == 1 holds one time in three. The group is then 2, 3 or 4 and the slot 1 to
		// 5, so id lies between 201 and 405; for example, group 3 and slot 4 give 304.
		if (r.nextInt(3) == 1) {
			int syoku = r.nextInt(3) + 2;
			int _id = r.nextInt(5) + 1;
			int id = syoku * 100 + _id;
			int status = PrefDAO.getSyokuzaiStatus(mActivity, id);

			// Any status above 0 animates, whether the slot is growing or ripe; slots never
			// started stay still.
			if (status > 0) {
				int resId = 0;

				switch (syoku) {
					case 2:// 鳥
						resId = Util.getId(mActivity, "tori_" + String.valueOf(_id), "id");
						break;
					case 3:// 豚
						resId = Util.getId(mActivity, "buta_" + String.valueOf(_id), "id");
						break;
					case 4:// 牛
						resId = Util.getId(mActivity, "ushi_" + String.valueOf(_id), "id");
						break;
				}

				View view = mActivity.findViewById(resId);

				if (syoku == 2) {
					// アニメーション設定
					TranslateAnimation t = new TranslateAnimation(Animation.ABSOLUTE, 0F, Animation.ABSOLUTE, 0F, Animation.ABSOLUTE, -2F,
							Animation.ABSOLUTE, 0F);
					// The view moves from 2 pixels up back to its place over 200 ms.
					// setRepeatCount(2) plays this three times in all, and setFillAfter(false)
					// leaves no offset behind.
					t.setDuration(200);
					t.setRepeatCount(2);
					t.setFillAfter(false);
					view.startAnimation(t);
				} else {
					// アニメーション設定
					Animation anime = AnimationUtils.loadAnimation(mActivity, _resource("niku_scale", "anim"));
					view.startAnimation(anime);
				}
			}
		}
	}

	/**
	 * 成長中の食材がなければ選んで成長を始め、成長時間を過ぎたら収穫可能にする<br>
	 */
	private void checkEvo() {
		Random r = new Random();

		// 成長中の食材がない場合
		if (mEvoId == 0) {
			// mIdMap is never empty after setupAvailableMap, which matters because nextInt rejects
			// 0. From a random start, the cursor walks the whole list once, wrapping at the end,
			// and takes the first id below status 2. If every entry is ripe, mEvoId stays 0 and
			// the next tick tries again.
			int size = mIdMap.size();
			int cursor = r.nextInt(size);

			for (int i = 0; i < size; i++) {
				int id = mIdMap.get(cursor);
				int status = PrefDAO.getSyokuzaiStatus(mActivity, id);

				if (status < 2) {
					// 成長ステップ1
					if (status <= 0) {
						// A slot at 0 first gets its sprout image and status 1; a slot already at
						// 1, such as one left over from an earlier visit, only restarts its timer.
						evoStep1(id);
					}

					mEvoId = id;
					// The start time is stored per id, so the wait checked below always counts
					// from this moment.
					PrefDAO.setSyokuzaiStartTime(mActivity, id, new Date().getTime());

					// アイテム設定
					int syoku = id / 100;
					int amount = r.nextInt(3) + 1; // 1〜3
					List<Integer> items = getItems(syoku, amount);
					// Items are chosen when growth starts, not when it ends.
					PrefDAO.setSyukakuItems(mActivity, id, items);

					// 収穫可能食材が個出現した時間を設定
					PrefDAO.setLastEvoStartTime(mActivity, new Date().getTime());

					break;
				} else {
					// カーソルを移動
					cursor++;

					if (cursor >= size) {
						cursor = 0;
					}
				}
			}
		}

		// 成長中の食材があった場合
		if (mEvoId != 0) {
			// The resource value is in seconds; with 60, the slot ripens on the first tick more
			// than 60000 ms after its start time.
			int evolveTime = mActivity.getResources().getInteger(_integer("SYUUKAKU_EVOLVE_TIME"));
			long startTime = PrefDAO.getSyokuzaiStartTime(mActivity, mEvoId);
			long diffTime = new Date().getTime() - startTime;

			if (diffTime > evolveTime * 1000) {
				// 成長ステップ2
				evoStep2(mEvoId);
				// Clearing mEvoId lets the next tick choose a new slot, so only one slot grows at
				// a time.
				mEvoId = 0;
			}
		}
	}

	/**
	 * 食材を成長ステップ1に進める<br>
	 */
	private void evoStep1(int id) {
		// The id splits into the slot number and the group, so 112 selects yasai_12 and 503
		// selects ami_3.
		int _id = id % 100;
		int syoku = id / 100;

		int resId = 0;

		switch (syoku) {
			case 1:// 野菜
				resId = Util.getId(mActivity, "yasai_" + String.valueOf(_id), "id");
				break;
			case 2:// 鳥
				resId = Util.getId(mActivity, "tori_" + String.valueOf(_id), "id");
				break;
			case 3:// 豚
				resId = Util.getId(mActivity, "buta_" + String.valueOf(_id), "id");
				break;
			case 4:// 牛
				resId = Util.getId(mActivity, "ushi_" + String.valueOf(_id), "id");
				break;
			case 5:// アミ
				resId = Util.getId(mActivity, "ami_" + String.valueOf(_id), "id");
				break;
		}

		ImageView target = (ImageView) mActivity.findViewById(resId);

		Bitmap bm;

		// Group 5 gets no image change here; only its status is set below.
		switch (syoku) {
			case 1:// 野菜
				bm = mBitmapList.get(_drawable("touch_yasai_1"));
				target.setImageBitmap(bm);

				// アニメーション設定
				Animation anime = AnimationUtils.loadAnimation(mActivity, _resource("yasai_hatsuga", "anim"));
				target.startAnimation(anime);

				break;
			case 2:// 鳥
				bm = mBitmapList.get(_drawable("touch_tori_1"));
				target.setImageBitmap(bm);

				// アニメーション設定
				Animation animNiku1 = AnimationUtils.loadAnimation(mActivity, _resource("syukakubutsu_seityou_after", "anim"));
				target.startAnimation(animNiku1);

				break;
			case 3:// 豚
				bm = mBitmapList.get(_drawable("touch_buta_1"));
				target.setImageBitmap(bm);

				// アニメーション設定
				Animation animNiku2 = AnimationUtils.loadAnimation(mActivity, _resource("syukakubutsu_seityou_after", "anim"));
				target.startAnimation(animNiku2);

				break;
			case 4:// 牛
				bm = mBitmapList.get(_drawable("touch_ushi_1"));
				target.setImageBitmap(bm);

				// アニメーション設定
				Animation animNiku3 = AnimationUtils.loadAnimation(mActivity, _resource("syukakubutsu_seityou_after", "anim"));
				target.startAnimation(animNiku3);

				break;
		}

		// 状態更新(ステップ1)
		PrefDAO.setSyokuzaiStatus(mActivity, id, 1);
	}

	/**
	 * 食材を成長ステップ2(収穫可能)に進める<br>
	 */
	private void evoStep2(int id) {
		// Unlike evoStep1, any group outside 1 to 4 falls to the default branch and maps to an ami
		// view.
		final int _id = id % 100;
		final int syoku = id / 100;

		int resId = 0;

		switch (syoku) {
			case 1:// 野菜
				resId = Util.getId(mActivity, "yasai_" + String.valueOf(_id), "id");
				break;
			case 2:// 鳥
				resId = Util.getId(mActivity, "tori_" + String.valueOf(_id), "id");
				break;
			case 3:// 豚
				resId = Util.getId(mActivity, "buta_" + String.valueOf(_id), "id");
				break;
			case 4:// 牛
				resId = Util.getId(mActivity, "ushi_" + String.valueOf(_id), "id");
				break;
			default:// アミ
				resId = Util.getId(mActivity, "ami_" + String.valueOf(_id), "id");
				break;
		}

		final ImageView target = (ImageView) mActivity.findViewById(resId);

		// For groups 1 to 4, status becomes 2 only in onAnimationEnd, after the grown bitmap is
		// shown; until then the slot stays at 1 and a touch does not harvest it. Group 5 becomes 2
		// at once.
		if (syoku != 5) {
			// アニメーション設定
			Animation anime = AnimationUtils.loadAnimation(mActivity, _resource("syukakubutsu_seityou_before", "anim"));

			final int targetId = resId;

			anime.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {

					ImageView target_ = (ImageView) mActivity.findViewById(targetId);

					Bitmap bm;

					switch (syoku) {
						case 1:// 野菜
							bm = mBitmapList.get(_drawable("touch_yasai_2"));
							target_.setImageBitmap(bm);
							break;
						case 2:// 鳥
							bm = mBitmapList.get(_drawable("touch_tori_2"));
							target_.setImageBitmap(bm);
							break;
						case 3:// 豚
							bm = mBitmapList.get(_drawable("touch_buta_2"));
							target_.setImageBitmap(bm);
							break;
						// This default can only be group 4, because group 5 never reaches this
						// listener.
						default:// 牛
							bm = mBitmapList.get(_drawable("touch_ushi_2"));
							target_.setImageBitmap(bm);
							break;
					}

					// アニメーション設定
					Animation anime_ = AnimationUtils.loadAnimation(mActivity, _resource("syukakubutsu_seityou_after", "anim"));
					target_.startAnimation(anime_);

					// 状態更新(ステップ2)
					PrefDAO.setSyokuzaiStatus(mActivity, syoku * 100 + _id, 2);
				}
			});

			target.startAnimation(anime);
		} else {
			// 状態更新(ステップ2)
			PrefDAO.setSyokuzaiStatus(mActivity, id, 2);
		}
	}

	/**
	 * 季節チェック<br>
	 */
	private void checkSeason() {
		// getCurrentSeason depends only on the clock, so this comparison runs every tick but acts
		// only when the season changes.
		int season = getCurrentSeason();

		if (season != mCurrentSeason) {
			mCurrentSeason = season;

			// The old views are held in final locals so that the fade-end listeners can remove
			// them after the fields point to the new views.
			final ImageView oldBackView = mCurrentSeasonView;
			final ImageView oldFenceView = mCurrentFenceView;

			// 背景生成
			String bgName = "bg_season" + String.valueOf(mCurrentSeason);
			Bitmap bgBm = mBitmapList.get(_drawable(bgName));

			mCurrentSeasonView = new ImageView(mActivity);
			mCurrentSeasonView.setScaleType(ImageView.ScaleType.MATRIX);
			mCurrentSeasonView.setImageBitmap(Util.setBitmapSize(mActivity, bgBm, 640, 960));

			final ViewGroup bgContainer = (ViewGroup) mActivity.findViewById(_id("container_background"));
			// addView puts the new background above the old one, so fading it from alpha 0 to 1
			// over 3000 ms covers the old view before it is removed.
			bgContainer.addView(mCurrentSeasonView);

			// アルファアニメーションで切り替え
			Animation alpha_back = new AlphaAnimation(0, 1);
			alpha_back.setDuration(3000);
			alpha_back.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {

					// Only the view is detached and its bitmap reference cleared; the bitmap stays
					// in mBitmapList for a later return to this season.
					bgContainer.removeView(oldBackView);
					oldBackView.setOnClickListener(null);
					oldBackView.setImageBitmap(null);

				}
			});

			// アニメーション実行
			mCurrentSeasonView.startAnimation(alpha_back);

			// 背景音切り替え
			if (mParent != null) {
				((SyokuzaiViewGroup) mParent).changeBgmTo(season);
			}

			// 柵生成
			String fenceName = "bg_fence" + String.valueOf(mCurrentSeason);
			Bitmap fenceBm = mBitmapList.get(_drawable(fenceName));

			mCurrentFenceView = new ImageView(mActivity);
			mCurrentFenceView.setImageBitmap(Util.setBitmapSize(mActivity, fenceBm, 640, 133));

			final ViewGroup fenceContainer = (ViewGroup) mActivity.findViewById(_id("container_fence"));
			fenceContainer.addView(mCurrentFenceView);

			// アルファアニメーションで切り替え
			Animation alpha_fence = new AlphaAnimation(0, 1);
			alpha_fence.setDuration(3000);
			alpha_fence.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {

					// As with the background, the fence bitmap itself stays cached in mBitmapList.
					fenceContainer.removeView(oldFenceView);
					oldFenceView.setOnClickListener(null);
					oldFenceView.setImageBitmap(null);

				}
			});

			// アニメーション実行
			mCurrentFenceView.startAnimation(alpha_fence);
		}
	}

	/**
	 * 食材がタップされたか<br>
	 *
	 * @param v
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isHit(View v, int x, int y) {
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);

		// Rect.contains includes the left and top edges and excludes the right and bottom, so a
		// view 250 pixels wide at x 100 covers x 100 to 349.
		Rect r = new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
		return r.contains(x, y);
	}

	/**
	 * 属性IDと収穫数からアイテムIDのListを算出する<br>
	 *
	 * @param type 属性ID
	 * @param amount 収穫数
	 * @return
	 */
	private List<Integer> getItems(int type, int amount) {
		List<Integer> item = new ArrayList<Integer>();

		List<Integer> freq = getFreq(type);
		Random r = new Random();

		// Picks are made with repetition from the weighted list, so the same item id can appear
		// more than once. The list must not be empty, since Random.nextInt throws for a bound of
		// 0.
		for (int i = 0; i < amount; i++) {
			int size = freq.size();
			int rnd = r.nextInt(size);
			item.add(freq.get(rnd));
		}

		return item;
	}

	/**
	 * A lazily built cache of item ids per group, filled from SyokuzaiCSV on first use and kept
	 * for the life of this view.
	 */
	private SparseArray<List<Integer>> mIdsByType = null;

	private List<Integer> getList(int type) {
		if (mIdsByType == null) {
			mIdsByType = new SparseArray<List<Integer>>(5);
			List<Integer> all = SyokuzaiCSV.getInstance(mActivity).getAllAvailableId(mActivity);
			List<Integer> yasai = new ArrayList<Integer>();
			List<Integer> tori = new ArrayList<Integer>();
			List<Integer> buta = new ArrayList<Integer>();
			List<Integer> ushi = new ArrayList<Integer>();
			List<Integer> ami = new ArrayList<Integer>();
			// Each id is filed by its hundreds digit (for example, 412 goes into group 4); ids
			// outside 100 to 599 are dropped.
			for (int i = 0, size = all.size(), sid = 0; i < size; i++) {
				sid = all.get(i).intValue();
				switch (sid / 100) {
					case 1:
						yasai.add(sid);
						break;
					case 2:
						tori.add(sid);
						break;
					case 3:
						buta.add(sid);
						break;
					case 4:
						ushi.add(sid);
						break;
					case 5:
						ami.add(sid);
						break;
				}
			}
			mIdsByType.put(1, yasai);
			mIdsByType.put(2, tori);
			mIdsByType.put(3, buta);
			mIdsByType.put(4, ushi);
			mIdsByType.put(5, ami);
		}
		// An unknown group gets a fresh empty list, not null.
		return mIdsByType.get(type, new ArrayList<Integer>());
	}

	/**
	 * Lazily built weighted lists per group, in which each id appears as many times as its
	 * frequency, so picking a uniform index favours frequent ids.
	 */
	private SparseArray<List<Integer>> mFreqByType = null;

	private List<Integer> getFreq(int type) {
		if (mFreqByType == null) {
			mFreqByType = new SparseArray<List<Integer>>(5);
			FrequencyCSV csv = FrequencyCSV.getInstance(mActivity);
			for (int i = 1; i <= 5; i++) {
				List<Integer> list = getList(i);
				List<Integer> expanded = new ArrayList<Integer>();
				for (int j = 0; j < list.size(); j++) {
					int id = list.get(j).intValue();
					SyokuzaiCSV._Syokuzai s = SyokuzaiCSV.getInstance(mActivity).get(id);
					// The kakuritsu value is looked up in FrequencyCSV to get a repeat count f. An
					// id with f 3 appears three times and is three times as likely as one with f
					// 1, while f 0 or less leaves the id out.
					int f = csv.get(s.getKakuritsu());
					for (int k = 0; k < f; k++) {
						expanded.add(id);
					}
				}
				mFreqByType.put(i, expanded);
			}
		}
		return mFreqByType.get(type, new ArrayList<Integer>());
	}

	private Bitmap getSyokuzaiBitmap(int id) {
		int resId = Util.getDrawableId(mActivity, "syokuzai_" + String.valueOf(id));
		// Bitmaps are decoded on first use and cached in mBitmapList under their resource id, so
		// later harvests of the same id reuse them.
		Bitmap bm = mBitmapList.get(resId, null);

		if (bm == null) {
			Resources res = mActivity.getResources();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 3 decodes a subsampled bitmap that is smaller than the source in each
			// dimension.
			opts.inSampleSize = 3;
			bm = BitmapFactory.decodeResource(res, resId, opts);
			mBitmapList.put(resId, bm);
		}

		return bm;
	}

	private void syukaku(final int syokuzaiId, ImageView target) {
		final ImageView view = target;
		int type = syokuzaiId / 100;

		// Start time and status are reset before any animation, so checkEvo can choose this slot
		// again from the next tick.
		PrefDAO.setSyokuzaiStartTime(mActivity, syokuzaiId, 0L);

		// 収穫された食材は状態を０にする
		PrefDAO.setSyokuzaiStatus(mActivity, syokuzaiId, 0);

		int animId = 0;

		switch (type) {
			case 1:
				// 野菜
				animId = _resource("yasai_syukaku", "anim");
				break;
			case 2:
			case 3:
			case 4:
				animId = _resource("niku_syukaku", "anim");
				break;
		}

		// Group 5 keeps its image and skips the vanish animation; the other groups have their
		// image cleared when the animation ends.
		if (type != 5) {
			Animation anim = AnimationUtils.loadAnimation(mActivity, animId);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					view.setImageDrawable(null);
				}
			});
			target.startAnimation(anim);
		}

		// 表示位置
		int[] pos = new int[2];
		target.getLocationOnScreen(pos);

		// The stored items, set when growth started or during the catch-up in setupAvailableMap,
		// decide how many flying images appear.
		final List<Integer> items = PrefDAO.getSyukakuItems(mActivity, syokuzaiId);
		final int size = items.size();
		int[] xpos = new int[size];

		int[] location = new int[2];
		mContainer.getLocationOnScreen(location);

		switch (size) {
			case 1:
				// Items are spread across the view's free width, which is its width minus one
				// 70-unit icon. With a view 250 pixels wide and Util.getDisplayX(70) giving 70,
				// the free width is 180: one item sits 90 past the left edge, two sit at 36 and
				// 144, and three at 36, 90 and 144.
				xpos[0] = pos[0] + ((target.getWidth() - Util.getDisplayX(mActivity, 70)) / 2);
				break;
			case 2:
				xpos[0] = pos[0] + ((target.getWidth() - Util.getDisplayX(mActivity, 70)) / 5) * 1;
				xpos[1] = pos[0] + ((target.getWidth() - Util.getDisplayX(mActivity, 70)) / 5) * 4;
				break;
			case 3:
				xpos[0] = pos[0] + ((target.getWidth() - Util.getDisplayX(mActivity, 70)) / 5) * 1;
				xpos[1] = pos[0] + ((target.getWidth() - Util.getDisplayX(mActivity, 70)) / 2);
				xpos[2] = pos[0] + ((target.getWidth() - Util.getDisplayX(mActivity, 70)) / 5) * 4;
				break;
		}

		for (int i = 0; i < size; i++) {
			int id = items.get(i);
			// 今の季節でない季節食材は、同じ種類の1番の食材に置き換え
			SyokuzaiCSV._Syokuzai s = SyokuzaiCSV.getInstance(mActivity).get(id);
			// A seasonal item that is out of season becomes slot 1 of the same group (with type 2
			// it becomes 201), while season id 0 is kept in any season. The change is written into
			// items, so the list added below and the counts updated later use the replaced id.
			if ((s.getSeasonId() != 0) && (s.getSeasonId() != mCurrentSeason)) {
				items.set(i, type * 100 + 1);
			}

			// 個数が-1の食材の場合、収穫物ボタンをNEW表示にする
			int amount = PrefDAO.getSyokuzaiAmount(mActivity, items.get(i));
			if (amount == -1) {
				Bitmap bm = mBitmapList.get(_drawable("btn_syukakubutsu_new"));
				ImageView syukaku_button = (ImageView) mActivity.findViewById(_id("syukaku_button"));
				syukaku_button.setImageBitmap(bm);
			}
		}

		// 最新の収穫リストに追加
		PrefDAO.addLatestSyukakuList(mActivity, items);

		for (int i = 0; i < size; i++) {
			int id = items.get(i);
			// The season id is read after the replacement, so the sparkle effect below runs only
			// for seasonal items that match the current season.
			int sid = SyokuzaiCSV.getInstance(mActivity).get(id).getSeasonId();

			Bitmap bm = getSyokuzaiBitmap(id);

			// The tag joins the current time and the index, so the images from one harvest get
			// distinct tags, and each end listener removes its own image by tag.
			final String tag = "syukakubutsu" + String.valueOf(new Date().getTime()) + String.valueOf(i);

			final ImageView syukakubutsu = new ImageView(mActivity);
			syukakubutsu.setTag(tag);
			mContainer.addView(syukakubutsu);
			syukakubutsu.setImageBitmap(bm);

			int x = Util.getX(mActivity, xpos[i]);
			int y = 0;

			// The middle of three items starts 30 units higher than the others: -10 instead of +20
			// from the slot's top inside the container.
			if (size == 3 && i == 1) {
				y = Util.getY(mActivity, (pos[1] - location[1]) - 10);
			} else {
				y = Util.getY(mActivity, (pos[1] - location[1]) + 20);
			}

			Util.setImageSize(mActivity, syukakubutsu, 70, 70);
			Util.setPosition(mActivity, syukakubutsu, x, y);

			// アニメーション設定
			Animation a = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, (type == 5) ? 40
					: -40);
			// Over 800 ms, the image drifts 40 down for group 5 and 40 up for the other groups.
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Removal is posted to mHandler rather than done inside the callback, and it
					// checks mContainer for null before looking the image up by tag.
					mHandler.post(new Runnable() {
						public void run() {
							if (mContainer != null) {
								ImageView target = (ImageView) mContainer.findViewWithTag(tag);

								// NullPointer対策
								if (target != null) {
									target.setImageDrawable(null);
									mContainer.removeView(target);
								}
							}
						}
					});

				}
			});
			a.setDuration(800);
			syukakubutsu.startAnimation(a);

			// 個数を更新
			int amount = PrefDAO.getSyokuzaiAmount(mActivity, id);
			// The count for each item id goes up by one per entry, so two copies of the same id in
			// items add two.
			PrefDAO.setSyokuzaiAmount(mActivity, id, amount + 1);

			// 季節食材の場合、キラキラを表示
			if (sid != 0) {
				Bitmap bmp = mBitmapList.get(_drawable("icon_kirari"));
				Sound.syokuzaiRare.start();
				// Eight sparkles start at the item's position offset by 15 and move 30 units in
				// evenly spaced directions: idx 0 goes straight down by 30, idx 2 straight right
				// by 30, and idx 1 diagonally by 21 and 21 after the int cast.
				for (int idx = 0; idx < 8; idx++) {
					ImageView kira = new ImageView(mActivity);
					mContainer.addView(kira);
					kira.setImageBitmap(bmp);
					Util.setImageSize(mActivity, kira, 30, 30);
					Util.setPosition(mActivity, kira, x + 15, y + 15);

					// アニメーション設定
					Animation amove = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
							(int) (30 * Math.sin(idx * 2 * Math.PI / 8)), Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
							(int) (30 * Math.cos(idx * 2 * Math.PI / 8)));

					final ImageView kiraCopy = kira;
					amove.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mHandler.post(new Runnable() {
								public void run() {
									if (mContainer != null) {
										kiraCopy.setImageDrawable(null);
										mContainer.removeView(kiraCopy);
									}
								}
							});

						}
					});
					amove.setDuration(500);
					// DecelerateInterpolator slows each sparkle towards the end of its 500 ms
					// move.
					amove.setInterpolator(new DecelerateInterpolator());

					kira.startAnimation(amove);
				}
			}
		}
	}

	/**
	 * 現在の季節IDを取得する<br>
	 */
	private int getCurrentSeason() {
		long now = System.currentTimeMillis();
		// SEASON_TIME is in seconds, and multiplying by 1000L does the arithmetic in long, so
		// large values do not overflow int.
		long span = mActivity.getResources().getInteger(_integer("SEASON_TIME")) * 1000L;

		// Seasons cycle through 1 to 4 by whole spans of wall-clock time since the epoch; with a
		// span of 600000 ms and now at 1800000 ms, 3 % 4 + 1 gives 4.
		return (int) (now / span) % 4 + 1;
	}
}
