/*
 * Declares the Room access contract for DistrictEntity rows: a bulk insert that replaces clashing
 * rows, removal of every row, a full-table read, and a read filtered to rows whose st_code equals
 * the given value.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.raldarel.moduleAppRoomDatabase.entities.DistrictEntity;

import java.util.List;

@Dao
public interface DistrictDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllDistricts(DistrictEntity... districts);

    @Query("DELETE FROM DistrictEntity")
    void deleteDistrictEntities();

    @Query("SELECT * FROM DistrictEntity")
    List<DistrictEntity> getAllDistricts();

    @Query("SELECT * FROM DistrictEntity where st_code IN (:stCode)")
    List<DistrictEntity> getDistricts(String stCode);
}
