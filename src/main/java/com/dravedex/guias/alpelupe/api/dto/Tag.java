/*
 * Tags tie a name, an HTML description and an icon to an article, and carry a checked flag stored
 * as an integer. They move between server JSON and the local tag table. insertAll replaces the
 * whole table with batched INSERTs inside one transaction, while query and getAll read rows back
 * into objects. Equality and hashing use only tagId, which lets tags act as keys in the selection
 * map that bindView reads. Database methods print errors and return what they have instead of
 * throwing.
 */
package com.dravedex.guias.alpelupe.api.dto;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.Html;

import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.adapter.TagSelectAdapter;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.DatabaseHelper;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tag {

	@SerializedName("id")
	public long tagId;

	@SerializedName("name")
	public String name;

	@SerializedName("description")
	public String description;

	@SerializedName("icon")
	public String icon;

	@SerializedName("id_articulo")
	public long articleId;

	@SerializedName("checked")
	public int checked;

	public Tag(long tagId, String name, String description, String icon, long articleId, int checked) {
		this.tagId = tagId;
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.articleId = articleId;
		this.checked = checked;
	}


	public static void deleteAll(SQLiteDatabase db) {
		try {
			if (db == null) {
				db = DatabaseHelper.getDatabase(true);
			}
			db.delete("tag", null, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * where is raw selection text, and null selects all rows. Columns are read by position in the
	 * listed order, matching the constructor.
	 */
	public static ArrayList<Tag> query(String where) {

		ArrayList<Tag> list = new ArrayList<>();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase(false);
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String sqlite_table = "tag";
			String[] selectColumns = {"tag_id,name,description,icon,id_articulo,checked"};

			queryBuilder.setTables(sqlite_table);

			cursor = queryBuilder.query(db, selectColumns, where, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					list.add(new Tag(
							cursor.getLong(0),
							cursor.getString(1),
							cursor.getString(2),
							cursor.getString(3),
							cursor.getLong(4),
							cursor.getInt(5)));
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

	public static ArrayList<Tag> getAll() {
		ArrayList<Tag> list = new ArrayList<>();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase(false);
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String sqlite_table = "tag";
			// Selecting "*" and reading by position relies on the table's columns being in the
			// order tag_id, name, description, icon, id_articulo, checked.
			String[] selectColumns = {"*"};
			String sortOrder = "name ASC";

			queryBuilder.setTables(sqlite_table);

			cursor = queryBuilder.query(db, selectColumns, null, null, null, null, sortOrder);

			if (cursor.moveToFirst()) {
				do {
					list.add(new Tag(
							cursor.getLong(0),
							cursor.getString(1),
							cursor.getString(2),
							cursor.getString(3),
							cursor.getLong(4),
							cursor.getInt(5)));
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
	 * Builds a drawable name from the lowercased tag name; for example, "Playa" gives "tag_playa".
	 * getIdentifier returns 0 when no such drawable exists.
	 */
	public static int getIconResId(Tag tag) {
		String drawableName = "tag_" + tag.name.toLowerCase();
		Context context = AppUtils.getAppContext();
		return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	}

	/**
	 * The first object seen for each tagId wins; the output follows HashMap order, not the input
	 * order.
	 */
	public static ArrayList<Tag> distinct(List<Tag> list) {
		Map<Long, Tag> map = new HashMap<>();
		for (Tag tag : list) {
			if (!map.containsKey(tag.tagId)) {
				map.put(tag.tagId, tag);
			}
		}
		return new ArrayList<>(map.values());
	}

	public static void insertAll(SQLiteDatabase db, List<Tag> tags) {
		int step = 25;

		try {
			if (db == null) {
				db = DatabaseHelper.getDatabase(true);
			}
			// The delete commits before the transaction starts, so an empty list leaves the table
			// empty.
			deleteAll(db);
			int totalItems = tags.size();
			if (totalItems >= 1) {

				db.beginTransaction();
				int currentIndex = -1;
				int queuedItems = 0;
				String sql = "";
				int valuesIndex = 0;
				Object[] values = null;

				// Rows are inserted in batches of up to "step" rows per statement
				for (Tag tag : tags) {
					currentIndex++;

					if (queuedItems == 0) {
						sql = "INSERT INTO tag (tag_id,name,description,icon,id_articulo, checked) VALUES ";
						// Uses six slots per row, so a full batch of 25 binds 150 parameters. For
						// example, 40 tags give batches of 25 and 15 rows, and the second gets 6 *
						// min(25, 40 - 25) = 90 slots.
						int numValues = 6 * Math.min(step, totalItems - currentIndex);
						values = new Object[numValues];
						valuesIndex = 0;
					}
					queuedItems++;

					sql += "(?, ?, ?, ?, ?, ?)";

					values[valuesIndex++] = tag.tagId;
					values[valuesIndex++] = tag.name;
					values[valuesIndex++] = tag.description;
					values[valuesIndex++] = tag.icon;
					values[valuesIndex++] = tag.articleId;
					values[valuesIndex++] = tag.checked;

					// Runs a full batch, or the batch containing the last tag; otherwise a comma
					// comes before the next group.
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
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			DatabaseHelper.endTransactionSafely(db);
		}
	}

	/**
	 * The map must hold this tag, matched by tagId, because its Boolean is unboxed to choose the
	 * checked or unchecked box image. The description is rendered as HTML.
	 */
	public void bindView(TagSelectAdapter.TagHolder holder, HashMap<Tag, Boolean> hashMap, Context context) {

		holder.checkIcon.setImageResource(hashMap.get(this) ? R.drawable.cb_categoria_sel_si : R.drawable.cb_categoria_sel_no);

		ArticleImage.showTagIcon(holder.icon, this);

		holder.subtitle.setText(Html.fromHtml(description));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Tag) {
			return ((Tag) obj).tagId == tagId;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(tagId).hashCode();
	}

}
