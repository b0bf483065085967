/*
 * Builds the shop's top screen and runs its timed selling loop. Setup inflates the layout, decodes
 * bitmaps into mBitmapList, sizes and places views through Util, starts looping BGM and fills 27
 * sale slots from PrefDAO. A one-second Timer posts onTick to the UI thread, and checkSaleTime
 * sells expired slots from the front, adds their price to money, shows a falling coin, shifts the
 * remaining slots forward and redraws. onPause and onResume stop and restart the BGM and timer,
 * and destroy releases the controller, timer and player once.
 */
package com.selnovo.game.view.shop;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.game.controller.shop.ShopTopViewController;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.Sound;
import com.selnovo.game.db.csv.ProductCSV;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.img.UrlImageView;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

public class ShopTopView extends ViewBase {
	
	/**
	 * Stays null if MediaPlayer.create fails; every later use checks for null.
	 */
	private MediaPlayer mBgm;
	private ControllerBase mController;
	/**
	 * Set only between setupTimer and releaseTimer; setup and onResume each create a new Timer.
	 */
	private Timer mTimer;
	/**
	 * Bound to the thread that constructs the view, so posted runnables run there and can touch
	 * views.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * While true, onTick and its posted runnable skip checkSaleTime, but the timer keeps firing.
	 */
	public boolean isPause = false; 
	
	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {

		mActivity = act;
		mParent = parent;
		mContainer = container;
		
		View.inflate(act, _layout("shop_top"), container);
		
		Resources res = act.getResources();
		BitmapFactory.Options opts;
		
		// BGM
		mBgm = MediaPlayer.create(act, _raw("sound_bgm_yatai"));
		// Failures while starting the BGM are swallowed so that sound problems never stop the
		// screen from being built.
		try {
			if(mBgm != null) {
				mBgm.setLooping(true);
				mBgm.start();
			}
		} catch (Exception e) { }
		
		// ミニアイコン
		Bitmap icon = BitmapFactory.decodeResource(res, _drawable("icon_money"));
		// Decoded once and cached under its drawable id; the three money icons and the coins
		// created in checkSaleTime all reuse it.
		mBitmapList.put(_drawable("icon_money"), icon);
		
		opts = new BitmapFactory.Options();
		// RGB_565 drops alpha and uses two bytes per pixel, enough for an opaque background.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bg = BitmapFactory.decodeResource(res, _drawable("shop_bg"), opts);
		mBitmapList.put(_drawable("shop_bg"), bg);
		ImageView bgView = (ImageView)act.findViewById(_id("shop_top_background"));
		bgView.setImageBitmap(Util.setBitmapSize(act, bg, 640, 960));
		mImageViewList.add(bgView);
				
		// 所持金
		Bitmap bgMoney = BitmapFactory.decodeResource(res, _drawable("icon_point"));
		mBitmapList.put(_drawable("icon_point"), bgMoney);
		
		ImageView iconView = (ImageView)act.findViewById(_id("money_background"));
		iconView.setImageBitmap(bgMoney);
		mImageViewList.add(iconView);
		Util.setImageSize(act, iconView, 321, 72);
		Util.setPosition(act, iconView, 320, 10);
		
		iconView = (ImageView)act.findViewById(_id("money_icon_1"));
		iconView.setImageBitmap(icon);
		mImageViewList.add(iconView);
		Util.setImageSize(act, iconView, 79, 34);
		Util.setPosition(act, iconView, 320, 40);
		
		iconView = (ImageView)act.findViewById(_id("money_icon_2"));
		iconView.setImageBitmap(icon);
		mImageViewList.add(iconView);
		Util.setImageSize(act, iconView, 79, 34);
		Util.setPosition(act, iconView, 300, 30);
		
		iconView = (ImageView)act.findViewById(_id("money_icon_3"));
		iconView.setImageBitmap(icon);
		mImageViewList.add(iconView);
		Util.setImageSize(act, iconView, 79, 34);
		Util.setPosition(act, iconView, 320, 20);
		
		View moneyLabel = act.findViewById(_id("money_label"));
		Util.setImageSize(act, moneyLabel, 280, 60);
		Util.setPosition(act, moneyLabel, 330, 15);
		
		setupMoney();
		
		// 広告アイコン
		for (int i=0; i < 3; i++) {
			int id = _id("ad_icon_"+String.valueOf(i+1));
			UrlImageView adIcon = (UrlImageView)act.findViewById(id);
			// Each URL is the base string plus the index and ".png"; i=0 gives base+"1.png" at
			// x=10, and i=2 gives base+"3.png" at x=210.
			adIcon.setImageUrl(act.getString(_string("ad_icon_img_base"))+
					String.valueOf(i+1)+".png");
			mImageViewList.add(adIcon);
			Util.setImageSize(act, adIcon, 80, 80);
			Util.setPosition(act, adIcon, i*100+10, 10);
		}
		int id = _id("ad_icon_4");
		UrlImageView adIcon = (UrlImageView)act.findViewById(id);
		adIcon.setImageUrl(act.getString(_string("ad_icon_img_base"))+
				"4.png");
		mImageViewList.add(adIcon);
		Util.setImageSize(act, adIcon, 80, 80);
		Util.setPosition(act, adIcon, 35, 680);
		
		id = _id("ad_icon_5");
		adIcon = (UrlImageView)act.findViewById(id);
		adIcon.setImageUrl(act.getString(_string("ad_icon_img_base"))+
				"5.png");
		mImageViewList.add(adIcon);
		Util.setImageSize(act, adIcon, 80, 80);
		Util.setPosition(act, adIcon, 525, 680);
		
		
		
		// HELPボタン
		opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = BitmapFactory.decodeResource(res, _drawable("btn_help"), opts);
		mBitmapList.put(_drawable("btn_help"), bmp);
		
		ImageView imv = (ImageView)act.findViewById(_id("help_button"));
		imv.setImageBitmap(bmp);
		mImageViewList.add(imv);
		Util.setImageSize(act, imv, 160, 48);
		Util.setPosition(act, imv, 470, 90);

		// 1段目
		// 売り場に追加した駅弁
		for (int i=1;i<=3;i++) {
			int imgId = Util.getId(act, "ekiben_"+String.valueOf(i), "id");
			ImageView img = (ImageView)act.findViewById(imgId);
			Util.setImageSize(act, img, 120, 82);
			// Rows of three slots 95 apart; i=3 lands at x=195, y=440.
			Util.setPosition(act, img, (i-1)*95+5, 440);
		}
		// 2段目
		// さらに、売り場に追加した駅弁
		for (int i=4;i<=6;i++) {
			int imgId = Util.getId(act, "ekiben_"+String.valueOf(i), "id");
			ImageView img = (ImageView)act.findViewById(imgId);
			Util.setImageSize(act, img, 120, 82);
			Util.setPosition(act, img, (i-4)*95+330, 440);
		}
		// 3段目
		// さらに、売り場に追加した駅弁
		for (int i=7;i<=9;i++) {
			int imgId = Util.getId(act, "ekiben_"+String.valueOf(i), "id");
			ImageView img = (ImageView)act.findViewById(imgId);
			Util.setImageSize(act, img, 120, 82);
			// The slots zigzag: x=(i-7)*60+10 and y=(i%2)*50+118 give i=7 (10,168), i=8 (70,118)
			// and i=9 (130,168).
			Util.setPosition(act, img, (i-7)*60+10, (i%2)*50+118);
		}
		// 4段目
		// さらに、売り場に追加した駅弁
		for (int i=10;i<=12;i++) {
			int imgId = Util.getId(act, "ekiben_"+String.valueOf(i), "id");
			ImageView img = (ImageView)act.findViewById(imgId);
			Util.setImageSize(act, img, 120, 82);
			Util.setPosition(act, img, (i-10)*95+5, 350);
		}
		// 5段目
		// さらに、売り場に追加した駅弁
		for (int i=13;i<=15;i++) {
			int imgId = Util.getId(act, "ekiben_"+String.valueOf(i), "id");
			ImageView img = (ImageView)act.findViewById(imgId);
			Util.setImageSize(act, img, 120, 82);
			Util.setPosition(act, img, (i-13)*95+330, 350);
		}
		// 6段目
		// さらに、売り場に追加した駅弁
		for (int i=16;i<=18;i++) {
			int imgId = Util.getId(act, "ekiben_"+String.valueOf(i), "id");
			ImageView img = (ImageView)act.findViewById(imgId);
			Util.setImageSize(act, img, 120, 82);
			// Here (i%2-1) flips the zigzag: i=16 gives (195,118), i=17 (255,168) and i=18
			// (315,118).
			Util.setPosition(act, img, (i-16)*60+195, (i%2-1)*50+168);
		}
		// 7段目
		for (int i=19;i<=21;i++) {
			int imgId = Util.getId(act, "ekiben_"+String.valueOf(i), "id");
			ImageView img = (ImageView)act.findViewById(imgId);
			Util.setImageSize(act, img, 120, 82);
			Util.setPosition(act, img, (i-19)*95+5, 530);
		}
		// 8段目
		for (int i=22;i<=24;i++) {
			int imgId = Util.getId(act, "ekiben_"+String.valueOf(i), "id");
			ImageView img = (ImageView)act.findViewById(imgId);
			Util.setImageSize(act, img, 120, 82);
			Util.setPosition(act, img, (i-22)*95+330, 530);
		}
		// 9段目
		for (int i=25;i<=27;i++) {
			int imgId = Util.getId(act, "ekiben_"+String.valueOf(i), "id");
			ImageView img = (ImageView)act.findViewById(imgId);
			Util.setImageSize(act, img, 120, 82);
			Util.setPosition(act, img, (i-25)*60+380, (i%2)*50+118);
		}
		
		// 駅弁をつくるボタン
		bmp = BitmapFactory.decodeResource(res, _drawable("btn_ekibenmakes"));
		mBitmapList.put(_drawable("btn_ekibenmakes"), bmp);
		
		imv = (ImageView)act.findViewById(_id("make_button"));
		imv.setImageBitmap(bmp);
		mImageViewList.add(imv);
		Util.setImageSize(act, imv, 350, 80);
		Util.setPosition(act, imv, 145, 680);
				
		// コントローラー作成
		mController = new ShopTopViewController();
		// The controller receives this view and is kept so that destroy can release it.
		mController.setup(act, parent, this);
		
		// セットアップ
		setupEkiben();
		
		// Timer処理の設定
		setupTimer();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads every slot from PrefDAO so the shelf matches the stored data after a pause.
		this.setupEkiben();
		// BGM
		try {
			if(mBgm != null) {
				try {
					// A player from MediaPlayer.create is already prepared, so prepare can throw
					// here; the error is ignored and start is still tried.
					mBgm.prepare();
				} catch (Exception e) { }
				mBgm.start();
			}
		} catch (Exception e) { }
		
		// onPause releases the timer, so ticks and sales happen only while the screen is resumed.
		setupTimer();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			if(mBgm != null) {
				mBgm.pause();
			}
		} catch (Exception e) { }
		
		releaseTimer();
	}
	
	@Override
	public void destroy() {
		// The mDestroyed guard makes repeated destroy calls no-ops.
		if(!mDestroyed) {
			if(mController != null) {
				mController.destroy();
				mController = null;
			}
			releaseTimer();
			
			try {
				if(mBgm != null) {
					mBgm.reset();
					mBgm.release();
				}
			} catch (Exception e) { }
			// The parent teardown runs last, after this view's own controller, timer and player
			// are released.
			super.destroy();
		}
	}
	
	// 駅弁の配置
	public void setupEkiben() {
		// PrefDAO gives -1 for an empty slot. Otherwise the value's last three decimal digits are
		// the product id; value 1700000000123 gives prdId 123 and drawable "ekiben_123". Decoded
		// bitmaps are cached by resource id, so repeated calls reuse them.
		long value = 0;
		int id, prdId, resId;
		
		for(int i=0; i < 27; i++) {
			value = PrefDAO.getSalingProduct(mActivity, i);
			
			// 売り場のImageView取得
			id = Util.getId(mActivity, "ekiben_"+String.valueOf(i+1), "id");
			ImageView imv = (ImageView)mActivity.findViewById(id);
			
			// 登録されている駅弁あるか？
			if(value == -1) {
				// ない時は画像を消す
				imv.setImageDrawable(null);
			} else {
				// 駅弁作成時のデータから、商品ID取得
				prdId = (int) (value % 1000);
				
				// Drawable取得
				resId = Util.getDrawableId(mActivity, "ekiben_"+String.valueOf(prdId));
				Bitmap bm = mBitmapList.get(resId, null);
				if(bm == null) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// Decodes at about a third of the width and height to keep the 27 slot images
					// small in memory.
					opt.inSampleSize = 3;
					opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
					bm = BitmapFactory.decodeResource(mActivity.getResources(), resId, opt);
					mBitmapList.put(resId, bm);
				}
				
				imv.setImageBitmap(bm);
			}
		}
	}
	
	public void setupMoney() {
		TextView tv = (TextView)mActivity.findViewById(_id("money_label"));
		int money = PrefDAO.getMoney(mActivity);
		// The formatted amount gets the yen suffix, for example "1,200円" if toMoneyFormat groups
		// digits.
		tv.setText(Util.toMoneyFormat(money)+"円");
	}

	// Timer処理の設定
	private void setupTimer() {
		// TimerでUIスレッドと同期して、定期的に処理を行う
		mTimer = new Timer();
		// The TimerTask runs on the Timer's own thread, so it only posts to mHandler; the first
		// tick comes after 1000 ms, then one every 1000 ms.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						onTick();
					}
				});
			}
		}, 1000, 1000);
	}
	
	// Timer解放
	private void releaseTimer() {
		
		if(mTimer != null) {
			// cancel stops future runs and purge drops the cancelled task; nulling the field lets
			// setupTimer start a fresh Timer.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
	
	// Timerの処理
	private void onTick() {
		// The state is checked both when posting and when the runnable runs, because a pause or
		// destroy can happen between the two.
		if(!isPause && !mDestroyed) {
			mHandler.post(new Runnable() {
				public void run() {
					if(!isPause && !mDestroyed) {
						checkSaleTime();
					}
				}
			});
		}
	}
	
	private void checkSaleTime() {
		// Only the first five slots are checked, front to back. It stops at the first empty or
		// unexpired slot, so only a leading run of slots sells. Each value divided by 1000 is the
		// sale start in milliseconds; if EKIBEN_SOLD_TIME were 60, a slot would sell once more
		// than 60000 ms had passed.
		long value = 0;
		int prdId;
		int sellId = 0;
		long salingTime;
		for(int i=0; i < 5; i++) {
			value = PrefDAO.getSalingProduct(mActivity, i);
			if(value == -1) {
				break;
			}
			prdId = (int) (value % 1000);
			salingTime = value / 1000;
			long now = new Date().getTime();
			long time = mActivity.getResources().getInteger(_integer("EKIBEN_SOLD_TIME"));
			
			// 販売時間に達していない駅弁があればそこで終了
			if(now - salingTime <= time*1000) {
				break;
			}
			sellId++;
			// 駅弁の売上金追加していく
			ImageView iv = new ImageView(mActivity);
			Bitmap bm = mBitmapList.get(_drawable("icon_money"));
			// The timestamp plus the slot index makes the tag unique, so the end listener removes
			// only this coin.
			final String tag = "coin"+String.valueOf(new Date().getTime())+String.valueOf(i);
			iv.setImageBitmap(bm);
			iv.setTag(tag);
			mContainer.addView(iv);
			Util.setImageSize(mActivity, iv, 79, 34);
			// The coin appears below its slot at x=i*100+10; slot 2 gives x=210.
			Util.setPosition(mActivity, iv, i*100+10, 480);
			
			Animation anim = new TranslateAnimation(
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 20.0f);
			// The coin slides 20 px down over 800 ms and is not kept afterwards.
			anim.setDuration(800);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation arg0) {
					// Removal is posted, so it runs after the animation callback returns, and it
					// is skipped if the container or the tagged view is gone.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 画面から削除する
							if(mContainer != null) {
								ImageView view = (ImageView)mContainer.findViewWithTag(tag);
								if(view != null) {
									view.setImageDrawable(null);
									mContainer.removeView(view);
								}
							}
						}
					});
				}

				public void onAnimationRepeat(Animation arg0) { }
				public void onAnimationStart(Animation arg0) { }
			});

			iv.startAnimation(anim);
			
			// お金を追加
			ProductCSV._Product prd = ProductCSV.getInstance(mActivity).get(prdId);
			int money = PrefDAO.getMoney(mActivity);
			// The product's price comes from ProductCSV through the id decoded from the slot
			// value.
			PrefDAO.setMoney(mActivity, prd.getPrice() + money);
			
			// 売り場から削除
			PrefDAO.setSalingProduct(mActivity, i, -1);
		}
		
		// お金が追加されていたら画面に反映
		if(sellId > 0) {
			// 売る音を鳴らす
			Sound.ekibenSold.start();
			
			setupMoney();
			
			// Moves each slot j+sellId down to j until the first empty one. With sellId=2 and
			// slots [A,B,C,D,-1], clearing gives [-1,-1,C,D,-1]; j=0 moves C, j=1 moves D, and j=2
			// reads -1 and stops, leaving [C,D,-1,-1,-1].
			for(int j=0; j < 100; j++) {
				value = PrefDAO.getSalingProduct(mActivity, j+sellId);
				if(value == -1) {
					break;
				}
				// sellId分、前に移動
				PrefDAO.setSalingProduct(mActivity, j, value);
				PrefDAO.setSalingProduct(mActivity, j+sellId, -1);
			}
			
			// Redraws every slot so the shifted products appear in their new places.
			setupEkiben();
		}
	}
}
