/*
 * The common section logic. setup builds the screen through createView and hands it the activity,
 * this section and the container. Later lifecycle calls and touches go straight to that screen, so
 * none of them may come before setup.
 */
package jp.myem.lib.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 区画の共通処理<br>
 * 画面を生成し、ライフサイクルとタッチを画面へ渡す
 */
public abstract class ViewGroupBase implements IViewGroup {

	protected Activity mActivity;

	protected ViewBase mView;

	/** 区画の画面を生成する */
	protected abstract ViewBase createView();

	@Override
	public void setup(Activity act, ViewGroup container) {
		mActivity = act;
		mView = createView();
		// The screen receives this section as its parent.
		mView.setup(act, this, container);
	}

	@Override
	public void onResume() {
		mView.onResume();
	}

	@Override
	public void onPause() {
		mView.onPause();
	}

	@Override
	public void destroy() {
		mView.destroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mView.onTouchEvent(event);
	}
}
