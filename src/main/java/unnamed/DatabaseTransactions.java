/*
 * Starts a transaction on the given database; the caller must later end it, as the database API
 * requires.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class DatabaseTransactions {

  public static void beginDatabaseTransaction(SupportSQLiteDatabase db) {
    db.beginTransaction();
  }
}
