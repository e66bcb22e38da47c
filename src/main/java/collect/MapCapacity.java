package collect;

public final class MapCapacity {
    /** An initial capacity that holds expectedSize entries without a resize at load factor 0.75. */
    public static int forSize(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        return (int) Math.ceil(expectedSize / 0.75);
    }
}
