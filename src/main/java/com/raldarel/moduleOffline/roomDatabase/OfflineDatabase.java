package com.raldarel.moduleOffline.roomDatabase;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.raldarel.moduleOffline.roomDatabase.dao.OfflineDataSyncDao;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.utility.Constants;

/**
 * Holds the requests that could not be sent yet, in its own file (Constants.OFFLINE_DB_NAME), apart
 * from AppDatabase. Changing the entity or its columns needs a higher version and a matching
 * migration.
 */
@Database(entities = {OfflineDataSyncEntity.class}, version = 1, exportSchema = false)
public abstract class OfflineDatabase extends RoomDatabase {
    private static OfflineDatabase INSTANCE;

    public abstract OfflineDataSyncDao offlineDataSyncDao();

    // Only the first call builds the database; later calls return the same object. It is
    // synchronized because callers reach it from both the main thread and AsyncTask threads, and it
    // keeps the application context so that no activity is held by the singleton.
    public static synchronized OfflineDatabase getOfflineDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE =
                    Room.databaseBuilder(context.getApplicationContext(), OfflineDatabase.class, Constants.OFFLINE_DB_NAME)
                            .build();
        }
        return INSTANCE;
    }
}
