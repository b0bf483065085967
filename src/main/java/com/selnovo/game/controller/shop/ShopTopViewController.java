/*
 * Handles the shop screen's help and make buttons. Help shows a fixed dialog. Make lists every
 * product from product.csv with its price, and on a choice it stores that product in the first
 * free one of 27 sale slots in the save data, then asks the ShopTopView to redraw its ekiben.
 * Listeners are attached in setup and removed in destroy.
 */
package com.selnovo.game.controller.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.selnovo.game.R;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.csv.ProductCSV;
import com.selnovo.game.view.shop.ShopTopView;

import java.util.Date;
import java.util.List;

import jp.myem.lib.Util;
import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * お店の画面のボタン
 */
public class ShopTopViewController extends ControllerBase implements View.OnClickListener {

	/** 売り場の数 */
	private static final int SLOT_COUNT = 27;

	private View mHelpButton;

	private View mMakeButton;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		super.setup(act, parent, view);
		// The buttons are found through the activity, so the shop layout must already be among the
		// activity's views when setup runs.
		mHelpButton = act.findViewById(R.id.help_button);
		mHelpButton.setOnClickListener(this);
		mMakeButton = act.findViewById(R.id.make_button);
		mMakeButton.setOnClickListener(this);
	}

	@Override
	public void destroy() {
		// This happens before super.destroy, which drops the references these listeners rely on.
		mHelpButton.setOnClickListener(null);
		mMakeButton.setOnClickListener(null);
		super.destroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mHelpButton) {
			new AlertDialog.Builder(mActivity).setTitle(R.string.help_title).setMessage(R.string.help_text)
					.setPositiveButton(android.R.string.ok, null).show();
			return;
		}

		// 駅弁をつくる: 商品の一覧(名前と値段)
		final List<ProductCSV._Product> products = ProductCSV.getInstance(mActivity).getAll();
		// The dialog listener shares products, and the chosen index maps back into it because
		// names are built in the same order.
		String[] names = new String[products.size()];
		for (int i = 0; i < names.length; i++) {
			ProductCSV._Product p = products.get(i);
			// A product priced 1200 shows as its name followed by " 1,200円".
			names[i] = p.getName() + " " + Util.toMoneyFormat(p.getPrice()) + "円";
		}

		new AlertDialog.Builder(mActivity).setTitle(R.string.make_title).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 最初の空いている売り場に置く(満杯なら置かない)
				for (int i = 0; i < SLOT_COUNT; i++) {
					// -1 marks an empty slot. When all 27 slots are taken, the save data stays
					// unchanged.
					if (PrefDAO.getSalingProduct(mActivity, i) == -1) {
						// Packs the placement time and the product together: placed at 5000 ms
						// with product 2 gives 5000002, which reads back as /1000 and %1000, so
						// product IDs must stay below 1000. mView must be a ShopTopView for the
						// cast that follows.
						PrefDAO.setSalingProduct(mActivity, i, new Date().getTime() * 1000 + products.get(which).getId());
						((ShopTopView) mView).setupEkiben();
						break;
					}
				}
			}
		}).show();
	}
}
