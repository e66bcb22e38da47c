// Small stand-in for the WorkManager subset this app uses: the base of the request builders.
package workbase;

import model.WorkSpec;

public abstract class RequestBuilder {
    public final WorkSpec spec;

    protected RequestBuilder(WorkSpec spec) {
        this.spec = spec;
    }

    public abstract Object build();
}
