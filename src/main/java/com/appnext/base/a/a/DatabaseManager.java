/*
 * Shares one SQLiteDatabase handle among callers through a lazily created process-wide singleton
 * with reference counting. openDatabase fetches the writable database only when the open count
 * rises from zero, and closeDatabase closes it only when the count falls back to zero, so each
 * open must be matched by exactly one close. Both methods are synchronized on the instance, so the
 * count check and the open or close happen together.
 */
package com.appnext.base.a.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.appnext.base.a.b_2;
import com.appnext.base.b.e;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    /**
     * Static, yet assigned in the constructor from b_2.c with the application context;
     * openDatabase reads it.
     */
    private static b_2 dbHelper;
    private SQLiteDatabase     database;
    private static DatabaseManager instance;
    /**
     * Counts openDatabase calls that no closeDatabase call has matched yet.
     */
    private AtomicInteger          openCount = new AtomicInteger(0);

    private DatabaseManager(Context context) {
        dbHelper = b_2.c(context);
    }

    /**
     * The first call builds the instance from the application context of e.getContext(); every
     * later call returns that same object.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(e.getContext().getApplicationContext());
                }
            }
        }

        return instance;
    }

    public final synchronized SQLiteDatabase openDatabase() {
        // Only the call that moves the count from 0 to 1 fetches the database; nested opens get
        // the cached handle. For example, open, open, close leaves the count at 1 and the handle
        // open.
        if(openCount.incrementAndGet() == 1) database = dbHelper.getWritableDatabase();

        return database;
    }

    public final synchronized void closeDatabase() {
        // The handle closes only on the close that brings the count to zero, so two opens need two
        // closes.
        if(openCount.decrementAndGet() == 0) database.close();
    }

    public static void logError(int i, Throwable th) {
        switch (i) {
            case ErrorScope.DatabaseOrDiskFull:
                break;
            case ErrorScope.Global:
                break;
            default:
                break;
        }
    }

    // Int-based enumeration of error scopes
    public static final class ErrorScope {
        public static final int DatabaseOrDiskFull = 2;
        public static final int Global             = 1;
        /**
         * Listed in the order Global, then DatabaseOrDiskFull.
         */
        private static final int[] VALUES = new int[]{Global, DatabaseOrDiskFull};

        private ErrorScope() {
        }

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }
    }
}
