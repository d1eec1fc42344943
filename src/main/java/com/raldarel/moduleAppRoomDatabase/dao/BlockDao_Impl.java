/*
 * Implements BlockDao on a RoomDatabase. The constructor builds an insert adapter that binds
 * dt_code, block_code and block_name, plus a reusable DELETE statement. The write methods run
 * these inside a transaction that rolls back if anything throws. The two readers share the same
 * cursor-to-entity mapping; getBlocks only adds one bound dt_code argument, so a caller can list
 * the blocks under a single DistrictEntity's dt_code. Each cursor and pooled query is closed or
 * released in a finally block.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.raldarel.moduleAppRoomDatabase.entities.BlockEntity;

import java.util.ArrayList;
import java.util.List;

public class BlockDao_Impl implements BlockDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfBlockEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteBlockEntities;

    public BlockDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBlockEntity = new EntityInsertionAdapter<BlockEntity>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a new row that clashes with an existing one on a unique
                // or primary key deletes the old row first, so re-inserting data overwrites it
                // instead of failing.
                return "INSERT OR REPLACE INTO `BlockEntity`(`dt_code`,`block_code`,`block_name`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BlockEntity value) {
                // Null fields are bound as SQL NULL because bindString does not accept null.
                // Positions 1 to 3 follow the column order in the INSERT above.
                if (value.getDt_code() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDt_code());
                }
                if (value.getBlock_code() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBlock_code());
                }
                if (value.getBlock_name() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBlock_name());
                }
            }
        };
        this.__preparedStmtOfDeleteBlockEntities = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM BlockEntity";
            }
        };
    }

    @Override
    public void insertAllBlocks(BlockEntity... blockEntities) {
        // One transaction covers the whole array, so a failure on any element leaves the table as
        // it was. setTransactionSuccessful is the last step in the try, so endTransaction commits
        // only when insert returned normally.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBlockEntity.insert(blockEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteBlockEntities() {
        // The statement is acquired here and released in the finally after endTransaction, so the
        // shared compiled statement is returned whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBlockEntities.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBlockEntities.release(_stmt);
        }
    }

    @Override
    public List<BlockEntity> getAllBlocks() {
        final String _sql = "SELECT * FROM BlockEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfDtCode = _cursor.getColumnIndexOrThrow("dt_code");
            final int _cursorIndexOfBlockCode = _cursor.getColumnIndexOrThrow("block_code");
            final int _cursorIndexOfBlockName = _cursor.getColumnIndexOrThrow("block_name");
            // The capacity comes from getCount; an empty table yields an empty list rather than
            // null.
            final List<BlockEntity> _result = new ArrayList<BlockEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BlockEntity _item;
                _item = new BlockEntity();
                final String _tmpDt_code;
                _tmpDt_code = _cursor.getString(_cursorIndexOfDtCode);
                _item.setDt_code(_tmpDt_code);
                final String _tmpBlock_code;
                _tmpBlock_code = _cursor.getString(_cursorIndexOfBlockCode);
                _item.setBlock_code(_tmpBlock_code);
                final String _tmpBlock_name;
                _tmpBlock_name = _cursor.getString(_cursorIndexOfBlockName);
                _item.setBlock_name(_tmpBlock_name);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BlockEntity> getBlocks(String dtCode) {
        final String _sql = "SELECT * FROM BlockEntity where dt_code IN (?)";
        // The pooled query is sized for one argument. IN (?) with a single value acts as plain
        // equality: for example, dtCode "12" returns only rows whose dt_code is "12".
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null dtCode binds NULL, and dt_code IN (NULL) is never true in SQL, so the result is
        // an empty list.
        if (dtCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dtCode);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfDtCode = _cursor.getColumnIndexOrThrow("dt_code");
            final int _cursorIndexOfBlockCode = _cursor.getColumnIndexOrThrow("block_code");
            final int _cursorIndexOfBlockName = _cursor.getColumnIndexOrThrow("block_name");
            final List<BlockEntity> _result = new ArrayList<BlockEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BlockEntity _item;
                _item = new BlockEntity();
                final String _tmpDt_code;
                _tmpDt_code = _cursor.getString(_cursorIndexOfDtCode);
                _item.setDt_code(_tmpDt_code);
                final String _tmpBlock_code;
                _tmpBlock_code = _cursor.getString(_cursorIndexOfBlockCode);
                _item.setBlock_code(_tmpBlock_code);
                final String _tmpBlock_name;
                _tmpBlock_name = _cursor.getString(_cursorIndexOfBlockName);
                _item.setBlock_name(_tmpBlock_name);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed first, then release hands the query object back to the shared
            // pool; without release that object is not reused.
            _cursor.close();
            _statement.release();
        }
    }
}
