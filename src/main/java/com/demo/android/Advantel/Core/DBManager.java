/*
 * Stores location fixes with their signal strength in one SQLite table, feeds the newest rows to
 * the map and exports the older ones as XML. open must run before any other call, and clean
 * deletes up to the id recorded by the preceding getDataAsXmlAllButN.
 */
package com.demo.android.Advantel.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the recorded bins: time, place and the serving cell's signal in dBm.
 */
public class DBManager extends SQLiteOpenHelper {
	private SQLiteDatabase db;
	/**
	 * Id of the newest bin that the last export returned.
	 */
	private long lastExported;

	public DBManager(Context context) {
		super(context, "advantel.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bins (_id INTEGER PRIMARY KEY, time INTEGER, lat REAL, lon REAL, dbm INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	public void addBin(long time, double lat, double lon, Integer dbm) {
		ContentValues v = new ContentValues();
		v.put("time", time);
		v.put("lat", lat);
		v.put("lon", lon);
		v.put("dbm", dbm);
		db.insert("bins", null, v);
	}

	public long getCount() {
		return DatabaseUtils.queryNumEntries(db, "bins");
	}

	public Cursor getNewest(int n) {
		return db.query("bins", new String[] { "lat", "lon" }, null, null, null, null, "_id DESC", String.valueOf(n));
	}

	public String getDataAsXmlAllButN(int n) {
		// The subquery picks the n newest ids, and the outer query returns every other row oldest
		// first, so lastExported ends at the largest id exported: with ids 1 to 14 and n 10, rows
		// 1 to 4 are exported and lastExported is 4.
		Cursor c = db.rawQuery("SELECT _id, time, lat, lon, dbm FROM bins WHERE _id NOT IN "
				+ "(SELECT _id FROM bins ORDER BY _id DESC LIMIT ?) ORDER BY _id", new String[] { String.valueOf(n) });
		StringBuilder xml = new StringBuilder("<bins>");
		while (c.moveToNext()) {
			lastExported = c.getLong(0);
			xml.append("<bin time=\"" + c.getString(1) + "\" lat=\"" + c.getString(2) + "\" lon=\"" + c.getString(3)
					+ "\" dbm=\"" + c.getString(4) + "\"/>");
		}
		c.close();
		return xml.append("</bins>").toString();
	}

	/**
	 * Removes the bins that the last export returned.
	 */
	public void clean() {
		// With lastExported 4, ids 1 to 4 go and the 10 newest stay; before any export the bound
		// is 0 and no row is deleted.
		db.delete("bins", "_id <= ?", new String[] { String.valueOf(lastExported) });
	}
}
