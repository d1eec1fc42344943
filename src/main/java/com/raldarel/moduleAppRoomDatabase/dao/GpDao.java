/*
 * Declares the Room access contract for GpEntity rows: a bulk insert that replaces clashing rows,
 * a delete of all rows, a read of every row, and a read of the rows whose block_code matches one
 * value.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.raldarel.moduleAppRoomDatabase.entities.GpEntity;

import java.util.List;

@Dao
public interface GpDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllGPs(GpEntity... gpEntities);

    @Query("DELETE FROM GpEntity")
    void deleteGpEntities();

    @Query("SELECT * FROM GpEntity")
    List<GpEntity> getAllGPs();

    @Query("SELECT * FROM GpEntity where block_code IN (:blockCode)")
    List<GpEntity> getGPs(String blockCode);
}
