/*
 * Implements GpDao on top of a RoomDatabase. An insert adapter binding block_code, gp_code and
 * gp_name, and a shared DELETE statement, are built once in the constructor and reused by the
 * transactional write methods. getAllGPs and getGPs both turn cursor rows into GpEntity objects
 * the same way; getGPs adds one bound block_code, matching the block_code values that BlockEntity
 * rows carry. All cursors, pooled queries and shared statements are handed back in finally blocks,
 * so exceptions do not strand them.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.raldarel.moduleAppRoomDatabase.entities.GpEntity;

import java.util.ArrayList;
import java.util.List;

public class GpDao_Impl implements GpDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfGpEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteGpEntities;

    public GpDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGpEntity = new EntityInsertionAdapter<GpEntity>(__db) {
            @Override
            public String createQuery() {
                // The REPLACE conflict rule removes any existing row that collides on a unique or
                // primary key before inserting, so repeated loads overwrite rather than fail.
                return "INSERT OR REPLACE INTO `GpEntity`(`block_code`,`gp_code`,`gp_name`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GpEntity value) {
                // Each getter's null is bound as SQL NULL because bindString refuses null; indexes
                // 1, 2 and 3 match block_code, gp_code and gp_name in the INSERT.
                if (value.getBlock_code() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getBlock_code());
                }
                if (value.getGp_code() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getGp_code());
                }
                if (value.getGp_name() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getGp_name());
                }
            }
        };
        this.__preparedStmtOfDeleteGpEntities = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM GpEntity";
            }
        };
    }

    @Override
    public void insertAllGPs(GpEntity... gpEntities) {
        // All elements are inserted in one transaction. An exception skips
        // setTransactionSuccessful, so endTransaction undoes the partial batch; an empty array
        // inserts nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfGpEntity.insert(gpEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteGpEntities() {
        // The statement is acquired before the transaction begins and released only after it ends,
        // inside the finally, so the shared statement is always returned.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGpEntities.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteGpEntities.release(_stmt);
        }
    }

    @Override
    public List<GpEntity> getAllGPs() {
        final String _sql = "SELECT * FROM GpEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfBlockCode = _cursor.getColumnIndexOrThrow("block_code");
            final int _cursorIndexOfGpCode = _cursor.getColumnIndexOrThrow("gp_code");
            final int _cursorIndexOfGpName = _cursor.getColumnIndexOrThrow("gp_name");
            // The list is presized from getCount; an empty table produces an empty list, not null.
            final List<GpEntity> _result = new ArrayList<GpEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final GpEntity _item;
                _item = new GpEntity();
                final String _tmpBlock_code;
                _tmpBlock_code = _cursor.getString(_cursorIndexOfBlockCode);
                _item.setBlock_code(_tmpBlock_code);
                final String _tmpGp_code;
                _tmpGp_code = _cursor.getString(_cursorIndexOfGpCode);
                _item.setGp_code(_tmpGp_code);
                final String _tmpGp_name;
                _tmpGp_name = _cursor.getString(_cursorIndexOfGpName);
                _item.setGp_name(_tmpGp_name);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GpEntity> getGPs(String blockCode) {
        final String _sql = "SELECT * FROM GpEntity where block_code IN (?)";
        // One bind slot is reserved. With a single value, IN (?) behaves like =: blockCode "0345"
        // yields only GP rows whose block_code is "0345".
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Passing null binds NULL, and block_code IN (NULL) is never true, so the method returns
        // an empty list.
        if (blockCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, blockCode);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Indexes are resolved by column name once, before the loop; a missing column throws
            // IllegalArgumentException.
            final int _cursorIndexOfBlockCode = _cursor.getColumnIndexOrThrow("block_code");
            final int _cursorIndexOfGpCode = _cursor.getColumnIndexOrThrow("gp_code");
            final int _cursorIndexOfGpName = _cursor.getColumnIndexOrThrow("gp_name");
            final List<GpEntity> _result = new ArrayList<GpEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final GpEntity _item;
                _item = new GpEntity();
                final String _tmpBlock_code;
                _tmpBlock_code = _cursor.getString(_cursorIndexOfBlockCode);
                _item.setBlock_code(_tmpBlock_code);
                final String _tmpGp_code;
                _tmpGp_code = _cursor.getString(_cursorIndexOfGpCode);
                _item.setGp_code(_tmpGp_code);
                final String _tmpGp_name;
                _tmpGp_name = _cursor.getString(_cursorIndexOfGpName);
                _item.setGp_name(_tmpGp_name);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released in the finally, so both are freed
            // even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
