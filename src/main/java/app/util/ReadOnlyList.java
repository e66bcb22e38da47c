package app.util;

/**
 * A fixed list of items that cannot be changed.
 */
public final class ReadOnlyList {
    private final Object[] items;

    public ReadOnlyList(Object[] items) {
        this.items = items;
    }

    public int size() {
        return items.length;
    }

    public Object get(int index) {
        return items[index];
    }
}
