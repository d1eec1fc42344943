/*
 * Declares the Room operations on the SchemeEntity table: insert-or-replace of any number of
 * schemes, deletion of every row, and a read of all rows as a list.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.raldarel.moduleAppRoomDatabase.entities.SchemeEntity;

import java.util.List;

@Dao
public interface SchemeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllSchemes(SchemeEntity... schemeEntities);

    @Query("DELETE FROM SchemeEntity")
    void deleteSchemeEntities();

    @Query("SELECT * FROM SchemeEntity")
    List<SchemeEntity> getAllSchemes();

}
