package com.raldarel.moduleOffline.roomDatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;

import java.util.List;

@Dao
public interface OfflineDataSyncDao {

    /**
     * The id is generated, so every call adds a new row.
     */
    @Insert
    void insertToOffline(OfflineDataSyncEntity offlineDataSyncEntity);

    /**
     * Rows come back in insertion order. An empty table gives an empty list, never null.
     */
    @Query("SELECT * FROM OfflineDataSyncEntity ORDER BY id")
    List<OfflineDataSyncEntity> getAllOfflineData();

    /**
     * An id with no row deletes nothing.
     */
    @Query("DELETE FROM OfflineDataSyncEntity WHERE id = :id")
    void deleteOfflineDataById(int id);

    @Query("SELECT COUNT(*) FROM OfflineDataSyncEntity")
    int getOfflineDataCount();

    /**
     * type is compared exactly with upload_type, e.g. "BCC" or "Sales".
     */
    @Query("SELECT COUNT(*) FROM OfflineDataSyncEntity WHERE upload_type = :type")
    int getOfflineDataCountPerType(String type);
}
