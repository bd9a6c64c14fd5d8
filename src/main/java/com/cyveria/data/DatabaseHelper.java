/*
 * Keeps the shopping cart and the product search history in a local SQLite database, one table for
 * each. Every method gets the database through getWritableDatabase and runs one query, insert,
 * update or delete. Cart rows are matched by their REF column and history rows by PRODUCT_ID.
 * Methods that return a Cursor leave closing it to the caller, while the counting and existence
 * checks close their own cursor.
 */
package com.cyveria.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ClientOrder.db";
    public static final String TBL_CART = "cart_table";
    public static final String COL_ID = "ID";
    public static final String COL_REF = "REF";
    public static final String COL_DES = "DES";
    public static final String COL_UNITE = "UNITE";
    public static final String COL_PHOTO = "PHOTO";
    public static final String COL_PRICE = "PRICE";
    public static final String COL_QTY = "QTY";
    public static final String COL_TOTAL_PRICE = "TOTAL_PRICE";

    public static final String TBL_SEARCH_HISTORY = "search_history_table";
    public static final String COL_PRODUCT_ID = "PRODUCT_ID";

    public DatabaseHelper(Context context) {
        // Schema version 3; raising this number triggers onUpgrade.
        super(context, DATABASE_NAME, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The column names here are written out as literals rather than through the COL_
        // constants, so renaming a constant also means editing these statements.
        sqLiteDatabase.execSQL("create table " + TBL_CART + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,REF TEXT,DES TEXT,UNITE TEXT,PHOTO TEXT,PRICE INTEGER,QTY INTEGER,TOTAL_PRICE INTEGER)");
        sqLiteDatabase.execSQL("create table " + TBL_SEARCH_HISTORY + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,PRODUCT_ID TEXT,DES TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version change drops both tables and recreates them empty, so all cart and history
        // rows are lost on upgrade.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TBL_CART);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TBL_SEARCH_HISTORY);
        onCreate(sqLiteDatabase);
    }

    /**
     * Does not check for duplicates itself; SearchAdapter calls checkIfHistoryExist before calling
     * this.
     */
    public void insertHistory(String productId, String des) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_PRODUCT_ID, productId);
        contentValues.put(COL_DES, des);
        db.insert(TBL_SEARCH_HISTORY, null, contentValues);
    }

    /**
     * Returns the number of history rows removed.
     */
    public Integer deleteAllHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TBL_SEARCH_HISTORY, null, null);
    }

    /**
     * Matches PRODUCT_ID through a bound parameter and returns true when at least one row is
     * found.
     */
    public Boolean checkIfHistoryExist(String productId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_SEARCH_HISTORY + " where " + COL_PRODUCT_ID + "= ?", new String[]{String.valueOf(productId)});
        int count = cursor.getCount();
        cursor.close();

        if (count > 0) {
            return true;
        }

        return false;
    }

    /**
     * Rows come newest first because the autoincrement ID grows with each insert; the caller must
     * close the returned cursor.
     */
    public Cursor getAllHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + TBL_SEARCH_HISTORY + " ORDER BY " + COL_ID + " DESC", null);
        return res;
    }

    /**
     * Returns false when SQLite's insert reports -1, meaning no row was added. An existing REF is
     * not checked, so callers can use checkIfRefExist first to avoid a second row for the same
     * reference.
     */
    public boolean insertData(String productReference, String refTitle, String unit, String photo, int price, int total_articles, int total_prix) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_REF, productReference);
        contentValues.put(COL_DES, refTitle);
        contentValues.put(COL_UNITE, unit);
        contentValues.put(COL_PHOTO, photo);
        contentValues.put(COL_PRICE, price);
        contentValues.put(COL_QTY, total_articles);
        contentValues.put(COL_TOTAL_PRICE, total_prix);
        long result = db.insert(TBL_CART, null, contentValues);
        if (result == -1) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Overwrites the quantity and total of every cart row whose REF matches; if the reference is
     * absent, no row changes.
     */
    public void updateQtyAndTotalPrice(String productReference, int total_articles, int total_prix) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_QTY, total_articles);
        contentValues.put(COL_TOTAL_PRICE, total_prix);

        db.update(TBL_CART, contentValues, COL_REF + "=?", new String[]{productReference});
    }

    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + TBL_CART + " ORDER BY " + COL_ID + " DESC", null);
        return res;
    }

    /**
     * Counts rows by loading every cart row and reading the cursor's row count.
     */
    public int getOrderItemsCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "select * from " + TBL_CART;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * SUM always returns one row, even for an empty table, so the starting value of -1 is kept
     * only when the cursor cannot move to that row.
     */
    public int getCartTotalAmount() {
        int total = -1;

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select SUM(TOTAL_PRICE) from " + TBL_CART;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    public Boolean checkIfRefExist(String refProduct) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_CART + " where " + COL_REF + " = ?", new String[]{String.valueOf(refProduct)});
        int count = cursor.getCount();
        cursor.close();

        if (count > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns how many cart rows with that REF were removed, or 0 if none matched.
     */
    public Integer deleteData(String refProduct) {
        SQLiteDatabase db = this.getWritableDatabase();

        return db.delete(TBL_CART, COL_REF + " = ?", new String[]{refProduct});
    }

    /**
     * Empties the cart and returns how many rows were removed.
     */
    public Integer deleteAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TBL_CART, null, null);
    }
}
