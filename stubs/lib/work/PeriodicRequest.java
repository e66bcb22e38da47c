// Small stand-in for the WorkManager subset this app uses: a built periodic work request.
package work;

import state.PeriodicSpec;

public final class PeriodicRequest {
    public final PeriodicSpec spec;

    public PeriodicRequest(PeriodicSpec spec) {
        this.spec = spec;
    }
}
