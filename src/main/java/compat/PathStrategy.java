package compat;

import java.util.HashMap;

/**
 * The roots a file provider serves: root name to directory, under one authority.
 */
public final class PathStrategy {
    public final String authority;
    public final HashMap roots = new HashMap();

    public PathStrategy(String authority) {
        this.authority = authority;
    }
}
