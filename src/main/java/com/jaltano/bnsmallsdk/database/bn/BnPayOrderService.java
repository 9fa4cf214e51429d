/*
 * Keeps pending order ids in the SQLite table "order_info", opened through BnPayDBOpenHelper.
 * Every method is static synchronized on the class, so inserts, reads and deletes never overlap
 * within the process. Rows hold only the order id and the insert time in milliseconds. Callers
 * read the list, act on each id, then delete the ids they have finished with.
 */
package com.jaltano.bnsmallsdk.database.bn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BnPayOrderService {

    private static void showLog(String msg) {
        SmallLog.show("BnPayOrderService", msg);
    }

    /**
     * Writes only when a uid is present, though the uid itself is not stored. Returns false for an
     * empty uid or any exception, and true once the insert has been issued.
     */
    public static synchronized boolean insertAll(Context context, String order) {
        try {
            String uid = BnSmallManager.getInstance().getUid();
            if (TextUtils.isEmpty(uid)) return false;

            BnPayDBOpenHelper dbHelper = new BnPayDBOpenHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("order_id", order);
            values.put("time", System.currentTimeMillis());
            showLog("insert order data " + order);
            db.insert("order_info", null, values);
            dbHelper.close();
            return true;
        } catch (Exception e) {
            showLog("insert order error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Never returns null: an empty table gives an empty list. The rows are reversed from the order
     * the cursor returned them. If an exception occurs, the ids gathered so far come back,
     * unreversed when the failure came before the reverse.
     */
    public static synchronized List<String> getOrderList(Context context) {
        List<String> bnPayOrderDBEntityList = new ArrayList<String>();
        try {
            BnPayDBOpenHelper dbHelper = new BnPayDBOpenHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select * from order_info";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String order = cursor.getString(cursor.getColumnIndex("order_id"));

                showLog("bnPayOrderDBEntity order data:" + order);
                bnPayOrderDBEntityList.add(order);
            }

            //单独的倒序
            Collections.reverse(bnPayOrderDBEntityList);

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bnPayOrderDBEntityList;
    }

    /**
     * A null or empty list does nothing. Each id removes every row carrying it, so duplicates go
     * together. An exception ends the loop and leaves the remaining ids in the table.
     */
    public static synchronized void deleteOrder(Context context, List<String> orderList) {
        if (null == orderList || orderList.size() < 1) return;
        try {
            for (int i=0;i<orderList.size();i++) {
                String order = orderList.get(i);
                BnPayDBOpenHelper dbHelper = new BnPayDBOpenHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("order_info", "order_id=?", new String[]{order});
            }
        } catch (Exception e) {
            showLog("delete order error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
