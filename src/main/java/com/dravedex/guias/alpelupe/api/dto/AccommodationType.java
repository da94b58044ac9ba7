/*
 * Maps accommodation-type records between server JSON, read through the Gson field names, and the
 * local tipo_alojamiento table. insertAll empties the table and refills it inside one transaction
 * using multi-row INSERT statements. query reads rows back using a WHERE clause the caller
 * supplies, and distinct reduces a list to one entry per id. Each method opens its own database
 * from DatabaseHelper when none is passed in. Errors are printed, not thrown, so callers get an
 * empty or partial result instead of an exception.
 */
package com.dravedex.guias.alpelupe.api.dto;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccommodationType {

	@SerializedName("id")
	public long accommodationTypeId;

	@SerializedName("nombre")
	public String name;

	@SerializedName("id_articulo")
	public long articleId;

	public AccommodationType(long accommodationTypeId, String name, long articleId) {
		this.accommodationTypeId = accommodationTypeId;
		this.name = name;
		this.articleId = articleId;
	}

	/**
	 * Passing null makes the method open a writable database itself; a failure is only printed.
	 */
	public static void deleteAll(SQLiteDatabase db) {
		try {
			if (db == null) {
				db = DatabaseHelper.getDatabase(true);
			}
			db.delete("tipo_alojamiento", null, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * where is raw SQL selection text, and null selects every row. Columns are read by position
	 * 0..2 in the listed order, so that list and the constructor arguments must change together.
	 * On an error, the method returns whatever rows it had read so far.
	 */
	public static ArrayList<AccommodationType> query(String where) {

		ArrayList<AccommodationType> list = new ArrayList<>();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase(false);
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String sqlite_table = "tipo_alojamiento";
			String[] selectColumns = {"tipo_alojamiento_id,nombre,id_articulo"};

			queryBuilder.setTables(sqlite_table);

			cursor = queryBuilder.query(db, selectColumns, where, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					list.add(new AccommodationType(
							cursor.getLong(0),
							cursor.getString(1),
							cursor.getLong(2)));
				}
				while (cursor.moveToNext());
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DatabaseHelper.closeCursor(cursor);
		}
		return list;
	}


	/**
	 * Keeps the first object seen for each id; the result follows HashMap order, not the input
	 * order.
	 */
	public static ArrayList<AccommodationType> distinct(List<AccommodationType> list) {
		Map<Long, AccommodationType> map = new HashMap<>();
		for (AccommodationType accommodationType : list) {
			if (!map.containsKey(accommodationType.accommodationTypeId)) {
				map.put(accommodationType.accommodationTypeId, accommodationType);
			}
		}
		return new ArrayList<>(map.values());
	}

	public static void insertAll(SQLiteDatabase db, List<AccommodationType> accommodationTypes) {
		int step = 25;

		try {
			if (db == null) {
				db = DatabaseHelper.getDatabase(true);
			}
			// The delete commits on its own before the transaction begins, so an empty list simply
			// leaves the table empty.
			deleteAll(db);
			int totalItems = accommodationTypes.size();
			if (totalItems >= 1) {

				db.beginTransaction();
				int currentIndex = -1;
				int queuedItems = 0;
				String sql = "";
				int valuesIndex = 0;
				Object[] values = null;

				// Rows are inserted in batches of up to "step" rows per statement
				for (AccommodationType accommodationType : accommodationTypes) {
					currentIndex++;

					if (queuedItems == 0) {
						sql = "INSERT INTO tipo_alojamiento (tipo_alojamiento_id,nombre,id_articulo) VALUES ";
						// Sizes the parameter array for the batch that starts here. With 60 rows
						// and a step of 25, batches start at indexes 0, 25 and 50, and the last
						// one gets 3 * min(25, 60 - 50) = 30 slots.
						int numValues = 3 * Math.min(step, totalItems - currentIndex);
						values = new Object[numValues];
						valuesIndex = 0;
					}
					queuedItems++;

					sql += "(?, ?, ?)";

					values[valuesIndex++] = accommodationType.accommodationTypeId;
					values[valuesIndex++] = accommodationType.name;
					values[valuesIndex++] = accommodationType.articleId;

					// Runs a full batch, or the batch holding the final row; otherwise a comma
					// separates the next value group.
					if (queuedItems >= step || (currentIndex >= totalItems - 1)) {
						db.execSQL(sql, values);
						queuedItems = 0;
					}
					else {
						sql += ",";
					}
				}
				// Reached only when every batch ran; a failure skips it and leaves the transaction
				// unmarked.
				db.setTransactionSuccessful();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			DatabaseHelper.endTransactionSafely(db);
		}
	}

}
