/*
 * Loads municipality records from a zipped JSON asset into the local municipio table.
 * loadFromAssets extracts the zip to internal storage, reads and parses municipios.json through
 * MunicipalityResponse, passes the list to insertAll and then deletes the extracted file.
 * insertAll clears the table and refills it inside one transaction, in batches of up to 25
 * three-value rows. It opens a writable database when passed null, and failures are printed, not
 * thrown.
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

public class Municipality {

	@SerializedName("id")
	public int municipalityId;

	@SerializedName("nombre")
	public String name;

	@SerializedName("id_provincia")
	public int provinceId;


	/**
	 * Passing null opens a writable database; the delete runs apart from any later transaction.
	 */
	public static void deleteAll(SQLiteDatabase db) {
		try {
			if (db == null) {
				db = DatabaseHelper.getDatabase(true);
			}
			db.delete("municipio", null, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public static void insertAll(SQLiteDatabase db, List<Municipality> municipalities) {
		int step = 25;

		try {
			if (db == null) {
				db = DatabaseHelper.getDatabase(true);
			}
			deleteAll(db);

			db.beginTransaction();
			int totalItems = municipalities.size();
			int currentIndex = -1;
			int queuedItems = 0;
			String sql = "";
			int valuesIndex = 0;
			Object[] values = null;

			// Rows are inserted in batches of up to "step" rows per statement
			for (Municipality municipality : municipalities) {
				currentIndex++;

				if (queuedItems == 0) {
					sql = "INSERT INTO municipio (municipio,nombre,provincia) VALUES ";
					// Allocates slots for this batch only. For example, 30 rows give a first batch
					// of 25 rows (75 slots) and a second batch of 5 rows (15 slots).
					int numValues = 3 * Math.min(step, totalItems - currentIndex);
					values = new Object[numValues];
					valuesIndex = 0;
				}
				queuedItems++;

				sql += "(?, ?, ?)";

				values[valuesIndex++] = municipality.municipalityId;
				values[valuesIndex++] = municipality.name;
				values[valuesIndex++] = municipality.provinceId;

				// The final row closes a short batch; otherwise a comma is appended before the
				// next group.
				if (queuedItems >= step || (currentIndex >= totalItems - 1)) {
					db.execSQL(sql, values);
					queuedItems = 0;
				}
				else {
					sql += ",";
				}
			}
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
		AssetZipExtractor.extractZipFromAssets("zip/municipios.zip");
		String json = InternalFileReader.readInternalFile("municipios.json");
		// An empty or unreadable file leaves the table untouched.
		if (!TextUtils.isEmpty(json)) {
			MunicipalityResponse municipalityResponse = new Gson().fromJson(json, MunicipalityResponse.class);
			insertAll(null, municipalityResponse.municipalities);
		}
		// Runs whether or not any rows were inserted.
		MyApplication.context.deleteFile("municipios.json");
	}

	public static class MunicipalityResponse extends ApiResponse {
		@SerializedName("municipios")
		public List<Municipality> municipalities = new ArrayList<>();
	}

}
