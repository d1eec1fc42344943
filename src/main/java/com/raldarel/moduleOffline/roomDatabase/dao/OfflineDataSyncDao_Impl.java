/*
 * Turns each OfflineDataSyncDao call into SQL on the given database. The two writes use objects
 * built once in the constructor, an insertion adapter and a shared delete statement. Each write
 * runs in a transaction that rolls back if anything throws before setTransactionSuccessful. The
 * reads take a pooled RoomSQLiteQuery and map the cursor by column name into entities or a count.
 */
package com.raldarel.moduleOffline.roomDatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OfflineDataSyncDao over a RoomDatabase. Each method runs on the caller's thread, and
 * statements and cursors are released in finally blocks.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class OfflineDataSyncDao_Impl implements OfflineDataSyncDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfOfflineDataSyncEntity;

  // The delete SQL is compiled once and reused. acquire and release hand the one statement from
  // call to call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOfflineDataById;

  public OfflineDataSyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineDataSyncEntity = new EntityInsertionAdapter<OfflineDataSyncEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an unset id (0) into NULL, so SQLite assigns the next id.
        return "INSERT OR ABORT INTO `OfflineDataSyncEntity`(`id`,`url`,`data`,`status`,`upload_type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineDataSyncEntity value) {
        // A new entity's id is 0, which the SQL turns into NULL so SQLite picks the id. A nonzero
        // id is inserted as given. If that id is taken, OR ABORT throws a constraint exception and
        // the surrounding transaction rolls back.
        stmt.bindLong(1, value.getId());
        // A null string is bound as NULL, which the nullable TEXT columns accept. It comes back as
        // null from getAllOfflineData.
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getData());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStatus());
        }
        if (value.getUpload_type() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUpload_type());
        }
      }
    };
    this.__preparedStmtOfDeleteOfflineDataById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineDataSyncEntity WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertToOffline(OfflineDataSyncEntity offlineDataSyncEntity) {
    // Room's beginTransaction asserts it is off the main thread, so calling this method on the UI
    // thread throws unless the builder allowed main-thread queries.
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped, endTransaction rolls back, and the
      // exception reaches the caller.
      __insertionAdapterOfOfflineDataSyncEntity.insert(offlineDataSyncEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOfflineDataById(int id) {
    // The statement is taken before the transaction opens, and the finally below always hands it
    // back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOfflineDataById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // The number of deleted rows is ignored. Deleting 0 rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, even on failure, so the shared statement is free for the
      // next call.
      __preparedStmtOfDeleteOfflineDataById.release(_stmt);
    }
  }

  @Override
  public List<OfflineDataSyncEntity> getAllOfflineData() {
    final String _sql = "SELECT * FROM OfflineDataSyncEntity ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's query checks the thread as well and throws on the main thread unless main-thread
    // queries were allowed.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indices are looked up once by name, so the column order of SELECT * does not matter. A
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUploadType = _cursor.getColumnIndexOrThrow("upload_type");
      // An empty table gives an empty list, never null.
      final List<OfflineDataSyncEntity> _result = new ArrayList<OfflineDataSyncEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineDataSyncEntity _item;
        _item = new OfflineDataSyncEntity();
        final int _tmpId;
        // id is NOT NULL, so getInt never reads a NULL here.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUrl;
        // getString returns null for a NULL column, so text left unset at insert comes back null.
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpUpload_type;
        _tmpUpload_type = _cursor.getString(_cursorIndexOfUploadType);
        _item.setUpload_type(_tmpUpload_type);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool. After release, the query may
      // be handed to another caller, so it must not be used here again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getOfflineDataCount() {
    final String _sql = "SELECT COUNT(*) FROM OfflineDataSyncEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row, for example 0 on an empty table. The else branch is only a
      // fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getOfflineDataCountPerType(String type) {
    final String _sql = "SELECT COUNT(*) FROM OfflineDataSyncEntity WHERE upload_type = ?";
    // The second argument is the number of ? placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type binds NULL, and upload_type = NULL is never true, so the count is then 0.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
