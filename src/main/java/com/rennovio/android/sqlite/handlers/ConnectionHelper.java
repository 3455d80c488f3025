package com.rennovio.android.sqlite.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The server connections the user has set up, one row per alias: warehouse, facility, server
 * address (without the port) and port.
 */
public class ConnectionHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "connections.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "Connections";
	private static final String[] COLUMNS = { "ConnectionAlias", "WarehouseName", "FacilityName", "Url", "Port" };

	public ConnectionHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ConnectionAlias TEXT UNIQUE NOT NULL,"
				+ " WarehouseName TEXT, FacilityName TEXT, Url TEXT, Port TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<String> getAllConnections() {
		List<String> aliases = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "ConnectionAlias" }, null, null, null, null, "_id");
		while (cursor.moveToNext())
			aliases.add(cursor.getString(0));
		cursor.close();
		return aliases;
	}

	/** The row of an alias under its column names; empty when there is none. */
	public HashMap<String, String> getConnection(String alias) {
		HashMap<String, String> connection = new HashMap<String, String>();
		Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "ConnectionAlias = ?", new String[] { alias }, null, null, null);
		if (cursor.moveToFirst())
			for (int i = 0; i < COLUMNS.length; i++)
				connection.put(COLUMNS[i], cursor.getString(i));
		cursor.close();
		return connection;
	}

	/** Adds a connection; -1 when the alias is taken. */
	public long insertConnection(String alias, String warehouse, String facility, String url, String port) {
		return getWritableDatabase().insert(TABLE, null, values(alias, warehouse, facility, url, port));
	}

	/** The row id of an alias, or null when there is none. */
	public Integer getConnectionId(String alias) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "_id" }, "ConnectionAlias = ?", new String[] { alias }, null, null, null);
		Integer id = cursor.moveToFirst() ? cursor.getInt(0) : null;
		cursor.close();
		return id;
	}

	/** Rewrites the row with that id, alias included; the id may be given as a number or as text. 0 when the alias is taken. */
	public int updateConnection(Object id, String alias, String warehouse, String facility, String url, String port) {
		return getWritableDatabase().updateWithOnConflict(TABLE, values(alias, warehouse, facility, url, port), "_id = ?",
				new String[] { String.valueOf(id) }, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public int deleteConnection(String alias) {
		return getWritableDatabase().delete(TABLE, "ConnectionAlias = ?", new String[] { alias });
	}

	private static ContentValues values(String... columnValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++)
			values.put(COLUMNS[i], columnValues[i]);
		return values;
	}
}
