/*
 * Keeps the user's profile and subscription state in a local SQLite database with two tables.
 * Constructing the helper opens the database right away. On first run this creates both tables,
 * and when the stored schema version is older it drops and recreates them. Inserts add new rows
 * without checking for existing ones, and the readers look only at the first row returned. The two
 * update methods find the profile row by its email column, and clearAllData empties both tables
 * but keeps their structure.
 */
package com.quatavel.thedollarbusiness.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quatavel.thedollarbusiness.android.modelobjects.SubscriptionDetails;
import com.quatavel.thedollarbusiness.android.modelobjects.UserDetails;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on the next open, which discards all saved profile
	 * and subscription rows.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "vmpltdb.db";
	public static final String TABLE_USER_PROFILE = "table_user_profile";
	public static final String TABLE_SUBSCRIPTION_DETAILS = "table_subscription_details";

	// Common column name
	public static final String KEY_ID = "id";
	public static final String KEY_USER_ID = "user_id";

	// User table column names
	public static final String KEY_TITLE = "title";
	public static final String KEY_FIRST_NAME = "first_name";
	public static final String KEY_MIDDLE_NAME = "middle_name";
	public static final String KEY_LAST_NAME = "last_name";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_DESIGNATION = "designation";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_INDUSTRY = "industry";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_CITY = "city";
	public static final String KEY_STATE = "state";
	public static final String KEY_ZIPCODE = "zipcode";
	public static final String KEY_COUNTRY = "country";

	// Subscription table column names
	public static final String KEY_SUBSCRIBED_DATE = "subscribed_date";
	public static final String KEY_SUBSCRIBED_PERIOD = "subscribed_period";
	public static final String KEY_SUBSCRIPTION_STATUS = "subscription_status";

	private Context context = null;

	// Table creation sql statement
	private static final String CREATE_USER_DETAILS_TABLE = "CREATE TABLE "
			+ TABLE_USER_PROFILE + "("

			+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE + " TEXT,"
			+ KEY_USER_ID + " TEXT," + KEY_FIRST_NAME + " TEXT,"
			+ KEY_MIDDLE_NAME + " TEXT," + KEY_LAST_NAME + " TEXT,"
			+ KEY_EMAIL + " TEXT," + KEY_PHONE + " TEXT," + KEY_DESIGNATION
			+ " TEXT," + KEY_COMPANY + " TEXT," + KEY_INDUSTRY + " TEXT,"
			+ KEY_ADDRESS + " TEXT," + KEY_CITY + " TEXT," + KEY_STATE
			+ " TEXT," + KEY_ZIPCODE + " TEXT," + KEY_COUNTRY + " TEXT" + ")";

	private static final String CREATE_SUBSCRIPTION_DETAILS_TABLE = "CREATE TABLE "
			+ TABLE_SUBSCRIPTION_DETAILS
			+ "("
			+ KEY_ID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_SUBSCRIBED_DATE
			+ " TEXT,"
			+ KEY_SUBSCRIPTION_STATUS
			+ " TEXT,"
			+ KEY_SUBSCRIBED_PERIOD + " TEXT" + ")";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Opening here makes onCreate or onUpgrade run inside the constructor rather than on first
		// use.
		this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_USER_DETAILS_TABLE);
		db.execSQL(CREATE_SUBSCRIPTION_DETAILS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is attempted: both tables are dropped and rebuilt empty, whatever the old
		// and new versions are.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_PROFILE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIPTION_DETAILS);
		onCreate(db);
	}

	public void clearAllData() {
		try {
			// A null where clause deletes every row; any exception is caught and goes no further.
			getWritableDatabase().delete(TABLE_USER_PROFILE, null, null);
			getWritableDatabase().delete(TABLE_SUBSCRIPTION_DETAILS, null, null);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	public void insertUserDetails(UserDetails userDetails) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_USER_ID, userDetails.getUserId());
		contentValues.put(KEY_TITLE, userDetails.getGender());
		contentValues.put(KEY_FIRST_NAME, userDetails.getFirstName());
		contentValues.put(KEY_MIDDLE_NAME, userDetails.getMiddleName());
		contentValues.put(KEY_LAST_NAME, userDetails.getLastName());
		contentValues.put(KEY_EMAIL, userDetails.getEmail());
		contentValues.put(KEY_PHONE, userDetails.getPhone());
		contentValues.put(KEY_DESIGNATION, userDetails.getDesignation());
		contentValues.put(KEY_COMPANY, userDetails.getCompany());
		contentValues.put(KEY_INDUSTRY, userDetails.getIndustry());
		contentValues.put(KEY_ADDRESS, userDetails.getAddress());
		contentValues.put(KEY_CITY, userDetails.getCity());
		contentValues.put(KEY_STATE, userDetails.getState());
		contentValues.put(KEY_ZIPCODE, userDetails.getZipcode());
		contentValues.put(KEY_COUNTRY, userDetails.getCountry());
		// Each call adds a new row, so a second insert leaves two profiles, and getUserDetails
		// returns only the first row the query yields.
		getWritableDatabase().insert(TABLE_USER_PROFILE, null, contentValues);
	}

	public void insertSubscriptionDetails(
			SubscriptionDetails subscriptionDetails) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_SUBSCRIBED_DATE,
				subscriptionDetails.getSubscriptionDate());
		contentValues.put(KEY_SUBSCRIBED_PERIOD,
				subscriptionDetails.getSubscriptionPeriod());
		contentValues.put(KEY_SUBSCRIPTION_STATUS,
				subscriptionDetails.getSubscriptionStatus());
		// As with profiles, each call appends a row, and isUserSubscribed reads only the first one
		// returned.
		getWritableDatabase().insert(TABLE_SUBSCRIPTION_DETAILS, null, contentValues);
	}

	/**
	 * Returns false when the table is empty, when the first row's date is empty text, or when an
	 * exception is thrown along the way. Any non-empty date in the first row gives true.
	 */
	public boolean isUserSubscribed() {
		boolean userSubscribed = false;
		try {
			Cursor cursor = getWritableDatabase().query(TABLE_SUBSCRIPTION_DETAILS,
					new String[] { KEY_SUBSCRIBED_DATE }, null, null, null,
					null, null);
			// moveToFirst returns false on an empty result, so no column is read and the flag
			// stays false.
			if (cursor != null && cursor.moveToFirst()) {
				String subscribedDate = cursor.getString(cursor
						.getColumnIndex(KEY_SUBSCRIBED_DATE));
				if (subscribedDate.length() > 0) {
					userSubscribed = true;
				} else {
					userSubscribed = false;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userSubscribed;
	}

	public UserDetails getUserDetails() {
		// All columns are selected so each one can be looked up by name below.
		Cursor cursor = getWritableDatabase().query(TABLE_USER_PROFILE, null, null, null, null,
				null, null);
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				// An empty table leaves the cursor past the end, and the method falls through to
				// return null.
				if (!cursor.isAfterLast()) {
					UserDetails details = new UserDetails();
					details.setUserId(cursor.getString(cursor
							.getColumnIndex(KEY_USER_ID)));
					details.setGender(cursor.getString(cursor
							.getColumnIndex(KEY_TITLE)));
					details.setFirstName(cursor.getString(cursor
							.getColumnIndex(KEY_FIRST_NAME)));
					details.setMiddleName(cursor.getString(cursor
							.getColumnIndex(KEY_MIDDLE_NAME)));
					details.setLastName(cursor.getString(cursor
							.getColumnIndex(KEY_LAST_NAME)));
					details.setEmail(cursor.getString(cursor
							.getColumnIndex(KEY_EMAIL)));
					details.setPhone(cursor.getString(cursor
							.getColumnIndex(KEY_PHONE)));
					details.setDesignation(cursor.getString(cursor
							.getColumnIndex(KEY_DESIGNATION)));
					details.setCompany(cursor.getString(cursor
							.getColumnIndex(KEY_COMPANY)));
					details.setIndustry(cursor.getString(cursor
							.getColumnIndex(KEY_INDUSTRY)));
					details.setAddress(cursor.getString(cursor
							.getColumnIndex(KEY_ADDRESS)));
					details.setCity(cursor.getString(cursor
							.getColumnIndex(KEY_CITY)));
					details.setState(cursor.getString(cursor
							.getColumnIndex(KEY_STATE)));
					details.setZipcode(cursor.getString(cursor
							.getColumnIndex(KEY_ZIPCODE)));
					details.setCountry(cursor.getString(cursor
							.getColumnIndex(KEY_COUNTRY)));
					return details;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Also runs after the early return, so the cursor is closed on every path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public void updateUserData(UserDetails userDetails) {
		// Email is the match key and is not itself written, and the address columns are left to
		// updateAddress. Columns not put here keep their stored values.
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_USER_ID, userDetails.getUserId());
		contentValues.put(KEY_TITLE, userDetails.getGender());
		contentValues.put(KEY_FIRST_NAME, userDetails.getFirstName());
		contentValues.put(KEY_MIDDLE_NAME, userDetails.getMiddleName());
		contentValues.put(KEY_LAST_NAME, userDetails.getLastName());
		contentValues.put(KEY_PHONE, userDetails.getPhone());
		contentValues.put(KEY_DESIGNATION, userDetails.getDesignation());
		contentValues.put(KEY_COMPANY, userDetails.getCompany());
		contentValues.put(KEY_INDUSTRY, userDetails.getIndustry());
		contentValues.put(KEY_COUNTRY, userDetails.getCountry());
		// Updates every row whose email equals the given one; if none matches, nothing changes.
		getWritableDatabase().update(TABLE_USER_PROFILE, contentValues, KEY_EMAIL + "=?",
				new String[] { userDetails.getEmail() });
	}
	
	public void updateAddress(UserDetails userDetails) {
		// Only the five address columns change; the rest of the matched row is left as it is.
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_ADDRESS, userDetails.getAddress());
		contentValues.put(KEY_CITY, userDetails.getCity());
		contentValues.put(KEY_STATE, userDetails.getState());
		contentValues.put(KEY_COUNTRY, userDetails.getCountry());
		contentValues.put(KEY_ZIPCODE, userDetails.getZipcode());
		getWritableDatabase().update(TABLE_USER_PROFILE, contentValues, KEY_EMAIL + "=?",
				new String[] { userDetails.getEmail() });
	}
}
