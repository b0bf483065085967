/*
 * The farm section, with a SyokuzaiTopView as its screen and one looping background music player
 * that follows the section's lifecycle.
 */
package com.selnovo.game.view.syokuzai;

import android.media.MediaPlayer;

import jp.myem.lib.Util;
import jp.myem.lib.view.ViewBase;
import jp.myem.lib.view.ViewGroupBase;

/**
 * 畑の区画<br>
 * 季節ごとのBGMを持つ
 */
public class SyokuzaiViewGroup extends ViewGroupBase {

	private MediaPlayer mBgm;

	@Override
	protected ViewBase createView() {
		return new SyokuzaiTopView();
	}

	/** 季節(1〜4)のBGMに切り替える */
	public void changeBgmTo(int season) {
		// The old player is released first, so only one season's music plays at a time.
		releaseBgm();
		// Season 2 resolves the raw resource sound_bgm_season2. When no player results, no music
		// plays.
		mBgm = MediaPlayer.create(mActivity, Util.getId(mActivity, "sound_bgm_season" + String.valueOf(season), "raw"));
		if (mBgm != null) {
			mBgm.setLooping(true);
			mBgm.start();
		}
	}

	private void releaseBgm() {
		if (mBgm != null) {
			mBgm.release();
			mBgm = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mBgm != null) {
			mBgm.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBgm != null) {
			mBgm.pause();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// The player is released and cleared after the screen is gone, so no player outlives the
		// section.
		releaseBgm();
	}
}
