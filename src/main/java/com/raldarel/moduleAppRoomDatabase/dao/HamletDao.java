/*
 * Declares the Room access contract for HamletEntity rows: a bulk insert that replaces clashing
 * rows, a delete of every row, a full-table read, and a read filtered by vill_code.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.raldarel.moduleAppRoomDatabase.entities.HamletEntity;

import java.util.List;

@Dao
public interface HamletDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllHamlets(HamletEntity... hamletEntities);

    @Query("DELETE FROM HamletEntity")
    void deleteHamletEntities();

    /**
     * This is a plain equality match on vill_code. A null villageCode compares as NULL and matches
     * nothing, so it yields an empty list.
     */
    @Query("SELECT * FROM HamletEntity WHERE vill_code =:villageCode")
    List<HamletEntity> getHamletByVillageCode(String villageCode);

    @Query("SELECT * FROM HamletEntity")
    List<HamletEntity> getAllHamlets();
}
