/*
 * Stores and reads hamlet rows in the HamletEntity table through Room, using the RoomDatabase
 * passed to the constructor. The constructor prepares one reusable insert statement and one
 * reusable delete-all statement. The write methods borrow these statements inside a transaction
 * and release them afterwards. Each read builds a pooled query, walks the cursor into new
 * HamletEntity objects, then closes the cursor and returns the query in a finally block. All three
 * columns travel as nullable strings.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.raldarel.moduleAppRoomDatabase.entities.HamletEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class HamletDao_Impl implements HamletDao {
  // Every method compiles and runs its statements and queries against this one database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfHamletEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHamletEntities;

  public HamletDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert-or-replace means that when a new row clashes with an existing key or unique value,
    // SQLite deletes the old row and writes the new one. Inserting the same hamlet twice therefore
    // leaves one row holding the latest values.
    this.__insertionAdapterOfHamletEntity = new EntityInsertionAdapter<HamletEntity>(__db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `HamletEntity`(`vill_code`,`hab_code`,`hab_name`) VALUES (?,?,?)";
      }

      // Placeholders are 1-based and follow the column order in the INSERT text. A null field is
      // bound as SQL NULL rather than skipped, so every placeholder is always filled.
      public void bind(SupportSQLiteStatement stmt, HamletEntity value) {
        if (value.getVill_code() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVill_code());
        }
        if (value.getHab_code() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHab_code());
        }
        if (value.getHab_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHab_name());
        }
      }
    };
    this.__preparedStmtOfDeleteHamletEntities = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM HamletEntity";
        return _query;
      }
    };
  }

  @Override
  public void insertAllHamlets(HamletEntity... hamletEntities) {
    // All entities are written in one transaction. With three entities, if the third fails, the
    // finally block ends the transaction without the success mark and the first two are rolled
    // back as well.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHamletEntity.insert(hamletEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteHamletEntities() {
    // The shared statement is acquired before the transaction and released only after it ends, so
    // a concurrent caller gets a separate statement while this one is in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHamletEntities.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHamletEntities.release(_stmt);
    }
  }

  @Override
  public List<HamletEntity> getAllHamlets() {
    final String _sql = "SELECT * FROM HamletEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfVillCode = _cursor.getColumnIndexOrThrow("vill_code");
      final int _cursorIndexOfHabCode = _cursor.getColumnIndexOrThrow("hab_code");
      final int _cursorIndexOfHabName = _cursor.getColumnIndexOrThrow("hab_name");
      // The list is sized from the row count up front, and an empty table yields an empty list,
      // never null.
      final List<HamletEntity> _result = new ArrayList<HamletEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HamletEntity _item;
        _item = new HamletEntity();
        final String _tmpVill_code;
        _tmpVill_code = _cursor.getString(_cursorIndexOfVillCode);
        _item.setVill_code(_tmpVill_code);
        final String _tmpHab_code;
        _tmpHab_code = _cursor.getString(_cursorIndexOfHabCode);
        _item.setHab_code(_tmpHab_code);
        final String _tmpHab_name;
        _tmpHab_name = _cursor.getString(_cursorIndexOfHabName);
        _item.setHab_name(_tmpHab_name);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HamletEntity> getHamletByVillageCode(String villageCode) {
    // Because the match uses =, a null villageCode is bound as SQL NULL, matches no row and
    // returns an empty list.
    final String _sql = "SELECT * FROM HamletEntity WHERE vill_code =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (villageCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, villageCode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfVillCode = _cursor.getColumnIndexOrThrow("vill_code");
      final int _cursorIndexOfHabCode = _cursor.getColumnIndexOrThrow("hab_code");
      final int _cursorIndexOfHabName = _cursor.getColumnIndexOrThrow("hab_name");
      final List<HamletEntity> _result = new ArrayList<HamletEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HamletEntity _item;
        _item = new HamletEntity();
        final String _tmpVill_code;
        _tmpVill_code = _cursor.getString(_cursorIndexOfVillCode);
        _item.setVill_code(_tmpVill_code);
        final String _tmpHab_code;
        _tmpHab_code = _cursor.getString(_cursorIndexOfHabCode);
        _item.setHab_code(_tmpHab_code);
        final String _tmpHab_name;
        _tmpHab_name = _cursor.getString(_cursorIndexOfHabName);
        _item.setHab_name(_tmpHab_name);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
