/*
 * Loads a CSV from the assets folder as UTF-8 and returns its data rows as arrays of fields.
 */
package com.selnovo.game.db.csv;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * assets/のCSVを読む(1行目は見出し)
 */
final class CSVReader {

	private CSVReader() {
	}

	static List<String[]> read(Context ctx, String fileName) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open(fileName), "UTF-8"));
			// The first line is the header and is discarded.
			String line = br.readLine();
			while ((line = br.readLine()) != null) {
				if (line.trim().length() > 0) {
					// A plain comma split with no quoting, so fields cannot contain commas, and
					// String.split drops trailing empty fields.
					rows.add(line.split(","));
				}
			}
			br.close();
		} catch (IOException e) {
			// Read failures surface as unchecked exceptions named after the file.
			throw new IllegalStateException(fileName, e);
		}
		return rows;
	}
}
