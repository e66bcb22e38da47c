package app.util;

import java.util.Arrays;

/**
 * Collects items in order; build() gives them as a ReadOnlyList.
 */
public final class ListBuilder {
    public int size;
    private Object[] items = new Object[4];

    public void add(Object item) {
        if (size == items.length) {
            items = Arrays.copyOf(items, size * 2);
        }
        items[size++] = item;
    }

    public ReadOnlyList build() {
        return new ReadOnlyList(Arrays.copyOf(items, size));
    }
}
