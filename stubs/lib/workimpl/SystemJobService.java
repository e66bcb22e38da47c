// Small stand-in for the WorkManager subset this app uses: the job service JobScheduler starts for
// a work. It runs the work's worker: a Runnable class with a (Context) constructor.
package workimpl;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import model.WorkSpec;
import work.Logger;
import work.WorkLogger;

public final class SystemJobService extends JobService {
    public static final String TAG = Logger.tagWithPrefix("SystemJobService");

    // The worker runs here and is done when it returns, so the job never stays running.
    @Override
    public boolean onStartJob(JobParameters params) {
        String id = params.getExtras().getString(SystemJobScheduler.EXTRA_WORK_SPEC_ID);
        WorkSpec spec = WorkScheduler.getInstance(this).database.workSpecDao().getWorkSpec(id);
        if (spec == null) {
            WorkLogger.get().warning(TAG, "No work ID " + id + " for job " + params.getJobId());
            return false;
        }
        try {
            Object worker = Class.forName(spec.workerClassName).getConstructor(Context.class)
                    .newInstance(getApplicationContext());
            ((Runnable) worker).run();
        } catch (Exception e) {
            WorkLogger.get().warning(TAG, "Worker " + spec.workerClassName + " failed: " + e);
        }
        return false;
    }

    // No work is left running when the system stops a job.
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
