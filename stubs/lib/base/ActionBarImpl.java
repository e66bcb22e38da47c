// Stand-in for the appcompat action bar wrapper the app uses: remembers whether the app hid the bar
// and shows or hides the platform action bar.
package base;

import android.app.ActionBar;

public final class ActionBarImpl {
    public final ActionBar bar;
    public boolean hiddenByApp;

    public ActionBarImpl(ActionBar bar) {
        this.bar = bar;
    }

    public void updateVisibility(boolean visible) {
        if (visible) {
            bar.show();
        } else {
            bar.hide();
        }
    }
}
