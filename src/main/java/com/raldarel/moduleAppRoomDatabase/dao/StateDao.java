/*
 * Declares the Room operations on the StateEntity table: insert-or-replace of state rows, removal
 * of all of them, and a read of every stored row.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.raldarel.moduleAppRoomDatabase.entities.StateEntity;

import java.util.List;

@Dao
public interface StateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStateData(StateEntity... stateEntities);

    @Query("DELETE FROM StateEntity")
    void deleteStateEntities();

    @Query("SELECT * FROM StateEntity")
    List<StateEntity> getAllStateData();
}
