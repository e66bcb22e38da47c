// Stand-in for androidx.collection's SimpleArrayMap; the app uses only getOrDefault and put, which a
// HashMap gives.
package o;

import java.util.HashMap;

public class j_2 extends HashMap<Object, Object> {
}
