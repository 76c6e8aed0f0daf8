/*
 * Wraps a SQLite database holding ad events plus two other tables, which are only created here and
 * cleared by deleteAll. open() starts one transaction that stays open until close(). Work is
 * committed only if setTransactionSuccessful() runs before close(); otherwise close() rolls it
 * back. Updates and deletes on lists of events cut the ids into chunks of at most MAX_BATCH_SIZE,
 * each bound through "?" placeholders. A schema version change drops and recreates every table.
 */
package com.meldelix.sdk.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ZMobileAdsDatabase {
	private static final String LOG_TAG = ZMobileAdsDatabase.class.getSimpleName();

	/**
	 * Maximum number of unique values allowed in a batch SQL process. Used
	 * to partition "IN" clauses and reduce the number of selection arguments.
	 */
	private static final int MAX_BATCH_SIZE = 100;


	private interface IncentivizedCreditDbFields {
		public static final String AD_SLOT_NAME = "adSlotName";
		public static final String REWARD_CLAIM = "w2eRewardClaim";
		public static final String REWARD_CLAIM_SIGNATURE = "w2eRewardClaimSignature";
		public static final String PROVIDER_PAYLOAD = "w2eProviderPayload";
		public static final String PROVIDER_SIGNATURE = "w2eProviderPayloadSignature";
		public static final String NOTIFICATION_COUNT = "notificationCount";
		public static final String IMPRESSION_ID = "impressionId";
	}

	private interface ClientStorageDbFields {
		public static final String NAME = "name";
		public static final String VALUE = "value";
		public static final String EXPIRY_DATE = "expiry_date";
	}

	private interface DbTables {
		public static final String INCENTIVIZED_CREDITS_TABLE = "incentivized_credit";
		public static final String EVENTS_TABLE = "events";
		public static final String CLIENT_STORAGE_TABLE = "client_storage_service";

		/**
		 * Order used by deleteAll and by the drops in onUpgrade.
		 */
		public static final String[] ALL_TABLE_NAMES = new String[] {
			INCENTIVIZED_CREDITS_TABLE,
			EVENTS_TABLE,
			CLIENT_STORAGE_TABLE
		};
	}

	private final Context mContext;
	private final SQLiteOpenHelper mOpenHelper;
	/**
	 * Null until open() runs, so every query method requires open() first.
	 */
	private SQLiteDatabase mDb;

	public ZMobileAdsDatabase(Context context) {
		mContext = context;
		mOpenHelper = new DatabaseHelper(mContext);
	}

	/**
	 * Expected order: open, then reads and writes, then setTransactionSuccessful if the work
	 * should persist, then close.
	 */
	public ZMobileAdsDatabase open() throws SQLException {
		mDb = mOpenHelper.getWritableDatabase();
		mDb.beginTransaction();
		return this;
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void close() {
		if (mDb != null && mDb.isOpen()) {
			// endTransaction commits when the transaction was marked successful and rolls back
			// otherwise. A full disk during that step is logged and not rethrown.
			if (mDb.inTransaction()) {
				try {
					mDb.endTransaction();
				} catch (SQLiteFullException ex) {
					AdLog.v(LOG_TAG, "Could not end transaction because database or disk is full");
				}
			}
			mOpenHelper.close();
		}
	}

	public List<AdEvent> getAllNonPendingEvents() {
		ArrayList<AdEvent> events = new ArrayList<AdEvent>();
		Cursor cursor = null;
		try {
			// "pending = 0" selects only events not currently marked pending.
			cursor = mDb.query(DbTables.EVENTS_TABLE, new String[] {"*"}, "pending = 0", null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					try {
						// A row whose JSON fails to parse is skipped. A RuntimeException while
						// iterating ends the loop, but the events already collected are still
						// returned.
						events.add(new AdEvent(cursor));
					} catch (JSONException e) {
						AdLog.e(LOG_TAG, "Could not parse event from store, will ignore", e);
					}
				}
			} catch (RuntimeException ex) {
				AdLog.e(LOG_TAG, "Problem while querying for non pending events", ex);
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		return events;
	}

	public long getEventCount() {
		// Counts every event row, pending or not.
		return DatabaseUtils.queryNumEntries(mDb, DbTables.EVENTS_TABLE);
	}

	public int updatePendingOnEvents(List<AdEvent> events, boolean pending) {
		ContentValues values = new ContentValues();
		values.put(AdEvent.DbFields.PENDING, pending);

		// An empty or null list returns 0 without touching the database.
		if (events == null || events.size() == 0) return 0;
		Iterator<AdEvent> adEventIterator = events.iterator();
		List<String> idList = new ArrayList<String>(MAX_BATCH_SIZE);
		int rowsAffected = 0;

		while (adEventIterator.hasNext()) {
			int count = 0;
			// Example: 250 events give updates on 100, 100 and 50 ids; count sizes the placeholder
			// list so the last batch gets 50.
			while (count < MAX_BATCH_SIZE && adEventIterator.hasNext()) {
				idList.add(String.valueOf(adEventIterator.next().getId()));
				++count;
			}
			String whereClause = String.format(Locale.US,
				"%s IN (%s)",
				BaseColumns._ID, makePlaceholders(count)
			);
			rowsAffected += mDb.update(
				DbTables.EVENTS_TABLE,
				values,
				whereClause,
				idList.toArray(new String[0])
			);
			idList.clear();
		}

		return rowsAffected;
	}

	public int updateEventAttemptCount(List<AdEvent> events) {
		ContentValues values = new ContentValues();
		// Sorting reorders the caller's list in place.
		Collections.sort(events, AdEvent.ATTEMPT_COMPARATOR);

		int rowsAffected = 0, attemptCount, i = 0;

		List<String> idList = new ArrayList<String>(MAX_BATCH_SIZE);

		while (i < events.size()) {
			// A new UPDATE is cut whenever the attempt count changes or 100 ids are collected.
			// Example: counts 1, 1, 2 give attempts = 1 on two ids, then attempts = 2 on one. The
			// event at i always matches, so each pass advances i and the loop ends.
			attemptCount = events.get(i).getAttemptCount();
			values.put(AdEvent.DbFields.ATTEMPTS, attemptCount);

			while (i < events.size() && idList.size() < MAX_BATCH_SIZE) {
				AdEvent event = events.get(i);
				if (event.getAttemptCount() != attemptCount) {
					break;
				}
				idList.add(String.valueOf(event.getId()));
				++i;
			}

			// The guard avoids building the joined id string when logging is off.
			if (AdLog.isEnabled()) {
				AdLog.v(LOG_TAG,
					"SET attempts = " + attemptCount + " " +
					"on " + idList.size() + " events " +
					"with IDs: " + TextUtils.join(" ", idList.toArray(new String[0]))
				);
			}

			String whereClause = String.format(Locale.US,
				"%s IN (%s)",
				BaseColumns._ID, makePlaceholders(idList.size())
			);
			rowsAffected += mDb.update(
				DbTables.EVENTS_TABLE,
				values,
				whereClause,
				idList.toArray(new String[0])
			);

			idList.clear();
		}

		return rowsAffected;
	}

	public long insertEvent(AdEvent event) {
		// Returns the new row id, or -1 if the insert failed.
		return mDb.insert(DbTables.EVENTS_TABLE, null, event.serializeToDb());
	}

	/**
	 * Removes all rows but keeps the table definitions.
	 */
	public void deleteAll() {
		for (String table: DbTables.ALL_TABLE_NAMES) {
			mDb.delete(table, null, null);
		}
	}

	public int deletePendingEvents(List<AdEvent> events) {
		if (events == null || events.size() == 0) return 0;

		int rowsAffected = 0;
		Iterator<AdEvent> iter = events.iterator();
		final List<String> batchArgs = new ArrayList<String>(MAX_BATCH_SIZE);
		int count = 0;

		while (iter.hasNext()) {
			count = 0;
			while (count < MAX_BATCH_SIZE && iter.hasNext()) {
				AdEvent event = iter.next();
				batchArgs.add(String.valueOf(event.getId()));
				++count;
			}
			// The extra PENDING = 1 condition leaves listed events that are not marked pending in
			// place; the return value counts only rows actually deleted.
			String whereClause = String.format(Locale.US,
				"%s IN (%s) AND %s = 1",
				BaseColumns._ID, makePlaceholders(count),
				AdEvent.DbFields.PENDING
			);
			rowsAffected += mDb.delete(
				DbTables.EVENTS_TABLE,
				whereClause,
				batchArgs.toArray(new String[0])
			);
			batchArgs.clear();
		}

		return rowsAffected;
	}

	/**
	 * Example: 3 gives "?,?,?". The callers never pass 0, since every batch holds at least one id.
	 */
	private static String makePlaceholders(int len) {
		if (len == 1) {
			return "?";
		}

		// Capacity 2*len covers the 2*len-1 characters produced.
		StringBuilder sb = new StringBuilder(len * 2);
		sb.append("?");
		for (int i = 1; i < len; ++i) {
			sb.append(",?");
		}

		return sb.toString();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "mobileads.sqlite";
		/**
		 * Raising this number makes existing installs run onUpgrade, which deletes all stored
		 * data.
		 */
		private static final int DATABASE_VERSION = 114;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs when the database file is first created.
			createDatabaseTables(db);
		}

		private void createDatabaseTables(SQLiteDatabase db) {
			if (AdLog.isEnabled()) AdLog.v(LOG_TAG, "Creating database " + DATABASE_NAME);

			createTable(db, DbTables.INCENTIVIZED_CREDITS_TABLE,
				new FieldDef(IncentivizedCreditDbFields.AD_SLOT_NAME, FieldDef.FieldType.TEXT, "NOT NULL"),
				new FieldDef(IncentivizedCreditDbFields.REWARD_CLAIM, FieldDef.FieldType.TEXT, "NOT NULL"),
				new FieldDef(IncentivizedCreditDbFields.REWARD_CLAIM_SIGNATURE, FieldDef.FieldType.TEXT, "NOT NULL"),
				new FieldDef(IncentivizedCreditDbFields.PROVIDER_PAYLOAD, FieldDef.FieldType.TEXT, "NOT NULL"),
				new FieldDef(IncentivizedCreditDbFields.PROVIDER_SIGNATURE, FieldDef.FieldType.TEXT, "NOT NULL"),
				new FieldDef(IncentivizedCreditDbFields.NOTIFICATION_COUNT, FieldDef.FieldType.INTEGER),
				new FieldDef(IncentivizedCreditDbFields.IMPRESSION_ID, FieldDef.FieldType.TEXT, "NOT NULL")
			);

			// A column declared INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts get an id
			// assigned automatically.
			createTable(db, DbTables.EVENTS_TABLE,
				new FieldDef(BaseColumns._ID,  FieldDef.FieldType.INTEGER, "NOT NULL", "PRIMARY KEY"),
				new FieldDef(AdEvent.DbFields.CUSTOM_FIELDS, FieldDef.FieldType.TEXT, "NOT NULL"),
				new FieldDef(AdEvent.DbFields.PENDING, FieldDef.FieldType.BOOLEAN, "NOT NULL", "DEFAULT 0"),
				new FieldDef(AdEvent.DbFields.ATTEMPTS, FieldDef.FieldType.INTEGER, "NOT NULL", "DEFAULT 0")
			);

			createTable(db, DbTables.CLIENT_STORAGE_TABLE,
				new FieldDef(ClientStorageDbFields.NAME, FieldDef.FieldType.TEXT, "NOT NULL", "PRIMARY KEY"),
				new FieldDef(ClientStorageDbFields.VALUE, FieldDef.FieldType.TEXT, "NOT NULL"),
				new FieldDef(ClientStorageDbFields.EXPIRY_DATE, FieldDef.FieldType.NUMERIC)
			);

			if (AdLog.isEnabled()) AdLog.v(LOG_TAG, "Created database " + DATABASE_NAME);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (AdLog.isEnabled()) AdLog.i(
				LOG_TAG, "Upgrading ZMobileAds database from version " +
				oldVersion + " to " + newVersion +
				", which will destroy all old data"
			);

			for (String table: DbTables.ALL_TABLE_NAMES) {
				// Each table is dropped by its own execSQL call, and recreation reuses the
				// onCreate routine, so an upgraded schema matches a fresh install.
				db.execSQL(String.format(
					Locale.US,
					"DROP TABLE IF EXISTS %s; ",
					DatabaseUtils.sqlEscapeString(table)
				));
			}

			createDatabaseTables(db);
		}

		/**
		 * Joins each field as "name TYPE modifiers" with commas, for example _ID becomes "_id
		 * INTEGER NOT NULL PRIMARY KEY".
		 */
		private static void createTable(SQLiteDatabase db, String tableName, FieldDef... fields) {
			StringBuilder fieldSql = new StringBuilder();
			for (FieldDef field: fields) {
				if (fieldSql.length() != 0) fieldSql.append(",");

				// BOOLEAN is written as TINYINT(1); every other type uses its enum name verbatim.
				String type = FieldDef.FieldType.BOOLEAN == field.fieldType ?
					"TINYINT(1)" :
					field.fieldType.name();

				StringBuilder params = new StringBuilder();
				for (String param: field.fieldParams) {
					params.append(" " + param);
				}

				fieldSql.append(field.fieldName + " " + type + params);
			}

			// IF NOT EXISTS leaves an existing table and its rows untouched.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
				" (" + fieldSql.toString() + ");");

			if (AdLog.isEnabled()) AdLog.v(LOG_TAG, "Created table " + tableName);
		}

		private static class FieldDef {
			enum FieldType { TEXT, INTEGER, NUMERIC, DOUBLE, BOOLEAN }

			public String fieldName;
			public FieldType fieldType;
			public String[] fieldParams;

			public FieldDef(String name, FieldType type) {
				// No modifiers means an empty array, so createTable appends nothing after the
				// type.
				this(name, type, new String[0]);
			}

			public FieldDef(String name, FieldType type, String singleParam) {
				this(name, type, new String[] { singleParam });
			}

			public FieldDef(String name, FieldType type, String... params) {
				fieldName = name;
				fieldType = type;
				fieldParams = params;
			}
		}
	}
}
