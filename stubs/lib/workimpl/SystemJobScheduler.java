// Small stand-in for the WorkManager subset this app uses: the Scheduler on Android's JobScheduler.
// Each work becomes a periodic job that SystemJobService runs.
package workimpl;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import app.scheduling.Scheduler;

import model.WorkSpec;
import work.Logger;
import work.WorkConstraints;
import work.WorkLogger;

public final class SystemJobScheduler implements Scheduler {
    public static final String TAG = Logger.tagWithPrefix("SystemJobScheduler");
    public static final String EXTRA_WORK_SPEC_ID = "EXTRA_WORK_SPEC_ID";

    private final Context context;
    private final JobScheduler jobScheduler;

    public SystemJobScheduler(Context context) {
        this.context = context;
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public void schedule(WorkSpec... workSpecs) {
        for (WorkSpec spec : workSpecs) {
            PersistableBundle extras = new PersistableBundle();
            extras.putString(EXTRA_WORK_SPEC_ID, spec.id);
            WorkConstraints constraints = spec.constraints;
            // Each run is a JobScheduler periodic job here, while WorkManager schedules every run
            // as a one-off job and enqueues the next after it; any network type other than
            // NETWORK_CONNECTED becomes NETWORK_TYPE_NONE.
            JobInfo.Builder builder = new JobInfo.Builder(jobId(spec.id), new ComponentName(context, SystemJobService.class))
                    .setExtras(extras)
                    .setPeriodic(spec.intervalDuration, spec.flexDuration)
                    .setRequiredNetworkType(constraints.requiredNetworkType == WorkConstraints.NETWORK_CONNECTED
                            ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_NONE)
                    .setRequiresCharging(constraints.requiresCharging)
                    .setRequiresDeviceIdle(constraints.requiresDeviceIdle)
                    .setPersisted(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setRequiresBatteryNotLow(constraints.requiresBatteryNotLow)
                        .setRequiresStorageNotLow(constraints.requiresStorageNotLow);
            }
            if (jobScheduler.schedule(builder.build()) != JobScheduler.RESULT_SUCCESS) {
                WorkLogger.get().warning(TAG, "Unable to schedule work ID " + spec.id);
            }
        }
    }

    @Override
    public void cancel(String workSpecId) {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (workSpecId.equals(job.getExtras().getString(EXTRA_WORK_SPEC_ID))) {
                jobScheduler.cancel(job.getId());
            }
        }
    }

    // JobScheduler holds only a limited number of jobs for each app.
    @Override
    public boolean hasLimitedSlots() {
        return true;
    }

    // The id of the job that already runs this work, or else one above every pending job's id.
    private int jobId(String workSpecId) {
        // WorkManager instead draws job ids from a counter kept in its own database rather than
        // from the pending jobs.
        int next = 1;
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (workSpecId.equals(job.getExtras().getString(EXTRA_WORK_SPEC_ID))) {
                return job.getId();
            }
            next = Math.max(next, job.getId() + 1);
        }
        return next;
    }
}
