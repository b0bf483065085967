/*
 * The base for a section's screen, laid out on a 640 by 960 design. It tracks the bitmaps it
 * loaded and the image views showing them, and destroy frees both and empties the container. The
 * resource helpers look up IDs by name through the activity set in setup.
 */
package jp.myem.lib.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.myem.lib.Util;

/**
 * 画面の基底クラス<br>
 * 640×960のデザイン上に配置する
 */
public abstract class ViewBase {

	protected Activity mActivity;

	protected IViewGroup mParent;

	protected ViewGroup mContainer;

	/** リソースID毎のビットマップ */
	protected SparseArray<Bitmap> mBitmapList = new SparseArray<Bitmap>();

	/** 破棄時に画像を外すビュー */
	protected List<ImageView> mImageViewList = new ArrayList<ImageView>();

	/**
	 * Only destroy sets this, so work that finishes later can see that the screen is gone.
	 */
	protected boolean mDestroyed = false;

	public abstract void setup(Activity act, IViewGroup parent, ViewGroup container);

	public void onResume() {
	}

	public void onPause() {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void destroy() {
		// The views drop their images before the bitmaps are recycled, so nothing draws a recycled
		// bitmap.
		for (ImageView v : mImageViewList) {
			v.setImageDrawable(null);
		}
		mImageViewList.clear();

		for (int i = 0; i < mBitmapList.size(); i++) {
			Bitmap bm = mBitmapList.valueAt(i);
			if (bm != null) {
				bm.recycle();
			}
		}
		mBitmapList.clear();

		if (mContainer != null) {
			// Removing the views here is what lets the next section fill the container.
			mContainer.removeAllViews();
			mContainer = null;
		}
		mDestroyed = true;
	}

	// 名前からこのアプリのリソースIDを取得する

	protected int _layout(String name) {
		return _resource(name, "layout");
	}

	protected int _raw(String name) {
		return _resource(name, "raw");
	}

	protected int _drawable(String name) {
		return _resource(name, "drawable");
	}

	protected int _id(String name) {
		return _resource(name, "id");
	}

	protected int _string(String name) {
		return _resource(name, "string");
	}

	protected int _integer(String name) {
		return _resource(name, "integer");
	}

	protected int _resource(String name, String type) {
		// Needs mActivity from setup, and returns 0 for an unknown name.
		return Util.getId(mActivity, name, type);
	}
}
