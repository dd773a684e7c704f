/*
 * Keeps one Room database for an OAuth client library and exposes the reads and writes it needs
 * for signed-in users, OAuth tokens, cached MICS payloads and token-refresh times. The first
 * getInstance call builds the database through getDbBuilder, which registers the schema migrations
 * up to version 16, and stores it in the static mDb that every instance method reads. Token writes
 * go through insertToken or the DAO update calls and keep at most one row per user and token type.
 * Deleting a user clears that user's tokens, cache rows and refresh records before the user row
 * itself.
 */
package com.zoho.accounts.zohoaccounts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zoho.accounts.zohoaccounts.database.AppDatabase;
import com.zoho.accounts.zohoaccounts.database.MicsTable;
import com.zoho.accounts.zohoaccounts.database.TokenTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** @noinspection ALL*/

public class DBHelper {

	/**
	 * Volatile so the unlocked null check in getInstance sees a fully built instance published by
	 * another thread.
	 */
	private static volatile DBHelper   sInstance;
	/**
	 * Monitor for the inner check in getInstance, so the database is built by only one thread.
	 */
	private static final Object     LOCK = new Object();
	/**
	 * Shared by every method here; assigned once by createDb before sInstance is set, so any
	 * caller holding an instance finds it non-null.
	 */
	private static       AppDatabase mDb;

	private DBHelper() {
	}
	
	/**
	 * Appends one UserData per row, in the order the DAO returned them; getUserFromDB returns null
	 * only for a null row.
	 */
	private void assignUsersFromDB(ArrayList<UserData> userList,List<UserTable> tables) {
		for (UserTable user : tables){
			userList.add(getUserFromDB(user));
		}
	}

	/**
	 * Only caller is getInstance, under LOCK, so the builder and its migrations run once per
	 * process.
	 */
	private static void createDb(Context context) {
		mDb = getDbBuilder(context).build();
	}

	/**
	 * Reads only the column layout of the table, so it costs no row scan. Any failure, such as a
	 * missing table, is logged and reported as false, which lets the 6 to 7 migration go on to
	 * attempt its ALTER.
	 */
	private static boolean existsColumnInTable(SupportSQLiteDatabase inDatabase, String inTable, String columnToCheck) {
		Cursor cursor = null;
		try {
			// Query no rows, only the column layout is needed
			cursor = inDatabase.query("SELECT * FROM " + inTable + " LIMIT 0", null);

			// getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
			if (cursor.getColumnIndex(columnToCheck) != -1) return true;
			else return false;
		} catch (Exception e) {
			com.zoho.accounts.zohoaccounts.LogUtil.sendLogs(e);
			return false;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * The anonymous migrations capture the context parameter, which the 7 to 8 and 12 to 13 steps
	 * use to read shared preferences. Besides the single-step chain, there are direct paths from
	 * versions 1 and 2, so an old database can be upgraded in one step such as 1 to 6 instead of
	 * running 1 to 3, 3 to 4, and so on.
	 */
	private static RoomDatabase.Builder<AppDatabase> getDbBuilder(Context context) {
		return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "iamoauthlib.db")
				.allowMainThreadQueries()
				.fallbackToDestructiveMigration()//any migration which is not declared will recreate the db
				.addMigrations(new Migration(2, 3) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// SQLite's ALTER TABLE cannot change a primary key or NOT NULL constraint,
						// so the table is rebuilt: create a copy with the new schema, copy the
						// rows, drop the old table, then rename.
						database.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER2` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `PHOTO` BLOB, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, PRIMARY KEY(`ZUID`))");
						// SELECT * copies by position, so this step depends on the old APPUSER
						// having the same columns in the same order as APPUSER2.
						database.execSQL("INSERT INTO APPUSER2 SELECT * FROM APPUSER;");
						database.execSQL("DROP TABLE APPUSER;");
						database.execSQL("ALTER TABLE APPUSER2 RENAME TO APPUSER;");
						// Dropping the old table also dropped its index, so the index is recreated
						// on the renamed table.
						database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");


						// Tokens are rebuilt after APPUSER, so the foreign key refers to the new
						// user table.
						database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens2` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
						database.execSQL("INSERT INTO IAMOAuthTokens2 SELECT * FROM IAMOAuthTokens;");
						database.execSQL("DROP TABLE IAMOAuthTokens;");
						database.execSQL("ALTER TABLE IAMOAuthTokens2 RENAME TO IAMOAuthTokens;");
						database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_ZUID_token` ON `IAMOAuthTokens` (`ZUID`, `token`)");
					}
				})
				.addMigrations(new Migration(1, 3) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// Used when a version-1 database may or may not already have the user
						// table; both branches end with the version-3 schema.
						if (tableExists(database, "APPUSER")) {//app user is already available, so no need to recreate, going to change the entities only
							database.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER2` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `PHOTO` BLOB, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, PRIMARY KEY(`ZUID`))");
							database.execSQL("INSERT INTO APPUSER2 SELECT * FROM APPUSER;");
							database.execSQL("DROP TABLE APPUSER;");
							database.execSQL("ALTER TABLE APPUSER2 RENAME TO APPUSER;");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");

							database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens2` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
							database.execSQL("INSERT INTO IAMOAuthTokens2 SELECT * FROM IAMOAuthTokens;");
							database.execSQL("DROP TABLE IAMOAuthTokens;");
							database.execSQL("ALTER TABLE IAMOAuthTokens2 RENAME TO IAMOAuthTokens;");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_ZUID_token` ON `IAMOAuthTokens` (`ZUID`, `token`)");
						} else {//no app user table yet, create it with the current structure
							database.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `PHOTO` BLOB, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, PRIMARY KEY(`ZUID`))");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");

							// When there is no user table yet, any existing token table is dropped
							// and recreated empty rather than copied, so its tokens are lost.
							if (tableExists(database, "IAMOAuthTokens")) {//not yet created, so ignoring this
								database.execSQL("DROP TABLE IAMOAuthTokens;");
								database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
								database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_ZUID_token` ON `IAMOAuthTokens` (`ZUID`, `token`)");
							}
						}
					}
				})
				.addMigrations(new Migration(3, 4) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// The version-4 schema has no PHOTO column, so the copy below names its
						// columns instead of using SELECT *.
						database.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER2` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, PRIMARY KEY(`ZUID`))");
						database.execSQL("INSERT INTO APPUSER2 SELECT `ZUID`,`EMAIL`,`DISPLAYNAME`,`ONEAUTHLOGGEDIN`,`LOCATION`,`CURR_SCOPES`,`BASE_URL` FROM APPUSER;");//schema changed - no photo
						database.execSQL("DROP TABLE APPUSER;");
						database.execSQL("ALTER TABLE APPUSER2 RENAME TO APPUSER;");
						database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");
					}
				})
				.addMigrations(new Migration(2, 4) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// Combines the 2 to 3 and 3 to 4 steps in one pass: the user rebuild drops
						// PHOTO, and the token table is rebuilt by position.
						database.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER2` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, PRIMARY KEY(`ZUID`))");
						database.execSQL("INSERT INTO APPUSER2 SELECT `ZUID`,`EMAIL`,`DISPLAYNAME`,`ONEAUTHLOGGEDIN`,`LOCATION`,`CURR_SCOPES`,`BASE_URL` FROM APPUSER;");//schema changed - no photo
						database.execSQL("DROP TABLE APPUSER;");
						database.execSQL("ALTER TABLE APPUSER2 RENAME TO APPUSER;");
						database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");
						database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens2` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
						database.execSQL("INSERT INTO IAMOAuthTokens2 SELECT * FROM IAMOAuthTokens;");
						database.execSQL("DROP TABLE IAMOAuthTokens;");
						database.execSQL("ALTER TABLE IAMOAuthTokens2 RENAME TO IAMOAuthTokens;");
						database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_ZUID_token` ON `IAMOAuthTokens` (`ZUID`, `token`)");
					}
				})
				.addMigrations(new Migration(1, 4) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// Same shape as the 1 to 3 step but produces the version-4 user schema
						// without PHOTO.
						if (tableExists(database, "APPUSER")) {
							database.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER2` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, PRIMARY KEY(`ZUID`))");
							database.execSQL("INSERT INTO APPUSER2 SELECT `ZUID`,`EMAIL`,`DISPLAYNAME`,`ONEAUTHLOGGEDIN`,`LOCATION`,`CURR_SCOPES`,`BASE_URL` FROM APPUSER;");//schema changed - no photo
							database.execSQL("DROP TABLE APPUSER;");
							database.execSQL("ALTER TABLE APPUSER2 RENAME TO APPUSER;");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");
							database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens2` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
							database.execSQL("INSERT INTO IAMOAuthTokens2 SELECT * FROM IAMOAuthTokens;");
							database.execSQL("DROP TABLE IAMOAuthTokens;");
							database.execSQL("ALTER TABLE IAMOAuthTokens2 RENAME TO IAMOAuthTokens;");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_ZUID_token` ON `IAMOAuthTokens` (`ZUID`, `token`)");
						} else {
							// Unlike the other branches, this CREATE has no IF NOT EXISTS, which
							// tableExists has just ruled out.
							database.execSQL("CREATE TABLE `APPUSER` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, PRIMARY KEY(`ZUID`))");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");

							if (tableExists(database, "IAMOAuthTokens")) {//not yet created, so ignoring this
								database.execSQL("DROP TABLE IAMOAuthTokens;");
								database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
								database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_ZUID_token` ON `IAMOAuthTokens` (`ZUID`, `token`)");
							}
						}
					}
				})
				.addMigrations(new Migration(1, 5) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// Produces the version-5 schema directly.
						if (tableExists(database, "APPUSER")) {
							database.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER2` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, `ENHANCED_VERSION` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`ZUID`))");
							// The insert lists only the copied columns, so ENHANCED_VERSION takes
							// its default of 0 for every existing user.
							database.execSQL("INSERT INTO APPUSER2(`ZUID`,`EMAIL`,`DISPLAYNAME`,`ONEAUTHLOGGEDIN`,`LOCATION`,`CURR_SCOPES`,`BASE_URL`) SELECT `ZUID`,`EMAIL`,`DISPLAYNAME`,`ONEAUTHLOGGEDIN`,`LOCATION`,`CURR_SCOPES`,`BASE_URL` FROM APPUSER;");//schema changed - no photo
							database.execSQL("DROP TABLE APPUSER;");
							database.execSQL("ALTER TABLE APPUSER2 RENAME TO APPUSER;");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");

							database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens2` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
							database.execSQL("INSERT INTO IAMOAuthTokens2 SELECT * FROM IAMOAuthTokens;");
							database.execSQL("DROP TABLE IAMOAuthTokens;");
							database.execSQL("ALTER TABLE IAMOAuthTokens2 RENAME TO IAMOAuthTokens;");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_ZUID_token` ON `IAMOAuthTokens` (`ZUID`, `token`)");
						} else {
							database.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, `ENHANCED_VERSION` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`ZUID`))");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");

							if (tableExists(database, "IAMOAuthTokens")) {//not yet created, so ignoring this
								database.execSQL("DROP TABLE IAMOAuthTokens;");
								database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
								database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_ZUID_token` ON `IAMOAuthTokens` (`ZUID`, `token`)");
							}
						}
					}
				})
				.addMigrations(new Migration(4, 5) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// SQLite requires a default when adding a NOT NULL column, so existing
						// rows get 0.
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN ENHANCED_VERSION INTEGER NOT NULL DEFAULT 0");
					}
				})
				.addMigrations(new Migration(1, 6) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// Produces the version-6 schema in one pass for a version-1 database.
						if (tableExists(database, "APPUSER")) {
							database.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER2` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, `ENHANCED_VERSION` INTEGER NOT NULL DEFAULT 0, `SIGNED_IN` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`ZUID`))");
							// ENHANCED_VERSION becomes 0 and SIGNED_IN becomes 1 for copied rows,
							// so getUserFromDB reports every migrated user as signed in.
							database.execSQL("INSERT INTO APPUSER2(`ZUID`,`EMAIL`,`DISPLAYNAME`,`ONEAUTHLOGGEDIN`,`LOCATION`,`CURR_SCOPES`,`BASE_URL`) SELECT `ZUID`,`EMAIL`,`DISPLAYNAME`,`ONEAUTHLOGGEDIN`,`LOCATION`,`CURR_SCOPES`,`BASE_URL` FROM APPUSER;");//schema changed - current columns
							database.execSQL("DROP TABLE APPUSER;");
							database.execSQL("ALTER TABLE APPUSER2 RENAME TO APPUSER;");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");

							database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens2` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
							database.execSQL("INSERT INTO IAMOAuthTokens2 SELECT * FROM IAMOAuthTokens;");
							database.execSQL("DROP TABLE IAMOAuthTokens;");
							database.execSQL("ALTER TABLE IAMOAuthTokens2 RENAME TO IAMOAuthTokens;");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_ZUID_token` ON `IAMOAuthTokens` (`ZUID`, `token`)");
						} else {
							database.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, `ENHANCED_VERSION` INTEGER NOT NULL DEFAULT 0, `SIGNED_IN` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`ZUID`))");
							database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)");

							if (tableExists(database, "IAMOAuthTokens")) {//not yet created, so ignoring this
								database.execSQL("DROP TABLE IAMOAuthTokens;");
								database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
								database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_ZUID_token` ON `IAMOAuthTokens` (`ZUID`, `token`)");
							}
						}
					}
				})
				.addMigrations(new Migration(5, 6) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// Existing users get 1, which getUserFromDB maps to signed in.
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN SIGNED_IN INTEGER NOT NULL DEFAULT 1");
					}
				})
				.addMigrations(new Migration(6, 7) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// Checks both the table and the column first, so running this on a
						// database that already has INFO_UPDATED_TIME does not fail with a
						// duplicate column error.
						if (tableExists(database, "APPUSER")) {
							if (!existsColumnInTable(database, "APPUSER", "INFO_UPDATED_TIME"))
								database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN INFO_UPDATED_TIME TEXT");
						}
					}
				})
				.addMigrations(new Migration(7, 8) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// No schema change in this step; it only moves key material from shared
						// preferences through Util.
						Util.migratePublicAndPrivateKeysFromSharedPreference(context);
					}
				})
				.addMigrations(new Migration(8, 9) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// Existing users get STATUS 1, the same value updateOrAddUser writes.
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN STATUS INTEGER NOT NULL DEFAULT 1");
					}
				})
				.addMigrations(new Migration(9, 10) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// The text columns default to an empty string for existing rows;
						// APP_LOCK_STATUS has no default and starts as NULL.
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN LOCALE TEXT DEFAULT ''");
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN GENDER TEXT DEFAULT ''");
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN FIRST_NAME TEXT DEFAULT ''");
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN LAST_NAME TEXT DEFAULT ''");
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN TIME_ZONE TEXT DEFAULT ''");
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN PROFILE_UPDATED_TIME TEXT DEFAULT ''");
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN APP_LOCK_STATUS TEXT ");
					}
				})
				.addMigrations(new Migration(10, 11) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {

						// ZUID is the primary key, so the cache holds at most one payload per
						// user, and the foreign key ties it to APPUSER.
						database.execSQL("CREATE TABLE IF NOT EXISTS `MICSCache` (`ZUID` TEXT NOT NULL, `PAYLOAD_DATA` TEXT NOT NULL,`EXPIRY` INTEGER NOT NULL, PRIMARY KEY(`ZUID`) , FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
					}
				})
				.addMigrations(new Migration(11, 12) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// Both flags start at 0 for existing users; the double space in the SQL
						// does not matter.
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN MFA_WITH_BIOMETRIC_CONFIGURED INTEGER  NOT NULL DEFAULT 0");
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN MFA_SETUP_COMPLETED INTEGER  NOT NULL DEFAULT 0");
					}
				})
				.addMigrations(new Migration(12, 13) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// The column is added before the update below writes to it.
						database.execSQL("ALTER TABLE `APPUSER` ADD COLUMN LOCATION_META TEXT DEFAULT ''");
						// Moves a value kept in stored preferences into the new column, then
						// removes the preference only after the row update has run.
						String locationMetaJson = PreferenceHelper.getFromStoredPref(context, "X-Location-Meta");
						if (locationMetaJson != null && !locationMetaJson.isEmpty()) {
							ContentValues contentValues = new ContentValues();
							contentValues.put("LOCATION_META", locationMetaJson);
							// A null where clause updates every APPUSER row, so each existing user
							// gets the same location meta string.
							database.update("APPUSER", 5, contentValues, null, null);
							PreferenceHelper.removeFromStoredPref(context, "X-Location-Meta");
						}
					}
				})
				.addMigrations(new Migration(13, 14) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// The rebuilt token table adds apiDomain and, through the new unique index
						// below, allows only one token per type and ZUID.
						database.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens2` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT,`apiDomain` TEXT DEFAULT '',PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
						// Removes duplicates by keeping, for each type and ZUID group, the row
						// whose token sorts lowest as text; for two access tokens "b1" and "a9" of
						// one user only "a9" survives. Copied rows get an empty apiDomain from the
						// default.
						database.execSQL("INSERT INTO IAMOAuthTokens2(ZUID,token,scopes,expiry,type) SELECT ZUID,token,scopes,expiry,type FROM IAMOAuthTokens WHERE token IN (SELECT MIN(token) FROM IAMOAuthTokens GROUP BY type,ZUID)");
						database.execSQL("DROP TABLE IAMOAuthTokens;");
						database.execSQL("ALTER TABLE IAMOAuthTokens2 RENAME TO IAMOAuthTokens;");
						// Replaces the old ZUID and token index, which was dropped with the old
						// table; the later insertToken delete-then-insert keeps this constraint
						// satisfied.
						database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_type_zuid` ON `IAMOAuthTokens` (`type`, `ZUID`)");
					}
				})
				.addMigrations(new Migration(14, 15) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// Existing tokens get an empty state string.
						database.execSQL("ALTER TABLE IAMOAuthTokens ADD COLUMN state TEXT DEFAULT ''");
					}
				})
				.addMigrations(new Migration(15, 16) {
					@Override
					public void migrate(@NonNull SupportSQLiteDatabase database) {
						// The composite key allows one last-refresh time per user per reason;
						// insertTokenRefreshInfo relies on it to overwrite rather than duplicate.
						database.execSQL("CREATE TABLE IF NOT EXISTS `TokenRefreshInfo` (`ZUID` TEXT NOT NULL, `tokenRefreshReason` TEXT NOT NULL, `lastTokenRefreshTime` INTEGER NOT NULL, PRIMARY KEY(`ZUID`, `tokenRefreshReason`))");
					}
				});
	}

	/**
	 * The method is synchronized and also checks under LOCK, so only one caller ever builds the
	 * database. The context is used only by the first call; later calls ignore it.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (sInstance == null) {
			synchronized (LOCK) {
				if (sInstance == null) {
					// The database is created before the instance is published, so mDb is set
					// whenever sInstance is non-null.
					createDb(context);
					sInstance = new DBHelper();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Normalizes a comma-separated scope list. With a comma present it splits, de-duplicates and
	 * sorts case-sensitively through a TreeSet, rejoins and lowercases. For
	 * "Z.read,a.write,Z.read" the set is {"Z.read","a.write"} because capitals sort first, giving
	 * "z.read,a.write". Without a comma the input is only lowercased, and null stays null.
	 */
	public static String getOrderedScopes(String source) {
		if (source != null && source.contains(",")) {
			StringBuilder sb = new StringBuilder();
			// split drops trailing empty strings, so "a,b," yields two scopes, but an inner empty
			// one stays: "a,,b" produces ",a,b".
			String[] scopes = source.split(",");
			TreeSet<String> sortedScopes = new TreeSet<>(Arrays.asList(scopes));//getting scope list in sorted order
			for (String s : sortedScopes) {
				sb.append(",");
				sb.append(s);
			}
			// Each scope was written with a leading comma, so dropping the first character removes
			// only the extra one; the set is never empty here because the string contained a
			// comma.
			source = sb.toString().substring(1);//truncating the first comma
		}
		return source == null ? null : source.toLowerCase();
	}

	@Nullable
	private UserData getUserFromDB(@Nullable UserTable userTable) {
		if (userTable == null) return null;
		return new UserData(
				userTable.ZUID,
				userTable.email,
				userTable.displayName,
				userTable.isOneAuth == 1,
				userTable.location,
				userTable.currentScopes,
				userTable.baseUrl,
				userTable.signedIn == 1,
				userTable.locale,
				userTable.gender,
				userTable.firstName,
				userTable.lastName,
				userTable.timeZone,
				userTable.profilePicUpdatedTime,
				userTable.profileUpdatedTime,
				userTable.appLockStatus,
				userTable.mfaWithBioMetricConfigured,
				userTable.mfaSetupCompleted,
				userTable.locationMeta
		);
	}

	private static boolean tableExists(SupportSQLiteDatabase db, String tableName) {
		// Returns false rather than querying when the database is null or already closed.
		if (tableName == null || db == null || !db.isOpen()) {//null check
			return false;
		}
		// Counts entries in sqlite_master whose type is table, so an index or view with that name
		// does not count.
		Cursor cursor = db.query("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});//check if the table exists
		if (!cursor.moveToFirst()) {//empty query
			cursor.close();
			return false;
		}
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0;
	}

	/**
	 * Picks insert or update by whether a row already exists for this user and type;
	 * updateTempToken then checks the row count itself.
	 */
	void addOrUpdateTempToken(String zuid, String scopes, String tokenType, String token, long expiryTime, String apiDomain, String state) {
		TokenTable oldToken = mDb.tokenDao().get(zuid, tokenType);
		if (oldToken == null) {
			addTempToken(zuid, scopes, tokenType, token, expiryTime, apiDomain, state);
		} else {
			updateTempToken(zuid, scopes, tokenType, token, expiryTime, apiDomain, state);
		}
	}

	/**
	 * Same decision as addOrUpdateTempToken but leaves the state field untouched.
	 */
	void addOrUpdateToken(String zuid, String scopes, String tokenType, String token, long expiryTime, String apiDomain) {
		TokenTable oldToken = mDb.tokenDao().get(zuid, tokenType);//check if a token is already available for this type & zuid
		if (oldToken == null) {
			addToken(zuid, scopes, tokenType, token, expiryTime, apiDomain);
		} else {
			updateToken(zuid, scopes, tokenType, token, expiryTime, apiDomain);
		}
	}

	/**
	 * Goes through insertToken, which first removes any existing row of this type for the user.
	 */
	void addTempToken(String zuid, String scopes, String tokenType, String token, long expiryTime, String apiDomain, String state) {
		insertToken(zuid, scopes, tokenType, token, expiryTime, apiDomain, state);
	}

	/**
	 * A null state makes insertToken keep the entity's own state value.
	 */
	void addToken(String zuid, String scopes, String tokenType, String token, long expiryTime, String apiDomain) {
		insertToken(zuid, scopes, tokenType, token, expiryTime, apiDomain, null);
	}

	/**
	 * Removes every token of the user, of any type.
	 */
	void deleteAllToken(String zuid) {
		mDb.tokenDao().deleteAllOf(zuid);
	}

	/**
	 * Deletes dependent rows first, then the user row, so the foreign keys from MICSCache and
	 * IAMOAuthTokens to APPUSER stay satisfied throughout.
	 */
	void deleteSSOUser() {
		List<UserTable> ssoUserList = mDb.userDao().forceGetAllSSOUser();
		for (UserTable user : ssoUserList) {
			mDb.tokenDao().deleteAllOf(user.ZUID);
			mDb.micsCacheDao().deleteAllOf(user.ZUID);
			mDb.tokenRefreshDao().deleteAllForUser(user.ZUID);
			mDb.userDao().delete(user.ZUID);
		}
	}

	/**
	 * Copies the user's fields into a new row; profile timestamps, enhanced version and status are
	 * not set here and keep the entity's defaults.
	 */
	void addUser(UserData userData) {
		UserTable user = new UserTable();
		user.ZUID = userData.getZuid();
		user.email = userData.getEmail();
		user.displayName = userData.getDisplayName();
		user.isOneAuth = userData.isSSOAccount() ? 1 : 0;
		user.location = userData.getLocation();
		user.currentScopes = userData.getCurrScopes();
		user.baseUrl = userData.getAccountsBaseURL();
		user.signedIn = userData.isSignedIn() ? 1 : 0;
		user.appLockStatus = userData.getAppLockStatus();
		user.locale = userData.getLocale();
		user.gender = userData.getGender();
		user.firstName = userData.getFirstName();
		user.lastName = userData.getLastName();
		user.timeZone = userData.getTimeZone();
		user.mfaWithBioMetricConfigured = userData.isMfaWithBioMetricConfigured();
		user.mfaSetupCompleted = userData.isMfaSetupCompleted();
		user.locationMeta = userData.getLocationMetaString();
		mDb.userDao().insert(user);
	}

	/**
	 * Same order as deleteSSOUser, dependent rows before the user row, for one ZUID.
	 */
	void deleteUser(String userZUID) {
		mDb.tokenDao().deleteAllOf(userZUID);
		mDb.micsCacheDao().deleteAllOf(userZUID);
		mDb.tokenRefreshDao().deleteAllForUser(userZUID);
		mDb.userDao().delete(userZUID);
	}

	/**
	 * Maps each row the same way getUserFromDB does, with only 1 counting as true for the SSO and
	 * signed-in flags.
	 */
	List<UserData> getAllSsoUsersExceptInAccountManager(@NonNull ArrayList<String> zuidList) {
		ArrayList<UserData> users = new ArrayList<>();

		for (UserTable oneAuthUser : mDb.userDao().getSsoUsersExceptInAccountManager(zuidList)) {
			boolean isOneAuthAccount = oneAuthUser.isOneAuth == 1;
			users.add(new UserData(
					oneAuthUser.ZUID,
					oneAuthUser.email,
					oneAuthUser.displayName,
					isOneAuthAccount,
					oneAuthUser.location,
					oneAuthUser.currentScopes,
					oneAuthUser.baseUrl,
					oneAuthUser.signedIn == 1,
					oneAuthUser.locale,
					oneAuthUser.gender,
					oneAuthUser.firstName,
					oneAuthUser.lastName,
					oneAuthUser.timeZone,
					oneAuthUser.profilePicUpdatedTime,
					oneAuthUser.profileUpdatedTime,
					oneAuthUser.appLockStatus,
					oneAuthUser.mfaWithBioMetricConfigured,
					oneAuthUser.mfaSetupCompleted,
					oneAuthUser.locationMeta));
		}

		return users;
	}

	/**
	 * Returns an empty list when no rows match; the row's state is not carried into the token
	 * objects.
	 */
	List<InternalIAMToken> getAllTokens(String zuid, String type) {
		ArrayList<InternalIAMToken> tokenList = new ArrayList<>();
		for (TokenTable token : mDb.tokenDao().getTokens(zuid, type)) {
			tokenList.add(new InternalIAMToken(token.token, token.expiry, token.scopes, token.type, token.ZUID, token.apiDomain));
		}
		return tokenList;
	}

	/**
	 * Wraps every stored user, in DAO order.
	 */
	List<UserData> getAllUsers() {
		ArrayList<UserData> users = new ArrayList<>();
		assignUsersFromDB(users,mDb.userDao().getAll());
		return users;
	}

	/**
	 * Returns -111 when no user row exists for the ZUID, otherwise the stored value, which starts
	 * at 0 for migrated rows.
	 */
	public int getEnhancedVersion(String currentZuid) {
		UserTable user = mDb.userDao().find(currentZuid);
		if(user == null) return -111;
		return user.enhancedVersion;
	}

	/**
	 * Assumes a row exists for the ZUID, as the field is read straight from the find result.
	 */
	public String getProfilePicUpdatedTime(String zuid) {
		return mDb.userDao().find(zuid).profilePicUpdatedTime;
	}

	/**
	 * Like getProfilePicUpdatedTime, reads the field directly from the found row.
	 */
	public String getProfileUpdateTime(String zuid) {
		return mDb.userDao().find(zuid).profileUpdatedTime;
	}

	@Nullable
	UserData getSignedInUser(String zuid) {
		return getUserFromDB(mDb.userDao().getSignedInUser(zuid));
	}

	/**
	 * Returns the stored state when a token row exists for the user and type, otherwise the passed
	 * fallback value.
	 */
	String getState(String zuid, String tokenType, String state) {
		TokenTable token = mDb.tokenDao().get(zuid, tokenType);
		if (token != null) {
			return token.state;
		}
		return state;
	}

	/**
	 * Never returns null: a missing row gives a token with null value, expiry -1 and the requested
	 * type, so callers must check the value.
	 */
	InternalIAMToken getToken(String zuid, String type) {
		TokenTable token = mDb.tokenDao().get(zuid, type);
		if (token != null) {
			return new InternalIAMToken(token.token, token.expiry, token.scopes, token.type, token.ZUID, token.apiDomain);
		} else {
			return new InternalIAMToken(null, -1L, null, type);
		}
	}

	/**
	 * Delegates straight to the DAO for the stored time per ZUID and reason.
	 */
	TokenRefreshInfo getTokenRefreshInfo(String zuid, String reason) {
		return mDb.tokenRefreshDao().getTokenRefreshInfo(zuid, reason);
	}

	/**
	 * Returns null for an unknown ZUID instead of a UserData.
	 */
	UserData getUser(String currentUserID) {
		UserTable user = mDb.userDao().find(currentUserID);
		if (user == null) {
			return null;
		}
		return getUserFromDB(user);
	}

	/**
	 * Gives the raw row, so callers can read columns that UserData does not carry.
	 */
	UserTable getUserTable(String currentUserID) {
		return mDb.userDao().find(currentUserID);
	}

	/**
	 * Deletes every row of this type for the user before inserting, so at most one token per user
	 * and type exists, which the unique index on type and ZUID needs.
	 */
	void insertToken(String zuid, String scopes, String tokenType, String token, long expiryTime, String apiDomain, String state) {
		TokenTable tokenTable = new TokenTable();
		tokenTable.ZUID    = zuid;
		tokenTable.scopes  = scopes;
		tokenTable.type    = tokenType;
		tokenTable.token   = token;
		tokenTable.expiry  = expiryTime;
		tokenTable.apiDomain = apiDomain;
		// Only overwrites the field when a state is given; otherwise the entity's initial value is
		// stored.
		if (state != null) tokenTable.state = state;
		mDb.tokenDao().deleteAllOfForType(zuid, tokenType);
		mDb.tokenDao().insert(tokenTable);
	}

	void insertTokenRefreshInfo(String zuid, String tokenRefreshReason, long lastTokenRefreshTime) {
		// Relies on the composite key of TokenRefreshInfo so a later call for the same ZUID and
		// reason replaces the earlier time.
		TokenRefreshInfo tokenRefreshInfo = new TokenRefreshInfo(zuid, tokenRefreshReason, lastTokenRefreshTime);
		mDb.tokenRefreshDao().insertOrUpdate(tokenRefreshInfo);
	}
	
	/**
	 * Only the ZUID is taken from userData; one row per ZUID is allowed by the table key.
	 */
	public void storePayloadInDB(String payloadData, long expiry, UserData userData) {
		MicsTable micsTable = new MicsTable();
		micsTable.ZUID = userData.getZuid();
		micsTable.payloadData = payloadData;
		micsTable.expiry = expiry;
		mDb.micsCacheDao().insert(micsTable);
	}
	
	/**
	 * Reads the row, changes one field and writes it back, so the ZUID must already exist.
	 */
	public void updateEnhancedVersion(String currentZuid, int enhancedVersion) {
		UserTable user = mDb.userDao().find(currentZuid);
		user.enhancedVersion = enhancedVersion;
		mDb.userDao().update(user);
	}

	/**
	 * Silently does nothing for an unknown ZUID.
	 */
	void updateIsUserSignedIn(String zuid, int isSignedIn) {
		UserTable user = mDb.userDao().find(zuid);
		if (user != null) {
			user.signedIn  = isSignedIn;
			mDb.userDao().update(user);
		}
	}

	/**
	 * Goes through the same upsert as insertTokenRefreshInfo.
	 */
	void updateLastTokenRefreshTime(String zuid, @NonNull String tokenRefreshedReason, long lastTokenRefreshTime) {
		insertTokenRefreshInfo(zuid, tokenRefreshedReason, lastTokenRefreshTime);
	}

	/**
	 * Ignores null or empty input, so an existing value is never cleared by this method.
	 */
	void updateLocationMeta(String currentZUID, String locationMeta) {
		UserTable user = mDb.userDao().find(currentZUID);
		if (user != null && locationMeta != null && !locationMeta.isEmpty()) {
			user.locationMeta = locationMeta;
			mDb.userDao().update(user);
		}
	}

	/**
	 * Loads the existing row first so columns not set here, such as the enhanced version or an
	 * existing location meta, survive the write. signedIn is taken from the row's own isSignedIn,
	 * not from the passed user. The same insert call is used for a new or an existing row.
	 */
	public void updateOrAddUser(UserData user) {
		UserTable entry = getUserTable(user.getZuid());
		if (entry == null) {
			entry = new UserTable();
		}
		entry.ZUID             = user.getZuid();
		entry.email            = user.getEmail();
		entry.displayName      = user.getDisplayName();
		entry.isOneAuth        = user.isSSOAccount() ? 1 : 0;
		entry.signedIn         = entry.isSignedIn() ? 1 : 0;
		entry.location         = user.getLocation();
		entry.currentScopes    = user.getCurrScopes();
		entry.baseUrl          = user.getAccountsBaseURL();
		entry.gender           = user.getGender();
		entry.locale           = user.getLocale();
		entry.firstName        = user.getFirstName();
		entry.lastName         = user.getLastName();
		entry.timeZone         = user.getTimeZone();
		entry.profilePicUpdatedTime = user.profilePicUpdatedTime;
		entry.profileUpdatedTime = user.profileDataUpdatedTime;
		entry.appLockStatus = user.getAppLockStatus();
		entry.mfaSetupCompleted = user.isMfaSetupCompleted();
		entry.mfaWithBioMetricConfigured = user.isMfaWithBioMetricConfigured();

		// Only a non-empty location meta replaces the stored one, so an empty value from the
		// caller keeps the previous data.
		String locationMetaStr = user.getLocationMetaString();
		if (locationMetaStr != null && !locationMetaStr.isEmpty()) {
			entry.locationMeta = user.getLocationMetaString();
		}
		// Every user written through this method is stored with status 1.
		entry.status = 1;
		
		mDb.userDao().insert(entry);
	}

	/**
	 * Delegates to a DAO query that sets the profile updated time for one ZUID.
	 */
	public void updateProfileDataTime(String zuid, String profileDataUpdatedTime) {
		mDb.userDao().updateProfileUpdatedTine(zuid, profileDataUpdatedTime);
	}

	/**
	 * Read-modify-write on one field; the ZUID must already have a row.
	 */
	public void updateProfilePicUpdateTime(String currentUserID, String updatedTime) {
		UserTable table = mDb.userDao().find(currentUserID);
		table.profilePicUpdatedTime = updatedTime;
		mDb.userDao().update(table);
	}

	/**
	 * With exactly one row, the DAO updates it in place, including state. With zero or several
	 * rows, addTempToken deletes all of them and inserts one, so the user ends up with a single
	 * row of this type either way.
	 */
	void updateTempToken(String zuid, String scopes, String tokenType, String token, long expiryTime, String apiDomain, String state) {
		List<TokenTable> tokens = mDb.tokenDao().getTokens(zuid, tokenType);
		if (tokens.size() != 1) {//would be 0 if not available, >1 unlikely
			addTempToken(zuid, scopes, tokenType, token, expiryTime, apiDomain, state);
		} else {
			mDb.tokenDao().updateTempToken(zuid, scopes, tokenType, token, expiryTime, apiDomain, state);
		}
	}

	/**
	 * Read-modify-write on one field; the ZUID must already have a row.
	 */
	public void updateTimeZone(String currentUserID, String timeZone) {
		UserTable user = mDb.userDao().find(currentUserID);
		user.timeZone = timeZone;
		mDb.userDao().update(user);
	}
	
	/**
	 * Variant without a scopes argument: an existing single row keeps its own scopes, while a
	 * fresh insert takes the user's current scopes, so the user row must exist on that path.
	 */
	void updateToken(String zuid, String tokenType, String token, long expiryTime, String apiDomain) {
		List<TokenTable> tokens = mDb.tokenDao().getTokens(zuid, tokenType);
		if (tokens.size() != 1) {
			// insertToken clears the zero or several existing rows before adding this one.
			addToken(zuid, getUserTable(zuid).currentScopes, tokenType, token, expiryTime, apiDomain);
		} else {
			TokenTable oldToken = mDb.tokenDao().get(zuid, tokenType);
			mDb.tokenDao().update(zuid, oldToken.scopes, tokenType, token, expiryTime, apiDomain);//scope remains the same in this cases, so no need to ask
		}
	}

	/**
	 * The user row gets the ordered lowercase form from getOrderedScopes, while both tokens get
	 * newScopes as passed. A missing user row does not stop the token updates.
	 */
	void updateUserScopes(String zuid, String newScopes) {
		UserTable user = mDb.userDao().find(zuid);
		if (user != null) {
			user.currentScopes = getOrderedScopes(newScopes);
			mDb.userDao().update(user);
		}

		//ref token
		TokenTable refToken = mDb.tokenDao().get(zuid, "RT");
		if (refToken != null) {
			refToken.scopes = newScopes;
			// Updates the refresh token row in place with its own token, expiry and domain; only
			// the scopes change.
			mDb.tokenDao().update(refToken.ZUID, refToken.scopes, refToken.type, refToken.token, refToken.expiry, refToken.apiDomain);
		}

		//access token
		TokenTable accessToken = mDb.tokenDao().get(zuid, "AT");
		if (accessToken != null) {
			accessToken.scopes = newScopes;
			// Uses the six-argument updateToken, so if the user somehow has zero or several access
			// token rows they are replaced by one.
			updateToken(accessToken.ZUID, newScopes, accessToken.type, accessToken.token, accessToken.expiry, accessToken.apiDomain);
		}
	}

	/**
	 * Updates in place when exactly one row exists; otherwise addToken clears all rows of the type
	 * and inserts one with these values.
	 */
	void updateToken(String zuid, String scopes, String tokenType, String token, long expiryTime, String apiDomain) {
		List<TokenTable> tokens = mDb.tokenDao().getTokens(zuid, tokenType);
		if (tokens.size() != 1) {
			addToken(zuid, scopes, tokenType, token, expiryTime, apiDomain);
		} else {
			mDb.tokenDao().update(zuid, scopes, tokenType, token, expiryTime, apiDomain);
		}
	}
}
