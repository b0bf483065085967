/*
 * Handles the farm screen's two buttons, and each one answers with a message dialog. The harvest
 * button lists the items harvested since it was last opened, then empties that list and resets its
 * image. The other button counts the foods ever harvested against all the foods in syokuzai.csv.
 */
package com.selnovo.game.controller.syokuzai;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.selnovo.game.R;
import com.selnovo.game.db.PrefDAO;
import com.selnovo.game.db.csv.SyokuzaiCSV;

import java.util.List;

import jp.myem.lib.controller.ControllerBase;
import jp.myem.lib.view.IViewGroup;
import jp.myem.lib.view.ViewBase;

/**
 * 畑の画面のボタン
 */
public class SyokuzaiTopViewController extends ControllerBase implements View.OnClickListener {

	private ImageView mSyukakuButton;

	private ImageView mKakuninButton;

	@Override
	public void setup(Activity act, IViewGroup parent, ViewBase view) {
		super.setup(act, parent, view);
		mSyukakuButton = (ImageView) act.findViewById(R.id.syukaku_button);
		mSyukakuButton.setOnClickListener(this);
		mKakuninButton = (ImageView) act.findViewById(R.id.kakunin_button);
		mKakuninButton.setOnClickListener(this);
	}

	@Override
	public void destroy() {
		mSyukakuButton.setOnClickListener(null);
		mKakuninButton.setOnClickListener(null);
		super.destroy();
	}

	@Override
	public void onClick(View v) {
		SyokuzaiCSV csv = SyokuzaiCSV.getInstance(mActivity);
		StringBuilder sb = new StringBuilder();
		int title;

		if (v == mSyukakuButton) {
			// 収穫物: 前回開いてから収穫したもの
			for (int id : PrefDAO.getLatestSyukakuList(mActivity)) {
				// Every ID in the list must be in syokuzai.csv, since get returns null for an
				// unknown one. An item stored more than once is listed once per entry.
				sb.append(csv.get(id).getName()).append('\n');
			}
			// The list is cleared after it is read, so each harvest is shown only once.
			PrefDAO.clearLatestSyukakuList(mActivity);
			mSyukakuButton.setImageResource(R.drawable.btn_syukakubutsu);
			title = R.string.syukaku_title;
		} else {
			// 進捗: 収穫したことのある食材の種類
			List<Integer> all = csv.getAllAvailableId(mActivity);
			int count = 0;
			for (int id : all) {
				// -1 means never harvested, so a food whose amount is 0 still counts.
				if (PrefDAO.getSyokuzaiAmount(mActivity, id) != -1) {
					count++;
					sb.append('\n').append(csv.get(id).getName());
				}
			}
			// The count goes in front once the loop knows it. With 2 of 3 foods harvested, the
			// text is "2 / 3" followed by one name per line.
			sb.insert(0, count + " / " + all.size());
			title = R.string.kakunin_title;
		}

		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(sb.toString()).setPositiveButton(android.R.string.ok, null).show();
	}
}
