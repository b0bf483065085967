/*
 * The contract MainActivity uses on a section. setup runs once with the container, then onResume
 * and onPause follow the activity's lifecycle, and destroy comes last. onTouchEvent returns
 * whether the touch was used.
 */
package jp.myem.lib.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 画面を持つアプリの区画<br>
 * MainActivityが現在の区画に対して呼び出す
 */
public interface IViewGroup {

	public void setup(Activity act, ViewGroup container);

	public void onResume();

	public void onPause();

	public void destroy();

	public boolean onTouchEvent(MotionEvent event);
}
