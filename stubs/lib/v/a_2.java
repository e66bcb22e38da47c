// Stand-in for androidx.core's SupportMenuItem: a MenuItem of the support library.
package v;

import android.view.MenuItem;

public interface a_2 extends MenuItem {
}
