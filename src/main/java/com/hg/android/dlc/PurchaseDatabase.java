/*
 * Wraps an SQLiteOpenHelper around one table. updatePurchase writes a row per product with
 * replace, queryAllPurchasedItems reads back the product ids whose state is PURCHASED, and close
 * releases the helper.
 */
package com.hg.android.dlc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The purchases this device has seen, kept in the SQLite database "purchase.db": one row per
 * item, keyed by its product id in the column "_id".
 */
public class PurchaseDatabase {

    private static final String DATABASE_NAME = "purchase.db";
    /**
     * onUpgrade is empty, so raising this number keeps the existing table and rows as they are.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "purchased_items";

    private final SQLiteOpenHelper helper;

    public PurchaseDatabase(Context context) {
        // The helper opens the file lazily: onCreate makes the table on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY, state TEXT NOT NULL,"
                        + " order_id TEXT, purchase_time INTEGER, developer_payload TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores the latest state of an item, replacing what was stored for it before.
     */
    public void updatePurchase(String orderId, String productId, Consts.PurchaseState state,
            long purchaseTime, String developerPayload) {
        ContentValues values = new ContentValues();
        // The product id is the key, so a later record for the same product overwrites the earlier
        // one, order id included.
        values.put("_id", productId);
        // The state is stored as the enum's name and the query matches on that name, so renaming a
        // constant hides rows stored under the old name.
        values.put("state", state.name());
        values.put("order_id", orderId);
        values.put("purchase_time", purchaseTime);
        values.put("developer_payload", developerPayload);
        // replace deletes any row with the same _id and inserts this one, so every column comes
        // from this call.
        helper.getWritableDatabase().replace(TABLE, null, values);
    }

    /**
     * @return the items in state PURCHASED, with the product id in "_id"; the caller closes it
     */
    public Cursor queryAllPurchasedItems() {
        // Only the _id column is selected.
        return helper.getReadableDatabase().query(TABLE, new String[] { "_id" }, "state = ?",
                new String[] { Consts.PurchaseState.PURCHASED.name() }, null, null, null);
    }

    public void close() {
        helper.close();
    }
}
