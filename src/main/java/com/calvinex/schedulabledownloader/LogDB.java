package com.calvinex.schedulabledownloader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The log database. DLService and BootBroadcastReceiver add rows to Logtext, and logdisplay shows
 * them in ROWID order.
 */
public class LogDB extends SQLiteOpenHelper {
    public LogDB(Context context) {
        super(context, "LogDB.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Logtext(Logline TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
