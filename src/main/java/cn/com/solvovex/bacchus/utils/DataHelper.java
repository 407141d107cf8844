/*
 * SQLiteOpenHelper for the bacchus.db database at version 1; on first creation onCreate builds a
 * single table, UrlList, with one text column, url, and onUpgrade leaves the schema unchanged.
 */
package cn.com.solvovex.bacchus.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 调试用的地址列表库, 表UrlList(url)
 */
public class DataHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "bacchus.db";
    private static final int DB_VERSION = 1;

    public DataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table UrlList (url text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
