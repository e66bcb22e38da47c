package app.util;

/**
 * A chain link of ObjectHashTable's integer table: an element with its int hash, followed by the
 * next node or by the bare last element.
 */
public final class IntHashNode {
    public final int hash;
    public Object value;
    public Object next;

    public IntHashNode(int hash, Object value, Object next) {
        this.hash = hash;
        this.value = value;
        this.next = next;
    }
}
