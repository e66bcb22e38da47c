// Small stand-in for the WorkManager subset this app uses: builds a periodic work request.
package work;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import state.PeriodicSpec;
import workbase.RequestBuilder;

public final class PeriodicRequestBuilder extends RequestBuilder {
    // A new work with a new id that repeats every repeatHours hours, its flex the whole interval;
    // the caller then sets interval, flex and constraints itself.
    public PeriodicRequestBuilder(Class workerClass, int repeatHours) {
        super(new PeriodicSpec(UUID.randomUUID().toString(), workerClass.getName()));
        spec.intervalDuration = TimeUnit.HOURS.toMillis(repeatHours);
        spec.flexDuration = spec.intervalDuration;
    }

    @Override
    public PeriodicRequest build() {
        return new PeriodicRequest((PeriodicSpec) spec);
    }
}
