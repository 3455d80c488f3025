package com.rennovio.android.sqlite.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer names entered on the screens, kept once each for the suggestion lists.
 */
public class CustomerHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "customers.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "Customers";

	public CustomerHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (CustomerName TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Names in alphabetical order, never null. */
	public List<String> getAllCustomers() {
		List<String> customers = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "CustomerName" }, null, null, null, null, "CustomerName");
		while (cursor.moveToNext())
			customers.add(cursor.getString(0));
		cursor.close();
		return customers;
	}

	/** Saves the trimmed name unless it is blank or already saved. */
	public void insertCustomer(String name) {
		if (name == null || name.trim().length() == 0)
			return;
		ContentValues values = new ContentValues();
		values.put("CustomerName", name.trim());
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
}
