/*
 * Owns the app's SQLite file "mctools.db" at schema version 38 through ORMLite. getInstance hands
 * out one process-wide helper that the Dao wrapper classes share, and getDao caches one Dao per
 * entity. onCreate creates every entity table that is missing. onUpgrade records the old version,
 * reruns onCreate so tables added since then exist, and then applies ALTER TABLE steps chosen by
 * ranges of the old version.
 */
package com.selbezo.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selbezo.model.entity.command.CommandEntity;
import com.selbezo.model.persistence.AddonItem;
import com.selbezo.model.persistence.ItemCollect;
import com.selbezo.model.persistence.JsItem;
import com.selbezo.model.persistence.LocalSkin;
import com.selbezo.model.persistence.LocalTexture;
import com.selbezo.model.persistence.MapBackup;
import com.selbezo.model.persistence.McPeServer;
import com.selbezo.model.persistence.McReadResources;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.MessageCenterList;
import com.selbezo.model.persistence.MessageOfficialList;
import com.selbezo.model.persistence.MessagePrivateList;
import com.selbezo.model.persistence.MessageReplyList;
import com.selbezo.model.persistence.MessageSystemList;
import com.selbezo.model.persistence.MessageUpdateTimeCounts;
import com.selbezo.model.persistence.PlayerLocation;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.model.persistence.VideoDownLoadItem;
import com.selbezo.model.persistence.VideoPlayRecord;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Set only in onUpgrade to the version the database came from; it stays 0 on a fresh install
	 * or when no upgrade ran in this process.
	 */
	public static int upgradeFromVersion;

	private static DatabaseHelper instance;

	private Context appContext;

	/**
	 * Keyed by the entity class's simple name, not its fully qualified name.
	 */
	private Map<String, Dao> daoCache = new HashMap<String, Dao>();

	public DatabaseHelper(Context context) {
		// Raising 38 makes onUpgrade run on existing installs, and each new column then needs a
		// matching branch there.
		super(context.getApplicationContext(), "mctools.db", null, 38);
		appContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Each step uses createTableIfNotExists, so onCreate can be rerun from onUpgrade without
		// touching existing tables; if one step throws, the tables after it are not created and
		// the error is only printed.
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ItemCollect.class);
			TableUtils.createTableIfNotExists(connectionSource,
					PlayerLocation.class);
			TableUtils.createTableIfNotExists(connectionSource,
					McResources.class);
			TableUtils.createTableIfNotExists(connectionSource,
					LocalSkin.class);
			TableUtils.createTableIfNotExists(connectionSource,
					JsItem.class);
			TableUtils.createTableIfNotExists(connectionSource,
					McPeServer.class);
			TableUtils.createTableIfNotExists(connectionSource,
					LocalTexture.class);
			TableUtils.createTableIfNotExists(connectionSource,
					McReadResources.class);
			TableUtils.createTableIfNotExists(connectionSource,
					VideoDownLoadItem.class);
			TableUtils.createTableIfNotExists(connectionSource,
					MessageCenterList.class);
			TableUtils.createTableIfNotExists(connectionSource,
					MessagePrivateList.class);
			TableUtils.createTableIfNotExists(connectionSource,
					MessageReplyList.class);
			TableUtils.createTableIfNotExists(connectionSource,
					MessageSystemList.class);
			TableUtils.createTableIfNotExists(connectionSource,
					MessageOfficialList.class);
			TableUtils.createTableIfNotExists(connectionSource,
					MessageUpdateTimeCounts.class);
			TableUtils.createTableIfNotExists(connectionSource,
					MapBackup.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TBReview.class);
			TableUtils.createTableIfNotExists(connectionSource,
					VideoPlayRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					AddonItem.class);
			TableUtils.createTableIfNotExists(connectionSource,
					CommandEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {

		upgradeFromVersion = oldVersion;
		// A table created here already has every current column. Adding a column that already
		// exists makes SQLite's ALTER fail and execSQL throw, so each branch below must only run
		// for old versions whose table lacks that column.
		onCreate(db, connectionSource);

		// Example: upgrading from 27 runs only the branches for below 28, below 29, below 33,
		// below 34, below 35 and below 38; every ranged branch excludes 27.
		if (oldVersion < 18) {
			db.execSQL("ALTER TABLE tb_resources ADD resVersion TEXT");
		}
		if (oldVersion > 16 && oldVersion < 20) {
			db.execSQL("ALTER TABLE tb_items_collect ADD ext1 TEXT");
		}
		// The columnExists check guards this step: the three columns are added together only when
		// floorCount is missing.
		if (oldVersion > 21 && oldVersion < 25) {
			if (!columnExists(db, "tb_message_reply_list", "floorCount")) {
				db.execSQL("ALTER TABLE tb_message_reply_list ADD floorCount INTEGER");
				db.execSQL("ALTER TABLE tb_message_reply_list ADD ext INTEGER");
				db.execSQL("ALTER TABLE tb_message_reply_list ADD ext2 TEXT");
			}
		}
		if (oldVersion >= 21 && oldVersion < 27) {
			db.execSQL("ALTER TABLE tb_video_download ADD definitionType INTEGER");
		}
		if (oldVersion < 28) {
			db.execSQL("ALTER TABLE tb_local_skin ADD sex TEXT");
			db.execSQL("ALTER TABLE tb_resources ADD sex TEXT");
		}
		if (oldVersion < 29) {
			db.execSQL("ALTER TABLE tb_message_system_list ADD linkList TEXT");
		}
		// Only a database coming from exactly version 30 gets viewTime here.
		if (oldVersion >= 30 && oldVersion < 31) {
			db.execSQL("ALTER TABLE video_play_records ADD viewTime INTEGER");
		}
		if (oldVersion < 33) {
			db.execSQL("ALTER TABLE tb_resources ADD encryptType INTEGER");
			db.execSQL("ALTER TABLE tb_resources ADD md5 TEXT");
		}

		if (oldVersion < 34) {
            db.execSQL("ALTER TABLE tb_local_plugin ADD encryptType INTEGER");
            db.execSQL("ALTER TABLE tb_local_plugin ADD md5 TEXT");
        }
		
		if (oldVersion < 35) {
			db.execSQL("ALTER TABLE tb_resources ADD userId LONG");
            db.execSQL("ALTER TABLE tb_local_texture ADD encryptType INTEGER");
            db.execSQL("ALTER TABLE tb_local_texture ADD md5 TEXT");
            db.execSQL("ALTER TABLE tb_local_skin ADD encryptType INTEGER");
            db.execSQL("ALTER TABLE tb_local_skin ADD md5 TEXT");
        }
		
		if (oldVersion > 32 && oldVersion < 36) {
            db.execSQL("ALTER TABLE tb_local_addon ADD userId LONG");
            db.execSQL("ALTER TABLE tb_local_addon ADD encryptType INTEGER");
            db.execSQL("ALTER TABLE tb_local_addon ADD md5 TEXT");
        }
		
        if (oldVersion < 38) {
            db.execSQL("ALTER TABLE tb_resources ADD fromWhere INTEGER");
        }
	}

	/**
	 * The first caller's context fixes the singleton, and later contexts are ignored; the method
	 * holds the class lock, so only one helper is constructed.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {

		Context ctx = context.getApplicationContext();

		if (DatabaseHelper.instance == null) {
			synchronized (DatabaseHelper.class) {
				if (DatabaseHelper.instance == null) {
					DatabaseHelper.instance = new DatabaseHelper(ctx);
				}
			}
		}
		return DatabaseHelper.instance;
	}

	@Override
	public synchronized Dao getDao(Class entityClass) throws SQLException {
		Dao dao = null;
		String daoName = entityClass.getSimpleName();
		if (daoCache.containsKey(daoName)) {
			dao = daoCache.get(daoName);
		}
		if (dao == null) {
			dao = super.getDao(entityClass);
			daoCache.put(daoName, dao);
		}
		return dao;
	}

	@Override
	public void close() {
		super.close();
		for (String key : daoCache.keySet()) {
			Dao dao = daoCache.get(key);
			dao = null;
		}

	}

	/**
	 * 检查指定列是否存在
	 * 
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	private boolean columnExists(SQLiteDatabase db, String tableName,
			String columnName) {
		// Returns false both when the column is absent and when the query fails, for example on a
		// missing table; the caller then attempts the ALTER.
		boolean result = false;
		Cursor cursor = null;
		try {
			// 只取列信息，不取数据行
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			Log.e("DbManager", "checkColumnExists1..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}
}
