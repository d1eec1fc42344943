/*
 * Implements DistrictDao by running SQL through a RoomDatabase. The constructor prepares two
 * objects that the write methods reuse on every call: an INSERT OR REPLACE adapter binding
 * st_code, dt_code and dt_name, and a DELETE statement. Both writes are wrapped in a transaction
 * that commits only when no exception escapes. getAllDistricts and getDistricts map cursor rows to
 * DistrictEntity the same way; getDistricts narrows by one st_code, and its rows carry the dt_code
 * values that BlockDao.getBlocks filters on.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.raldarel.moduleAppRoomDatabase.entities.DistrictEntity;

import java.util.ArrayList;
import java.util.List;

public class DistrictDao_Impl implements DistrictDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfDistrictEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteDistrictEntities;

    public DistrictDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDistrictEntity = new EntityInsertionAdapter<DistrictEntity>(__db) {
            @Override
            public String createQuery() {
                // A row that clashes on a unique or primary key is deleted and replaced, so
                // loading the same districts twice overwrites instead of raising a constraint
                // error.
                return "INSERT OR REPLACE INTO `DistrictEntity`(`st_code`,`dt_code`,`dt_name`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DistrictEntity value) {
                // The three parameters are bound in column order. A null getter result becomes SQL
                // NULL because bindString cannot take null.
                if (value.getSt_code() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSt_code());
                }
                if (value.getDt_code() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDt_code());
                }
                if (value.getDt_name() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDt_name());
                }
            }
        };
        this.__preparedStmtOfDeleteDistrictEntities = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM DistrictEntity";
            }
        };
    }

    @Override
    public void insertAllDistricts(DistrictEntity... districtEntities) {
        // The batch runs in a single transaction. If any insert throws, setTransactionSuccessful
        // is never reached, so endTransaction rolls back every row of this call. An empty array
        // commits without changes.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDistrictEntity.insert(districtEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteDistrictEntities() {
        // The shared statement is taken before the transaction and released only in the finally,
        // after endTransaction, so it is returned to the pool on both outcomes.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDistrictEntities.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteDistrictEntities.release(_stmt);
        }
    }

    @Override
    public List<DistrictEntity> getAllDistricts() {
        final String _sql = "SELECT * FROM DistrictEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfStCode = _cursor.getColumnIndexOrThrow("st_code");
            final int _cursorIndexOfDtCode = _cursor.getColumnIndexOrThrow("dt_code");
            final int _cursorIndexOfDtName = _cursor.getColumnIndexOrThrow("dt_name");
            // The list is presized from getCount; with no rows it stays empty and is still
            // returned, not null.
            final List<DistrictEntity> _result = new ArrayList<DistrictEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DistrictEntity _item;
                _item = new DistrictEntity();
                final String _tmpSt_code;
                _tmpSt_code = _cursor.getString(_cursorIndexOfStCode);
                _item.setSt_code(_tmpSt_code);
                final String _tmpDt_code;
                _tmpDt_code = _cursor.getString(_cursorIndexOfDtCode);
                _item.setDt_code(_tmpDt_code);
                final String _tmpDt_name;
                _tmpDt_name = _cursor.getString(_cursorIndexOfDtName);
                _item.setDt_name(_tmpDt_name);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DistrictEntity> getDistricts(String stCode) {
        // The query is drawn from a pool sized for one bind argument. IN (?) with one value
        // matches like equality: stCode "07" returns only districts whose st_code is "07".
        final String _sql = "SELECT * FROM DistrictEntity where st_code IN (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null stCode is bound as NULL; st_code IN (NULL) never evaluates true in SQL, so no
        // rows come back.
        if (stCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, stCode);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved by name before iterating; an absent column throws
            // IllegalArgumentException.
            final int _cursorIndexOfStCode = _cursor.getColumnIndexOrThrow("st_code");
            final int _cursorIndexOfDtCode = _cursor.getColumnIndexOrThrow("dt_code");
            final int _cursorIndexOfDtName = _cursor.getColumnIndexOrThrow("dt_name");
            final List<DistrictEntity> _result = new ArrayList<DistrictEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DistrictEntity _item;
                _item = new DistrictEntity();
                final String _tmpSt_code;
                _tmpSt_code = _cursor.getString(_cursorIndexOfStCode);
                _item.setSt_code(_tmpSt_code);
                final String _tmpDt_code;
                _tmpDt_code = _cursor.getString(_cursorIndexOfDtCode);
                _item.setDt_code(_tmpDt_code);
                final String _tmpDt_name;
                _tmpDt_name = _cursor.getString(_cursorIndexOfDtName);
                _item.setDt_name(_tmpDt_name);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query returned to its pool in the finally, even if
            // mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
