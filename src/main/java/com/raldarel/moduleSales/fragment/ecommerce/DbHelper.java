/*
 * Keeps the shopping cart in a local SQLite table keyed by product id, holding name, quantity,
 * price and image URL. Each method that reaches the database opens a writable connection, runs its
 * statement, and closes it again, so callers have no open or close order to follow. Callers such
 * as the cart adapter use countCart to choose between insertRecord and updateRecord, and read the
 * visible cart with getCartList, which skips rows whose quantity is zero. A schema version change
 * in either direction drops the table and recreates it empty.
 */
package com.raldarel.moduleSales.fragment.ecommerce;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;

import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleSales.fragment.model.ItemListModel;
import com.raldarel.utility.Constants;

import java.io.File;
import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

    // All Static variables

    // Database Version
    public static final int DATABASE_VERSION = 2;

    // Database Name
    public static final String DATABASE_NAME = "ecommerce.db";

    // Cart table name
    public static final String TABLE_NAME = "cart";
    /**
     * Shared by all instances, and each new DbHelper replaces it. The application context, so no
     * activity is kept after it is destroyed.
     */
    private static Context context;

    /**
     * Quantities and prices are stored as text and parsed by callers. _id holds the product id and
     * allows one row per product.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id TEXT PRIMARY KEY," + "product_name TEXT, qty TEXT,price TEXT, image_url TXT)";

    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public DbHelper(Context mContext) {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        context = mContext.getApplicationContext();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table before recreating it means any version change discards the saved
        // cart.
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Treats a downgrade like an upgrade, so moving to a lower version also rebuilds the table
        // instead of failing.
        onUpgrade(db, oldVersion, newVersion);
    }
    /**
     * Prints every cart row to standard output; it changes nothing and returns nothing.
     */
    public void getCart() {

        SQLiteDatabase db = this.getWritableDatabase();

        String myQuery = "select * from "+TABLE_NAME;

        System.out.println("getCart #" + myQuery);

        try {
            Cursor c = db.rawQuery(myQuery, null);

            if (c != null) {
                c.moveToFirst();
                // Walks the cursor by its row count; with no rows the loop body never runs.
                for (int id = 0; id < c.getCount(); id++) {

                    System.out.println("-->id: " + c.getString(0)+" -->product_name: " + c.getString(1)+" -->qty: " + c.getString(2)+" -->price: " + c.getString(3));
                    c.moveToNext();
                }
                c.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close(); // Closing
    }
    public ArrayList<ItemListModel> getCartList() {
        ArrayList<ItemListModel> cartList=new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // qty is compared as text with '0', so rows zeroed by the minus or delete controls are
        // left out.
        String myQuery = "select * from "+TABLE_NAME +" where qty<>'0'";

        System.out.println("getCart #" + myQuery);

        try {
            Cursor c = db.rawQuery(myQuery, null);

            if (c != null) {
                c.moveToFirst();
                for (int id = 0; id < c.getCount(); id++) {



                    ItemListModel cart=new ItemListModel();
                    cart.setProductId(c.getString(0));
                    cart.setItemName(c.getString(1));
                    cart.setQty(c.getString(2));
                    cart.setPrice(c.getString(3));
                    // Columns are read by position, in the order of SQL_CREATE_ENTRIES: id, name,
                    // qty, price, image URL.
                    cart.setImageURL(c.getString(4));

                    cartList.add(cart);
                    c.moveToNext();
                }

                c.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the query fails, the rows gathered so far are still returned, possibly none.
        db.close(); // Closing
        return cartList;
    }

    /**
     * Returns 0 or 1, since _id is the primary key. Unlike the other readers it has no try block,
     * so database errors reach the caller.
     */
    public int countCart(String pid) {
        SQLiteDatabase db = this.getWritableDatabase();

        String myQuery = "select * from "+TABLE_NAME +" where _id=?";

        Cursor cursor = db.rawQuery(myQuery, new String[]{String.valueOf(pid)});

        cursor.moveToFirst();
        int count=cursor.getCount();
        cursor.close();
        db.close(); // Closing
        return count;
    }

    public int getProductQty(String pid) {
        int count = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String myQuery = "select qty from " + TABLE_NAME + " where _id=?";

            Cursor cursor = db.rawQuery(myQuery, new String[]{String.valueOf(pid)});

            cursor.moveToFirst();

            // A missing row and any failure, including a quantity that is not an integer, both
            // give 0.
            if(cursor.getCount()>0)
                count = Integer.parseInt(cursor.getString(0).trim());
            else
                count = 0;

            cursor.close();
            db.close(); // Closing
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Writes every column; callers check countCart first so that the product id is not yet in the
     * table.
     */
    public void insertRecord(ItemListModel cart) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("_id", cart.getProductId());
        contentValues.put("product_name", cart.getItemName());
        contentValues.put("qty", cart.getQty());
        contentValues.put("price", cart.getPrice());
        contentValues.put("image_url", cart.getImageURL());

        db.insert(TABLE_NAME, null, contentValues);

        db.close();
    }

    public void updateRecord(ItemListModel cart) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Changes only qty, so name, price and image URL keep the values from the first insert.
        // Both values are bound as arguments.
        String myQuery = "update "+TABLE_NAME+" set 'qty'=? where _id=?";

        System.out.println("update #" + myQuery);
        db.execSQL(myQuery, new Object[]{String.valueOf(cart.getQty()), String.valueOf(cart.getProductId())});

        db.close(); // Closing
    }

    /**
     * Empties the whole cart table, not a single item.
     */
    public void deleteItemRecord() {

        SQLiteDatabase db = this.getWritableDatabase();

        String myQuery = "delete from "+TABLE_NAME;

        System.out.println("update #" + myQuery);
        db.execSQL(myQuery);

        db.close(); // Closing
    }

    /**
     * Returns its argument unchanged.
     */
    public String getImageUrl(String url){
        return url;
    }

    /**
     * Looks up the item's image URL in the Room database on a background thread, using the static
     * application context. On the main thread it then passes the URL to getImageUrl, but only when
     * the background step set hasItem.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchDataFromItemListTable(final String itemId){

        new AsyncTask<Context, String, String >(){

            private boolean hasItem;

            @Override
            protected String doInBackground(Context... params) {
                AppDatabase db = AppDatabase.getAppDatabase(params[0]);
                String imageUrl = db.itemListDao().getImageUrl(itemId);
                if(imageUrl != null && imageUrl.isEmpty())
                    hasItem = true;
                else
                    hasItem = false;
                return imageUrl;
            }
            @Override
            protected void onPostExecute(String imageUrl) {
                super.onPostExecute(imageUrl);

                if(hasItem)
                    getImageUrl(imageUrl);

            }
        }.execute(context);
    }
}
