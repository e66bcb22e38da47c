// Stand-in for androidx.activity's OnBackPressedDispatcher: the registered callbacks, in order.
package androidx.activity;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {
    public final ArrayList onBackPressedCallbacks = new ArrayList();
}
