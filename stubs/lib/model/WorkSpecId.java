// Small stand-in for the WorkManager subset this app uses: the id of a stored work.
package model;

public final class WorkSpecId {
    public final String workSpecId;

    public WorkSpecId(String workSpecId) {
        this.workSpecId = workSpecId;
    }
}
