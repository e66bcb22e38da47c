/*
 * Wraps one WorkSpecId in a final field set only by the constructor.
 */
package app.scheduling;

import model.WorkSpecId;

/**
 * Holds a {@link WorkSpecId}.
 */
public final class WorkSpecHolder {
    public final WorkSpecId workSpec;
    public WorkSpecHolder(WorkSpecId workSpec) {
        this.workSpec = workSpec;
    }
}
