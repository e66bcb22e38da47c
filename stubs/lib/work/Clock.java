// Small stand-in for the WorkManager subset this app uses: the clock a Configuration carries.
package work;

public interface Clock {
    long currentTimeMillis();
}
