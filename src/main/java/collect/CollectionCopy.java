/*
 * Adds each element of source to target, one add call per element.
 */
package collect;

import java.util.Collection;

public final class CollectionCopy {
    public static void copyInto(Iterable source, Collection target) {
        for (Object element : source) {
            target.add(element);
        }
    }
}
