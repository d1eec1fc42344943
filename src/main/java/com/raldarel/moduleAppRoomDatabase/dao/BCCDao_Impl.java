/*
 * Implements BCCDao over a RoomDatabase by binding SQL directly. The constructor prepares a
 * reusable insert adapter and a shared delete statement, and the insert and delete methods run
 * them inside a transaction. The read takes a pooled query, walks the cursor and copies each row's
 * id, desc and url columns onto a new BCCEntity. Every statement, cursor or query taken is given
 * back in a finally block, so it is released even when SQLite throws.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;

import java.util.ArrayList;
import java.util.List;

public class BCCDao_Impl implements BCCDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfBCCEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteBCCEntities;

    public BCCDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBCCEntity = new EntityInsertionAdapter<BCCEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `BCCEntity`(`id`,`desc`,`url`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BCCEntity value) {
                // Each of the three placeholders gets SQL NULL when its getter returns null,
                // because bindString does not accept a null value.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getDesc() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDesc());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUrl());
                }
            }
        };
        this.__preparedStmtOfDeleteBCCEntities = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM BCCEntity";
            }
        };
    }

    @Override
    public void insertAllBCCData(BCCEntity... bccEntities) {
        // One transaction covers the whole batch, so it is all or nothing. If any row fails,
        // setTransactionSuccessful is skipped and endTransaction rolls every row back. Called with
        // no arguments, it inserts nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBCCEntity.insert(bccEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteBCCEntities() {
        // The shared statement is acquired before the transaction and released in the finally
        // after endTransaction, so it goes back for reuse on success and on failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBCCEntities.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBCCEntities.release(_stmt);
        }
    }

    @Override
    public List<BCCEntity> getAllBCCData() {
        final String _sql = "SELECT * FROM BCCEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up once by name. A missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            // The list is presized to the cursor's row count; an empty table yields an empty list,
            // never null.
            final List<BCCEntity> _result = new ArrayList<BCCEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BCCEntity _item;
                _item = new BCCEntity();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                _item.setDesc(_tmpDesc);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
