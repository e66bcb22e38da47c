// Stand-in for androidx.core's SupportMenuItem: a MenuItem of the support library.
package androidx.core.internal.view;

import android.view.MenuItem;

public interface SupportMenuItem extends MenuItem {
}
