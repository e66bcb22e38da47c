// Small stand-in for the WorkManager subset this app uses: the queries on WorkDatabase's workspec table.
package model;

import android.database.Cursor;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import work.WorkConstraints;

/**
 * A concrete class that runs raw SQL, where WorkManager's DAO is a Room interface whose code Room
 * generates.
 */
public class WorkSpecDao {
    // The state of a work waiting for its next run (the only state this subset uses).
    public static final int ENQUEUED = 0;

    private static final String SPEC_COLUMNS = "worker_class_name = ?, interval_duration = ?, flex_duration = ?,"
            + " required_network_type = ?, requires_charging = ?, requires_device_idle = ?,"
            + " requires_battery_not_low = ?, requires_storage_not_low = ?, schedule_requested_at = ?";

    private final WorkDatabase database;

    public WorkSpecDao(WorkDatabase database) {
        this.database = database;
    }

    // Enqueued work that a scheduler has already been handed.
    public ArrayList getScheduledWork() {
        return query("SELECT * FROM workspec WHERE state = ? AND schedule_requested_at <> ?",
                ENQUEUED, WorkSpec.SCHEDULE_NOT_REQUESTED_YET);
    }

    // Enqueued work no scheduler has yet, at most as much as the limit leaves beside the work
    // already handed out.
    public ArrayList getEligibleWork(int schedulerLimit) {
        // Unlike WorkManager, this query puts no ORDER BY on the eligible work and counts only
        // enqueued work as already handed out, not scheduled work in other unfinished states.
        return query("SELECT * FROM workspec WHERE state = ? AND schedule_requested_at = ? LIMIT"
                        + " (SELECT MAX(? - COUNT(*), 0) FROM workspec WHERE state = ? AND schedule_requested_at <> ?)",
                ENQUEUED, WorkSpec.SCHEDULE_NOT_REQUESTED_YET, schedulerLimit, ENQUEUED,
                WorkSpec.SCHEDULE_NOT_REQUESTED_YET);
    }

    public ArrayList getAllEligibleWork() {
        // Returns every enqueued work with no cap, whereas WorkManager passes a maximum count to
        // this query.
        return query("SELECT * FROM workspec WHERE state = ?", ENQUEUED);
    }

    public WorkSpec getWorkSpec(String id) {
        ArrayList<WorkSpec> found = query("SELECT * FROM workspec WHERE id = ?", id);
        return found.isEmpty() ? null : found.get(0);
    }

    public ArrayList<String> getIdsForName(String name) {
        ArrayList<String> ids = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT id FROM workspec WHERE name = ?",
                new String[]{name})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    public void setScheduleRequestedAt(String id, long time) {
        database.getWritableDatabase().execSQL("UPDATE workspec SET schedule_requested_at = ? WHERE id = ?",
                new Object[]{time, id});
    }

    public void insertWorkSpec(String name, WorkSpec spec) {
        database.getWritableDatabase().execSQL("INSERT INTO workspec (worker_class_name, interval_duration,"
                + " flex_duration, required_network_type, requires_charging, requires_device_idle,"
                + " requires_battery_not_low, requires_storage_not_low, schedule_requested_at, id, name, state)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", specValues(spec, spec.id, name, ENQUEUED));
    }

    // The work keeps its id, name and state and takes everything else from spec.
    public void updateWorkSpec(String id, WorkSpec spec) {
        database.getWritableDatabase().execSQL("UPDATE workspec SET " + SPEC_COLUMNS + " WHERE id = ?",
                specValues(spec, id));
    }

    private static Object[] specValues(WorkSpec spec, Object... more) {
        WorkConstraints c = spec.constraints;
        Object[] values = Arrays.copyOf(new Object[]{spec.workerClassName, spec.intervalDuration,
                spec.flexDuration, c.requiredNetworkType, c.requiresCharging, c.requiresDeviceIdle,
                c.requiresBatteryNotLow, c.requiresStorageNotLow, spec.scheduleRequestedAt}, 9 + more.length);
        System.arraycopy(more, 0, values, 9, more.length);
        return values;
    }

    private ArrayList query(String sql, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        ArrayList<WorkSpec> specs = new ArrayList<>();
        try (Cursor c = database.getReadableDatabase().rawQuery(sql, selectionArgs)) {
            while (c.moveToNext()) {
                WorkSpec spec = new WorkSpec(c.getString(c.getColumnIndexOrThrow("id")),
                        c.getString(c.getColumnIndexOrThrow("worker_class_name")));
                spec.intervalDuration = c.getLong(c.getColumnIndexOrThrow("interval_duration"));
                spec.flexDuration = c.getLong(c.getColumnIndexOrThrow("flex_duration"));
                spec.constraints = new WorkConstraints(c.getInt(c.getColumnIndexOrThrow("required_network_type")),
                        c.getInt(c.getColumnIndexOrThrow("requires_charging")) != 0,
                        c.getInt(c.getColumnIndexOrThrow("requires_device_idle")) != 0,
                        c.getInt(c.getColumnIndexOrThrow("requires_battery_not_low")) != 0,
                        c.getInt(c.getColumnIndexOrThrow("requires_storage_not_low")) != 0,
                        // No content triggers: they are never stored (see WorkConstraints).
                        -1L, -1L, Collections.emptySet());
                spec.scheduleRequestedAt = c.getLong(c.getColumnIndexOrThrow("schedule_requested_at"));
                specs.add(spec);
            }
        }
        return specs;
    }
}
