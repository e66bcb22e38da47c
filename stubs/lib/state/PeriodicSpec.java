// Small stand-in for the WorkManager subset this app uses: the spec a periodic request builder fills.
package state;

import model.WorkSpec;
import work.Logger;

public final class PeriodicSpec extends WorkSpec {
    public static final String TAG = Logger.tagWithPrefix("WorkSpec");

    public PeriodicSpec(String id, String workerClassName) {
        super(id, workerClassName);
    }
}
