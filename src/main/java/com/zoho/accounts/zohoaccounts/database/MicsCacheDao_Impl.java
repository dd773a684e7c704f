/*
 * Implements MicsCacheDao over the RoomDatabase it is given. insert runs an adapter issuing INSERT
 * OR REPLACE, so a row whose ZUID already exists overwrites the old one, and deleteAllOf reuses
 * one shared prepared statement. Each call first asserts it is not inside a suspending
 * transaction. It then writes in a transaction that commits only if setTransactionSuccessful is
 * reached.
 */
package com.zoho.accounts.zohoaccounts.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MicsCacheDao_Impl implements MicsCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MicsTable> __insertionAdapterOfMicsTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllOf;

  public MicsCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMicsTable = new EntityInsertionAdapter<MicsTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MICSCache` (`ZUID`,`PAYLOAD_DATA`,`EXPIRY`) VALUES (?,?,?)";
      }

      // Parameter indexes follow the column list: 1 is ZUID, 2 is PAYLOAD_DATA and 3 is EXPIRY.
      // Null strings go through bindNull, while expiry is a primitive and is always bound.
      @Override
      public void bind(SupportSQLiteStatement stmt, MicsTable value) {
        if (value.ZUID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.ZUID);
        }
        if (value.payloadData == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.payloadData);
        }
        stmt.bindLong(3, value.expiry);
      }
    };
    this.__preparedStmtOfDeleteAllOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MICSCACHE WHERE ZUID = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(MicsTable micsTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMicsTable.insert(micsTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The shared statement is released in finally, after the transaction ends, so it returns for
  // reuse even if the delete throws. A null zuid binds NULL, which matches no row because ZUID =
  // NULL is never true in SQL.
  @Override
  public void deleteAllOf(String zuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllOf.acquire();
    if (zuid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, zuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllOf.release(_stmt);
    }
  }
}
