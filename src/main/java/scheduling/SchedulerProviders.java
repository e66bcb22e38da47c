package scheduling;

import dagger.internal.Provider;

/**
 * Leaf provider of the Scheduler; each get() gives a new one.
 */
public enum SchedulerProviders implements Provider {
    SCHEDULER;

    @Override
    public Object get() {
        return new Scheduler();
    }
}
