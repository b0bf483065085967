/*
 * Loads product.csv once into immutable _Product records, kept both in file order for listing and
 * by ID for lookup. The shop's make dialog shows getAll in this order.
 */
package com.selnovo.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 駅弁(商品)のCSV: ID,名前,値段
 */
public final class ProductCSV {

	private static ProductCSV sInstance;

	private final List<_Product> mList = new ArrayList<_Product>();

	private final SparseArray<_Product> mMap = new SparseArray<_Product>();

	private ProductCSV(Context ctx) {
		for (String[] row : CSVReader.read(ctx, "product.csv")) {
			_Product p = new _Product(Integer.parseInt(row[0]), row[1], Integer.parseInt(row[2]));
			mList.add(p);
			// If an ID repeats, the list keeps both rows while lookup returns the later one.
			mMap.put(p.getId(), p);
		}
	}

	public static synchronized ProductCSV getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new ProductCSV(ctx);
		}
		return sInstance;
	}

	public _Product get(int id) {
		// Returns null for an ID that is not in the file.
		return mMap.get(id);
	}

	/** 全商品(CSVの順) */
	public List<_Product> getAll() {
		// Returns the internal list itself, which every caller shares, so changing it changes what
		// all of them see.
		return mList;
	}

	public static final class _Product {
		private final int mId;
		private final String mName;
		private final int mPrice;

		_Product(int id, String name, int price) {
			mId = id;
			mName = name;
			mPrice = price;
		}

		public int getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		public int getPrice() {
			return mPrice;
		}
	}
}
