/*
 * Hosts one section at a time in the container view and swaps it when a bottom-bar button is
 * clicked, building a fresh section on each click. Sound effects are loaded before the first
 * section starts. Lifecycle calls and touch events are forwarded to whichever section is current.
 */
package com.selnovo.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selnovo.game.db.Sound;
import com.selnovo.game.view.shop.ShopViewGroup;
import com.selnovo.game.view.syokuzai.SyokuzaiViewGroup;

import jp.myem.lib.view.IViewGroup;

/**
 * 起動画面<br>
 * 区画(畑・お店)を下のバーで切り替える
 */
public class MainActivity extends Activity {

	/** 現在の区画 */
	private IViewGroup mCurrent;

	/** 区画のコンテナ */
	private ViewGroup mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Sound.setup(this);

		mContainer = (ViewGroup) findViewById(R.id.container_section);

		findViewById(R.id.bar_syokuzai).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeTo(new SyokuzaiViewGroup());
			}
		});
		findViewById(R.id.bar_shop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking the button of the section already shown still rebuilds that section
				// from scratch.
				changeTo(new ShopViewGroup());
			}
		});

		// 最初は畑
		changeTo(new SyokuzaiViewGroup());
	}

	/**
	 * The old section is destroyed before the new one is set up. Its destroy empties the
	 * container, so the two screens never share it.
	 */
	private void changeTo(IViewGroup next) {
		if (mCurrent != null) {
			mCurrent.destroy();
		}
		mCurrent = next;
		mCurrent.setup(this, mContainer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate always sets mCurrent, so it is never null here.
		mCurrent.onResume();
	}

	@Override
	protected void onPause() {
		mCurrent.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mCurrent.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The section sees the touch first, and only touches it does not consume reach the default
		// handling.
		return mCurrent.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
