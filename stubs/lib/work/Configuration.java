// Small stand-in for the WorkManager subset this app uses: the settings Schedulers reads.
package work;

public final class Configuration {
    public final Clock clock;
    // How many works limited-slot schedulers (JobScheduler) may hold at once.
    public final int schedulerLimit;

    public Configuration(Clock clock, int schedulerLimit) {
        this.clock = clock;
        this.schedulerLimit = schedulerLimit;
    }
}
