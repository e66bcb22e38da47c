// Stand-in for androidx.activity.result's ActivityResultLauncher: launch(Intent) starts the activity
// for a result under the request code the registry gave it.
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

public final class ActivityResultLauncher {
    public final Activity activity;
    public final int requestCode;

    public ActivityResultLauncher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void launch(Intent input) {
        activity.startActivityForResult(input, requestCode);
    }
}
