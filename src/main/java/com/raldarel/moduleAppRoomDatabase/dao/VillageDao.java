/*
 * Declares the Room operations on the VillageEntity table: bulk insert-or-replace, delete-all, a
 * read of every village, and a read filtered by one gp_code.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.raldarel.moduleAppRoomDatabase.entities.VillageEntity;

import java.util.List;

@Dao
public interface VillageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllVillages(VillageEntity... villageEntities);

    @Query("DELETE FROM VillageEntity")
    void deleteVillageEntities();

    @Query("SELECT * FROM VillageEntity")
    List<VillageEntity> getAllVillages();

    /**
     * The IN list holds only the single bound gpCode, so this matches rows whose gp_code equals
     * it.
     */
    @Query("SELECT * FROM VillageEntity where gp_code IN (:gpCode)")
    public List<VillageEntity> getSelectedVillage(String gpCode);
}
