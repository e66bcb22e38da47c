/*
 * Tests the periodic job that keeps the push service alive, and how Schedulers.scheduleWork hands
 * work to its schedulers. The first test checks that the activity enqueues the unique work
 * hourly_pushes_sync as one JobScheduler job. It also checks that an outdated interval is replaced
 * in place and that the job starts the service only when push is enabled and the service is not
 * already running. The second test uses a WorkDatabase whose eligible-work read can be made to
 * throw, and checks the split between limited and unlimited schedulers, the time stamps, and what
 * a failed read leaves behind. recorder schedulers append to the shared log, and db() reads
 * failRead on every call.
 */
package com.caltenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.work.impl.WorkDatabase;

import app.scheduling.Scheduler;
import app.scheduling.Schedulers;

import com.caltenex.notification.PersistentPushService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.WorkSpec;
import model.WorkSpecDao;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import state.PeriodicSpec;
import work.Configuration;
import work.WorkConstraints;
import workimpl.SystemJobService;
import workimpl.WorkScheduler;

@RunWith(RobolectricTestRunner.class)
public class PushWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records calls made to recorder schedulers in order, for example "cancel id" or "L id".
     */
    private final List<String> log = new ArrayList<>();
    /**
     * When set, the DAO built by db() throws from getAllEligibleWork.
     */
    private boolean failRead;

    @BeforeClass
    public static void servers() {
        servers.StandIns.startAll();
    }

    /**
     * A scheduler that only records: schedule adds "L id" when limited and "A id" when not, and
     * hasLimitedSlots reports the flag, so Schedulers can treat each kind by its limit.
     */
    private Scheduler recorder(boolean limited) {
        return new Scheduler() {
            public void schedule(WorkSpec... specs) {
                for (WorkSpec s : specs) log.add((limited ? "L " : "A ") + s.id);
            }
            public void cancel(String id) { log.add("cancel " + id); }
            public boolean hasLimitedSlots() { return limited; }
        };
    }

    private JobInfo onlyJob() {
        // Fails unless exactly one job is pending, so any duplicate scheduling is caught.
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        return jobs.get(0);
    }

    private void runJob(JobInfo job) {
        // Clears earlier starts so getNextStartedService reflects only this run; the parameters
        // carry the job id and extras, which hold the work spec id.
        shadowOf(app).clearStartedServices();
        Robolectric.setupService(SystemJobService.class).onStartJob(new JobParameters(null, null, job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
    }

    @Test
    public void mainActivitySchedulesHourlyJobThatStartsPushService() {
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        JobInfo job = onlyJob();
        // Interval and flex are both one hour; the job runs on any network and requires only that
        // the battery is not low.
        assertEquals(3600000L, job.getIntervalMillis());
        assertEquals(3600000L, job.getFlexMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertTrue(job.isRequireBatteryNotLow() && !job.isRequireCharging() && !job.isRequireStorageNotLow());
        assertTrue(ShadowLog.getLogsForTag(PeriodicSpec.TAG).isEmpty());
        WorkScheduler ws = WorkScheduler.getInstance(app);
        WorkSpecDao dao = ws.database.workSpecDao();
        String id = dao.getIdsForName("hourly_pushes_sync").get(0);
        long stamp = dao.getWorkSpec(id).scheduleRequestedAt;
        // The request stamp is set during setup, so it lies between the times taken before and
        // after.
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());

        WorkSpec old = dao.getWorkSpec(id);
        // Storing a 15-minute interval makes the saved work out of date, so the next launch must
        // update it.
        old.intervalDuration = 900000L;
        dao.updateWorkSpec(id, old);
        ws.schedulers.add(recorder(true));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Relaunching keeps the same single id instead of adding a second one, restores the hourly
        // interval, and has the added scheduler cancel and then reschedule that id, in that order.
        assertEquals(Collections.singletonList(id), dao.getIdsForName("hourly_pushes_sync"));
        assertEquals(3600000L, dao.getWorkSpec(id).intervalDuration);
        assertEquals("[cancel " + id + ", L " + id + "]", log.toString());
        job = onlyJob();
        // The job's extras name the work spec id, which links the job back to the database row.
        assertEquals(id, job.getExtras().getString("EXTRA_WORK_SPEC_ID"));

        runJob(job);
        assertEquals(PersistentPushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // running is static, so it is reset in finally to keep a failed assertion from leaking it
        // into other tests.
        PersistentPushService.running = true;
        try {
            runJob(job);
        } finally {
            PersistentPushService.running = false;
        }
        // No start while the service reports that it is running.
        assertNull(shadowOf(app).getNextStartedService());
        app.getSharedPreferences("PushPrefs", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).commit();
        runJob(job);
        // With push disabled in PushPrefs, the job starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Anonymous database whose DAO throws from getAllEligibleWork while failRead is set and
     * otherwise defers to the normal query.
     */
    private WorkDatabase db() {
        return new WorkDatabase(app) {
            final WorkSpecDao dao = new WorkSpecDao(this) {
                @Override
                public ArrayList getAllEligibleWork() {
                    if (failRead) throw new IllegalStateException();
                    return super.getAllEligibleWork();
                }
            };

            @Override
            public WorkSpecDao workSpecDao() { return dao; }
        };
    }

    private long stamp(WorkDatabase db, String id) {
        return db.workSpecDao().getWorkSpec(id).scheduleRequestedAt;
    }

    @Test
    public void scheduleWorkHandsOutByLimitStampsAndRollsBack() {
        WorkDatabase db = db();
        WorkSpecDao dao = db.workSpecDao();
        for (String id : new String[]{"a", "b", "c"}) {
            WorkSpec spec = new WorkSpec(id, "W");
            spec.constraints = new WorkConstraints(2, false, false, true, false, -1L, -1L, null);
            // a starts with a stamp of 5, and b and c start unstamped at -1.
            spec.scheduleRequestedAt = id.equals("a") ? 5L : -1L;
            dao.insertWorkSpec(id, spec);
        }
        assertTrue(dao.getEligibleWork(1).isEmpty());
        // The second argument sets a limit of 2 on work handed to limited schedulers.
        Configuration config = new Configuration(System::currentTimeMillis, 2);
        // A null database or an empty scheduler list returns without scheduling or throwing.
        Schedulers.scheduleWork(config, null, null);
        Schedulers.scheduleWork(config, null, Collections.emptyList());

        failRead = true;
        try {
            // The read failure propagates to the caller.
            Schedulers.scheduleWork(config, db, List.of(recorder(true)));
            fail();
        } catch (IllegalStateException expected) {
        }
        // After the failed read the stamps are as before and no scheduler was called.
        assertEquals(5L, stamp(db, "a"));
        assertEquals(-1L, stamp(db, "b"));
        assertTrue(log.isEmpty());

        failRead = false;
        Schedulers.scheduleWork(config, db, List.of(recorder(true), recorder(false)));
        // The limited scheduler gets two specs, b then a, within its limit of 2; the unlimited
        // scheduler gets all three in the order a, b, c.
        assertEquals("[L b, L a, A a, A b, A c]", log.toString());
        // Only the specs given to the limited scheduler are stamped with the current time, so c
        // keeps -1.
        assertTrue(stamp(db, "a") > 5L && stamp(db, "b") > 5L);
        assertEquals(-1L, stamp(db, "c"));
    }
}
