// Stand-in for the ComponentActivity part of androidx.activity that the app uses: the back
// dispatcher, the activity-result registry and the action bar accessor, over android.app.Activity.
package base;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ui.callbacks.BackPressedCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseActivity extends Activity {
    public final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher();
    public final ResultRegistry activityResultRegistry = new ResultRegistry();
    /** Counter for the registry keys. */
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();

    public final ActionBarImpl getActionBarImpl() {
        return getActionBar() == null ? null : new ActionBarImpl(getActionBar());
    }

    @Override
    public void onBackPressed() {
        ArrayList callbacks = onBackPressedDispatcher.onBackPressedCallbacks;
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            BackPressedCallback callback = (BackPressedCallback) callbacks.get(i);
            if (callback.enabled) {
                callback.handleOnBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 0 && requestCode < activityResultRegistry.callbacks.size()) {
            activityResultRegistry.callbacks.get(requestCode).onActivityResult(new ActivityResult(resultCode, data));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Hands each registered launcher a request code of its own: its index in callbacks. */
    public final class ResultRegistry {
        public final ArrayList<ActivityResultCallback> callbacks = new ArrayList<>();

        /**
         * The key, owner and contract are ignored, and every call appends a new callback.
         * androidx's registry reuses the request code of a key registered before and draws random
         * request codes instead of list indexes.
         */
        public ActivityResultLauncher register(String key, Object owner,
                ActivityResultContracts.StartActivityForResult contract, ActivityResultCallback callback) {
            callbacks.add(callback);
            return new ActivityResultLauncher(BaseActivity.this, callbacks.size() - 1);
        }
    }
}
