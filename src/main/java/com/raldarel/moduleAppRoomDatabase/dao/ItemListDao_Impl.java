/*
 * Implements item-list data access over Room for ItemListEntity rows of six string columns. Rows
 * can be inserted or replaced, wiped, have their qty changed for one itemId, read back whole, or
 * read one column at a time. The constructor compiles three reusable statements (insert,
 * delete-all, quantity update), which the write methods borrow inside a transaction and release in
 * finally. Reads take a pooled query and copy cursor values into objects or a single string. They
 * close the cursor before returning the query to the pool.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class ItemListDao_Impl implements ItemListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfItemListEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteItemListEntities;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStockQty;

  public ItemListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemListEntity = new EntityInsertionAdapter<ItemListEntity>(__db) {
      public String createQuery() {
        // The column order here fixes the placeholder numbers used by bind: itemName is 1 and qty
        // is 6.
        return "INSERT OR REPLACE INTO `ItemListEntity`(`itemName`,`itemDescription`,`mrp`,`itemId`,`imageUrl`,`qty`) VALUES (?,?,?,?,?,?)";
      }

      // Every field is optional at this layer, and a null getter result becomes SQL NULL in its
      // slot.
      public void bind(SupportSQLiteStatement stmt, ItemListEntity value) {
        if (value.getItemName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemName());
        }
        if (value.getItemDescription() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getItemDescription());
        }
        if (value.getMrp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMrp());
        }
        if (value.getItemId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getItemId());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImageUrl());
        }
        if (value.getQty() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getQty());
        }
      }
    };
    this.__preparedStmtOfDeleteItemListEntities = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM ItemListEntity";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStockQty = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "UPDATE ItemListEntity SET qty = ? WHERE itemId IN (?)";
        return _query;
      }
    };
  }

  @Override
  public void insertAllItemListData(ItemListEntity... itemListEntities) {
    // One transaction covers the whole array, so a failure on any entity rolls back those already
    // written in the same call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfItemListEntity.insert(itemListEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItemListEntities() {
    // Wipes every row, and the count of deleted rows returned by executeUpdateDelete is discarded.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemListEntities.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteItemListEntities.release(_stmt);
    }
  }

  @Override
  public void updateStockQty(String stockQty, String itemId) {
    // Arguments are bound on each call, after acquire, because the shared statement may be reused
    // across calls. Binding uses 1 for qty and 2 for itemId to match the two placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStockQty.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (stockQty == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, stockQty);
      }
      // A null itemId binds SQL NULL, which IN never matches, so no row changes and no error is
      // raised.
      _argIndex = 2;
      if (itemId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, itemId);
      }
      // Updates every row with that itemId, or zero rows when none exists; the affected count is
      // not passed back to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStockQty.release(_stmt);
    }
  }

  @Override
  public List<ItemListEntity> getAllItemListData() {
    final String _sql = "SELECT * FROM ItemListEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop, and getColumnIndexOrThrow
      // raises IllegalArgumentException if the result lacks one of the six columns.
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("itemName");
      final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("itemDescription");
      final int _cursorIndexOfMrp = _cursor.getColumnIndexOrThrow("mrp");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfQty = _cursor.getColumnIndexOrThrow("qty");
      final List<ItemListEntity> _result = new ArrayList<ItemListEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemListEntity _item;
        _item = new ItemListEntity();
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        _item.setItemName(_tmpItemName);
        final String _tmpItemDescription;
        _tmpItemDescription = _cursor.getString(_cursorIndexOfItemDescription);
        _item.setItemDescription(_tmpItemDescription);
        final String _tmpMrp;
        _tmpMrp = _cursor.getString(_cursorIndexOfMrp);
        _item.setMrp(_tmpMrp);
        final String _tmpItemId;
        _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
        _item.setItemId(_tmpItemId);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpQty;
        _tmpQty = _cursor.getString(_cursorIndexOfQty);
        _item.setQty(_tmpQty);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getImageUrl(String itemId) {
    final String _sql = "SELECT imageUrl FROM ItemListEntity where itemId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Only the first row is read, and no row gives null. If several rows share the itemId, one
      // of them is returned, with no ORDER BY deciding which. A stored NULL image URL also gives
      // null, so callers cannot tell it apart from a missing item.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getStockQty(String itemId) {
    final String _sql = "SELECT qty FROM ItemListEntity where itemId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (itemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Follows the same single-row rule as getImageUrl: null means either no matching item or a
      // NULL qty value.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to Room's pool, so the pooled
      // object is reused only once its results are no longer read.
      _cursor.close();
      _statement.release();
    }
  }
}
