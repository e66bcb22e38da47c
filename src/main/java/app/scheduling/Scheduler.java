package app.scheduling;

import model.WorkSpec;

/**
 * Something that runs stored works at their time. Schedulers.scheduleWork hands the works out,
 * DispatchTask kind 0 cancels one by id before handing out again.
 */
public interface Scheduler {
    void schedule(WorkSpec... workSpecs);

    void cancel(String workSpecId);

    // Limited-slot schedulers only get the work that fits the configuration's schedulerLimit.
    boolean hasLimitedSlots();
}
