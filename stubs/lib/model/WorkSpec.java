// Small stand-in for the WorkManager subset this app uses: one stored work (a row of WorkDatabase).
package model;

import work.WorkConstraints;

public class WorkSpec {
    // schedule_requested_at of a work no scheduler has been handed yet.
    public static final long SCHEDULE_NOT_REQUESTED_YET = -1L;

    public final String id;
    public final String workerClassName;
    public long intervalDuration;
    public long flexDuration;
    public WorkConstraints constraints;
    public long scheduleRequestedAt = SCHEDULE_NOT_REQUESTED_YET;

    public WorkSpec(String id, String workerClassName) {
        this.id = id;
        this.workerClassName = workerClassName;
    }
}
