package scheduling;

/**
 * Leaf provider of the Scheduler; each get() gives a new one.
 */
public enum SchedulerProviders implements c5.a_2 {
    SCHEDULER;

    @Override // c5.a_2
    public Object get() {
        return new Scheduler();
    }
}
