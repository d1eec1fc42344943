/*
 * Implements AppDatabase on top of Room's open helper. createOpenHelper hands Room a
 * RoomOpenHelper delegate that creates, drops and verifies the nine entity tables whenever the
 * file is opened. Each DAO accessor builds its *_Impl object once, under a lock on this database,
 * and caches it in a volatile field, so all callers share one DAO per type. clearAllTables empties
 * every table in one transaction and then compacts the file, and createInvalidationTracker names
 * the same tables for query observers. The table list appears in createAllTables, dropAllTables,
 * validateMigration, clearAllTables, createInvalidationTracker and the @Database annotation, and
 * all six must stay in step.
 */
package com.raldarel.moduleAppRoomDatabase;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.raldarel.moduleAppRoomDatabase.dao.BCCDao;
import com.raldarel.moduleAppRoomDatabase.dao.BCCDao_Impl;
import com.raldarel.moduleAppRoomDatabase.dao.BlockDao;
import com.raldarel.moduleAppRoomDatabase.dao.BlockDao_Impl;
import com.raldarel.moduleAppRoomDatabase.dao.DistrictDao;
import com.raldarel.moduleAppRoomDatabase.dao.DistrictDao_Impl;
import com.raldarel.moduleAppRoomDatabase.dao.GpDao;
import com.raldarel.moduleAppRoomDatabase.dao.GpDao_Impl;
import com.raldarel.moduleAppRoomDatabase.dao.HamletDao;
import com.raldarel.moduleAppRoomDatabase.dao.HamletDao_Impl;
import com.raldarel.moduleAppRoomDatabase.dao.ItemListDao;
import com.raldarel.moduleAppRoomDatabase.dao.ItemListDao_Impl;
import com.raldarel.moduleAppRoomDatabase.dao.SchemeDao;
import com.raldarel.moduleAppRoomDatabase.dao.SchemeDao_Impl;
import com.raldarel.moduleAppRoomDatabase.dao.StateDao;
import com.raldarel.moduleAppRoomDatabase.dao.StateDao_Impl;
import com.raldarel.moduleAppRoomDatabase.dao.VillageDao;
import com.raldarel.moduleAppRoomDatabase.dao.VillageDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set once by its accessor; volatile makes a DAO written
   * inside the lock fully visible to a thread that later reads it without the lock.
   */
  private volatile SchemeDao _schemeDao;

  private volatile StateDao _stateDao;

  private volatile DistrictDao _districtDao;

  private volatile BlockDao _blockDao;

  private volatile GpDao _gpDao;

  private volatile VillageDao _villageDao;

  private volatile HamletDao _hamletDao;

  private volatile BCCDao _bCCDao;

  private volatile ItemListDao _itemListDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper takes this delegate and the identity hash given as its last argument. On open
    // it compares that argument with the hash stored in room_master_table, which is why
    // createAllTables inserts the same string.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Called when the database is first created, and after dropAllTables when the schema is
        // rebuilt. Each table is keyed on one TEXT column, and the parent code columns (st_code in
        // DistrictEntity, dt_code in BlockEntity and so on) are plain columns with no FOREIGN KEY
        // clause.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SchemeEntity` (`scheme_id` TEXT, `scheme_name` TEXT, PRIMARY KEY(`scheme_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StateEntity` (`st_code` TEXT, `st_name` TEXT, PRIMARY KEY(`st_code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DistrictEntity` (`st_code` TEXT, `dt_code` TEXT, `dt_name` TEXT, PRIMARY KEY(`dt_code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlockEntity` (`dt_code` TEXT, `block_code` TEXT, `block_name` TEXT, PRIMARY KEY(`block_code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GpEntity` (`block_code` TEXT, `gp_code` TEXT, `gp_name` TEXT, PRIMARY KEY(`gp_code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VillageEntity` (`gp_code` TEXT, `village_code` TEXT, `village_name` TEXT, PRIMARY KEY(`village_code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HamletEntity` (`vill_code` TEXT, `hab_code` TEXT, `hab_name` TEXT, PRIMARY KEY(`hab_code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BCCEntity` (`id` TEXT, `desc` TEXT, `url` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemListEntity` (`itemName` TEXT, `itemDescription` TEXT, `mrp` TEXT, `itemId` TEXT, `imageUrl` TEXT, `qty` TEXT, PRIMARY KEY(`itemId`))");
        // room_master_table keeps a single row whose identity_hash records the schema that built
        // the file; INSERT OR REPLACE keeps it to that one row if this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"431a8d6c6fb396643d3785fbd1e4c89b\")");
      }

      // Drops the nine entity tables but leaves room_master_table, whose row createAllTables then
      // replaces; a table added to createAllTables but not here would survive a rebuild with its
      // old layout.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `SchemeEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `StateEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `DistrictEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `BlockEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `GpEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `VillageEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `HamletEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `BCCEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ItemListEntity`");
      }

      // Passes first-time creation on to any callbacks registered on the builder; mCallbacks is
      // null-checked because none need have been added, and the loop runs them in registration
      // order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Keeps the opened database for RoomDatabase's own use and sets up the invalidation tracker
      // on it, which needs this open connection before it can watch the tables.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      // Runs after migrations: for each table it builds the expected TableInfo, reads the real
      // table with TableInfo.read, and throws on the first table that differs. A migration that
      // leaves a wrong column therefore stops the open before any DAO runs against it.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map is keyed by column name, so the order of the puts does not matter; the
        // comparison looks at each column's name, type, not-null flag and key position, plus the
        // foreign key set.
        final HashMap<String, TableInfo.Column> _columnsSchemeEntity = new HashMap<String, TableInfo.Column>(2);
        // The fourth argument is the column's position in the primary key: 1 for the single key
        // column, 0 for every other column. It must agree with the PRIMARY KEY clause in
        // createAllTables.
        _columnsSchemeEntity.put("scheme_id", new TableInfo.Column("scheme_id", "TEXT", false, 1));
        _columnsSchemeEntity.put("scheme_name", new TableInfo.Column("scheme_name", "TEXT", false, 0));
        // Empty because the CREATE TABLE has no FOREIGN KEY clause; any entry here would make
        // every existing file fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSchemeEntity = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoSchemeEntity = new TableInfo("SchemeEntity", _columnsSchemeEntity, _foreignKeysSchemeEntity);
        // TableInfo.read inspects the table as it exists in the file; for a missing table the
        // column map comes back empty, so the equals check below fails.
        final TableInfo _existingSchemeEntity = TableInfo.read(_db, "SchemeEntity");
        // The message prints both descriptions, so the log shows which column differs.
        if (! _infoSchemeEntity.equals(_existingSchemeEntity)) {
          throw new IllegalStateException("Migration didn't properly handle SchemeEntity(com.raldarel.moduleAppRoomDatabase.entities.SchemeEntity).\n"
                  + " Expected:\n" + _infoSchemeEntity + "\n"
                  + " Found:\n" + _existingSchemeEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsStateEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsStateEntity.put("st_code", new TableInfo.Column("st_code", "TEXT", false, 1));
        _columnsStateEntity.put("st_name", new TableInfo.Column("st_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStateEntity = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoStateEntity = new TableInfo("StateEntity", _columnsStateEntity, _foreignKeysStateEntity);
        final TableInfo _existingStateEntity = TableInfo.read(_db, "StateEntity");
        if (! _infoStateEntity.equals(_existingStateEntity)) {
          throw new IllegalStateException("Migration didn't properly handle StateEntity(com.raldarel.moduleAppRoomDatabase.entities.StateEntity).\n"
                  + " Expected:\n" + _infoStateEntity + "\n"
                  + " Found:\n" + _existingStateEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsDistrictEntity = new HashMap<String, TableInfo.Column>(3);
        // st_code has position 0 because the key is dt_code alone, as in PRIMARY KEY(`dt_code`),
        // so two districts with the same dt_code cannot both be stored even under different
        // st_code values.
        _columnsDistrictEntity.put("st_code", new TableInfo.Column("st_code", "TEXT", false, 0));
        _columnsDistrictEntity.put("dt_code", new TableInfo.Column("dt_code", "TEXT", false, 1));
        _columnsDistrictEntity.put("dt_name", new TableInfo.Column("dt_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDistrictEntity = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoDistrictEntity = new TableInfo("DistrictEntity", _columnsDistrictEntity, _foreignKeysDistrictEntity);
        final TableInfo _existingDistrictEntity = TableInfo.read(_db, "DistrictEntity");
        if (! _infoDistrictEntity.equals(_existingDistrictEntity)) {
          throw new IllegalStateException("Migration didn't properly handle DistrictEntity(com.raldarel.moduleAppRoomDatabase.entities.DistrictEntity).\n"
                  + " Expected:\n" + _infoDistrictEntity + "\n"
                  + " Found:\n" + _existingDistrictEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsBlockEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsBlockEntity.put("dt_code", new TableInfo.Column("dt_code", "TEXT", false, 0));
        _columnsBlockEntity.put("block_code", new TableInfo.Column("block_code", "TEXT", false, 1));
        _columnsBlockEntity.put("block_name", new TableInfo.Column("block_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockEntity = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoBlockEntity = new TableInfo("BlockEntity", _columnsBlockEntity, _foreignKeysBlockEntity);
        final TableInfo _existingBlockEntity = TableInfo.read(_db, "BlockEntity");
        if (! _infoBlockEntity.equals(_existingBlockEntity)) {
          throw new IllegalStateException("Migration didn't properly handle BlockEntity(com.raldarel.moduleAppRoomDatabase.entities.BlockEntity).\n"
                  + " Expected:\n" + _infoBlockEntity + "\n"
                  + " Found:\n" + _existingBlockEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsGpEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsGpEntity.put("block_code", new TableInfo.Column("block_code", "TEXT", false, 0));
        _columnsGpEntity.put("gp_code", new TableInfo.Column("gp_code", "TEXT", false, 1));
        _columnsGpEntity.put("gp_name", new TableInfo.Column("gp_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpEntity = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoGpEntity = new TableInfo("GpEntity", _columnsGpEntity, _foreignKeysGpEntity);
        final TableInfo _existingGpEntity = TableInfo.read(_db, "GpEntity");
        if (! _infoGpEntity.equals(_existingGpEntity)) {
          throw new IllegalStateException("Migration didn't properly handle GpEntity(com.raldarel.moduleAppRoomDatabase.entities.GpEntity).\n"
                  + " Expected:\n" + _infoGpEntity + "\n"
                  + " Found:\n" + _existingGpEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsVillageEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsVillageEntity.put("gp_code", new TableInfo.Column("gp_code", "TEXT", false, 0));
        _columnsVillageEntity.put("village_code", new TableInfo.Column("village_code", "TEXT", false, 1));
        _columnsVillageEntity.put("village_name", new TableInfo.Column("village_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVillageEntity = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoVillageEntity = new TableInfo("VillageEntity", _columnsVillageEntity, _foreignKeysVillageEntity);
        final TableInfo _existingVillageEntity = TableInfo.read(_db, "VillageEntity");
        if (! _infoVillageEntity.equals(_existingVillageEntity)) {
          throw new IllegalStateException("Migration didn't properly handle VillageEntity(com.raldarel.moduleAppRoomDatabase.entities.VillageEntity).\n"
                  + " Expected:\n" + _infoVillageEntity + "\n"
                  + " Found:\n" + _existingVillageEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsHamletEntity = new HashMap<String, TableInfo.Column>(3);
        // The parent column here is vill_code, while VillageEntity names its key village_code, so
        // joining villages to hamlets matches village_code against vill_code.
        _columnsHamletEntity.put("vill_code", new TableInfo.Column("vill_code", "TEXT", false, 0));
        _columnsHamletEntity.put("hab_code", new TableInfo.Column("hab_code", "TEXT", false, 1));
        _columnsHamletEntity.put("hab_name", new TableInfo.Column("hab_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHamletEntity = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoHamletEntity = new TableInfo("HamletEntity", _columnsHamletEntity, _foreignKeysHamletEntity);
        final TableInfo _existingHamletEntity = TableInfo.read(_db, "HamletEntity");
        if (! _infoHamletEntity.equals(_existingHamletEntity)) {
          throw new IllegalStateException("Migration didn't properly handle HamletEntity(com.raldarel.moduleAppRoomDatabase.entities.HamletEntity).\n"
                  + " Expected:\n" + _infoHamletEntity + "\n"
                  + " Found:\n" + _existingHamletEntity);
        }
        // BCCEntity and ItemListEntity have no parent code column; each is keyed only by its own
        // id column.
        final HashMap<String, TableInfo.Column> _columnsBCCEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsBCCEntity.put("id", new TableInfo.Column("id", "TEXT", false, 1));
        _columnsBCCEntity.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsBCCEntity.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBCCEntity = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoBCCEntity = new TableInfo("BCCEntity", _columnsBCCEntity, _foreignKeysBCCEntity);
        final TableInfo _existingBCCEntity = TableInfo.read(_db, "BCCEntity");
        if (! _infoBCCEntity.equals(_existingBCCEntity)) {
          throw new IllegalStateException("Migration didn't properly handle BCCEntity(com.raldarel.moduleAppRoomDatabase.entities.BCCEntity).\n"
                  + " Expected:\n" + _infoBCCEntity + "\n"
                  + " Found:\n" + _existingBCCEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsItemListEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsItemListEntity.put("itemName", new TableInfo.Column("itemName", "TEXT", false, 0));
        _columnsItemListEntity.put("itemDescription", new TableInfo.Column("itemDescription", "TEXT", false, 0));
        _columnsItemListEntity.put("mrp", new TableInfo.Column("mrp", "TEXT", false, 0));
        // Every ItemListEntity column, mrp and qty included, is TEXT, so these values are stored
        // and compared as strings: ORDER BY qty puts "10" before "9".
        _columnsItemListEntity.put("itemId", new TableInfo.Column("itemId", "TEXT", false, 1));
        _columnsItemListEntity.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsItemListEntity.put("qty", new TableInfo.Column("qty", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemListEntity = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoItemListEntity = new TableInfo("ItemListEntity", _columnsItemListEntity, _foreignKeysItemListEntity);
        final TableInfo _existingItemListEntity = TableInfo.read(_db, "ItemListEntity");
        if (! _infoItemListEntity.equals(_existingItemListEntity)) {
          throw new IllegalStateException("Migration didn't properly handle ItemListEntity(com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity).\n"
                  + " Expected:\n" + _infoItemListEntity + "\n"
                  + " Found:\n" + _existingItemListEntity);
        }
      }
    }, "431a8d6c6fb396643d3785fbd1e4c89b");
    // The open helper compares the version in RoomOpenHelper.Delegate(1) with the one in the file
    // to choose between create, open and upgrade. It must equal the version in @Database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory only builds the helper; the file is not opened here, so
    // createAllTables and the other delegate methods run later, on first database access.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the builder in getAppDatabase does not enable main-thread
    // queries; call this from a background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All nine DELETEs share one transaction, so if one fails endTransaction rolls back and no
      // table is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SchemeEntity`");
      _db.execSQL("DELETE FROM `StateEntity`");
      _db.execSQL("DELETE FROM `DistrictEntity`");
      _db.execSQL("DELETE FROM `BlockEntity`");
      _db.execSQL("DELETE FROM `GpEntity`");
      _db.execSQL("DELETE FROM `VillageEntity`");
      _db.execSQL("DELETE FROM `HamletEntity`");
      _db.execSQL("DELETE FROM `BCCEntity`");
      _db.execSQL("DELETE FROM `ItemListEntity`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs even when a DELETE throws, so the checkpoint and VACUUM attempt
      // follow both a commit and a rollback.
      super.endTransaction();
      // A full WAL checkpoint writes committed pages into the main file before VACUUM so freed
      // pages can be reclaimed; only the side effect is needed, so the cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller's outer transaction
      // is still open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Observers can be registered only for tables named here, so every entity table must appear in
   * this list.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "SchemeEntity","StateEntity","DistrictEntity","BlockEntity","GpEntity","VillageEntity","HamletEntity","BCCEntity","ItemListEntity");
  }

  @Override
  public SchemeDao schemeDao() {
    // After the first call the unlocked read returns the cached DAO without taking the lock.
    if (_schemeDao != null) {
      return _schemeDao;
    } else {
      // Checking again under the lock means two threads that both saw null still create only one
      // SchemeDao_Impl.
      synchronized(this) {
        if(_schemeDao == null) {
          // The DAO is bound to this database instance, so after destroyInstance callers must
          // fetch DAOs again from the new instance.
          _schemeDao = new SchemeDao_Impl(this);
        }
        return _schemeDao;
      }
    }
  }

  /**
   * All accessors lock on this same database, so first calls to different DAOs wait for each
   * other, while cached calls take no lock.
   */
  @Override
  public StateDao stateDao() {
    if (_stateDao != null) {
      return _stateDao;
    } else {
      synchronized(this) {
        if(_stateDao == null) {
          _stateDao = new StateDao_Impl(this);
        }
        return _stateDao;
      }
    }
  }

  @Override
  public DistrictDao districtDao() {
    if (_districtDao != null) {
      return _districtDao;
    } else {
      synchronized(this) {
        if(_districtDao == null) {
          _districtDao = new DistrictDao_Impl(this);
        }
        return _districtDao;
      }
    }
  }

  @Override
  public BlockDao blockDao() {
    if (_blockDao != null) {
      return _blockDao;
    } else {
      synchronized(this) {
        if(_blockDao == null) {
          _blockDao = new BlockDao_Impl(this);
        }
        return _blockDao;
      }
    }
  }

  @Override
  public GpDao gpDao() {
    if (_gpDao != null) {
      return _gpDao;
    } else {
      synchronized(this) {
        if(_gpDao == null) {
          _gpDao = new GpDao_Impl(this);
        }
        return _gpDao;
      }
    }
  }

  @Override
  public VillageDao villageDao() {
    if (_villageDao != null) {
      return _villageDao;
    } else {
      synchronized(this) {
        if(_villageDao == null) {
          _villageDao = new VillageDao_Impl(this);
        }
        return _villageDao;
      }
    }
  }

  @Override
  public HamletDao hamletDao() {
    if (_hamletDao != null) {
      return _hamletDao;
    } else {
      synchronized(this) {
        if(_hamletDao == null) {
          _hamletDao = new HamletDao_Impl(this);
        }
        return _hamletDao;
      }
    }
  }

  /**
   * itemListDao and bccDao are overridden in a different order from their abstract declarations;
   * the order of these overrides has no effect.
   */
  @Override
  public ItemListDao itemListDao() {
    if (_itemListDao != null) {
      return _itemListDao;
    } else {
      synchronized(this) {
        if(_itemListDao == null) {
          _itemListDao = new ItemListDao_Impl(this);
        }
        return _itemListDao;
      }
    }
  }

  @Override
  public BCCDao bccDao() {
    if (_bCCDao != null) {
      return _bCCDao;
    } else {
      synchronized(this) {
        if(_bCCDao == null) {
          _bCCDao = new BCCDao_Impl(this);
        }
        return _bCCDao;
      }
    }
  }
}
