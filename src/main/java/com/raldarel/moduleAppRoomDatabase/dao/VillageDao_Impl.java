/*
 * Implements the village data-access operations on a Room database: bulk insert-or-replace of
 * VillageEntity rows, clearing the table, and reading either every row or the rows that match one
 * gp_code. The constructor builds a reusable insertion adapter and a shared delete statement, both
 * bound to the same database. Writes run inside a transaction that commits only when the statement
 * finishes without throwing. Reads map each cursor row into a new VillageEntity, then close the
 * cursor and release the pooled query in finally blocks.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.raldarel.moduleAppRoomDatabase.entities.VillageEntity;

import java.util.ArrayList;
import java.util.List;

public class VillageDao_Impl implements VillageDao {
  private final RoomDatabase __db;

  /**
   * Binds the three columns by position, in the order its INSERT text lists them, and is reused by
   * every insertAllVillages call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVillageEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteVillageEntities;

  public VillageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVillageEntity = new EntityInsertionAdapter<VillageEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts with an existing row's unique constraint overwrite
        // that row instead of failing the insert.
        return "INSERT OR REPLACE INTO `VillageEntity`(`gp_code`,`village_code`,`village_name`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VillageEntity value) {
        // Null getters are bound explicitly as SQL NULL rather than passed to bindString; indices
        // 1 to 3 must stay in step with the column order in createQuery.
        if (value.getGp_code() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGp_code());
        }
        if (value.getVillage_code() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVillage_code());
        }
        if (value.getVillage_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVillage_name());
        }
      }
    };
    // Statements taken from this object by acquire must be handed back by release, as
    // deleteVillageEntities does in its finally block.
    this.__preparedStmtOfDeleteVillageEntities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM VillageEntity";
        return _query;
      }
    };
  }

  @Override
  public void insertAllVillages(VillageEntity... villageEntities) {
    // The whole batch lands together or not at all: if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVillageEntity.insert(villageEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVillageEntities() {
    // The statement is acquired before the transaction starts and released after endTransaction,
    // so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVillageEntities.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteVillageEntities.release(_stmt);
    }
  }

  @Override
  public List<VillageEntity> getAllVillages() {
    final String _sql = "SELECT * FROM VillageEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if a column is missing from the result set.
      final int _cursorIndexOfGpcode = _cursor.getColumnIndexOrThrow("gp_code");
      final int _cursorIndexOfVillageCode = _cursor.getColumnIndexOrThrow("village_code");
      final int _cursorIndexOfVillageName = _cursor.getColumnIndexOrThrow("village_name");
      // The list is presized to the row count, so an empty table yields an empty list rather than
      // null.
      final List<VillageEntity> _result = new ArrayList<VillageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VillageEntity _item;
        _item = new VillageEntity();
        final String _tmpGp_code;
        _tmpGp_code = _cursor.getString(_cursorIndexOfGpcode);
        _item.setGp_code(_tmpGp_code);
        final String _tmpVillage_code;
        _tmpVillage_code = _cursor.getString(_cursorIndexOfVillageCode);
        _item.setVillage_code(_tmpVillage_code);
        final String _tmpVillage_name;
        _tmpVillage_name = _cursor.getString(_cursorIndexOfVillageName);
        _item.setVillage_name(_tmpVillage_name);
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs even when mapping throws, so the cursor is always closed and the pooled query
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VillageEntity> getSelectedVillage(String gpCode) {
    // An IN list with one placeholder matches like equality on gp_code. A null gpCode binds NULL,
    // which never compares equal in SQL, so that call returns an empty list.
    final String _sql = "SELECT * FROM VillageEntity where gp_code IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gpCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gpCode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGpcode = _cursor.getColumnIndexOrThrow("gp_code");
      final int _cursorIndexOfVillageCode = _cursor.getColumnIndexOrThrow("village_code");
      final int _cursorIndexOfVillageName = _cursor.getColumnIndexOrThrow("village_name");
      // Row mapping is identical to getAllVillages; a change to the columns must be made in both
      // methods.
      final List<VillageEntity> _result = new ArrayList<VillageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VillageEntity _item;
        _item = new VillageEntity();
        final String _tmpGp_code;
        _tmpGp_code = _cursor.getString(_cursorIndexOfGpcode);
        _item.setGp_code(_tmpGp_code);
        final String _tmpVillage_code;
        _tmpVillage_code = _cursor.getString(_cursorIndexOfVillageCode);
        _item.setVillage_code(_tmpVillage_code);
        final String _tmpVillage_name;
        _tmpVillage_name = _cursor.getString(_cursorIndexOfVillageName);
        _item.setVillage_name(_tmpVillage_name);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
