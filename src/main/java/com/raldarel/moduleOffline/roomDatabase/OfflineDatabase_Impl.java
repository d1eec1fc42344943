/*
 * Provides the SQLite layer behind OfflineDatabase. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops, opens and checks the offline table, then passes that setup to the
 * configured helper factory. onOpen keeps the opened database and starts the invalidation tracker
 * for the table named in createInvalidationTracker. clearAllTables empties the table off the main
 * thread, and offlineDataSyncDao lazily builds the DAO.
 */
package com.raldarel.moduleOffline.roomDatabase;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.raldarel.moduleOffline.roomDatabase.dao.OfflineDataSyncDao;
import com.raldarel.moduleOffline.roomDatabase.dao.OfflineDataSyncDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database for OfflineDatabase. Room.databaseBuilder finds it by name. It creates and
 * checks the one table and hands out at most one DAO per database object.
 */
public class OfflineDatabase_Impl extends OfflineDatabase {
  /**
   * Being volatile means a DAO set inside the synchronized block is fully visible to threads that
   * take the unlocked fast path in offlineDataSyncDao.
   */
  private volatile OfflineDataSyncDao _offlineDataSyncDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The string given as the last argument to RoomOpenHelper must equal the one written into
    // room_master_table in createAllTables. The helper compares the two when opening an existing
    // file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows. Rows removed after upload
        // therefore never hand their id to a newer request. IF NOT EXISTS makes a repeated create
        // harmless.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineDataSyncEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `data` TEXT, `status` TEXT, `upload_type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"21ef8ad574ca905d322aa22e34067ca5\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped, and room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `OfflineDataSyncEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the builder. It is null when none were added,
        // hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker set up first, so the builder's onOpen callbacks
        // see a fully ready object.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // This runs after a migration. The table read back from the file must match the expected
      // columns, types, NOT NULL flags and key exactly, or opening fails.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Five entries, one for each column created in createAllTables. A difference in name, type
        // or nullability makes the comparison below fail.
        final HashMap<String, TableInfo.Column> _columnsOfflineDataSyncEntity = new HashMap<String, TableInfo.Column>(5);
        // The arguments are name, type, NOT NULL and primary-key position. Only id is NOT NULL and
        // key column 1; every other column is nullable and outside the key.
        _columnsOfflineDataSyncEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOfflineDataSyncEntity.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsOfflineDataSyncEntity.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsOfflineDataSyncEntity.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsOfflineDataSyncEntity.put("upload_type", new TableInfo.Column("upload_type", "TEXT", false, 0));
        // Both sets are empty because the expected table declares no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineDataSyncEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineDataSyncEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineDataSyncEntity = new TableInfo("OfflineDataSyncEntity", _columnsOfflineDataSyncEntity, _foreignKeysOfflineDataSyncEntity, _indicesOfflineDataSyncEntity);
        // This is the table as it actually stands in the file, for comparison with the expected
        // one.
        final TableInfo _existingOfflineDataSyncEntity = TableInfo.read(_db, "OfflineDataSyncEntity");
        if (! _infoOfflineDataSyncEntity.equals(_existingOfflineDataSyncEntity)) {
          throw new IllegalStateException("Migration didn't properly handle OfflineDataSyncEntity(com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity).\n"
                  + " Expected:\n" + _infoOfflineDataSyncEntity + "\n"
                  + " Found:\n" + _existingOfflineDataSyncEntity);
        }
      }
    }, "21ef8ad574ca905d322aa22e34067ca5");
    // The schema version travels in RoomOpenHelper.Delegate(1) above; it must equal the one in
    // @Database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder, the framework helper by default. The file is not opened
    // here but on the first getWritableDatabase or getReadableDatabase.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered for this table name are told after each write to it.
    return new InvalidationTracker(this, "OfflineDataSyncEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the delete, checkpoint and vacuum below all
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, so a failure leaves every row in place.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `OfflineDataSyncEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file. The cursor it
      // returns is closed straight away.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction of
      // the caller is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public OfflineDataSyncDao offlineDataSyncDao() {
    // The fast path takes no lock once the DAO exists.
    if (_offlineDataSyncDao != null) {
      return _offlineDataSyncDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, because another thread may have built the DAO between the
        // first check and entering synchronized.
        if(_offlineDataSyncDao == null) {
          _offlineDataSyncDao = new OfflineDataSyncDao_Impl(this);
        }
        return _offlineDataSyncDao;
      }
    }
  }
}
