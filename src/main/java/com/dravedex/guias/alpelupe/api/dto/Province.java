/*
 * Loads province records from a zipped JSON asset into the local provincia table. loadFromAssets
 * extracts the zip, parses provincias.json through ProvinceResponse, passes the list to insertAll
 * and then removes the extracted file. insertAll empties the table and inserts two values per row,
 * in batches of up to 25 rows, within one transaction. A null database argument makes it open a
 * writable one, and errors are printed rather than thrown.
 */
package com.dravedex.guias.alpelupe.api.dto;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.alpelupe.util.AssetZipExtractor;
import com.dravedex.guias.alpelupe.util.InternalFileReader;

import java.util.ArrayList;
import java.util.List;

public class Province {

	@SerializedName("id")
	public int provinceId;

	@SerializedName("nombre")
	public String name;


	public static void deleteAll(SQLiteDatabase db) {
		try {
			if (db == null) {
				db = DatabaseHelper.getDatabase(true);
			}
			db.delete("provincia", null, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public static void insertAll(SQLiteDatabase db, List<Province> provinces) {
		int step = 25;

		try {
			if (db == null) {
				db = DatabaseHelper.getDatabase(true);
			}
			deleteAll(db);

			db.beginTransaction();
			int totalItems = provinces.size();
			int currentIndex = -1;
			int queuedItems = 0;
			String sql = "";
			int valuesIndex = 0;
			Object[] values = null;

			// Rows are inserted in batches of up to "step" rows per statement
			for (Province province : provinces) {
				currentIndex++;

				if (queuedItems == 0) {
					sql = "INSERT INTO provincia (provincia,nombre) VALUES ";
					// Uses two slots per row. For example, 27 provinces give a batch of 25 rows
					// (50 slots) and a batch of 2 rows (4 slots).
					int numValues = 2 * Math.min(step, totalItems - currentIndex);
					values = new Object[numValues];
					valuesIndex = 0;
				}
				queuedItems++;

				sql += "(?, ?)";

				values[valuesIndex++] = province.provinceId;
				values[valuesIndex++] = province.name;

				// Executes a full batch, or the batch holding the last row, and then restarts the
				// SQL text.
				if (queuedItems >= step || (currentIndex >= totalItems - 1)) {
					db.execSQL(sql, values);
					queuedItems = 0;
				}
				else {
					sql += ",";
				}
			}
			// Skipped when a batch throws, which leaves the transaction unmarked.
			db.setTransactionSuccessful();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			DatabaseHelper.endTransactionSafely(db);
		}
	}

	public static void loadFromAssets() {
		AssetZipExtractor.extractZipFromAssets("zip/provincias.zip");
		String json = InternalFileReader.readInternalFile("provincias.json");
		// Missing or empty JSON inserts nothing, but the file is still deleted below.
		if (!TextUtils.isEmpty(json)) {
			ProvinceResponse provinceResponse = new Gson().fromJson(json, ProvinceResponse.class);
			insertAll(null, provinceResponse.provinces);
		}
		MyApplication.context.deleteFile("provincias.json");
	}

	public static class ProvinceResponse extends ApiResponse {
		@SerializedName("provincias")
		public List<Province> provinces = new ArrayList<>();
	}

}
