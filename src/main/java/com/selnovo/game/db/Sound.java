/*
 * Holds the sound effect players as static fields shared by the whole app. setup must run before
 * any field is used, and MainActivity calls it in onCreate.
 */
package com.selnovo.game.db;

import android.content.Context;
import android.media.MediaPlayer;

import com.selnovo.game.R;

/**
 * 効果音
 */
public final class Sound {

	public static MediaPlayer ekibenSold;
	public static MediaPlayer sakanaPicked;
	public static MediaPlayer toriPicked;
	public static MediaPlayer butaPicked;
	public static MediaPlayer ushiPicked;
	public static MediaPlayer yasaiPicked;
	public static MediaPlayer syokuzaiRare;

	private Sound() {
	}

	/** res/rawから効果音を生成する */
	public static void setup(Context ctx) {
		// MediaPlayer.create returns null when it cannot make a player, so any field may be null
		// after setup.
		ekibenSold = MediaPlayer.create(ctx, R.raw.sound_ekiben_sold);
		sakanaPicked = MediaPlayer.create(ctx, R.raw.sound_sakana_picked);
		toriPicked = MediaPlayer.create(ctx, R.raw.sound_tori_picked);
		butaPicked = MediaPlayer.create(ctx, R.raw.sound_buta_picked);
		ushiPicked = MediaPlayer.create(ctx, R.raw.sound_ushi_picked);
		yasaiPicked = MediaPlayer.create(ctx, R.raw.sound_yasai_picked);
		syokuzaiRare = MediaPlayer.create(ctx, R.raw.sound_syokuzai_rare);
	}
}
