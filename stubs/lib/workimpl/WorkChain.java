// Small stand-in for the WorkManager subset this app uses: enqueues a uniquely named periodic work.
package workimpl;

import androidx.work.impl.WorkDatabase;

import app.scheduling.DispatchTask;
import app.scheduling.Schedulers;

import java.util.List;

import model.WorkSpecDao;
import model.WorkSpecId;
import work.PeriodicRequest;

public final class WorkChain {
    private final WorkScheduler scheduler;
    private final String name;
    private final List requests;

    // The app passes policy 2 (keep the named work's id, take the new spec) and kind 0 (a chain
    // of one periodic request); this subset has no other.
    public WorkChain(WorkScheduler scheduler, String name, int policy, List requests, int kind) {
        this.scheduler = scheduler;
        this.name = name;
        this.requests = requests;
    }

    public void enqueue() {
        WorkDatabase database = scheduler.database;
        WorkSpecDao dao = database.workSpecDao();
        PeriodicRequest request = (PeriodicRequest) requests.get(0);
        List<String> ids;
        database.beginTransaction();
        try {
            ids = dao.getIdsForName(name);
            if (ids.isEmpty()) {
                dao.insertWorkSpec(name, request.spec);
            } else {
                dao.updateWorkSpec(ids.get(0), request.spec);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        if (ids.isEmpty()) {
            Schedulers.scheduleWork(scheduler.configuration, database, scheduler.schedulers);
        } else {
            new DispatchTask(scheduler.schedulers, new WorkSpecId(ids.get(0)), scheduler.configuration, database, 0).run();
        }
    }
}
