/*
 * Loads syokuzai.csv once. Each row's ID goes into an ordered list, and its name, probability
 * class and season go into a _Syokuzai looked up by that ID. The records do not hold their own ID,
 * so callers keep the ID alongside them.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 食材のCSV: ID,名前,確率の区分,季節(0:通年 1〜4)
 */
public final class SyokuzaiCSV {

	private static SyokuzaiCSV sInstance;

	private final List<Integer> mIdList = new ArrayList<Integer>();

	private final SparseArray<_Syokuzai> mMap = new SparseArray<_Syokuzai>();

	private SyokuzaiCSV(Context ctx) {
		for (String[] row : CSVReader.read(ctx, "syokuzai.csv")) {
			_Syokuzai s = new _Syokuzai(row[1], Integer.parseInt(row[2]), Integer.parseInt(row[3]));
			int id = Integer.parseInt(row[0]);
			// The list and the map are filled together, so every listed ID can be looked up.
			mIdList.add(id);
			mMap.put(id, s);
		}
	}

	public static synchronized SyokuzaiCSV getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new SyokuzaiCSV(ctx);
		}
		return sInstance;
	}

	public _Syokuzai get(int id) {
		// Returns null for an ID that is not in the file.
		return mMap.get(id);
	}

	/** CSVにある全ての食材ID(CSVの順) */
	public List<Integer> getAllAvailableId(Context ctx) {
		// Returns a copy, so callers may change the list without touching the loaded IDs.
		return new ArrayList<Integer>(mIdList);
	}

	public static final class _Syokuzai {
		private final String mName;
		private final int mKakuritsu;
		private final int mSeasonId;

		_Syokuzai(String name, int kakuritsu, int seasonId) {
			mName = name;
			mKakuritsu = kakuritsu;
			mSeasonId = seasonId;
		}

		public String getName() {
			return mName;
		}

		public int getKakuritsu() {
			return mKakuritsu;
		}

		public int getSeasonId() {
			return mSeasonId;
		}
	}
}
