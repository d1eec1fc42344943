/*
 * Declares the Room access contract for BlockEntity rows: a bulk insert that replaces clashing
 * rows, a delete of every row, a read of the whole table, and a read of the rows whose dt_code
 * equals one given value.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.raldarel.moduleAppRoomDatabase.entities.BlockEntity;

import java.util.List;

@Dao
public interface BlockDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllBlocks(BlockEntity... blockEntities);

    @Query("DELETE FROM BlockEntity")
    void deleteBlockEntities();

    @Query("SELECT * FROM BlockEntity")
    List<BlockEntity> getAllBlocks();

    @Query("SELECT * FROM BlockEntity where dt_code IN (:dtCode)")
    List<BlockEntity> getBlocks(String dtCode);
}
