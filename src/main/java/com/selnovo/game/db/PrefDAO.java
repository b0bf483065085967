/*
 * Reads and writes all save data in one private preferences file named game, using one key per
 * value with the slot or food ID appended to a prefix. Every setter commits synchronously before
 * returning, so a later getter sees the new value, even through another Context. Lists of IDs are
 * stored as comma-joined strings by getList and setList. The defaults returned for missing keys
 * carry meaning: -1 for an empty slot or a food never harvested, and 0 for no status.
 */
package com.selnovo.game.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * セーブデータ(SharedPreferences)
 */
public final class PrefDAO {

	private static final String PREF_NAME = "game";

	private PrefDAO() {
	}

	private static SharedPreferences pref(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 所持金 */
	public static int getMoney(Context ctx) {
		return pref(ctx).getInt("money", 0);
	}

	public static void setMoney(Context ctx, int money) {
		pref(ctx).edit().putInt("money", money).commit();
	}

	/** 売り場の駅弁(置いた時間ミリ秒 * 1000 + 商品ID、空きは-1) */
	public static long getSalingProduct(Context ctx, int slot) {
		// Slot 3 uses the key saling_3. The value packs time and product as placedMillis * 1000 +
		// productId.
		return pref(ctx).getLong("saling_" + slot, -1);
	}

	public static void setSalingProduct(Context ctx, int slot, long value) {
		pref(ctx).edit().putLong("saling_" + slot, value).commit();
	}

	/** 食材の状態(0:なし 1:成長中 2:収穫可能) */
	public static int getSyokuzaiStatus(Context ctx, int id) {
		return pref(ctx).getInt("status_" + id, 0);
	}

	public static void setSyokuzaiStatus(Context ctx, int id, int status) {
		pref(ctx).edit().putInt("status_" + id, status).commit();
	}

	/** 食材の成長開始時間 */
	public static long getSyokuzaiStartTime(Context ctx, int id) {
		// Returns 0 until a start time has been set.
		return pref(ctx).getLong("start_" + id, 0);
	}

	public static void setSyokuzaiStartTime(Context ctx, int id, long time) {
		pref(ctx).edit().putLong("start_" + id, time).commit();
	}

	/** 食材の個数(一度も収穫していない時は-1) */
	public static int getSyokuzaiAmount(Context ctx, int id) {
		return pref(ctx).getInt("amount_" + id, -1);
	}

	public static void setSyokuzaiAmount(Context ctx, int id, int amount) {
		pref(ctx).edit().putInt("amount_" + id, amount).commit();
	}

	/** 収穫可能な食材から取れるアイテムID */
	public static List<Integer> getSyukakuItems(Context ctx, int id) {
		return getList(ctx, "items_" + id);
	}

	public static void setSyukakuItems(Context ctx, int id, List<Integer> items) {
		setList(ctx, "items_" + id, items);
	}

	/** 最後に食材の成長を始めた時間(-1:なし) */
	public static long getLastEvoStartTime(Context ctx) {
		return pref(ctx).getLong("last_evo_start", -1);
	}

	public static void setLastEvoStartTime(Context ctx, long time) {
		pref(ctx).edit().putLong("last_evo_start", time).commit();
	}

	/** 雑貨を持っているか */
	public static boolean hasZakka(Context ctx, int zakkaId) {
		return pref(ctx).getBoolean("zakka_" + zakkaId, false);
	}

	/** 収穫物ボタンを最後に開いてから収穫したアイテムID */
	public static List<Integer> getLatestSyukakuList(Context ctx) {
		return getList(ctx, "latest_syukaku");
	}

	public static void addLatestSyukakuList(Context ctx, List<Integer> items) {
		// Reads, appends and writes back, so duplicates are kept and the harvest order is
		// preserved.
		List<Integer> list = getLatestSyukakuList(ctx);
		list.addAll(items);
		setList(ctx, "latest_syukaku", list);
	}

	public static void clearLatestSyukakuList(Context ctx) {
		setList(ctx, "latest_syukaku", new ArrayList<Integer>());
	}

	// IDのリストはカンマ区切りで保存する
	private static List<Integer> getList(Context ctx, String key) {
		List<Integer> list = new ArrayList<Integer>();
		// An absent key gives an empty string, which splits into one empty element, and the length
		// check turns that into an empty list. "3,5" gives [3, 5], while a non-numeric element
		// throws NumberFormatException.
		for (String s : pref(ctx).getString(key, "").split(",")) {
			if (s.length() > 0) {
				list.add(Integer.valueOf(s));
			}
		}
		return list;
	}

	private static void setList(Context ctx, String key, List<Integer> list) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : list) {
			// A comma goes only between elements: [3, 5] becomes "3,5", and an empty list becomes
			// "", which getList reads back as empty.
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		pref(ctx).edit().putString(key, sb.toString()).commit();
	}
}
