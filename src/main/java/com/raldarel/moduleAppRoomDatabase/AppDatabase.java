/*
 * Declares the app's Room database over nine entity tables and hands out one shared instance of
 * it. getAppDatabase builds that instance on its first call from a database file named "Giz" and
 * returns the same object afterwards. Callers reach every table through the abstract DAO accessors
 * on that instance, and destroyInstance ends its lifetime.
 */
package com.raldarel.moduleAppRoomDatabase;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.raldarel.moduleAppRoomDatabase.dao.BCCDao;
import com.raldarel.moduleAppRoomDatabase.dao.BlockDao;
import com.raldarel.moduleAppRoomDatabase.dao.DistrictDao;
import com.raldarel.moduleAppRoomDatabase.dao.GpDao;
import com.raldarel.moduleAppRoomDatabase.dao.HamletDao;
import com.raldarel.moduleAppRoomDatabase.dao.ItemListDao;
import com.raldarel.moduleAppRoomDatabase.dao.SchemeDao;
import com.raldarel.moduleAppRoomDatabase.dao.StateDao;
import com.raldarel.moduleAppRoomDatabase.dao.VillageDao;
import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;
import com.raldarel.moduleAppRoomDatabase.entities.BlockEntity;
import com.raldarel.moduleAppRoomDatabase.entities.DistrictEntity;
import com.raldarel.moduleAppRoomDatabase.entities.GpEntity;
import com.raldarel.moduleAppRoomDatabase.entities.HamletEntity;
import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;
import com.raldarel.moduleAppRoomDatabase.entities.SchemeEntity;
import com.raldarel.moduleAppRoomDatabase.entities.StateEntity;
import com.raldarel.moduleAppRoomDatabase.entities.VillageEntity;

/**
 * The entity list fixes which tables Room creates and checks. A change to any entity's columns
 * needs version raised from 1, with a migration, and exportSchema = false means no schema file is
 * written for it.
 */
@Database(entities = {SchemeEntity.class, StateEntity.class, DistrictEntity.class,
        BlockEntity.class,GpEntity.class,VillageEntity.class,HamletEntity.class,BCCEntity.class,ItemListEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Shared by all callers; only getAppDatabase and destroyInstance read or write it.
    private static AppDatabase INSTANCE;

    public abstract SchemeDao schemeDao();

    public abstract StateDao stateDao();

    public abstract DistrictDao districtDao();

    public abstract BlockDao blockDao();

    public abstract GpDao gpDao();

    public abstract VillageDao villageDao();

    public abstract HamletDao hamletDao();

    public abstract BCCDao bccDao();

    public abstract ItemListDao itemListDao();

    public static AppDatabase getAppDatabase(Context context) {
        // The first call builds the database; later calls return it and ignore the context they
        // pass.
        if (INSTANCE == null) {
            INSTANCE =
                    Room.databaseBuilder(context, AppDatabase.class, "Giz")
                            .build();
        }
        return INSTANCE;
    }

    // Closes the database and drops the reference, so the next getAppDatabase call builds a new
    // instance.
    public static void destroyInstance() {
        if (INSTANCE != null) {
            INSTANCE.close();
        }
        INSTANCE = null;
    }
}
