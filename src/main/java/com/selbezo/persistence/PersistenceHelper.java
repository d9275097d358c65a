/*
 * Obtains the shared DatabaseHelper instance for the given context and keeps it.
 */
package com.selbezo.persistence;

import android.content.Context;

/**
 * 通过共用的 DatabaseHelper 打开 mctools.db
 */
public class PersistenceHelper {
	private DatabaseHelper databaseHelper;

	public PersistenceHelper(Context context) {
		databaseHelper = DatabaseHelper.getInstance(context);
	}
}
