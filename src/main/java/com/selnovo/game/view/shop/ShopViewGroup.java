/*
 * The shop section: the shared section logic with a ShopTopView as its screen.
 */
package com.selnovo.game.view.shop;

import jp.myem.lib.view.ViewBase;
import jp.myem.lib.view.ViewGroupBase;

/**
 * お店の区画
 */
public class ShopViewGroup extends ViewGroupBase {

	@Override
	protected ViewBase createView() {
		return new ShopTopView();
	}
}
