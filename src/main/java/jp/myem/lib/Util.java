/*
 * Maps a 640-wide design layout onto the real screen using a single factor, the screen width in
 * pixels over 640. The same factor applies to both axes, so shapes keep their proportions. Also
 * resolves resource IDs by name and formats money.
 */
package jp.myem.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;

/**
 * 640幅のデザイン座標と画面のピクセルの変換など<br>
 * 縦横とも 画面幅 / 640 の倍率を使う
 */
public final class Util {

	private Util() {
	}

	private static float getScale(Context ctx) {
		// A width of 1080 px gives 1.6875, so design x 100 maps to 169 px and 169 px maps back to
		// 100.
		return ctx.getResources().getDisplayMetrics().widthPixels / 640f;
	}

	/** デザイン座標 → 画面ピクセル */
	public static int getDisplayX(Activity act, int x) {
		return Math.round(x * getScale(act));
	}

	/** 画面ピクセル → デザイン座標(X) */
	public static int getX(Activity act, int px) {
		return Math.round(px / getScale(act));
	}

	/** 画面ピクセル → デザイン座標(Y) */
	public static int getY(Activity act, int px) {
		return Math.round(px / getScale(act));
	}

	public static void setImageSize(Activity act, View view, int w, int h) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = getDisplayX(act, w);
		// The height also uses the width-based factor, which keeps the aspect ratio.
		lp.height = getDisplayX(act, h);
		view.setLayoutParams(lp);
	}

	/** 親(FrameLayout)の左上からの位置をマージンで設定する */
	public static void setPosition(Activity act, View view, int x, int y) {
		// The layout params must be margin params, or the cast throws.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.leftMargin = getDisplayX(act, x);
		lp.topMargin = getDisplayX(act, y);
		view.setLayoutParams(lp);
	}

	public static Bitmap setBitmapSize(Activity act, Bitmap bm, int w, int h) {
		return Bitmap.createScaledBitmap(bm, getDisplayX(act, w), getDisplayX(act, h), true);
	}

	public static int getId(Context ctx, String name, String type) {
		// getIdentifier gives 0 when no resource has that name.
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static int getDrawableId(Context ctx, String name) {
		return getId(ctx, name, "drawable");
	}

	/** 1234567 → "1,234,567" */
	public static String toMoneyFormat(int money) {
		// Grouping uses the default locale's symbols. A negative amount keeps its sign, as in
		// -1,234.
		return new DecimalFormat("#,##0").format(money);
	}
}
