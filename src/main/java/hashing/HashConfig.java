package hashing;

/**
 * Settings of an ObjectHashTable: the initial capacity and the function that gives each element's
 * key (a Function in the object table) or its int hash (a ToIntFunction in the integer table).
 */
public final class HashConfig {
    public final int capacity;
    public final Object hashFunction;

    public HashConfig(int capacity, Object hashFunction) {
        this.capacity = capacity;
        this.hashFunction = hashFunction;
    }
}
