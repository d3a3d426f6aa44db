// Stand-in for an Appnext SDK internal: the SDK's SQLite helper, one shared instance.
package com.appnext.base.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class b_2 extends SQLiteOpenHelper {

    private static b_2 instance;

    private b_2(Context context) {
        super(context, "appnext.db", null, 1);
    }

    public static synchronized b_2 c(Context context) {
        if (instance == null)
            instance = new b_2(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
