// Stand-in for androidx.collection's SimpleArrayMap; the app uses only getOrDefault and put, which a
// HashMap gives.
package androidx.collection;

import java.util.HashMap;

public class SimpleArrayMap extends HashMap<Object, Object> {
}
