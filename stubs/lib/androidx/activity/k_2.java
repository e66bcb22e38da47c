// Stand-in for androidx.activity's back-pressed dispatcher: the registered callbacks, in order.
package androidx.activity;

import java.util.ArrayList;

public final class k_2 {
    public final ArrayList b = new ArrayList();
}
