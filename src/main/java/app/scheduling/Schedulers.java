/*
 * Pushes eligible work specs from the database to a list of schedulers. Inside one transaction it
 * reads scheduled and eligible work, stamps their schedule-request time and reads all eligible
 * work; after committing, schedulers with limited slots get the stamped list and the others get
 * the full eligible list.
 */
package app.scheduling;

import android.os.Build;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.WorkSpec;
import model.WorkSpecDao;
import work.Clock;
import work.Configuration;
import work.Logger;

abstract public class Schedulers {
    final static public String TAG = Logger.tagWithPrefix("Schedulers");

    /**
     * Writes one shared timestamp to every spec's schedule-requested-at field; an empty list
     * writes nothing.
     */
    static public void markScheduled(WorkSpecDao dao, Clock clock, ArrayList list) {
        if(list.size() > 0) {
            // getClass only throws if clock is null; the time itself comes from
            // System.currentTimeMillis.
            clock.getClass();
            long currentTimeMillis = System.currentTimeMillis();
            for(Object obj : list) {
                dao.setScheduleRequestedAt(((WorkSpec)obj).id, currentTimeMillis);
            }
        }
    }

    static public void scheduleWork(Configuration configuration, WorkDatabase database, List schedulers) {
        // A null or empty scheduler list returns before any transaction starts.
        if(schedulers != null && (schedulers.size() != 0)) {
            WorkSpecDao dao = database.workSpecDao();
            ArrayList sqLiteScheduled = null;
            ArrayList allEligible;
            ArrayList sqLiteEligible;
            database.beginTransaction();
            try {
                // Already-scheduled work is only read on API 24 and above; below that
                // sqLiteScheduled stays null and is not merged.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sqLiteScheduled = dao.getScheduledWork();
                    markScheduled(dao, configuration.clock, sqLiteScheduled);
                }
                sqLiteEligible = dao.getEligibleWork(configuration.schedulerLimit);
                markScheduled(dao, configuration.clock, sqLiteEligible);
                if(sqLiteScheduled != null) {
                    sqLiteEligible.addAll(sqLiteScheduled);
                }
                // allEligible is read but not stamped, so only the limited list records a request
                // time.
                allEligible = dao.getAllEligibleWork();
                database.setTransactionSuccessful();
            }
            finally {
                database.endTransaction();
            }
            // Example: 2 eligible plus 1 scheduled gives 3 specs to each limited-slot scheduler,
            // while unlimited ones get allEligible.
            if(sqLiteEligible.size() > 0) {
                WorkSpec[] workSpecs = new WorkSpec[sqLiteEligible.size()];
                workSpecs = (WorkSpec[])sqLiteEligible.toArray(workSpecs);
                Iterator iterator = schedulers.iterator();
                while(iterator.hasNext()) {
                    Scheduler scheduler = (Scheduler)iterator.next();
                    if(scheduler.hasLimitedSlots()) {
                        scheduler.schedule(workSpecs);
                    }
                }
            }
            if(allEligible.size() > 0) {
                WorkSpec[] workSpecs = new WorkSpec[allEligible.size()];
                workSpecs = (WorkSpec[])allEligible.toArray(workSpecs);
                Iterator iterator = schedulers.iterator();
                while(iterator.hasNext()) {
                    Scheduler scheduler = (Scheduler)iterator.next();
                    if(!scheduler.hasLimitedSlots()) {
                        scheduler.schedule(workSpecs);
                    }
                }
            }
        }
    }
}
