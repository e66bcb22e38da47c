// Stand-in for androidx.activity.result's ActivityResultLauncher: V(Intent) starts the activity for a
// result under the request code the registry gave it.
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

public final class d_2 {
    public final Activity activity;
    public final int requestCode;

    public d_2(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void V(Intent input) {
        activity.startActivityForResult(input, requestCode);
    }
}
