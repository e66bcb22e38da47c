package app.util;

/**
 * A chain link of ObjectHashTable's object table: an element with its key's hash, followed by the
 * next node or by the bare last element.
 */
public final class HashNode {
    public final int hash;
    public Object value;
    public Object next;

    public HashNode(int hash, Object value, Object next) {
        this.hash = hash;
        this.value = value;
        this.next = next;
    }
}
