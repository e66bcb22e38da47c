// Small stand-in for the WorkManager subset this app uses: the SQLite database of stored works.
package androidx.work.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.WorkSpecDao;

/**
 * androidx's WorkDatabase is a Room database with several tables and stepwise migrations. This
 * stub keeps a single workspec table with a reduced set of columns.
 */
public class WorkDatabase extends SQLiteOpenHelper {
    private final WorkSpecDao workSpecDao = new WorkSpecDao(this);

    public WorkDatabase(Context context) {
        super(context, "androidx.work.workdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE workspec (id TEXT PRIMARY KEY, name TEXT, worker_class_name TEXT NOT NULL,"
                + " interval_duration INTEGER NOT NULL, flex_duration INTEGER NOT NULL,"
                + " required_network_type INTEGER NOT NULL, requires_charging INTEGER NOT NULL,"
                + " requires_device_idle INTEGER NOT NULL, requires_battery_not_low INTEGER NOT NULL,"
                + " requires_storage_not_low INTEGER NOT NULL, schedule_requested_at INTEGER NOT NULL,"
                + " state INTEGER NOT NULL)");
    }

    // Only version 1 exists; a later one starts from an empty table.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS workspec");
        onCreate(db);
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    public WorkSpecDao workSpecDao() {
        return workSpecDao;
    }
}
