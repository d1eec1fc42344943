/*
 * Declares the Room operations on the ItemListEntity table: bulk insert-or-replace, delete-all, a
 * quantity update keyed by item id, a full read, and single-column lookups of one item's image URL
 * and quantity.
 */
package com.raldarel.moduleAppRoomDatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;

import java.util.List;

@Dao
public interface ItemListDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllItemListData(ItemListEntity... itemListEntities);

    @Query("DELETE FROM ItemListEntity")
    void deleteItemListEntities();

    /**
     * The quantity is stored and passed as a string, and the IN list holds only the one bound
     * itemId.
     */
    @Query("UPDATE ItemListEntity SET qty = :stockQty WHERE itemId IN (:itemId)")
    void updateStockQty(String stockQty,String itemId);

    @Query("SELECT * FROM ItemListEntity")
    List<ItemListEntity> getAllItemListData();

    @Query("SELECT imageUrl FROM ItemListEntity where itemId IN (:itemId)")
    public String getImageUrl(String itemId);

    @Query("SELECT qty FROM ItemListEntity where itemId IN (:itemId)")
    public String getStockQty(String itemId);
}
