/*
 * The base for screen controllers, holding the activity, section and screen they were set up with
 * until destroy drops all three. Subclasses attach listeners after super.setup and detach them
 * before super.destroy.
 */
package jp.myem.lib.controller;

import android.app.Activity;

import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 画面の操作を受け持つコントローラの基底クラス
 */
public abstract class ControllerBase {

	protected Activity mActivity;

	protected IViewGroup mParent;

	protected ViewBase mView;

	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		mActivity = act;
		mParent = parent;
		mView = view;
	}

	public void destroy() {
		mActivity = null;
		mParent = null;
		mView = null;
	}
}
