/*
 * Loads frequency.csv once into a map from each probability class to the number of times it goes
 * into a draw. Lookups of an unknown class give 0.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseIntArray;

/**
 * 確率の区分のCSV: 区分,抽選に入れる回数
 */
public final class FrequencyCSV {

	private static FrequencyCSV sInstance;

	private final SparseIntArray mMap = new SparseIntArray();

	private FrequencyCSV(Context ctx) {
		for (String[] row : CSVReader.read(ctx, "frequency.csv")) {
			mMap.put(Integer.parseInt(row[0]), Integer.parseInt(row[1]));
		}
	}

	/**
	 * Built lazily on the first call. Later calls ignore their Context and share the same
	 * instance.
	 */
	public static synchronized FrequencyCSV getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new FrequencyCSV(ctx);
		}
		return sInstance;
	}

	/** 区分の回数(ない区分は0) */
	public int get(int kakuritsu) {
		return mMap.get(kakuritsu, 0);
	}
}
