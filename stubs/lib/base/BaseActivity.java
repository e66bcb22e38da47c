// Stand-in for the ComponentActivity part of androidx.activity that the app uses: the back
// dispatcher, the activity-result registry and the action bar accessor, over android.app.Activity.
package base;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.k_2;
import androidx.activity.result.b_2;
import androidx.activity.result.c;
import androidx.activity.result.d_2;
import androidx.fragment.app.l_2;
import androidx.fragment.app.n_2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseActivity extends Activity {
    /** The back dispatcher; its callbacks are in k.b. */
    public final k_2 k = new k_2();
    /** The activity-result registry. */
    public final ResultRegistry m = new ResultRegistry();
    /** Counter for the registry keys. */
    public final AtomicInteger l_3 = new AtomicInteger();

    public final ActionBarImpl getActionBarImpl() {
        return getActionBar() == null ? null : new ActionBarImpl(getActionBar());
    }

    @Override
    public void onBackPressed() {
        ArrayList callbacks = k.b;
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            l_2 callback = (l_2) callbacks.get(i);
            if (callback.enabled) {
                callback.handleOnBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 0 && requestCode < m.callbacks.size()) {
            m.callbacks.get(requestCode).a(new b_2(resultCode, data));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Hands each registered launcher a request code of its own: its index in callbacks. */
    public final class ResultRegistry {
        public final ArrayList<c> callbacks = new ArrayList<>();

        public d_2 c(String key, Object owner, n_2 contract, c callback) {
            callbacks.add(callback);
            return new d_2(BaseActivity.this, callbacks.size() - 1);
        }
    }
}
