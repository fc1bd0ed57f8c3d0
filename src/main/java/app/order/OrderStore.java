package app.order;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.identity.AppContext;
import cn.m4399.recharge.model.PayOrder;

/**
 * The recharge orders on SQLite, newest first.
 */
public class OrderStore extends SQLiteOpenHelper {

    public OrderStore(String name) {
        super(AppContext.getContext(), name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS pay_order (order_id TEXT PRIMARY KEY, channel INTEGER,"
                + " money TEXT, subject TEXT, time INTEGER, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveOrder(PayOrder order) {
        ContentValues values = new ContentValues();
        values.put("order_id", order.getOrderId());
        values.put("channel", order.getChannelId());
        values.put("money", order.getMoney());
        values.put("subject", order.getSubject());
        values.put("time", order.getTime());
        values.put("state", order.getState());
        getWritableDatabase().insertWithOnConflict("pay_order", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeOrder(String orderId) {
        getWritableDatabase().delete("pay_order", "order_id = ?", new String[]{orderId});
    }

    public PayOrder[] loadOrders() {
        Cursor cursor = getReadableDatabase().query("pay_order", null, null, null, null, null, "time DESC");
        try {
            PayOrder[] orders = new PayOrder[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                orders[i] = new PayOrder(cursor.getString(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getInt(5));
            }
            return orders;
        } finally {
            cursor.close();
        }
    }

    public void updateOrderState(String orderId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        getWritableDatabase().update("pay_order", values, "order_id = ?", new String[]{orderId});
    }
}
