/*
 * Performs state data access over Room on the StateEntity table of code and name strings. A
 * reusable insert-or-replace statement and a delete-all statement are built once in the
 * constructor. The write methods use them inside a transaction, and the read method walks a cursor
 * from a pooled query into a list of StateEntity objects.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.raldarel.moduleAppRoomDatabase.entities.StateEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class StateDao_Impl implements StateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfStateEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStateEntities;

  public StateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStateEntity = new EntityInsertionAdapter<StateEntity>(__db) {
      public String createQuery() {
        // Inserting a state whose key or unique value already exists replaces the stored row, so a
        // reload with fresh names overwrites rows rather than duplicating them.
        return "INSERT OR REPLACE INTO `StateEntity`(`st_code`,`st_name`) VALUES (?,?)";
      }

      // st_code fills placeholder 1 and st_name placeholder 2, and nulls are bound as SQL NULL.
      public void bind(SupportSQLiteStatement stmt, StateEntity value) {
        if (value.getSt_code() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSt_code());
        }
        if (value.getSt_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSt_name());
        }
      }
    };
    this.__preparedStmtOfDeleteStateEntities = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM StateEntity";
        return _query;
      }
    };
  }

  @Override
  public void insertStateData(StateEntity... stateEntities) {
    __db.beginTransaction();
    try {
      // Each entity in the array is bound and executed in turn within the one transaction, so a
      // failure part-way rolls back the earlier rows.
      __insertionAdapterOfStateEntity.insert(stateEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStateEntities() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStateEntities.acquire();
    __db.beginTransaction();
    try {
      // Deletes all rows in one statement without reporting how many were removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStateEntities.release(_stmt);
    }
  }

  @Override
  public List<StateEntity> getAllStateData() {
    final String _sql = "SELECT * FROM StateEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStCode = _cursor.getColumnIndexOrThrow("st_code");
      final int _cursorIndexOfStName = _cursor.getColumnIndexOrThrow("st_name");
      // An empty table gives an empty list, not null.
      final List<StateEntity> _result = new ArrayList<StateEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StateEntity _item;
        _item = new StateEntity();
        final String _tmpSt_code;
        _tmpSt_code = _cursor.getString(_cursorIndexOfStCode);
        _item.setSt_code(_tmpSt_code);
        final String _tmpSt_name;
        _tmpSt_name = _cursor.getString(_cursorIndexOfStName);
        _item.setSt_name(_tmpSt_name);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are freed in finally, so an exception while mapping rows still returns the
      // query to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
