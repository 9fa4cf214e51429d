/*
 * Opens the local order database file and, on first creation, makes its single table order_info of
 * order ids with a time value.
 */
package com.jaltano.bnsmallsdk.database.bn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地订单库：order_info 保存游戏已确认发放（sendProduct）的平台订单号，补单时据此过滤
 */
public class BnPayDBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "bn_pay_order.db";
    /**
     * Raising this number makes the framework call onUpgrade on devices that already have the
     * file.
     */
    private static final int DB_VERSION = 1;

    public BnPayDBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS order_info(order_id TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning the IF NOT EXISTS statement keeps an existing table and its rows as they are.
        onCreate(db);
    }
}
