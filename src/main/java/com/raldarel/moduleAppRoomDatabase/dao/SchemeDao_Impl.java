/*
 * Carries out scheme data access against Room for the two-column SchemeEntity table. The
 * constructor builds a reusable insert-or-replace statement and a delete-all statement. The write
 * methods run these inside a transaction that is marked successful only if execution finishes, and
 * the read method maps each cursor row into a new SchemeEntity.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.raldarel.moduleAppRoomDatabase.entities.SchemeEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class SchemeDao_Impl implements SchemeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSchemeEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSchemeEntities;

  public SchemeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSchemeEntity = new EntityInsertionAdapter<SchemeEntity>(__db) {
      public String createQuery() {
        // scheme_id binds to placeholder 1 and scheme_name to placeholder 2, and a clash on an
        // existing key replaces the old row instead of failing.
        return "INSERT OR REPLACE INTO `SchemeEntity`(`scheme_id`,`scheme_name`) VALUES (?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, SchemeEntity value) {
        if (value.getScheme_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getScheme_id());
        }
        if (value.getScheme_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getScheme_name());
        }
      }
    };
    this.__preparedStmtOfDeleteSchemeEntities = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM SchemeEntity";
        return _query;
      }
    };
  }

  @Override
  public void insertAllSchemes(SchemeEntity... schemeEntities) {
    // An empty array still opens and commits an empty transaction. Any failure leaves the success
    // mark unset, so endTransaction rolls back every insert of the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSchemeEntity.insert(schemeEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSchemeEntities() {
    // The statement is released in finally after the transaction ends, even when the delete
    // throws, so it becomes available to later calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSchemeEntities.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSchemeEntities.release(_stmt);
    }
  }

  @Override
  public List<SchemeEntity> getAllSchemes() {
    final String _sql = "SELECT * FROM SchemeEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cursor is closed and the pooled query released in finally, even when a column lookup
    // throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSchemeId = _cursor.getColumnIndexOrThrow("scheme_id");
      final int _cursorIndexOfSchemeName = _cursor.getColumnIndexOrThrow("scheme_name");
      // The list is pre-sized from the row count, and each row becomes its own SchemeEntity, with
      // NULL columns read back as null strings.
      final List<SchemeEntity> _result = new ArrayList<SchemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SchemeEntity _item;
        _item = new SchemeEntity();
        final String _tmpScheme_id;
        _tmpScheme_id = _cursor.getString(_cursorIndexOfSchemeId);
        _item.setScheme_id(_tmpScheme_id);
        final String _tmpScheme_name;
        _tmpScheme_name = _cursor.getString(_cursorIndexOfSchemeName);
        _item.setScheme_name(_tmpScheme_name);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
