/*
 * Declares the Room access contract for the BCCEntity table: a bulk insert that replaces clashing
 * rows, a delete of every row, and a read of the whole table.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;

import java.util.List;

@Dao
public interface BCCDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllBCCData(BCCEntity... bccEntities);

    @Query("DELETE FROM BCCEntity")
    void deleteBCCEntities();

    @Query("SELECT * FROM BCCEntity")
    List<BCCEntity> getAllBCCData();
}
